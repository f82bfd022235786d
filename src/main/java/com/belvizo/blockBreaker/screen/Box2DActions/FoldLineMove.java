/*
 * Drives a Box2D-backed actor along a polyline path by applying forces each frame rather than by
 * setting positions. Path points are stored relative to an origin fixed in init, with (0,0)
 * prepended as the first point, and segment i runs from point i to point i+1. update tests whether
 * the actor's center has crossed a line through the current segment's end, perpendicular to it,
 * and advances the segment if so. It then lets the adjustor push the actor toward the segment and
 * toward travelVel along it. Motion starts only after init and once stopMove is cleared, either
 * directly or by worldStateChange when play starts.
 */
package com.belvizo.blockBreaker.screen.Box2DActions;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.MathUtils;

/*
 ******已知问题, 在于MoveEndCallBack只适用于不循环的一次判断
 */
public class FoldLineMove {


	float startX, startY;
	/**
	 * Starts true, so update does nothing until setStopMove(false) or a change from the ready
	 * state to playing.
	 */
	boolean stopMove = true;
	public boolean isloop=true;

	public float travelVel=30;

	public float backlimit=700;//垂直方向修正的加速度限制
	
	public float horizonVelDownTime = 0.3f;
	/**
	 * Half-width, in meters after pixel conversion, of the band around the segment where the light
	 * vertical correction is used instead of the strong one.
	 */
	public float veticalLimit = 1f;

	private AdjustActorMove adjustor = new MySolution();


	private static final int INVALID = 0;
	private static final int STOP = -1;
	private static final int MOVING = 1;

	public static float[] catPoints(float[] points1, float[] points2, float[] points3){
		return catPoints(points1, catPoints(points2, points3));
	}

	public static float[] catPoints(float[] points1, float[] points2, float[] points3, float[] points4){
		return catPoints(catPoints(points1, points2), catPoints(points3, points4));
	}

	/**
	 * Appends points2 shifted by the last point of points1, so the second path continues from
	 * where the first ends; e.g. {10,5} and {3,4} give {10,5,13,9}. points1 must hold at least one
	 * point.
	 */
	public static float[] catPoints(float[] points1, float[] points2){
		float[] points = new float[points1.length + points2.length];

		float offsetx = points1[points1.length - 2], offsety = points1[points1.length - 1];
		int i, pointsIndex = 0;
		for(i = 0; i < points1.length; ++i){
			points[pointsIndex++] = points1[i];
		}

		float offset;

		for(i = 0; i < points2.length; ++i){
			offset = i % 2 == 0 ? offsetx : offsety;
			points[pointsIndex++] = points2[i] + offset;
		}

		if(pointsIndex != points.length){
			throw new RuntimeException("pointsIndex not equal to points.length, check please...");
		}
		return points;
	}

	/**
	 * Samples foldNums points at t = 1/foldNums up to 1 from four control points made relative to
	 * the first, leaving out t=0 because the constructor prepends the origin. The input vectors
	 * are changed in place, and at least four are needed.
	 */
	public static float[] generateBeziaPoints(Vector2[] bzPoints, int foldNums){
		float[] points = new float[foldNums * 2];
		int i;
		Vector2 temp;
		for(i = 1; i < bzPoints.length; ++i){
			temp = bzPoints[i];
			temp.sub(bzPoints[0]);
		}
		bzPoints[0].set(0, 0);

		int pointsIndex = 0;
		final Vector3 res = new Vector3();
		float t;
		for(i = 0; i < foldNums; ++i){
			t = (i + 1f) / foldNums;

			MathUtils.Bezier.computerBezier3(res, bzPoints[0], bzPoints[1], bzPoints[2], bzPoints[3], t);

			points[pointsIndex++] = res.x;
			points[pointsIndex++] = res.y;
		}
		return points;
	}
	/**
	 * @param deltaAngle 移动角度
	 * @param foldNums 取点数
	 */
	public static float[] generateCirclePoints(float centerX, float centerY, float startX, float startY, float deltaAngle, int foldNums){

		float[] points = new float[foldNums * 2];
		// The offset is the center relative to the start point, which is the path origin.
		float offsetX = centerX- startX;
		float offsetY = (centerY)-startY;

		Matrix3 transform = new Matrix3();
		// The matrix is translate(o)·rotate·translate(-o), so each use rotates a point about the
		// center by deltaAngle/foldNums degrees; offset (10,0), 180 degrees and 2 points give
		// (10,-10), then (20,0).
		transform.translate(offsetX, offsetY).rotate(deltaAngle / foldNums).translate(-offsetX, -offsetY);
		Vector2 point = new Vector2();
		int i, pointsIndex = 0;
		point.set(0, 0);
		for(i = 0; i < foldNums; ++i){
			point.mul(transform);
			points[pointsIndex++] = point.x;
			points[pointsIndex++] = point.y;
		}
		return points;
	}

