/*
 * Animates a WorldActor's offset as a scene2d TemporalAction, from its value when the action
 * begins to a target. The factories take an instance from the Actions pool and set the target,
 * duration and interpolation.
 */
package com.belvizo.blockBreaker.screen.Box2DActions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;

/*
将物体渐变, 到什么位置
*/
public class OffsetToAction extends TemporalAction {
	private float startX, startY;
	private float endX, endY;

	@Override
	protected void begin () {
		// The start is read at begin, so the animation runs from whatever offset the actor has at
		// that moment.
		WorldActor actor = getWorldActor();
		startX = actor.getOffsetX();
		startY = actor.getOffsetY();
	}

	protected WorldActor getWorldActor(){
		return (WorldActor)actor;
	}
	
	@Override
	protected void update (float percent) {
		WorldActor actor = getWorldActor();
		// percent already has the interpolation applied by TemporalAction; 0 gives the start and 1
		// the target.
		actor.setOffset(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
	}

	public void setOffset (float x, float y) {
		endX = x;
		endY = y;
	}

	public void setOffset(float offset){
		endX = offset;
		endY = offset;
	}

	
	public float getX () {
		return endX;
	}

	public void setX (float x) {
		endX = x;
	}

	public float getY () {
		return endY;
	}

	public void setY (float y) {
		endY = y;
	}

	static public OffsetToAction offsetTo (float x, float y) {
		// With duration 0 the target is reached on the first act.
		return offsetTo(x, y, 0, null);
	}

	static public OffsetToAction offsetTo (float x, float y, float duration) {
		return offsetTo(x, y, duration, null);
	}

	static public OffsetToAction offsetTo (float x, float y, float duration, Interpolation interpolation) {
		OffsetToAction action = Actions.action(OffsetToAction.class);
		action.setOffset(x, y);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}
}
