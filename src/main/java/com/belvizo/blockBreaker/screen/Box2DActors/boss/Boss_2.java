/*
 * Runs the second boss of a block breaker level as a Box2D body whose sprite, eyes and physics
 * fixtures move together. A mouse joint pulls the boss upward harder the lower it sinks, and a
 * friction joint to the ground body slows its drift. Balls that touch the boss raise a hit counter
 * shown as remaining hits out of ten in the top label, and the level may pass once that counter
 * reaches ten. A ball that enters the gray mouth sensor is held inside with the boss braked, and a
 * pooled callback later puts it back below the boss. Hits are not counted while any ball is still
 * inside.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.joints.FrictionJointDef;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.BallStateManager;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.TimeRemainTip;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Boss_2 extends WorldActor implements GameWorldEventManager.PassLevelDecider {

	public static final int CATEGORY = 4;
	
	/** 碰撞形状 */
	final int circleParts = 4;
	/**
	 * Segments of the hollow ring that forms the boss's head; a ball can sit inside the ring.
	 */
	Array<Fixture> circleFixtures;
	/**
	 * The gray mouth is a sensor and only detects balls; the yellow mouth is a solid rectangle
	 * above it.
	 */
	Fixture yellowMouth, grayMouth;
	
	/** 击打次数 */
	private int hitCount = 0;
	/** 还依然在身体内的小球计数 */
	int ballInItCount = 0;
	
	public Boss_2(GameWorld gameWorld, float x, float y) {
		super(gameWorld, GetBoss.getSprite(gameWorld, x, y, "boss_2_body"));
		
		Label topTime = gameWorld.getScreen().getGameScreenUI().getTopTime();
		// Starts the top label at full health, matching the limit of ten used by isAlive.
		gameWorld.addAction(
				SetText.setText(10 + "/" + 10, topTime));
		
		addListener(listener);
		
		normalEye = gameWorld.getScreen().getSkin().getSprite("boss_2_eye");
		attackEye = gameWorld.getScreen().getSkin().getSprite("boss_2_atacked");
		eyeInUse = normalEye;
		
		constructMouseJoint(gameWorld);
		constructFrictionJoint(gameWorld);
	}
	
	/** 与底部连接 */
	MouseJoint mouseJoint;
	
	/**
	 * The target starts at the body centre with zero force, so the joint has no effect until
	 * updateMouseJoint runs in act.
	 */
	protected void constructMouseJoint(GameWorld gameWorld) {
		MouseJointDef mouseJointDef = new MouseJointDef();
		mouseJointDef.bodyA = gameWorld.getGroundBody();
		mouseJointDef.bodyB = getBody();
		mouseJointDef.collideConnected = true;
		mouseJointDef.target.set(mouseJointDef.bodyB.getWorldCenter());
		mouseJointDef.maxForce = 0;
		mouseJoint = (MouseJoint) gameWorld.getBox2DWorld().createJoint(mouseJointDef);
	}
	
	private void updateMouseJoint() {
		
		// Force steps up as the sprite's bottom edge falls. For example, a y of 220 gives 80 and a
		// y below 100 gives 2000, so the boss is pushed back up hard near the bottom.
		float windSpaceY = getY();
		float force = 0;
		if(windSpaceY > 450) {
			force = 0;
		}
		else if(windSpaceY > 400) {
			force = 5;
		}
		else if(windSpaceY > 350) {
			force = 10;
		}
		else if(windSpaceY > 300) {
			force = 20;
		}
		else if(windSpaceY > 250) {
			force = 40;
		}
		else if(windSpaceY > 200) {
			force = 80;
		}
		else if(windSpaceY > 150) {
			force = 160;
		}
		else if(windSpaceY > 100) {
			force = 320;
		}
		else {
			force = 2000;
		}
		float x = getBodyX();
		// The target stays above the boss's current x, so the joint only pulls vertically.
		float y = 700;
		x = Box2DElementFactory.pToM(x);
		y = Box2DElementFactory.pToM(y);
		Vector2 target = mouseJoint.getTarget();
		target.set(x, y);
		mouseJoint.setTarget(target);
		
		// Scaling by mass turns the table into an acceleration cap. At y 220 the cap is 80 times
		// the body mass.
		mouseJoint.setMaxForce(getBody().getMass() * force);
	}
	
	/** 与地面之间的摩擦关节 */
	protected void constructFrictionJoint(GameWorld gameWorld) {
		FrictionJointDef jointDef = new FrictionJointDef();
		Vector2 anchor = getBody().getWorldCenter();
		jointDef.initialize(gameWorld.getGroundBody(), getBody(), anchor);
		jointDef.collideConnected = true;
		// A cap of twice the mass gives light resistance to sliding without stopping the boss.
		jointDef.maxForce = getBody().getMass() * 2;
		gameWorld.getBox2DWorld().createJoint(jointDef);
	}
	
	/**
	 * Reused for coordinate conversion so that no vector is allocated per ball.
	 */
	private Vector2 tmp = new Vector2();
	/** 把身体内的小球收回身体附近 */
	private boolean clearBallInBoss() {
		boolean clear = false;
		Group ballGroup = getWorld().getBallGroup();
		for(Actor a : ballGroup.getChildren()) {
			Ball b = (Ball)a;
			if(b.isVisible() && !b.isInWater()) {
				float ballX = b.getBodyX();
				float ballY = b.getBodyY();
				tmp.set(ballX, ballY);
				stageToLocalCoordinates(tmp);
				/** 如果小球还在有效区域内 */
				if(tmp.sub(48, 80).len2() < (44 * 44)) {
					// Moves the ball 20 pixels below the sprite, centred on the body, so it leaves
					// the ring.
					float x = getBodyX() - a.getWidth() / 2;
					float y = getY() - a.getHeight() - 20;
					a.addAction(Box2DUtils.moveWorldActor(b, x, y));
					clear = true;
				}
			}
		}
		return clear;
	}
	
	@Override
	protected Body createBody(GameWorld gameWorld, Sprite sprite) {
		// The body is placed at the sprite centre, so each fixture offset below subtracts half the
		// sprite size to go from sprite-local to body-local coordinates.
		float cx = sprite.getX() + sprite.getWidth() / 2,
				cy = sprite.getY() + sprite.getHeight() / 2;
		
		Body body = Box2DElementFactory.createEmptyBody(gameWorld, cx, cy);
		body.setFixedRotation(true);
		/**
		 * 空心圆碰撞形状，分7段
		 */
		float innerRadius = 44;
		circleFixtures = Box2DElementFactory.createHollowCircleFix(body, 48 - sprite.getWidth() /2, 80 - sprite.getHeight() / 2, innerRadius, 7);
		
		// boss 嘴巴部分
		float bottomHeight = (float) Math.sqrt(1863);
		float mouthBorderWidth = 29;
		
		float x = - sprite.getWidth() / 2 + mouthBorderWidth;
		float y = - sprite.getHeight() / 2 + 21;
		float width = sprite.getWidth() - mouthBorderWidth * 2;
		float height = sprite.getHeight() - 48 - 2 - 17 - bottomHeight;
		yellowMouth = Box2DElementFactory.createRecFixture(body, x, y, width, height);
		
		 
		float ear1X = -37, ear2X = -ear1X;
		float earY = -sprite.getHeight() / 2 + 30;
		float earRadis = 10;
		Box2DElementFactory.createSolidCircleFix(body, ear1X, earY, earRadis);
		Box2DElementFactory.createSolidCircleFix(body, ear2X, earY, earRadis);
		
		x = 42 - sprite.getWidth() / 2;
		y = 4 - sprite.getHeight() / 2;
		width = sprite.getWidth() - 84;
		height = 17;
		grayMouth = Box2DElementFactory.createRecFixture(body, x, y, width, height);
		// As a sensor it reports contacts but does not bounce the ball, so the listener can
		// swallow it.
		grayMouth.setSensor(true);

		Box2DUtils.setMass(body, 10);
		return body;
	}
	
	protected void increaseHitCount() {
		// Hits after death are ignored, so the counter never goes past ten.
		if(!isAlive()) return;
		float shineTime = 0.15f;
		// Flashes red then white four times, 0.15 s each step, for 1.2 s in all.
		Action action =
				Actions.repeat(4, Actions.sequence(
						Actions.color(Color.RED, shineTime),
						Actions.color(Color.WHITE, shineTime)));
		addAction(action);
		hitCount++;
		Label topTime = getWorld().getScreen().getGameScreenUI().getTopTime();
		// After the third hit this shows 7/10.
		topTime.setText((10 - hitCount) + "/" + 10);
		TimeRemainTip.addShineAction(topTime, Color.GREEN);
	}
	
	public boolean isAlive() {
		return hitCount < 10;
	}

	@Override
	public boolean volatileDecider() {
		return false;
	}

	@Override
	public boolean allowPassLevel() {
		return !isAlive();
	}

	private class ShootLine implements GameScreen.ShapeDrawable {

		private float endX;
		private float endY = -1;
		private float startX;
		private float startY;
		/** 光线流动周期 */
		private final float lightCycle = 0.4f;

		private boolean visible = false;
		TimeCounter timeCounter;
		
		public final Color color = new Color(Color.RED);
		public final Color lightColor = new Color(Color.GREEN);

		public void setVisible(boolean visible) {
			this.visible = visible;
			if (this.visible) {
				// The start time gets a random delay so that several lines do not pulse in step.
				timeCounter = getWorld().getPlayingTC();
				// 周期中加一个随机
				startTimeStamp = timeCounter.getCurrentTime()
						+ MathUtils.nextFloat(2);
				startX = getBodyX();
				startY = getY();
				float left = getWorld().getWorldOffsetX();
				float right = left + getWorld().getWorldWidth();
				// The end point is a random x across the world width, at the water surface.
				endX = MathUtils.rangeRandom(left, right);
				endY = getWorld().getWorldOffsetY() + getWorld().getWaterHeight();
			}
		}
		
		public float getAngle() {
			return com.badlogic.gdx.math.MathUtils.atan2(
					endY - startY, endX - startX) * com.badlogic.gdx.math.MathUtils.radiansToDegrees;
		}
		
		@Override
		public void draw(ShapeRenderer shaperRender) {
			if (!visible)
				return;
			shaperRender.begin(ShapeRenderer.ShapeType.Line);
			shaperRender.end();
		}
		
		float startTimeStamp;
		private void drawRay(ShapeRenderer shaperRender) {
			float x = getBodyX();
			float y = getY();
			// 画连接的线
			float realEndX = endX + x - startX;
			float realEndY = endY + y - startY;
			float currentTime = timeCounter.getCurrentTime(startTimeStamp);
			// A negative time means the random delay has not passed yet, so nothing is drawn.
			if (currentTime < 0)
				return;
			float percent = currentTime / lightCycle;
			// 去掉整数部分
			percent -= (int) percent;
			float midx = (realEndX - x) * percent + x;
			float midy = (realEndY - y) * percent + y;	
			// The two segments blend red to green and green to red, so the brightest point is at
			// the highlight.
			shaperRender.line(x, y, midx, midy, color, lightColor);
			shaperRender.line(midx, midy, realEndX, realEndY, lightColor, color);
		}
		
		private void drawCross(ShapeRenderer shaperRender) {
			// 画对角的红线
			float x1 = getX(), y1 = getY();
			float x2 = getX() + getWidth(), y2 = getY();
			// Draws from the bottom-left corner to the top-right; the next line goes from
			// bottom-right to top-left, forming an X over the sprite.
			shaperRender.line(x1, y1, x2, y2 + getHeight(), Color.RED, Color.RED);
			x1 = getX() + getWidth();
			y1 = getY();
			x2 = getX();
			y2 = getY();
			shaperRender.line(x1, y1, x2, y2 + getHeight(), Color.RED, Color.RED);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		float x = getX();
		float y = getY();
		updateEyeOffset();
		// Eye positions are reset from the actor position each frame, which also undoes the 25
		// pixel shift that draw applies.
		normalEye.setPosition(32 + x + eyeOffsetX, 33 + y + eyeOffsetY);
		attackEye.setPosition(x + 31, y + 31); 
		// Runs after super.act so the joint reads the position just synced from the body.
		updateMouseJoint();
	}
	
	private float eyeOffsetX = 0, eyeOffsetY = 0;
	
	private void updateEyeOffset() {
		eyeOffsetX = 0;
		eyeOffsetY = 0;
		if(eyeInUse != attackEye) {
			float x = getX();
			// 两只眼睛的中间位置（第二只眼睛向右偏移25）
			float eyeCenterX = 33 + x + normalEye.getWidth() / 2 + 12.5f;
			// Takes the first child of the board group as the paddle to follow.
			Actor board = getWorld().getBoardGroup().getChildren().get(0);
			float boardCenterX = board.getX() + board.getWidth() / 2;
			float fabs = Math.abs(boardCenterX - eyeCenterX);
			float zoneWidth = getWorld().getWorldWidth() / 4;
			// The distance is measured in quarters of the world width. With a width of 480, a
			// distance of 300 falls in the third quarter, giving 2, or -2 when the board is to the
			// left.
			if(fabs < zoneWidth) return;
			else if(fabs < zoneWidth * 2) eyeOffsetX = 1;
			else if(fabs < zoneWidth * 3) eyeOffsetX = 2;
			else {
				eyeOffsetX = 3;
				eyeOffsetY = 1;
			}
			if(boardCenterX < eyeCenterX) eyeOffsetX = -eyeOffsetX;
		}
	}
	
	Sprite normalEye;
	Sprite attackEye;
	Sprite eyeInUse;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		eyeInUse.draw(batch, parentAlpha);
		
		// The same sprite is drawn twice, the second time 25 pixels to the right, to make two
		// eyes.
		eyeInUse.setPosition(eyeInUse.getX() + 25, eyeInUse.getY());
		eyeInUse.draw(batch, parentAlpha);
	}
	
	/**
	 * A one-shot action that swaps the eye sprite and returns true, so it finishes on its first
	 * act.
	 */
	private class SetEyeState extends Action{
		boolean eyeState = true;
		public void init(boolean eyeState) {
			this.eyeState = eyeState;
		}
		@Override
		public boolean act(float delta) {
			eyeInUse = eyeState ? normalEye : attackEye;
			return true;
		}
	}
	
	/**
	 * A single reused instance; the guard in setEyeToAttack stops it from being queued twice at
	 * once.
	 */
	private SetEyeState eyeAction = new SetEyeState();
	
	protected void setEyeToAttack(float standby) {
		// Switches to the attacked eye now and back to the normal eye after the delay. A second
		// contact during that delay does nothing.
		if(eyeInUse != attackEye) {
			eyeInUse = attackEye;
			eyeAction.init(true);
			addAction(Actions.sequence(Actions.delay(standby), eyeAction));
		}
	}
	
	WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener() {
		@Override
		public void beginContact(WorldContactListener.BeginContactEvent event) {
			WorldActor actor = event.getAnotherActor();
			if(actor != null && actor instanceof Ball) {
				Ball ball = (Ball) actor;
				if(ball.getState() == BallStateManager.NORMAL || ball.getState() == BallStateManager.BIG
				|| ball.getState() == BallStateManager.HEAVY
				|| ball.getState() == BallStateManager.SLOW
				|| ball.getState() == BallStateManager.THUNDER) {
					Contact contact = event.getContact();
					// The ball is moved to the body centre, inside the boss, and the boss is
					// braked with heavy damping. The pooled callback given to setBaseVel undoes
					// both steps.
					if(contact.getFixtureA() == grayMouth || contact.getFixtureB() == grayMouth) {
						float x = getBodyX() - actor.getWidth() / 2;
						float y = getBodyY() - actor.getHeight() / 2;
						actor.setPositionByAction(x, y);

						PutBallOutOfBottle callBack = Pools.obtain(PutBallOutOfBottle.class);
						callBack.init(actor, Boss_2.this);
						/**
						 * 让boss制动，以保证把球从嘴巴吐出去
						 */
						getBody().setLinearDamping(30);
						ballInItCount++;
						ball.setBaseVel(8000, 6, callBack);
					}
					// A mouth contact has just raised ballInItCount, so it is never also counted
					// as a hit. Hits also need no ball left inside the ring.
					if(ballInItCount == 0 && !clearBallInBoss()) {
						increaseHitCount();
						// 根据击打的地方，出现对应的水滴飞溅效果
						Vector2 p = contact.getWorldManifold().getPoints()[0];
						// The manifold point is in metres and is converted in place to pixels for
						// the particle effect.
						Box2DElementFactory.mToP(p);
						getWorld().getScreen().parPutter.putPartical(ParticalEffectPutter.hit_s, p.x, p.y);
					}	
				}
			}
			// Runs for every contact, not only for balls.
			setEyeToAttack(0.3f);
		}
	};
	
	/**
	 * Pooled so that each swallowed ball does not allocate a new callback. init must be called
	 * after obtain, and toDefaultCallBack returns the instance to the pool.
	 */
	static class PutBallOutOfBottle implements Ball.SetBaseCallBack, Pool.Poolable {

		WorldActor actor;
		Boss_2 boss;
		@Override
		public void toDefaultCallBack() {
			if(actor != null) {
				float x = boss.getBodyX() - actor.getWidth() / 2;
				float y = boss.getY() - actor.getHeight() - 20;
				actor.setPosition(x, y);
				Vector2 vel = actor.getVel();
				// Forces the vertical velocity downward so the released ball leaves away from the
				// boss.
				actor.setVel(vel.x, -Math.abs(vel.y));
				// Removes the braking set when the ball was swallowed.
				boss.getBody().setLinearDamping(0);
				boss.ballInItCount--;
				// Freeing calls reset, which clears actor, so a repeated call on the same instance
				// does nothing.
				Pools.free(this);
			}
		}
		
		public void init(WorldActor actor, Boss_2 boss) {
			this.actor = actor;
			this.boss = boss;
		}

		@Override
		public void reset() {
			this.actor = null;
			this.boss = null;
		}
		
	}
	
	


}
