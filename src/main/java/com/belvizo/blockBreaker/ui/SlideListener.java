/*
 * Slides an actor along a straight path and snaps it to evenly spaced points. The position is kept
 * as one number, currentPos, measured from initPos along dir. writeCurPos turns that number back
 * into actor coordinates. On touchDown a private action is attached to the actor, and it calls act
 * every frame. act applies the release speed, damping, pull toward the nearest point and the final
 * snap.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.WindowedMean;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;

/*
 * 拖动对象沿两点之间的方向滑动，松手后按拖动速度继续移动并减速，
 * 最后被吸附到最近的分段点。
 */
public class SlideListener extends DragListener implements SlideInterface
{
	float currentPos;//0是起始点initPos。
	float currentVel;
	
	float totalLength;//两点之间的总距离。
	float segDis;//每一段的距离。
	
	Actor dragActor = null;//被拖动的对象。
	Vector2 initPos = new Vector2();//起始点，两点之一。
	private Vector2 dir = new Vector2(1,1).nor();//两点方向。
	Vector2 tmp = new Vector2();
	final float dirAngle;

	final float velDump = 2000;
	final float velAttrack = 3500;
	float threshold;
	float sampleDeltaDis;
	float sampleDeltaTime;
	
	WindowedMean velMean = new WindowedMean(4);
	boolean isSample;//正在记录拖动速度。
	final float posLimit = 30;
	
	boolean isTouchDown;
	float ratio = 3.5f;//方向键移动的速度倍率。
	
	private SlideAction slideAction;
	
	public SlideListener(Actor actor,boolean direction,float beforeDis,float afterDis,int segmentNum)
	{
		this(actor,direction,beforeDis,afterDis,segmentNum,10);
	}
	
	public SlideListener(Actor actor,boolean direction,float beforeDis,float afterDis,int segmentNum,float threshold)
	{
		// direction true lays the path out horizontally and false vertically. For example, an
		// actor at (100,50) with true, beforeDis 200 and afterDis 600 gives start (-100,50) and
		// end (500,50).
		this(actor,
			new Vector2(actor.getX() + (direction?-beforeDis:0),actor.getY() + (direction?0:-beforeDis)),
			new Vector2(actor.getX() + (direction?-beforeDis+afterDis:0),actor.getY() + (!direction?-beforeDis+afterDis:0)),
			segmentNum,threshold);
	}
	
	public SlideListener(Actor actor,Vector2 start,Vector2 end,int segmentNum,float threshold){
		dragActor = actor;
		initPos.set(start);
		totalLength = tmp.set(end).sub(initPos).len();
		// Spacing of the snap points: a path of 600 split into 3 gives points at 0, 200, 400 and
		// 600.
		segDis = totalLength/segmentNum;
		this.threshold = threshold;
		dir.set(end).sub(initPos).nor();
		dirAngle = dir.angle();
		slideAction = new SlideAction();
		refreshCurPos();
	}
	
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
	{
		//确保每帧更新的动作已加入拖动对象。
		Array<Action> actions =  dragActor.getActions();
		// The identity check keeps the same action from being attached twice.
		if (!actions.contains(slideAction, true)) {
			dragActor.addAction(slideAction);
		}
		// A touch stops any running slide and starts a fresh speed sample for this drag.
		currentVel = 0;
		velMean.clear();
		isSample = true;
		sampleDeltaDis = 0;
		sampleDeltaTime = 0;
		
		isTouchDown = true;
		return super.touchDown(event, x, y, pointer, button);
	}
	
	public void touchUp(InputEvent event, float x, float y, int pointer, int button)
	{
		super.touchUp(event, x, y, pointer, button);
		isTouchDown = false;
	}
	
	public void dragStart(InputEvent event, float x, float y, int pointer){
		refreshCurPos();
	}
	
	public void drag(InputEvent event, float x, float y, int pointer){
		// Only the part of the drag that lies along the path counts.
		float posDelta = tmp.set(getDeltaX(),getDeltaY()).dot(dir);
		//越界后继续向外拖动时阻力加大。
		if (currentPos<0) {	if (posDelta<0) {posDelta/=50;}	}
		// At either end, a push outward moves only a fiftieth as far, so the actor lags behind the
		// pointer.
		if (currentPos>totalLength) {if (posDelta>0) {posDelta/=50;}	}
		currentPos += posDelta;
		sampleDeltaDis+=posDelta;
		writeCurPos();
	}
	