	public static float[] geneRandomPoints(float radis, int foldNums){
		float[] points = new float[foldNums * 2];
		int pointsIndex = 0, i =0;
			// Places foldNums-1 random points inside the square of half-width radis, then a final
			// origin, so a looping path closes back on its start.
			for(i = 0; i < foldNums - 1; ++i){
				points[pointsIndex++] = MathUtils.rangeRandom(-radis, radis);

				points[pointsIndex++] = MathUtils.rangeRandom(-radis, radis);
			}

		points[pointsIndex++] = 0f;
		points[pointsIndex++] = 0f;
		return points;
	}
	public static FoldLineMove getRandomFoldLine(WorldActor actor, float radis, int foldNums, float vel){
		FoldLineMove lineMove = new FoldLineMove(actor, geneRandomPoints(radis, foldNums));
		lineMove.isloop = true;
		lineMove.travelVel = vel;
		lineMove.veticalLimit = 3f;
		lineMove.horizonVelDownTime = 1f;
		return lineMove;
	}
	
	/**
	 * points: segment point;  
	 */
	final float[] points;
	/**
	 * Equals the number of supplied points, which is also the number of segments once the origin
	 * is prepended.
	 */
	final int segmentNum;
	final WorldActor actorMoved;
	/**
	 * Index of the current segment; -1 means not started or finished, which makes update do
	 * nothing.
	 */
	int segmentCount;
	
	/**
	 * direction spans the current segment; dividePosition is its end point and divideDirection the
	 * perpendicular line through it that checkNextSeg tests against.
	 */
	Vector2 direction, divideDirection, dividePosition;

	
	/**
	 * 通过points数组将各个点确定, 然后连接成一条轨迹, ****开始点为初始pos,!!!!*(0,0)
	 * @param points 
	 */
	public FoldLineMove(WorldActor actor, float ...points){
		if(points.length % 2 != 0){
			throw new RuntimeException("points.length must be even number.");
		}
		this.points = new float[points.length + 2];
		this.points[0] = 0f;
		this.points[1] = 0f;

		for(int i = 0; i < points.length; ++i)
			this.points[i + 2] = points[i];
		this.segmentNum = points.length / 2;
		this.actorMoved = actor;
		
		segmentCount= -1;
		direction = new Vector2();
		divideDirection = new Vector2();
		dividePosition = new Vector2();
		
	}
	
	
	/**
	 * Fixes the absolute origin the relative points are added to and enters segment 0. It then
	 * keeps advancing while the actor is already past the current segment's end, or until
	 * minSegCount extra segments have been skipped.
	 */
	public void init(float startX, float startY, int minSegCount){
		this.startX = startX;
		this.startY = startY;
		segmentCount = -1;
		toNextSegment();
		int segCount = 0;
		while(checkNextSeg() || segCount < minSegCount){
			toNextSegment();
			++segCount;
		}
	}
	public void init(){
		init(actorMoved.getBodyX(), actorMoved.getBodyY(), 0);
	}
	
	public void update(float deltaTime){
		// Skipped when not started, stopped, or past the end of a non-looping path.
		if(segmentCount < 0 || stopMove || segmentCount >= segmentNum)
			return;
		// The segment switch comes before the force so that the force targets the new segment.
		if(checkNextSeg())
			toNextSegment();
		adjustActorToPath();
	}
	
	protected boolean checkNextSeg(){
		// The center is made relative to the path origin to match dividePosition.
		float x = (actorMoved.getX() +  actorMoved.getWidth() / 2); 
		float y = (actorMoved.getY()+actorMoved.getHeight() / 2);
		x -= startX;
		y -= startY;
		// Returns true once the center is no longer on the same side of the divide line as the
		// segment start.
		if(MathUtils.isLeft(x, y, dividePosition, divideDirection))
			return false;
		return true;
	}
	private void adjustActorToPath(){
		adjustor.moveAlongLine();
	}
	
	
	
