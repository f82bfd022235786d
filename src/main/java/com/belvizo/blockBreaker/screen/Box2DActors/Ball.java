/*
 * A player ball: a WorldActor whose Box2D body carries two circle fixtures, only one of which
 * collides at a time, and whose speed is held to a target squared speed of baseVel times velRatio.
 * A contact listener built in the constructor disables block contacts during pass-through and tops
 * the speed back up after each solved contact, also nudging flat paths. On separation it copies a
 * fast board's horizontal speed, and it starts sinking and fading the ball when it enters water.
 * Each act then sets damping, recovers or hides a ball that has settled in water, and kicks a ball
 * that has stopped while no Board holds it. Timed changes (state power-ups, base-speed restores,
 * pass-through shutdown, attaching to the board) run as scene2d Actions reused from fields.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Clock;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Ball extends WorldActor {

	private BallStateManager stateManager;

	/**
	 * The y of the ball sprite's bottom edge at spawn, used by getBall.
	 */
	public static final float INITBOTTOMY = 141.5f;

	/**
	 * The target squared speed, compared against len2 of the body's velocity; the default is VELF
	 * squared (36.764² ≈ 1351.59), so at ratio 1 the ball is held near a speed of 36.76.
	 */
	private float baseVel = 1351.5917f;

	/**
	 * Multiplies the squared target, so a ratio of 4 doubles the target speed; changeVel keeps it
	 * between 0.01 and 40.
	 */
	float velRatio = 1;

	private boolean isInWater = false;

	/**
	 * While true, preSolve disables contacts with everything except walls, boards and shields.
	 */
	private boolean throughBlocks = false;

	/** 发射强度 */
	private int forceDegree = 1;

	/**
	 * A negative value means no release has been recorded; getReleaseDuration then returns -1.
	 */
	private float lastRelease = -3;
	private float lastHitWall = 3;
	private float lastHitBlock = 3;
	private float lastHitBoard = 3;

	WorldAnimationPlayer.TailAniamtionPutter tailAction;

	private SetBaseVelAction setBaseVelAction = new SetBaseVelAction();

	private Action attachAction = new AttachAction();

	/**
	 * Game-clock time after which setNoThroughAction may end pass-through.
	 */
	private float outFireTimeStamp = 0;

	/**
	 * Returns true, so scene2d removes it, only once the stamp has passed and queryAABB() reports
	 * false; until then it reruns every frame with throughBlocks still set.
	 */
	private Action setNoThroughAction = new Action() {

		@Override
		public boolean act(float delta) {
			boolean removeSelf = false;
			boolean isFuture = getWorld().getScreen().getGame().getTimeCounter().isFuture(outFireTimeStamp);
			if (!isFuture) {
				if (!queryAABB()) {
					throughBlocks = false;
					removeSelf = true;
				}
			}
			return removeSelf;
		}
	};

	private ChangeStateAction changeStateAction = new ChangeStateAction();
	private ParticalEffectPutter.ParLoopPutAction parPutAction;

	/**
	 * setPool(null) keeps this pooled fadeOut out of the Actions pool when it finishes or is
	 * removed, so the field stays usable for the next restart.
	 */
	private AlphaAction fadeOut = Actions.fadeOut(0.4f);
	{
		fadeOut.setPool(null);
	}

	public static final float VELF = 36.764f;

	public static final int CATEGORY = 2;

	/**
	 * Picks the five sprites for the chosen skin, then centres the normal sprite on x 240 with its
	 * bottom at INITBOTTOMY.
	 */
	public static Ball getBall(GameWorld world) {
		Sprite normalBall = null;
		Sprite bigBall = null;
		Sprite fireBall = null;
		Sprite heavyBall = null;
		Sprite powerBall = null;

		Skin skin = world.getScreen().getSkin();
		if (world.getScreen().getGame().gameInfo.getSkin() == GameInfo.COLORFULL) {
			bigBall = skin.getSprite("ball_big_skin");
			fireBall = skin.getSprite("ball_fire_skin");
			heavyBall = skin.getSprite("ball_heavy_skin");
			powerBall = skin.getSprite("ball_fast_skin");
			normalBall = skin.getSprite("ball_stand_skin");
		} else {
			bigBall = skin.getSprite("ball_big");
			fireBall = skin.getSprite("ball_fire");
			heavyBall = skin.getSprite("ball_heavy");
			powerBall = skin.getSprite("ball_fast");
			normalBall = skin.getSprite("ball_stand");
		}
		normalBall.setPosition(240 - normalBall.getWidth() / 2, INITBOTTOMY);

		Ball ball = new Ball(world, normalBall, bigBall, fireBall, heavyBall, powerBall);
		ball.addTailAnimation(normalBall, 0.8f, 0.02f);
		return ball;
	}

	private Ball(GameWorld world, Sprite normalBall, Sprite bigBall, Sprite fireBall, Sprite heavyBall, Sprite powerBall) {
		super(world, normalBall);

		stateManager = new BallStateManager(this, normalBall, bigBall, fireBall, heavyBall, powerBall);

		// 添加泡泡
		ParticalEffectPutter.ParticalPlayer particalPlayer = world.getWorldAnimationPlayer().getParPlayer();
		// The particle loop's clock cycles at the current state's timeSpan; stateChangeCallBack
		// retunes it when the state changes.
		parPutAction = ParticalEffectPutter.getParLoopPutAction(this, particalPlayer, Clock.getLoopClock(world.getPlayingTC(), stateManager.getCurrentState().timeSpan),
				stateManager.getCurrentState().parIndex);
		this.addAction(parPutAction);

		WorldContactListener.ContactEventListener ballListener = new WorldContactListener.ContactEventListener() {
			@Override
			public void preSolve(WorldContactListener.PreSolveEvent event) {
				if (throughBlocks) {
					WorldActor anotherActor = event.getAnotherActor();
					// A null actor is a wall, as endContact treats it; walls, boards and shields
					// keep colliding, while every other contact is disabled for this step.
					if (anotherActor == null || anotherActor instanceof Board || anotherActor instanceof Shield) {
					} else {
						Contact contact = event.getContact();
						contact.setEnabled(false);
					}
				}
			}

			@Override
			public void postSolve(WorldContactListener.PostSolveEvent event) {
				if (!isInWater) {
					Contact contact = event.getContact();

					// Disabled pass-through contacts get no speed top-up and no flat check.
					if (contact.isEnabled()) {
						supplyVel();

						checkFlat();
					}
				}
			}

			// Only raises speed: below target it scales the velocity by sqrt(target / len2), e.g.
			// len2 900 (speed 30) against 1351.59 gives a factor near 1.226 and a speed of about
			// 36.76. A zero velocity is left alone because it has no direction to scale, and
			// excess speed is left to the damping in act.
			protected void supplyVel() {
				Body body = getBody();
				float len2 = body.getLinearVelocity().len2();
				float velLen2 = getVelLen2();
				if (len2 < velLen2 && len2 != 0) {
					float sqrt = (float) Math.sqrt(velLen2 / len2);
					body.setLinearVelocity(body.getLinearVelocity().scl(sqrt));
				}
			}

			// Nudges only when no non-rigid block was hit for over 3 time units: both axes are
			// pushed away from zero if the board also went untouched for over 3; otherwise only x
			// is pushed, and only after more than 6 without a block. A component of exactly 0
			// counts as negative and is pushed further negative.
			private void checkFlat() {
				if (!isVisible())
					return;

				if (getVel().len2() == 0)
					return;

				TimeCounter tc = getWorld().getPlayingTC();
				// 如果角度平坦，修正小球
				if (tc.getCurrentTime(lastHitBlock) > 3) {// 如果此段时间内小球没有撞到砖块
					float velLen2 = getVelLen2();
					float sqrt = (float) Math.sqrt(velLen2);
					int sign = getVel().x > 0 ? 1 : -1;
					// At the default target this is 36.764 × sin 5° ≈ 3.20 before mToP.
					float limitFlat = sqrt * MathUtils.sinDeg(5f);
					float addend = Box2DElementFactory.mToP(limitFlat);
					if (tc.getCurrentTime(lastHitBoard) > 3) {// 如果此段时间内小球没有撞到板，修正小球
						Vector2 v = getVel();
						int ySign = v.y > 0 ? 1 : -1;
						v.y += ySign * addend;
						v.x += sign * addend;
						setVel(v.x, v.y);
					} else if (tc.getCurrentTime(lastHitBlock) > 6) {
						Vector2 v = getVel();
						v.x += sign * addend;
						setVel(v.x, v.y);
					}

				}
			}

			@Override
			public void endContact(WorldContactListener.EndContactEvent event) {
				WorldActor anotherActor = event.getAnotherActor();
				TimeCounter tc = getWorld().getPlayingTC();

				// 接触板：板子水平速度够快时，球的水平速度设为板子的水平速度
				if (anotherActor instanceof Board) {
					float vX = anotherActor.getVel().x;
					Vector2 vel = getVel();
					// Setting x to vel.x + (vX − vel.x) makes it equal the board's vX, e.g. ball
					// (10, 30) with board 50 gives (50, 30); supplyVel then restores the target
					// speed if the new vector is slower.
					if (Math.abs(vX) > 30) {
						float dv = vX - vel.x;
						setVel(vel.x + dv, vel.y);
						supplyVel();
					}
					lastHitBoard = tc.getCurrentTime();

					SoundPlayer.hitBoard(getWorld());
				}

				// Rigid blocks sound like walls and do not refresh lastHitBlock, so a ball
				// bouncing among them alone still gets its path corrected by checkFlat.
				if (anotherActor instanceof Block) {
					Block b = (Block) anotherActor;
					if (getWorld().blockFactory.isRigidBlock(b)) {
						SoundPlayer.hitWall(getWorld());
					} else {
						lastHitBlock = tc.getCurrentTime();
						SoundPlayer.hitBlock(getWorld());
					}
				}

				// 接触左右墙壁
				if (anotherActor == null) {
					lastHitWall = tc.getCurrentTime();

					SoundPlayer.hitWall(getWorld());
				}
			}

			@Override
			public void beginContact(WorldContactListener.BeginContactEvent event) {
				if (event.getAnotherActor() instanceof Water) {
					// isInWater latches, so entering water again before resetBall does nothing.
					if (!isInWater) {
						SoundPlayer.debuf(getWorld());
						isInWater = true;
						// With no delay this goes through changeStateAction, so NORMAL applies on
						// the next act and replaces any pending power-up revert.
						changeStateTo(BallStateManager.NORMAL);
						changeVel(1);

						if(tailAction!=null){
							tailAction.pause();
						}
						
						ballFadeOut();
					}
				}
			}

			// Removing and resetting first restarts the shared fadeOut from its full 0.4 s even if
			// it is already running.
			private void ballFadeOut() {
				removeAction(fadeOut);
				fadeOut.reset();
				addAction(fadeOut);
			}
		};
		addListener(ballListener);

		resetHitTime(world.getPlayingTC());
	}

	public void setForceDegree(int force) {
		this.forceDegree = force;
	}
	
	public int getForceDegree() {
		return forceDegree;
	}

	/**
	 * Keeps the particle loop's index and cycle in step with whatever state stateManager now
	 * holds.
	 */
	public void stateChangeCallBack() {
		int parIndex = stateManager.getCurrentState().parIndex;
		float timeSpan = stateManager.getCurrentState().timeSpan;
		parPutAction.setParIndex(parIndex);
		parPutAction.setClockCycle(timeSpan);
	}

	/**
	 * Each power-up switches state at once and arms the single shared changeStateAction to revert
	 * to NORMAL. A later power-up re-inits that same action, so toBigBall followed 4 s later by
	 * tofireBall leaves the fire state with a fresh 5 s countdown.
	 */
	public void tofireBall() {
		float delay = 5;
		changeStateTo_ExecuteNow(BallStateManager.FIRE);
		changeStateTo(delay, BallStateManager.NORMAL);
	}

	public void toHeavyBall() {
		float delay = 10;

		changeStateTo_ExecuteNow(BallStateManager.HEAVY);
		changeStateTo(delay, BallStateManager.NORMAL);
	}

	public void toBigBall() {
		float delay = 10;
		changeStateTo_ExecuteNow(BallStateManager.BIG);
		changeStateTo(delay, BallStateManager.NORMAL);
	}

	public void toFastBall() {
		float delay = 10;
		changeStateTo_ExecuteNow(BallStateManager.THUNDER);
		changeStateTo(delay, BallStateManager.NORMAL);
	}

	public void toSlowBall() {
		float delay = 10;
		changeStateTo_ExecuteNow(BallStateManager.SLOW);
		changeStateTo(delay, BallStateManager.NORMAL);
	}
	
	public interface SetBaseCallBack {
		public void toDefaultCallBack();
	}

	@Override
	public float getRotation() {
		return 0;
	}

	/**
	 * Values outside the open range 0.01 to 40 are ignored and leave the ratio unchanged.
	 */
	protected void changeVel(float vel) {
		if (vel > 0.01f && vel < 40)
			this.velRatio = vel;
	}

	private float getVelLen2() {
		return baseVel * velRatio;
	}

	public void setBaseVel(float baseVel, float startTime, SetBaseCallBack callBack) {
		// Bullet mode makes Box2D use continuous collision for this body, so a raised speed does
		// not skip through thin fixtures.
		getBody().setBullet(true);

		if(tailAction!=null){
			tailAction.pause();
		}
		
		setBaseVel(baseVel);

		// -1 makes the delayed action restore the default speed, because setBaseVel treats any
		// value of 0 or below as the default. A request made while one is pending gets its own
		// action, so each restore and its callback still run.
		SetBaseVelAction action = setBaseVelAction.getActor() == null ? setBaseVelAction : new SetBaseVelAction();
		action.init(-1, callBack);
		this.addAction(Actions.delay(startTime, action));
	}
	
	/**
	 * Any value of 0 or below restores the VELF-squared default.
	 */
	protected void setBaseVel(float baseVel){
		if (baseVel <= 0) {
			this.baseVel = 1351.5917f;
		}else{
			this.baseVel = baseVel;
		}
	};

	private class SetBaseVelAction extends Action {

		private float baseVel;
		private SetBaseCallBack callBack = null;

		/**
		 * Throws if this instance is still attached; the public setBaseVel avoids that by using a
		 * fresh action when the field one is busy.
		 */
		public void init(float baseVel, SetBaseCallBack callBack) {
			this.baseVel = baseVel;
			this.callBack = callBack;

			if (this.getActor() != null) {
				throw new RuntimeException("can not init setBaseVelAction, becourse it has been added.");
			}
		}

		/**
		 * Runs once: it resumes the tail, restores the speed, notifies the callback and returns
		 * true so it is removed.
		 */
		@Override
		public boolean act(float delta) {
			if(tailAction!=null){
				tailAction.resume();
			}
			
			//设置初始速度
			setBaseVel(baseVel);

			if (callBack != null) {
				callBack.toDefaultCallBack();
			}
			return true;
		}

	}

	/**
	 * Overridden to create nothing and return null; tailAction is used only behind null checks in
	 * this class.
	 */
	@Override
	public Action addTailAnimation(TextureRegion textureRegion, float animationFrameDuration, float animationDuration) {
		return null;
	}

	/**
	 * Has no effect while tailAction is null.
	 */
	public void setTailAnimation(Animation cirAni) {
		if (tailAction != null) {
			tailAction.setAnimation(cirAni);
		}
	}

	@Override
	protected Body createBody(GameWorld gameWorld, Sprite region) {
		World box2DWorld = gameWorld.getBox2DWorld();

		float bx = region.getX() + region.getWidth() / 2;
		float by = region.getY() + region.getHeight() / 2;

		Body ball = Box2DElementFactory.createBall(box2DWorld, bx, by);

		setSmallCircleInUse(ball);
		return ball;
	}

	public void setSmallCircleInUse() {
		setBallInUse(0, getBody());
	}

	public void setBigCircleInUse() {
		setBallInUse(1, getBody());
	}

	public void setSmallCircleInUse(Body body) {
		setBallInUse(0, body);
	}

	public void setBigCircleInUse(Body body) {
		setBallInUse(1, body);
	}

	/** 0 用小的球去碰撞 */
	private void setBallInUse(int fixtureIndex, Body body) {// 0 或 1 默认是0
		// Index 0 selects the small fixture and any other value the big one. The chosen fixture
		// collides with the board, block, wall, water and shield categories, while the other gets
		// mask 0 and collides with nothing. The body must have fixtures at indices 0 and 1.
		int use;
		int noUse;
		if (fixtureIndex == 0) {
			use = 0;
		} else {
			use = 1;
		}
		if (fixtureIndex == 0) {
			noUse = 1;
		} else {
			noUse = 0;
		}

		Fixture useF = body.getFixtureList().get(use);
		Filter filter = useF.getFilterData();
		filter.categoryBits = CATEGORY;
		filter.maskBits = Box2DElementFactory.CAT_BOARD | Box2DElementFactory.CAT_BLOCK
				| Box2DElementFactory.CAT_WALL | Box2DElementFactory.CAT_WATER | Box2DElementFactory.CAT_SHIELD;
		useF.setFilterData(filter);

		Fixture noUseF = body.getFixtureList().get(noUse);
		filter = noUseF.getFilterData();
		filter.categoryBits = CATEGORY;
		filter.maskBits = 0;// 不碰撞
		noUseF.setFilterData(filter);
	}

	public void resetBall() {
		// Assumes the first child of the board group is a Board; the ball is centred on it with
		// its bottom 5 units below the board's top edge.
		Board board = (Board) getWorld().getBoardGroup().getChildren().get(0);
		float x = board.getX() + board.getWidth() / 2 - this.getWidth() / 2;
		float y = board.getY() + board.getHeight() - 5;
		setPosition(x, y);

		isInWater = false;
		getBody().setLinearVelocity(0, 0);
		removeAction(fadeOut);
		getColor().a = 1;

		if(tailAction!=null){
			tailAction.resume();
		}
		
		// Here NORMAL is applied immediately rather than through changeStateAction.
		changeStateTo_ExecuteNow(BallStateManager.NORMAL);

		// Fresh hit times keep checkFlat from nudging the ball straight after a reset.
		resetHitTime(getWorld().getPlayingTC());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		Body body = getBody();
		float len2 = body.getLinearVelocity().len2();

		// Damping is 5 in water so the ball slows to rest, 1 above the target speed to bleed off
		// the excess, and 0 otherwise.
		float damp = 0;
		if (isInWater) {// 在水中时阻尼为5
			damp = 5;
		} else {// 如果len2 大于getVelLen2 阻尼为1
			if (len2 > getVelLen2()) {
				damp = 1;
			}
		}
		body.setLinearDamping(damp);

		if (isInWater) {
			// Once nearly stopped (squared speed ≤ 2), a ball with a life left goes back onto the
			// board; otherwise it is hidden, which also ends these checks.
			if (len2 <= 2 && isVisible()) {
				if (getWorld().canRecovery(this)) {// 优先查询是否有生命
					resetBall();
					attachToBoard();
				} else {
					setVisible(false);
				}
			}
		}

		checkBallIsStop(body, len2);
	}

	private void checkBallIsStop(Body body, float len2) {
		if (!isVisible() || isInWater) {
			return;
		}

		// Outside water any alpha other than 1 is logged and forced back to 1.
		if (getColor().a != 1) {
			String message = "alpha is :" + getColor().a;
			Log.e(message);
			getColor().a = 1;
		}
		if (len2 > 0) {
			return;
		}

		// A stopped ball is left alone if a Board holds it with a revolute joint, or with another
		// joint while that board is magnetic. Otherwise it gets an upward velocity at the target
		// speed, e.g. sqrt(1351.59) ≈ 36.76 at the defaults.
		boolean heldByJoint = false;
		boolean heldByMagnet = false;
		for (JointEdge edge : body.getJointList()) {
			if (!(edge.other.getUserData() instanceof Board))
				continue;
			Board b = (Board) edge.other.getUserData();
			if (edge.joint instanceof RevoluteJoint) {
				heldByJoint = true;
				break;
			} else {
				if (b.hasMagnetic()) {
					heldByMagnet = true;
					break;
				}
			}

		}
		if (!heldByJoint && !heldByMagnet) {
			Log.e("ball is stop moving....must be something wrong happened.");
			Box2DUtils.setVel(body, new Vector2(0, (float) Math.sqrt(getVelLen2())));
		}
	}

	/**
	 * Also resets the hit times, so the flatness checks count from the release.
	 */
	public void isReleased() {
		TimeCounter timeCounter = getWorld().getPlayingTC();
		resetHitTime(timeCounter);
		lastRelease = timeCounter.getCurrentTime();
	}

	public void copyLastRelease(Ball ball) {
		lastRelease = ball.lastRelease;
	}

	/**
	 * Returns -1 until a release is recorded or copied, and otherwise the time since it.
	 */
	public float getReleaseDuration() {
		if (lastRelease < 0) {
			return -1;
		}
		TimeCounter timeCounter = getWorld().getPlayingTC();
		return timeCounter.getCurrentTime(lastRelease);
	}

	public int getState() {
		return stateManager.stateIndex;
	}

	private void resetHitTime(TimeCounter timeCounter) {
		lastHitBlock = timeCounter.getCurrentTime();
		lastHitBoard = timeCounter.getCurrentTime();
		lastHitWall = timeCounter.getCurrentTime();
	}

	/** report to log. For debug * */
	protected void debugHitTime() {
		if (isVisible()) {
			TimeCounter timeCounter = getWorld().getPlayingTC();

			Log.l("board:" + timeCounter.getCurrentTime(lastHitBoard));
			Log.l(" wall:" + timeCounter.getCurrentTime(lastHitWall));
			Log.l("block:" + timeCounter.getCurrentTime(lastHitBlock));
		}
	}

	public boolean isInWater() {
		return isInWater;
	}

	/**
	 * Runs once on the next act and hands the ball to the first board; attachToBoard adds it only
	 * if it is not already pending.
	 */
	private final class AttachAction extends Action {

		public AttachAction() {
		}

		@Override
		public boolean act(float delta) {
			Board board = (Board) getWorld().getBoardGroup().getChildren().get(0);
			board.attractBallNow(Ball.this);
			return true;
		}

	}

	/**
	 * Counts down with act deltas rather than a TimeCounter, then calls toState once and removes
	 * itself; init on a running instance just restarts the countdown with the new goal.
	 */
	private final class ChangeStateAction extends Action {

		int goalState = 0;
		float lastTime = 0;

		public void init(float lastTime, int stateMun) {
			this.lastTime = lastTime;
			this.goalState = stateMun;
		}

		@Override
		public boolean act(float delta) {
			boolean removeSelf = false;

			lastTime -= delta;
			if (lastTime <= 0) {
				Actor ball = this.getActor();
				if (ball instanceof Ball) {
					Ball mball = (Ball) ball;
					mball.stateManager.toState(goalState);
				}
				removeSelf = true;
			}

			return removeSelf;
		}

	}

	public void attachToBoard() {
		if (attachAction.getActor() == null) {
			this.addAction(attachAction);
		}
	}

	/**
	 * Cancels any pending stop, so an earlier askStopThroughBlock cannot end the new pass-through.
	 */
	public void setThroughBlock() {
		this.throughBlocks = true;
		this.removeAction(setNoThroughAction);
	}

	public void askStopThroughBlock() {
		if (!this.getActions().contains(setNoThroughAction, true)) {
			// Stamped one unit in the past, so the stamp has already passed when the check first
			// runs.
			outFireTimeStamp = getWorld().getScreen().getGame().getTimeCounter().getCurrentTime() - 1;
			this.addAction(setNoThroughAction);
		}
	}

	protected void changeStateTo(int stateMun) {
		changeStateTo(0, stateMun);
	}

	protected void changeStateTo_ExecuteNow(int stateMun) {
		stateManager.toState(stateMun);
	}

	/**
	 * The single shared action is re-armed in place and added only when it is not already
	 * attached, so at most one delayed state change is ever pending.
	 */
	protected void changeStateTo(float lastTime, int stateMun) {
		changeStateAction.init(lastTime, stateMun);

		if (changeStateAction.getActor() == null) {
			addAction(changeStateAction);
		}
	}

}