	public void dragStop(InputEvent event, float x, float y, int pointer){
		// The release speed is the mean of this drag's last four sampled speeds, or its latest
		// sample when it has fewer.
		currentVel = velMean.hasEnoughData() ? velMean.getMean() : velMean.getLatest();
		isSample = false;
	}
	
	//检查是否正在被拖动。
	public boolean isMoving(){
		return isDragging();
	}
	
	private class SlideAction extends Action{
		@Override
		public boolean act(float delta)
		{
			SlideListener.this.act(delta);
			// Returning false keeps the action attached for as long as the actor runs it.
			return false;
		}
	}
	
	private void act(float delta){
		float checkPoint = getCheckPoint();
		// While a finger is down, only the drag moves the actor; inertia and attraction wait for
		// release.
		if (!isTouchDown) {
			if (currentVel != 0) {
				currentPos += currentVel*delta;
				writeCurPos();
				
				float dump = velDump;
				//离分段点50以内时加大减速。
				if (Math.abs(currentPos - checkPoint) < 50) {
					dump = 3200;
				}
				float delatVel = dump*delta;
				// Damping never reverses the speed: a step larger than the speed sets it to zero.
				if (delatVel > Math.abs(currentVel)) {currentVel = 0;}
				else {	
					if (currentVel>0) {delatVel = -delatVel;}
					currentVel+=delatVel;
				}
			}
			//向分段点吸引。
			if (currentPos != checkPoint) {
				// Attraction adds 3500 per second toward the point, so the actor can overshoot and
				// swing back until the snap below catches it.
				float delatVel = velAttrack*delta;
				if (!(currentPos < checkPoint)) {delatVel = -delatVel;}
				currentVel += delatVel;
			}
		}
		
		//immediately go direct to the check point...
		if (Math.abs(currentVel) < velAttrack*delta *1.5f && currentVel !=0 && Math.abs(currentPos - checkPoint) < 5) {
			currentVel = 0;
			currentPos = checkPoint;
			writeCurPos();
		}
		
		//drag motion sampling.
		if (isSample) {
			sampleDeltaTime += delta;
			// Frames without drag motion only add time, so the next sample spreads over them: 20
			// units after three frames of 1/60 s gives 400 per second.
			if (sampleDeltaDis != 0) {
				velMean.addValue(sampleDeltaDis/sampleDeltaTime);
				sampleDeltaDis = 0;
				sampleDeltaTime = 0;
			}
		}

	}
	
	protected void refreshCurPos(){
		currentPos = tmp.set(dragActor.getX(),dragActor.getY()).sub(initPos).dot(dir);
	}
	
	protected void writeCurPos(){//超出界限时反弹，反弹速度不超过500。
		if (currentPos < -posLimit) {
			currentPos = -posLimit;
			// Hitting a limit reverses a quarter of the outward speed, capped at 500: a speed of
			// -2400 bounces back at 500.
			if (currentVel < 0) {currentVel = -currentVel/4;currentVel=Math.min(currentVel,500);}
		}
		if (currentPos > totalLength+posLimit) {
			currentPos = totalLength+posLimit;
			if (currentVel > 0) {currentVel = -currentVel/4;currentVel=Math.max(currentVel,-500);}
		}
		// The returned vector is the shared tmp, so its x and y are read before tmp is used again.
		Vector2 newPositon = transToPosition(currentPos);
		dragActor.setPosition(newPositon.x,newPositon.y);
	}
	
	public boolean isTouched(){
		return isTouchDown;
	}
	
	public void leftArrow(){
		if (currentVel == 0) {
			// Only starts a move from rest. A positive speed heads toward the end; for example,
			// segDis 200 gives 700 per second.
			currentVel =  segDis *ratio ;
		}
	}
	
	public void rightArrow(){
		if (currentVel == 0) {
			currentVel = - segDis *ratio ;
		}
	}
	
	public float getCheckPoint(){
			if (currentPos<0) {
				return 0;
			}else if(currentPos > totalLength){
				return totalLength;
			}else{
				// Rounds to the nearest snap point: with segDis 200, a position of 290 gives 200
				// and 310 gives 400.
				return (int)((currentPos / segDis) + 0.5f) * segDis;
			}
	}
	
	public float getSegDis(){
		return segDis;
	}
	
	protected Vector2 transToPosition(float currentPos){//用tmp返回。
		tmp.set(currentPos,0).rotate(dirAngle).add(initPos);
		return tmp;
	}
}