	private void toNextSegment(){
		++segmentCount;
		// A looping path wraps to segment 0, which starts at the origin; a non-looping path ends
		// here.
		if(isloop && segmentCount >= segmentNum)
			segmentCount = 0;
		if(segmentCount >= segmentNum){
			moveEndDoSomething();
			return;
		}
		// Both vectors must be current before reInit, which takes the direction and the segment
		// start shifted by the origin.
		computDirectVector();
		computDivideDirection();
		adjustor.reInit(actorMoved, points[segmentCount * 2] + startX, points[segmentCount * 2 + 1] + startY, direction.x, direction.y, travelVel);
	}
	
	private void fillSegPoint(Vector2 v, int count){
		int index = count << 1;
		v.set(points[index], points[index + 1]);
	}
	private void computDivideDirection(){
		fillSegPoint(dividePosition, segmentCount + 1);
		fillSegPoint(tmp1, segmentCount);
		// Rotating the segment by 90 degrees gives a line through its end point, across the path.
		divideDirection.set(dividePosition).sub(tmp1).rotate(90);
		
		fillSegPoint(tmp1, segmentCount);
		// The sign is flipped when needed so that the segment start always lies on the left, which
		// checkNextSeg relies on.
		if(!MathUtils.isLeft(tmp1, dividePosition, divideDirection)){
			divideDirection.scl(-1f);
		}
	}
	private void computDirectVector(){
		
		int startPIndex = segmentCount << 1;
		int endPIndex = (segmentCount + 1) << 1;
		direction.set(points[endPIndex], points[endPIndex + 1]);
		direction.sub( points[startPIndex], points[startPIndex + 1]);
	}
	
	private void moveEndDoSomething(){
		actorMoved.setVel(0f, 0f);
		if(actorMoved instanceof MoveEndCallBack){
			((MoveEndCallBack)actorMoved).moveEndCallBack();
		}
		segmentCount = -1;
	}
	
	/**
	 * Also updates the live adjustor, so the new speed applies to the current segment and not only
	 * from the next reInit.
	 */
	public void setTravelVel(float vel) {
		travelVel = vel;
		((abstractAdjust) adjustor).velExpected = vel;
	}
	

	public interface AdjustActorMove{
		void reInit(WorldActor actor, float startX, float startY, float dirX, float dirY, float vel);
		void moveAlongLine();
	}

	/**
	 * Each frame, transforms the actor's center and velocity into the current segment's frame and
	 * lets a subclass add forces in that frame. It then rotates the force back to world axes and
	 * applies it to the body center.
	 */
	private abstract class abstractAdjust implements AdjustActorMove{
		@Override
		public void reInit(WorldActor actor,
				float startX, float startY, float dirX, float dirY, float vel) {
			this.actor = actor;
			// The angle is in degrees; rotating by -angle aligns the segment with +x, so local y
			// is the signed distance from the line.
			float angle = tmp.set(dirX, dirY).angle();
			velTransform.idt().rotate(-angle);
			// The translation acts on the point first, then the rotation, giving the position
			// relative to the segment start in segment axes.
			posTransform.idt().rotate(-angle).translate(-startX, -startY);
			velTransformInv.idt().rotate(angle);
			velExpected = vel;
		}
		
		@Override
		public void moveAlongLine() {
			computPostionAndVel();
			
			force.set(0, 0);
			if(Math.abs(position.y) < veticalLimit)
				moveAlongLineIn(force);
			else
				moveAlongLineOut(force);
			
			// Rotates the force from segment axes back to world axes before it is applied.
			force.mul(velTransformInv);
			actor.getBody().applyForceToCenter(force, true);
		}
		
		/**
		 * 将中心位置和速度变换到当前线段坐标系, 并换算为米
		 */
		protected void computPostionAndVel(){
			float x = (actor.getX() +  actor.getWidth() / 2), y = (actor.getY()+actor.getHeight() / 2);
			position.set(x, y);
			position.mul(posTransform);
			vel.set(actor.getVel());
			vel.mul(velTransform);

			Box2DElementFactory.pToM(position);
			Box2DElementFactory.pToM(vel);
		}
		
		protected abstract void moveAlongLineIn(Vector2 force);
		protected abstract void moveAlongLineOut(Vector2 force);
		
		
		protected WorldActor actor;
		private Matrix3 velTransform = new Matrix3();
		private Matrix3 posTransform = new Matrix3();
		private Matrix3 velTransformInv = new Matrix3();
		protected float velExpected;
		
		private Vector2 force = new Vector2();
		private Vector2 tmp = new Vector2();
		
