/*
 * Drag listener that pages an actor sideways. Dragging moves the actor with the pointer. On
 * release it animates one page width (480) from where the drag began, in the direction of the
 * drag, kept within the limits. The arrow methods shift it by one page. Each animated move also
 * passes its duration to UIFactory.unTouchableActor for the listener actor.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.belvizo.blockBreaker.utils.UIFactory;

//记录拖动开始的位置，松开后沿拖动方向移动480，并限制在两边界限之内。
public class Slide1Listener extends DragListener implements SlideInterface
{
	final Actor dragActor;
	final float maxX,minX;//两边的界限。
	float startX;
	Actor listenerActor;
	
	public Slide1Listener(Actor dragActor,Actor listener,float minX,float maxX){
		super();
		this.dragActor = dragActor;
		this.listenerActor = listener;
		this.minX = minX;
		this.maxX = maxX;
	}
	
	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer)
	{
		// Recorded so that dragStop measures the page step from the position before the drag, not
		// from where the pointer left the actor.
		startX = dragActor.getX();
	}

	@Override
	public void drag(InputEvent event, float x, float y, int pointer)
	{
		dragActor.moveBy(getDeltaX(), 0);
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer)
	{
		float y0 = dragActor.getY(),x0;
		// Only the side matters, not the distance: with startX 0, a release at -30 gives x0 -480.
		// A release at startX itself falls to the else branch and goes +480.
		if (dragActor.getX() < startX) {x0 = startX - 480;}
		else {x0 = startX + 480;}
		// Clamps the target to [minX, maxX]; minX is tested first, so maxX wins if minX is greater
		// than maxX.
		if (x0 < minX) {x0 = minX;}
		if (x0 > maxX) {x0 = maxX;}
		dragMoveActor(x0,y0);
	}
	
	protected void dragMoveActor(float x,float y)
	{
		float time = 0.2f;
		Interpolation inter = Interpolation.pow2Out;
		dragActor.addAction(Actions.moveTo(x,y,time, inter));
		UIFactory.unTouchableActor(listenerActor,time);
	}
	
	//检查是否正在被拖动。
	public boolean isMoving()
	{
		return isDragging();
	}
	
	public void leftArrow(){
		// Left arrow moves the actor by +480 and right arrow by -480. Neither arrow clamps to minX
		// or maxX.
		moveActor(dragActor.getX()+480,dragActor.getY());
	}
	
	protected void moveActor(float x,float y)
	{
		float time = 0.3f;
		Interpolation inter = Interpolation.pow2Out;
		dragActor.addAction(Actions.moveTo(x,y,time, inter));
		UIFactory.unTouchableActor(listenerActor,time);
	}
	
	public void rightArrow(){
		moveActor(dragActor.getX()-480,dragActor.getY());
	}
}