		protected Vector2 position = new Vector2();
		protected Vector2 vel = new Vector2();
		
	}

	private Vector2 tmp1 = new Vector2();
	private class MySolution extends abstractAdjust{
		
		

		@Override
		protected  void moveAlongLineIn(Vector2 force){
			addVecticalForceIn(force);
			addHorizonForce(force);
		}
		@Override
		protected void moveAlongLineOut(Vector2 force){
			addVecticalForceOut(force);
			addHorizonForce(force);
		}
		
		final float timeVelFadeOutIn=0.05f;
		private void addVecticalForceIn(Vector2 force){
			float mass = actor.getBody().getMass();
			// No correction is applied when the actor is already heading back toward the line, or
			// crossing it, slowly enough. The speed limit follows veticalLimit, which callers set
			// after construction: v0, 考虑最剧烈的情况.取t为1秒
			if(vel.y * position.y <= 0 && Math.abs(vel.y) <= veticalLimit*2f)
				return;
			// Removes the perpendicular velocity within 0.05 s: vel.y=2 with mass 1 gives a force
			// of -40.
			float veticleForce = -(vel.y) / timeVelFadeOutIn *mass;
			force.add(0, veticleForce);
		}
		final float timeVelFadeOutOut=0.2f;
		private void addVecticalForceOut(Vector2 force){
			float mass = actor.getBody().getMass();
			if(vel.y * position.y >= 0){
				// When moving away or not moving, cancel vel.y within 0.2 s; position.y=3 and
				// vel.y=1 give -5, which the clamp then raises in magnitude to -backlimit.
				float accel = -(vel.y) / timeVelFadeOutOut;
				// The restoring acceleration points back toward the line, with a magnitude of at
				// least backlimit; the side the actor is on picks the sign, also at vel.y=0.
				if(position.y < 0 && accel < backlimit) accel = backlimit;
				if(position.y > 0 && accel > -backlimit) accel = -backlimit;

				float veticleForce = accel *mass;
				force.add(0, veticleForce);
			} else{
				// When already returning, a spring force is added only if reaching the line would
				// take more than 1 s; position.y=2 and vel.y=-1 take 2 s and give -50 times the
				// mass.
				if(Math.abs(vel.y) > 1e-6f && -position.y / vel.y > 1){
					float veticalForce = (-position.y) / (0.2f * 0.2f) * mass;
					force.add(0, veticalForce);
				}
			}
		}
		
		
		protected void addHorizonForce(Vector2 force){
			// A zero expected speed adds no horizontal force at all, rather than braking.
			if(velExpected == 0)
				return;
			float mass = actor.getBody().getMass();
			// Drives the along-segment speed toward velExpected over horizonVelDownTime: expected
			// 30, current 20, 0.3 s and mass 2 give about 66.7.
			float horizonForce = ((velExpected - vel.x)/horizonVelDownTime ) * mass;
			force.add(horizonForce, 0);
		}
	}
	public static interface MoveEndCallBack{
		//可以在这个call back内, actor.setPos, 因此moveEndCallBack放在setVel(0f)后, segmentcount=-1之前/
		void moveEndCallBack();
	}

	public boolean getStopMove() {
		return stopMove;
	}

	/**
	 * @param stopMove the stopMove to set
	 */
	public void setStopMove(boolean stopMove) {
		this.stopMove = stopMove;
	}

	
	/**
	 * Holds STOP or MOVING from leaving play until the next entry into play, and INVALID
	 * otherwise.
	 */
	private int savedState = INVALID;

	public  void worldStateChange(GameWorld.WorldState oldState, GameWorld.WorldState newState){
		// Leaving the playing state remembers whether motion was stopped, so it can be restored
		// later.
		if(oldState.isState(GameWorld.GS_PLAYING)){
			savedState = getStopMove() ? STOP : MOVING;
			setStopMove(true);
		}
		if(newState.isState(GameWorld.GS_PLAYING)){
			// Coming from the ready state always starts motion. Coming from any other state restores
			// the saved value, and an unsaved value throws.
			if(oldState.isState(GameWorld.GS_READY)){
				setStopMove(false);
				
				
			}else{
				switch(savedState){
				case STOP:
					setStopMove(true);
					break;
				case MOVING:
					setStopMove(false);
					break;
				case INVALID:
					throw new RuntimeException("invalid savedState.");
				}
			}
			savedState = INVALID;
		}
	}
}
