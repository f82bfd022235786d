/*
 * Runs one brick-breaker level as a scene2d Group that owns a Box2D world, and builds the walls,
 * water, board, balls, blocks, bosses and shield for a level id. Play is driven by a table of
 * WorldState objects indexed by the GS_ constants. act runs the current state before the children.
 * The playing state steps Box2D at a fixed rate, counts down time, resolves queued block
 * explosions and checks for game over and victory. Other actors report events through public
 * methods that change score, money, lives, time and ball count. Every state change goes through
 * WorldState.enterState, which notifies listeners and calls the old state's exitState.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActions.AutoRestoreAction;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.block.BlockFactory;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_Light;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_1;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_2;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_3;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_4;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_5;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.TimeRemainTip;
import com.belvizo.blockBreaker.screen.TimeUsedTip;
import com.belvizo.blockBreaker.screen.effect.PooledGroup;
import com.belvizo.blockBreaker.screen.effect.PooledImage;
import com.belvizo.blockBreaker.screen.effect.PooledLabel;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.LoopQueue;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

import java.util.Queue;

public class GameWorld extends Group implements Disposable {

	// time config
	public static final float STEPTIME = 1 / 60.0f;
	/**
	 * Velocity and position iteration counts passed to every world.step call.
	 */
	public static final int VELITERATORNUM = 8;
	public static final int POSITERATORNUM = 4;
	/**
	 * Caps the fixed steps per act call, so one frame simulates at most 2 × 1/60 s of physics and
	 * the rest is dropped.
	 */
	public static final int MAXSTEPNUM = 2;

	// world state define
	public static final int GS_READY = 0;
	/**
	 * These values index the states array; only indices 0 to 5 are given states, although the
	 * array has 10 slots.
	 */
	public static final int GS_PLAYING = 1;// playing game
	public static final int GS_PAUSING = 2;
	public static final int GS_PRECREASH = 3;
	public static final int GS_CRASH = 4;
	public static final int GS_VECTORY = 5;

	/**
	 * increaseLifeCount never raises lifeCount above this.
	 */
	private static final int LIFEMAX = 4;
	public static final boolean debugWorldState = false;

	// box2D world handle
	World world;
	// box2D bounds
	protected Body[] walls;
	
	// graphic world display handle
	protected Shield shield;
	protected Group bossGroup;// actor
	protected Group propGroup;// actor
	protected Group otherGroup;// contains all groups that are not listed above.
	protected BulletGroup bulletGroup;// actor
	protected Group blockGroup;// actor
	/**
	 * Second block set; only one of blockGroup and blockGroup_backUp is visible at a time, and
	 * switchBlock swaps them.
	 */
	protected Group blockGroup_backUp;// actor
	protected Group ballGroup;// actor
	protected Group boardGroup;// actor
	/**
	 * freezes the remaining time while it is running.
	 */
	protected AutoRestoreAction frozenAction;
	/**
	 * Created on the first reset with a negative level id and then kept, so later resets
	 * re-initialise the same instance.
	 */
	private EndlessMode endlessMode;

	// swaps which block group is visible
	private Action blockSwitchAction = new Action() {
		@Override
		public boolean act(float delta) {
			blockGroup.setVisible(!blockGroup.isVisible());
			blockGroup_backUp.setVisible(!blockGroup_backUp.isVisible());
			return true;
		}
	};
	/**
	 * Ends the pause started by switchBlock; it must follow a setAllowStepBox2D(false), because
	 * setting the flag to its current value throws.
	 */
	private Action allowStepAction = new Action() {
		@Override
		public boolean act(float delta) {
			setAllowStepBox2D(true);
			return true;
		}
	};
	/**
	 * Fixed capacity of 24; notifyBoom logs an error and drops the block when offer fails. Drained
	 * every step by handleBoomingBlock and cleared when playing is entered from ready and when
	 * playing exits.
	 */
	private Queue<Block> boomingBlocks = new LoopQueue<Block>(24);
	/**
	 * Overwritten with 2 by every resetToLevel before play starts.
	 */
	protected int lifeCount = 1;
	protected int buyRecoveryCount = 0;// recovery count
	/**
	 * Totals counted once per reset and shown as the denominator in the top label for LIGHT and
	 * COLLECT levels.
	 */
	protected int lightTotalNum = 0;
	protected int senceTotalNum = 0;
	protected int senceCount = 0;
	/**
	 * Reused vector returned by senceCollected; a caller must copy it before the next collection
	 * overwrites it.
	 */
	protected Vector2 senceDes = new Vector2();

	/**
	 * Set and cleared by the callbacks of frozenAction; while true updateTimeRemain leaves
	 * timeRemain unchanged.
	 */
	protected boolean timeRemainFrozen = false;
	/**
	 * Seconds left; reset to 7200 for each level, and only LIMITTIME levels replace it with a real
	 * limit. It counts down for every level type.
	 */
	protected float timeRemain = 3600 * 2; // 时间剩余
	private int currentLevelId = 10;

	/**
	 * 1.5 times the time GameInfo.computTime derives from the blocks, set on each reset;
	 * getStarNum compares elapsed time against it.
	 */
	private float standPassTime = -1;// 标准过关时间
	/**
	 * Playing-counter time at the last reset, so elapsed level time is
	 * getPlayingTC().getCurrentTime(startTimeStamp).
	 */
	private float startTimeStamp = -1f;
	private WorldState[] states;
	private WorldState currentState;
	/**
	 * State active before the current one; the playing state reads it on entry to tell a fresh
	 * start from a recovery.
	 */
	private WorldState lastState;
	/**
	 * Incremented by decreaseLife and read only by the star rating.
	 */
	private int loseCount = 0;
	private int levelScore = 0;
	protected int levelMoney = 0;
	/**
	 * Playing-counter time of the last "good" prop drop; blockDropProp forces a good drop once 30
	 * s have passed since it.
	 */
	protected float lastDropGood = 0;
	private boolean dropGoodEnable = true;
	/**
	 * Cached by getCurrentLevelType and refreshed whenever setCurrentLevelId runs.
	 */
	private GameInfo.LevelType levelType = null;
	private boolean levelHasDoor = false;
	/**
	 * Advanced only from the playing state's act, so every time measured with it stands still
	 * while paused, crashed or in any other state.
	 */
	private TimeCounter playingTimeCounter;
	private SoundPlayer playingSounds;
	/**
	 * Start of the countdown for the last few blocks; a negative value means the countdown has not
	 * started.
	 */
	private float last3TimeStamp = -1f;
	final GameScreen screen;
	final WorldContactListener listener;
	final WorldAnimationPlayer animationPlayer;
	final BlockFactory blockFactory;

	/**
	 * Reused instance, so breakBallTo3 can tell from getActor() whether a split is already queued.
	 */
	Action breakAction = new Action() {
		@Override
		public boolean act(float delta) {
			breakTo3ExecuteNow();
			return true;
		}
	};

	// world bounds config
	protected float worldOffsetX = 30;
	protected float worldOffsetY = 20;
	protected float worldWidth = 420;
	protected float worldHeight = 678;
	/**
	 * Set false by switchBlock for the duration of a block swap; the playing state skips time,
	 * physics and explosions while it is false.
	 */
	private boolean allowStepBox2d = true;

	public Array<Sound> soundFreUsed = new Array<Sound>();// 播放频繁的声音

	public final GameWorldEventManager eventManager = new GameWorldEventManager(
			this);

	protected Water water;

	/**
	 * Order matters: constructStateActing must run first to create the time counter and states,
	 * the groups must exist before the ready state resets the level, and setCurrentLevelId must
	 * fix the id before that reset.
	 */
	public GameWorld(GameScreen screen, int themeId, int levelId) {
		this.screen = screen;

		// 构建状态处理
		constructStateActing();

		this.listener = new WorldContactListener(this);

		this.animationPlayer = new WorldAnimationPlayer();
		this.blockFactory = new BlockFactory(this);

		bossGroup = new Group();
		propGroup = new Group();
		otherGroup = new Group();
		bulletGroup = new BulletGroup();
		// Visibility changes of each block group are also passed to WorldActor.setOnBlockBox with
		// the same flag, so hiding or showing a group reaches beyond the scene graph.
		blockGroup = new ActorPool() {

			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				WorldActor.setOnBlockBox(this, visible);
			}
		};

		blockGroup_backUp = new ActorPool() {

			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				WorldActor.setOnBlockBox(this, visible);
			}
		};
		ballGroup = new Group();
		boardGroup = new Group();

		// One Rectangle shared by both block groups, so children outside the play area are skipped
		// when drawing.
		Rectangle cullingArea = new Rectangle(worldOffsetX, worldOffsetY,
				worldWidth, worldHeight);
		blockGroup.setCullingArea(cullingArea);
		blockGroup_backUp.setCullingArea(cullingArea);

		// Only the board group takes touch input; every other group is excluded from hit
		// detection.
		bossGroup.setTouchable(Touchable.disabled);
		propGroup.setTouchable(Touchable.disabled);
		otherGroup.setTouchable(Touchable.disabled);
		bulletGroup.setTouchable(Touchable.disabled);
		blockGroup.setTouchable(Touchable.disabled);
		blockGroup_backUp.setTouchable(Touchable.disabled);
		ballGroup.setTouchable(Touchable.disabled);
		boardGroup.setTouchable(Touchable.enabled);

		// Bullets are drawn without applying the group transform, so they must stay positioned in
		// the parent's coordinate space.
		bulletGroup.setTransform(false);
		
		// Insertion order sets draw order: the animation player is drawn first (at the back) and
		// the board last (on top).
		addActor(animationPlayer);
		addActor(bulletGroup);
		addActor(blockGroup);
		addActor(blockGroup_backUp);
		addActor(propGroup);
		addActor(bossGroup);
		addActor(ballGroup);
		addActor(otherGroup);
		addActor(boardGroup);

		// The ready state's enterState succeeds here because currentState is still null, so the
		// first level is built during construction.
		setCurrentLevelId(levelId);
		// auto goto ready state to reset
		states[GS_READY].enterState();

		// Rotation origin for the whole world; resetToLevel sets the rotation back to 0.
		setOrigin(240, 400);
		// Freezes the remaining time while the action runs: excuteEffect sets timeRemainFrozen and
		// restoreEffect clears it. frozenTime restarts it and leaving the playing state force-ends
		// it.
		frozenAction = AutoRestoreAction.getAction(this, getPlayingTC(),new AutoRestoreAction.ProFun() {
			@Override
			public void restoreEffect(AutoRestoreAction action) {
				timeRemainFrozen = false;
			}

			@Override
			public void excuteEffect(AutoRestoreAction action) {
				timeRemainFrozen = true;
			}
		}, 10);
	}

	/**
	 * Called only from the ready state's enterState. Level 0 and ids above 150 become 1; negative
	 * ids pass through and select endless mode below.
	 */
	private void resetToLevel(int levelId) {
		if (levelId == 0 || levelId > 150) {
			levelId = 1;
		}

		setRotation(0);
		// create a world as we want. The last level's world, and every body in it, is freed first.
		if (world != null) world.dispose();
		// Zero gravity, with Box2D body sleeping allowed; the previous world is disposed first,
		// and the actors holding its bodies are removed just after.
		world = new World(Vector2.Zero, true);// no gravity
		world.setContactListener(listener);
		world.setAutoClearForces(true);

		// Every group is emptied before new content is generated, so no actor from the previous
		// level survives into the new world.
		eventManager.clearManager(this);
		otherGroup.clear();
		boardGroup.clear();
		blockGroup.clear();
		blockGroup_backUp.clear();
		bossGroup.clear();
		propGroup.clear();
		ballGroup.clear();
		bulletGroup.clear();

		// Generation order matters: walls need the new world, balls must exist before attachBall
		// reads the board at index 0, and the blocks must exist before the counts and the standard
		// time are computed from them.
		generateBounds();
		generateWater();
		generateBoard(hasItem(11), hasItem(12), hasItem(0));
		generateBlocks(levelId);
		senceTotalNum = getSenceTotalCount(blockGroup, blockGroup_backUp);
		lightTotalNum = getLightNum(false);
		
		// For example, a computed time of 40 s gives a standard pass time of 60 s.
		float standTimeTmp = GameInfo.computTime(blockGroup,blockGroup_backUp);
		standPassTime = standTimeTmp * 1.5f;

		startTimeStamp = getPlayingTC().getCurrentTime();

		generateBoss(levelId);
		// Pass deciders are registered between addBegin and addEnd for the primary blocks, the
		// backup blocks and the bosses; endless mode adds its own decider further down.
		eventManager.addBegin();
		eventManager.addAndDecider(blockGroup);
		eventManager.addAndDecider(blockGroup_backUp);
		eventManager.addAndDecider(bossGroup);
		eventManager.addEnd();

		// Item 2 makes three of the ten pooled balls visible at the start instead of one.
		generateBall(hasItem(2) ? 3 : 1);
		generateLevel();
		generateShield(hasItem(7));

		attachBall();

		// Per-level counters start over here, after the level is built.
		senceCount = 0;
		lifeCount = 2;
		buyRecoveryCount = 0;
		loseCount = 0;
		levelScore = 0;
		levelMoney = 0;
		lastDropGood = getPlayingTC().getCurrentTime();
		dropGoodEnable = true;
		timeRemainFrozen = false;

		// Runs after the light and collect totals are counted, because it writes them into the top
		// label.
		addActionToTimeLabel(levelId);

		screen.gameWorldResetCallBack(this);

		boolean hasEndless = levelId < 0;
		if (hasEndless && endlessMode == null) {
			endlessMode = new EndlessMode();
			addAction(endlessMode);
		}
		if (endlessMode != null) {
			lifeCount = 2;
			endlessMode.init(this);
			eventManager.addAndDecider(endlessMode);
		}

		animationPlayer.clear();
		screen.getWorldAnimationPlayer1().clear();

		// With item 8 the level starts with 3 lives, within the LIFEMAX cap of 4.
		if (hasItem(8)) {
			increaseLifeCount();
		}

		if (hasItem(13)) {
			addAction(GameWorldAddTime.addTime(this, 10, 0.05f));
		}

		screen.getGame().restartMusic();
		last3TimeStamp = -1f;

		{
			// Only a hint to the JVM to collect the previous level's objects.
			System.gc();
		}
	}

	/**
	 * Counts collectible blocks in both groups, but only on COLLECT levels; every other level type
	 * gets 0.
	 */
	private int getSenceTotalCount(Group group, Group group_backUp) {
		int count = 0;
		if (getCurrentLevelType() == GameInfo.LevelType.COLLECT) {
			for (Actor a : group.getChildren()) {
				if (a instanceof Block) {
					Block b = (Block) a;
					if (blockFactory.isSenceBlock(b)) {
						count ++;
					}
				}
			}
			for (Actor a : group_backUp.getChildren()) {
				if (a instanceof Block) {
					Block b = (Block) a;
					if (blockFactory.isSenceBlock(b)) {
						count ++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Asks GameInfo whether the player owns the item with this index.
	 */
	private boolean hasItem(int propGenIndex) {
		return getScreen().getGame().gameInfo.containItem(propGenIndex);
	}

	public void addScore(int scoreData){
		levelScore += scoreData;
	}
	
	public int getLevelScore() {
		return levelScore;
	}
	
	public int getLevelMoney() {
		return levelMoney;
	}

	/**
	 * Lets the level pass once the given duration has elapsed on the playing counter.
	 */
	protected void setAutoPassLevel(float duration) {
		eventManager.addTimePassLevelDecider(playingTimeCounter, duration);
	}

	public TimeCounter getPlayingTC() {
		return playingTimeCounter;
	}

	/**
	 * Counts Block_Light actors in both groups: with isLight false every light block counts, with
	 * true only those currently lit.
	 */
	private int getLightNum(boolean isLight) {
		int num = 0;
		for (Actor a : blockGroup.getChildren()) {
			if (a instanceof Block_Light) {
				Block_Light bl = (Block_Light) a;
				if (isLight) {
					if (bl.isLightUp()) {
						num ++;
					}
				}else{
					num ++;
				}
			}
		}
		for (Actor a : blockGroup_backUp.getChildren()) {
			if (a instanceof Block_Light) {
				Block_Light bl = (Block_Light) a;
				if (isLight) {
					if (bl.isLightUp()) {
						num ++;
					}
				}else{
					num ++;
				}
			}
		}
		return num;
	}

	/**
	 * Fills the level header and sets up the top label according to level type. timeRemain goes
	 * back to 7200 first, and only LIMITTIME takes its limit from GameInfo.
	 */
	private void addActionToTimeLabel(int levelId) {
		GameInfo gameInfo = screen.getGame().gameInfo;
		String des = gameInfo.getLevelDes(levelId);
		screen.getGameScreenUI().fillLevelInfo(levelId, des);

		Label remaintLabel = screen.getGameScreenUI().getTopTime();
		remaintLabel.clear();
		remaintLabel.setText("  ");
		Label tipLabel = screen.getGameScreenUI().getTopTips();
		tipLabel.setText("TIME");

		GameInfo gInfo = getScreen().getGame().gameInfo;

		timeRemain = 3600 * 2;
		switch (getCurrentLevelType()) {
		case COLLECT:
			tipLabel.setText(gInfo.getCollectName(getCurrentLevelId()));
			remaintLabel.setText("0/" + senceTotalNum);
			break;
		case BOSS:
			tipLabel.setText("BOSS");
			remaintLabel.setText("00:00");
			break;
		case LIGHT:
			tipLabel.setText("LIGHT");
			remaintLabel.setText("0/" + lightTotalNum);
			break;
		// NORMAL levels show elapsed time, counted from the current playing-counter time.
		case NORMAL:
			TimeUsedTip.addUsedTip(this, remaintLabel, getPlayingTC()
					.getCurrentTime());
			SetText.setTime(remaintLabel, 0);
			break;
		case LIMITTIME:
			timeRemain = gInfo.getLimitTime(levelId, blockGroup, blockGroup_backUp);
			TimeRemainTip.addRemainTip(this, remaintLabel);
			SetText.setTime(remaintLabel, (int) timeRemain);
			break;
		}
	}

	/**
	 * Item 11 gives the board the ownMagnetFor(10f) effect, item 0 calls changeBoard(2) and item
	 * 12 starts shooting.
	 */
	private void generateBoard(boolean hasMagnet, boolean hasBullet,
			boolean hasLong) {
		Board board = Board.getBoard(this);
		if (hasMagnet)
			board.ownMagnetFor(10f);
		if (hasLong) {
			board.changeBoard(2);
		}
		if (hasBullet) {
			board.beginShot();
		}
		boardGroup.addActor(board);
	}

	/**
	 * Only positive ids load a layout, so endless levels start empty. If loading fails, both
	 * groups are cleared rather than left half-filled.
	 */
	private void generateBlocks(int levelId) {
		// generate level
		if (levelId > 0) {
			try {
				blockFactory.fillBlockToGroup(blockGroup, blockGroup_backUp,
						levelId);
			} catch (Exception exp) {
				Log.e("block generate error........." + exp.getMessage());
				blockGroup.clear();
				blockGroup_backUp.clear();
			}
		}
		blockGroup.setVisible(true);
		blockGroup_backUp.setVisible(false);
	}

	/**
	 * Always pools ten balls and makes only the first ballCount visible; the hidden ones are the
	 * spares that breakTo3ExecuteNow reuses. The first matching item sets the ball type, checked
	 * in the order 3, 5, 9, 6, 4.
	 */
	private void generateBall(int ballCount) {
		int n = 10;
		for (int i = 0; i < n; i++) {
			Ball ball = Ball.getBall(this);
			ball.setVisible(i < ballCount);
			ballGroup.addActor(ball);
			if (ball.isVisible()) {
				if (hasItem(3)) {
					ball.tofireBall();
				} else if (hasItem(5)) {
					ball.toFastBall();
				} else if (hasItem(9)) {
					ball.toSlowBall();
				} else if (hasItem(6)) {
					ball.toBigBall();
				} else if (hasItem(4)) {
					ball.toHeavyBall();
				}
			}
		}
	}

	/**
	 * Bosses appear only on levels 30, 60, 90, 120 and 150; level 90 places four Boss_3 at two
	 * columns and two heights.
	 */
	private void generateBoss(int id) {
		Actor a;
		switch (id) {
		case 30:
			a = new Boss_1(this);
			bossGroup.addActor(a);
			break;
		case 60:
			a = new Boss_2(this, 170, 400);
			bossGroup.addActor(a);
			break;
		case 90:
			a = new Boss_3(this, 81, 600);
			bossGroup.addActor(a);
			a = new Boss_3(this, 301, 600);
			bossGroup.addActor(a);
			a = new Boss_3(this, 81, 500);
			bossGroup.addActor(a);
			a = new Boss_3(this, 301, 500);
			bossGroup.addActor(a);
			break;
		case 120:
			a = new Boss_4(this, 80, 600);
			bossGroup.addActor(a);
			break;
		case 150:
			a = new Boss_5(this, 180, 400);
			bossGroup.addActor(a);
			break;
		}

	}

	private void generateWater() {
		// water
		Sprite s = screen.getSkin().getSprite("water");
		s.setPosition(28, 50);
		Water w = new Water(this, s);
		otherGroup.addActor(w);
		water = w;
	}

	private void generateLevel() {
	}

	/**
	 * Four thin walls with restitution 1, so bounces lose no speed. They go in the order top
	 * (30,698)-(450,698), right, bottom (450,20)-(30,20), left; index 2 is the bottom, which
	 * getGroundBody returns.
	 */
	private void generateBounds() {
		walls = new Body[4];
		float restitution = 1;
		int n = 0;
		walls[n++] = Box2DElementFactory.createThinWall(world, worldOffsetX,
				worldOffsetY + worldHeight, worldOffsetX + worldWidth,
				worldOffsetY + worldHeight, restitution);
		walls[n++] = Box2DElementFactory.createThinWall(world, worldOffsetX
				+ worldWidth, worldOffsetY + worldHeight, worldOffsetX
				+ worldWidth, worldOffsetY, restitution);
		walls[n++] = Box2DElementFactory.createThinWall(world, worldOffsetX
				+ worldWidth, worldOffsetY, worldOffsetX, worldOffsetY,
				restitution);
		walls[n++] = Box2DElementFactory.createThinWall(world, worldOffsetX,
				worldOffsetY, worldOffsetX, worldOffsetY + worldHeight,
				restitution);
	}

	/**
	 * A shield is always created, so shieldIsWorking depends only on its visibility; it is hidden
	 * unless item 7 is owned.
	 */
	private void generateShield(boolean visible) {
		// shield
		String name = Shield.getShieldName(this);
		Sprite s = screen.getSkin().getSprite(name);
		s.setPosition(6, 91);
		Shield shield = new Shield(this, s);
		otherGroup.addActor(shield);
		this.shield = shield;
		if (!visible) {
			this.shield.setVisible(false);
		}
	}

	/**
	 * Assumes the board group holds the Board at index 0, as generateBoard leaves it.
	 */
	private void attachBall() {
		Board b = (Board) boardGroup.getChildren().get(0);
		for (Actor a : ballGroup.getChildren()) {
			Ball ball = (Ball) a;
			if (ball.isVisible()) {
				b.attractBallNow(ball);
			}
		}
	}

	public boolean shieldIsWorking() {
		return shield != null && shield.isVisible();
	}

	public void showShield() {
		if (shield != null) {
			if (!shield.showShield()) {
				Log.l("showShield failed....");
			}
		}
	}

	/**
	 * Pauses stepping, swaps the visible block group after half the duration, and resumes stepping
	 * after the other half; for example, 1 s gives 0.5 s before and 0.5 s after the swap. The
	 * getActor() guard keeps a second call from throwing in setAllowStepBox2D.
	 */
	public void switchBlock(float durationTime) {
		if (blockSwitchAction.getActor() == null) {
			setAllowStepBox2D(false);
			float time = durationTime / 2.0f;
			addAction(Actions.sequence(Actions.delay(time), blockSwitchAction,
					Actions.delay(time), allowStepAction));
		}
	}

	public void breakBallTo3() {
		// The break is queued at most once while breakAction is attached to this world, which
		// includes the 0.3 s delay after it.
		if (breakAction.getActor() == null) {
			addAction(Actions.sequence(breakAction, Actions.delay(0.3f)));
		}
	}

	/**
	 * Returns -1 outside endless mode.
	 */
	public int logScoreRound() {
		return endlessMode != null ? endlessMode.logScoreAndRound() : -1;
	}

	/**
	 * Scores by the block's full health: 1 gives 10, 2 gives 25, 3 gives 40 and 4 gives 55. Any
	 * other value scores nothing.
	 */
	public void blockIsDisappear(Block_MutiHit block) {
		int blockH = (int) block.getFullHealDegree();
		if (blockH == 1) {
			addScore(10);
		} else if (blockH == 2) {
			addScore(25);
		} else if (blockH == 3) {
			addScore(40);
		} else if (blockH == 4) {
			addScore(55);
		}
		if (endlessMode != null) {
			endlessMode.blockDisappear(block);
		}
	}

	public void setDropGood(boolean enable) {
		dropGoodEnable = enable;
	}

	/**
	 * Returns null once 3 props are on screen (7 when isGoodPer is true). Otherwise it takes the
	 * level's generator and may replace it with a good drop.
	 */
	public Prop.AbsPropGen blockDropProp(Block block) {
		GameInfo gInfo = getScreen().getGame().gameInfo;

		boolean _supermode = getScreen().getGame().isGoodPer();
		int maxPropNum = _supermode ? 7 : 3;
		if (propGroup.getChildren().size >= maxPropNum) {
			return null;
		}

		Prop.AbsPropGen gen = gInfo.getPropGen(getCurrentLevelId(), block);
		if (dropGoodEnable) {
			// More than 30 playing seconds since the last good drop forces one: propGens[2], or
			// with equal chance propGens[4] if that prop is unlocked.
			if (getPlayingTC().getCurrentTime(lastDropGood) > 30) {
				if (MathUtils.nextBoolean()) {
					gen = Prop.propGens[2];
				} else {
					gen = gInfo.propIsUnlock(4) ? Prop.propGens[4]
							: Prop.propGens[2];
				}
			}
			// Any non-null generator other than indices 8, 10 and 1 counts as a good drop and
			// restarts the 30 s timer, even when the level's own generator picked it.
			if (gen != null && gen != Prop.propGens[8] && gen != Prop.propGens[10] && gen != Prop.propGens[1]) {
				lastDropGood = getPlayingTC().getCurrentTime();
			}
		}

		return gen;
	}

	private void breakTo3ExecuteNow() {
		// split the highest visible ball into three, if there is room for more
		// balls.
		boolean supermode = getScreen().getGame().isGoodPer();
		// Counts visible balls and picks the highest one as the source; the split happens only
		// while fewer than 5 (10 when isGoodPer is true) are visible.
		int maxCount = supermode ? 10 : 5;
		int ballNum = 0;
		SnapshotArray<Actor> balls = ballGroup.getChildren();
		Ball sourceBall = null;
		for (Actor a : balls) {
			if (a.isVisible()) {
				ballNum++;
				if (sourceBall == null || a.getY() > sourceBall.getY()) {
					sourceBall = (Ball) a;
				}
			}
		}
		if (ballNum < maxCount) {
			// A source ball with zero velocity is still held by the board, so the board releases
			// it before the split.
			if (sourceBall != null && sourceBall.getVel().len2() == 0) {
				((Board) boardGroup.getChildren().get(0)).releaseBall(240, 400, true);
			}

			// No split when no ball is visible or the source ball is in the water.
			if (sourceBall == null || sourceBall.isInWater())
				return;
			Vector2 vel;
			Ball b;
			int n = 0;
			float degree;
			int maxCopies = 2;
			// Up to two hidden balls from the pool are reset and launched from the source ball's
			// position.
			for (Actor a : balls) {
				if (n < maxCopies) {
					b = (Ball) a;
					if (b == sourceBall || b.isVisible()) {
						continue;
					}
					n++;
					b.resetBall();
					vel = MathUtils.tmp.set(sourceBall.getVel());
					// Copies always head upward; a zero vertical speed is replaced by Ball.VELF
					// converted to pixels.
					vel.y = Math.abs(vel.y);
					vel.y = vel.y == 0 ? Box2DElementFactory.mToP(Ball.VELF) : vel.y;
					// The first copy turns between -75 and -20 degrees and the second between 20
					// and 75. For example, (0,300) rotated by 45 degrees becomes about (-212,212).
					if (n % 2 == 0) {
						degree = MathUtils.rangeRandom(20, 75);
					} else {
						degree = MathUtils.rangeRandom(-75, -20);
					}
					vel.rotate(degree);
					b.setPosition(sourceBall.getX(), sourceBall.getY());
					b.copyLastRelease(sourceBall);
					b.setVel(vel.x, vel.y);
					b.setVisible(true);
				} else {
					break;
				}
			}
		}
	}

	public void addProp(Prop prop) {
		propGroup.addActor(prop);
	}

	/**
	 * The state acts before the children, so physics and state checks run before the actors' own
	 * actions each frame.
	 */
	@Override
	public void act(float delta) {

		currentState.act(delta);
		super.act(delta);

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// State drawing comes after the children, on top of them.
		super.draw(batch, parentAlpha);
		currentState.draw(batch, parentAlpha);
	}

	public BulletGroup getBulletGroup() {
		return bulletGroup;
	}

	/**
	 * queue a block whose boom will be handled on the next step
	 * 
	 * @param block
	 */
	public void notifyBoom(Block block) {
		if (!boomingBlocks.offer(block)) {
			Log.e("boomingBlocks' size is too small.");
		} else {
			Log.l(block.getName() + " is booming.");
		}
	}

	/**
	 * Returns false while any visible ball is out of the water. Otherwise it costs one life and
	 * reports whether any remain; for example, 1 life becomes 0 and the result is false.
	 */
	public boolean canRecovery(Ball ball) {
		SnapshotArray<Actor> balls = ballGroup.getChildren();
		Ball b;
		for (Actor a : balls) {
			b = (Ball) a;
			if (b.isVisible() && !b.isInWater()) {
				return false;
			}
		}
		decreaseLife();
		return hasLife();
	}

	/**
	 * Time stops while frozen and while the event manager waits for victory.
	 */
	private void updateTimeRemain(float delta) {
		if (!timeRemainFrozen && !eventManager.waitingForVectory()) {
			timeRemain -= delta;
		}
	}

	private boolean hasTime() {
		return timeRemain > 0;
	}

	/**
	 * Caps additions at 1800 s, or 180 s on level -1. The cap is checked before adding, so one
	 * addition can overshoot; for example, 170 + 30 gives 200 on level -1.
	 */
	public void addTimeRemain(float timeAdd) {
		int lt = 1800;
		if (getCurrentLevelId() == -1) {
			lt = 180;
		}
		addTimeRemain(timeAdd, lt);
	}

	/**
	 * Ignored in the pre-crash state. preCrashToPlaying still works because it runs after the
	 * playing state has become current.
	 */
	private void addTimeRemain(float timeAdd, int limitTime) {
		if (currentState.isState(GS_PRECREASH)) {
			return;
		}
		if (timeRemain >= limitTime) {
			return;
		}
		timeRemain += timeAdd;
	}

	/**
	 * Returns a pooled AddTime action that adds the time when it runs.
	 */
	public Action getAddTimeRemain(float timeAdd) {
		AddTime time = Actions.action(AddTime.class);
		time.init(this, timeAdd);
		return time;
	}

	/**
	 * The time is added at the start of the text animation. The text then goes transparent, waits
	 * 1.2 s, jumps to the fly destination, and rises 30 px while fading out.
	 */
	public void addTimeRemain(Prop.TimeProp prop) {
		float tv = prop.getTimeValue();
		float ox = screen.getGameScreenUI().getFlyDesX();
		float oy = screen.getGameScreenUI().getFlyDesY();

		getScreen().getGameScreenUI().playFrozenTimeAni(prop);
		getScreen().addTextAni(
				"+" + (int) tv + "s",
				"greenLabel",
				Actions.sequence(getAddTimeRemain(tv),
						Actions.alpha(0),
						Actions.delay(1.2f),
						Actions.moveTo(ox, oy),
						Actions.alpha(1),
						Actions.moveTo(ox, oy + 30, 0.3f, Interpolation.pow3Out),
						Actions.fadeOut(0.3f)));
	}

	public float getTimeRemain() {
		return timeRemain;
	}

	private boolean hasLife() {
		return lifeCount > 0;
	}

	public Body getGroundBody() {
		return walls[2];
	}

	public Group getBossGroup() {
		return bossGroup;
	}

	public Group getBoardGroup() {
		return boardGroup;
	}

	public Group getBallGroup() {
		return ballGroup;
	}

	public Group getBlockGroup() {
		return blockGroup;
	}

	public Group getBlockGroupBackUp() {
		return blockGroup_backUp;
	}

	public float getWorldOffsetX() {
		return worldOffsetX;
	}

	public float getWorldOffsetY() {
		return worldOffsetY;
	}

	public float getWorldWidth() {
		return worldWidth;
	}

	public float getWorldHeight() {
		return worldHeight;
	}

	public float getWaterHeight() {
		return water.getHeight();
	}

	public World getBox2DWorld() {
		return world;
	}

	/**
	 * Level -1 stays -1; level 150 and ids below 1 give 1; otherwise the next id. For example, 149
	 * gives 150.
	 */
	public int getNextLevelId() {
		int id = getCurrentLevelId();
		if (id != -1) {
			return (id < 1 || id>=150) ? 1 : (id + 1);
		} else {
			return -1;
		}
	}

	public int getCurrentLevelId() {
		return currentLevelId;
	}

	/**
	 * Lazily fetched from GameInfo; setCurrentLevelId keeps the cache current.
	 */
	public GameInfo.LevelType getCurrentLevelType() {
		if (levelType == null) {
			levelType = screen.getGame().gameInfo
					.getLevelType(getCurrentLevelId());
		}
		return levelType;
	}

	public boolean hasDoor(){
		return levelHasDoor;
	}
	
	/**
	 * Ids above 150, and non-positive ids other than -1, become 1; type and door flag are looked
	 * up for the final id.
	 */
	public void setCurrentLevelId(int levelId) {
		if (levelId > 150) {
			levelId = 1;
		}
		if (levelId <= 0 && levelId != -1) {
			levelId = 1;
		}
		GameInfo gInfo = screen.getGame().gameInfo;
		levelType = gInfo.getLevelType(levelId);
		levelHasDoor = gInfo.levelHasDoor(levelId);
		currentLevelId = levelId;
	}

	public WorldAnimationPlayer getWorldAnimationPlayer() {
		return animationPlayer;
	}

	public GameScreen getScreen() {
		return screen;
	}

	/**
	 * Only while a life remains: costs 100 score, counts a loss and removes a heart from the UI.
	 */
	public void decreaseLife() {
		if (hasLife()) {
			addScore(-100);
			loseCount++;
			lifeCount--;
			screen.getGameScreenUI().decreaseHeartActor();
		}
	}

	public int getLifeCount() {
		return lifeCount;
	}

	/**
	 * Rates the level from 1 to 3 stars (0 for an unknown type) using losses, elapsed time,
	 * standPassTime and timeRemain.
	 */
	private int getStarNum() {
		int n = 3;
		float usedTime = getPlayingTC().getCurrentTime(startTimeStamp);
		switch (getCurrentLevelType()) {
		case COLLECT:
			// COLLECT gives 3 stars only with no losses and under 80 percent of the standard time;
			// otherwise 2 under the standard time, else 1. When 3 still applies, control falls
			// into the BOSS check, which keeps 3 because loseCount is 0.
			if (loseCount != 0 || usedTime >= standPassTime * 0.8f) {
				n = usedTime < standPassTime ? 2 : 1;
				break;
			}
		// BOSS ignores time: no losses gives 3, one or two losses give 2, more give 1.
		case BOSS:
			if (loseCount != 0) {
				n = loseCount <= 2 ? 2 : 1;
			}
			break;
		case LIGHT:
			if (loseCount != 0 || usedTime >= standPassTime) {
				n = usedTime < standPassTime + 15 ? 2 : 1;
			}
			break;
		case NORMAL:
			// For example, with a standard time of 60 s, a run of 70 s or any loss gives 2 stars
			// while under 75 s, and 1 star after that.
			if (loseCount != 0 || usedTime >= standPassTime) {
				n = usedTime < standPassTime + 15 ? 2 : 1;
			}
			break;
		case LIMITTIME:
			// This reduces to timeRemain of 15 s or less giving 1 star; in every other case 3
			// stars remain.
			if ((loseCount != 0 || timeRemain <= 30) && timeRemain <= 15) {
				n = 1;
			}
			break;
		default:
			n = 0;
			break;
		}
		return n;
	}

	public int getBuyRecoveryCount() {
		return buyRecoveryCount;
	}

	/**
	 * Runs when playing is entered from pre-crash: it counts the recovery, restores one life and
	 * 30 s when they ran out, revives a ball if none is in play, and re-applies owned items.
	 */
	private void preCrashToPlaying() {
		buyRecoveryCount++;
		if (!hasLife()) {
			lifeCount = 1;
		}
		if (!hasTime()) {
			addTimeRemain(30);
		}
		// if no ball is alive, attach a new ball to the board
		Ball a;
		// True when every ball is hidden or in the water; ball 0 is then reset and put back on the
		// board.
		boolean needAttachBall = true;
		for (int i = 0; i < ballGroup.getChildren().size; i++) {
			a = (Ball) ballGroup.getChildren().get(i);
			if (a.isVisible() && !a.isInWater()) {
				needAttachBall = false;
				break;
			}
		}
		if (needAttachBall) {
			Ball b = (Ball) ballGroup.getChildren().get(0);
			b.resetBall();
			b.attachToBoard();
			b.setVisible(true);
		}

		Board board = (Board) getBoardGroup().getChildren().get(0);
		if (hasItem(0)) {
			board.changeBoard(2);
		}
		if (hasItem(11)) {
			board.ownMagnetFor(10f);
		}
		if (hasItem(12)) {
			board.beginShot();
		}
		if (hasItem(2)) {
			breakTo3ExecuteNow();
			// Balls made by the split are also attached to the board when play restarts with no
			// live ball.
			if (needAttachBall) {
				for (Actor ball : ballGroup.getChildren()) {
					if (ball.isVisible()) {
						((Ball) ball).attachToBoard();
					}
				}
			}
		}
		// apply the ball item to every alive ball
		for (int i = 0; i < getBallGroup().getChildren().size; i++) {
			// Re-applies the ball type to live balls, checked in the order 5, 9, 6, 4, 3.
			Ball ball = (Ball) getBallGroup().getChildren().get(i);
			if (ball.isVisible() && !ball.isInWater()) {
				if (hasItem(5)) {
					ball.toFastBall();
				} else if (hasItem(9)) {
					ball.toSlowBall();
				} else if (hasItem(6)) {
					ball.toBigBall();
				} else if (hasItem(4)) {
					ball.toHeavyBall();
				} else if (hasItem(3)) {
					ball.tofireBall();
				}
			}
		}
		if (hasItem(7)) {
			showShield();
		}
		if (hasItem(8)) {
			increaseLife(240, 400);
		}
		if (hasItem(13)) {
			addAction(GameWorldAddTime.addTime(this, 10,0.05f));
		}
	}

	public BlockFactory getBlockFactory() {
		return blockFactory;
	}

	public void increaseLife(Prop.LifeProp prop) {
		float ox = prop.getBodyX();
		float oy = prop.getBodyY();
		increaseLife(ox, oy);
	}

	/**
	 * Returns false at LIFEMAX, so callers can skip the heart animation.
	 */
	private boolean increaseLifeCount() {
		if (lifeCount < LIFEMAX) {
			lifeCount++;
			return true;
		}
		return false;
	}

	/**
	 * Adds a life only while at least one remains, and animates the new heart from the given
	 * point.
	 */
	private void increaseLife(float ox, float oy) {
		if (hasLife()) {
			if (increaseLifeCount()) {
				screen.getGameScreenUI().increaseHeartActor(ox, oy);
			}
		}
	}

	public void addMoney(Prop.MoneyProp prop) {
		int value = (int) prop.getMoneyValue();
		addMoney(value);

		addMoneyAnimation(value, prop.getBodyX(), prop.getBodyY());
	}

	/**
	 * Restarts the freeze with the prop's time value, but only while time remains.
	 */
	public void frozenTime(Prop.TimeProp prop) {
		if (hasTime()) {
			frozenAction.reStartEffect(prop.getTimeValue());
			getScreen().getGameScreenUI().playFrozenTimeAni(prop);
		}
	}

	/**
	 * When MathUtils.nextBoolean(0.01f) is true, adds rangeRandom(1,4) coins and shows them at the
	 * block; returns the count, which is 0 otherwise.
	 */
	public int getDropCoins(Block block) {
		int n = 0;
		if (MathUtils.nextBoolean(0.01f)) {
			n = MathUtils.rangeRandom(1, 4);
			addMoney(n);
			addMoneyAnimation(n, block.getBodyX(), block.getBodyY());
		}
		return n;
	}

	/**
	 * Builds an image at 65 percent size beside a "+value" label, centred on (ox,oy), then rises
	 * 100 px over 1 s while fading. For example, a 40×40 image becomes 26×26; with a 20×30 label
	 * the box is 46×30, it starts at ox-23, and the image sits 2 px up.
	 */
	private void addMoneyAnimation(int value, float ox, float oy) {
		if (value >= 0) {
			Skin skin = getScreen().getSkin();

			final String keyName;
			if (getScreen().getGame().gameInfo.getSkin() == GameInfo.COLORFULL) {
				keyName = "money_item_ui_skin";
			}else{
				keyName = "money_item_ui";
			}
			Drawable img = skin
					.getDrawable(keyName);
			PooledImage pi = PooledImage.getPooledImage(img);
			PooledLabel pl = PooledLabel.getPooledLabel(skin, "default", "+"
					+ value);

			float txtW = pl.getPrefWidth();
			float txtH = pl.getPrefHeight();

			float imgRat = 0.65f;
			float imgW = img.getMinWidth() * imgRat;
			float imgH = img.getMinHeight() * imgRat;

			pi.setSize(imgW, imgH);

			float containW = txtW + imgW;
			float containH = Math.max(txtH, imgH);

			float x = ox - containW / 2f;
			float y = oy - containH / 2f;

			float piY;
			if (containH == imgH) {
				piY = 0;
			} else {
				piY = (containH - imgH) / 2f;
			}

			float plY;
			if (containH == txtW) {
				plY = 0;
			} else {
				plY = (containH - txtH) / 2f;
			}

			pi.setPosition(0, piY);
			pl.setPosition(imgW, plY);

			Action action = Actions.sequence(Actions.moveTo(x, y),
					Actions.parallel(Actions.moveTo(x, y + 100, 1),Actions.fadeOut(1)));

			PooledGroup group = PooledGroup.getGroup(action);
			group.addActor(pl);
			group.addActor(pi);

			getScreen().getWorldAnimationPlayer1().addLogicAni(group);
		}
	}

	/**
	 * Adds to the per-level total and to the persistent total in GameInfo.
	 */
	private void addMoney(int value) {
		levelMoney += value;
		getScreen().getGame().gameInfo.addMoney(value);
	}

	/**
	 * Music is allowed only in the playing and ready states.
	 */
	public boolean bgMusicEnable() {
		int stateIndex = getCurrentState().getStateIndex();
		return stateIndex == GameWorld.GS_PLAYING
				|| stateIndex == GameWorld.GS_READY;
	}

	@Override
	public void dispose() {
		blockGroup.clear();
		blockGroup_backUp.clear();

		bulletGroup.clear();
		world.dispose();
		world = null;
	}

	public void delayRemoveBall(Ball actor) {
		removeActor(actor);
	}

	public void delayRemoveBlock(Block actor) {
		removeActor(actor);
	}

	/**
	 * Any prop may hold back victory; otherwise the event manager's pass deciders decide.
	 */
	protected boolean checkVectory() {
		if (Prop.checkPropPreVectory(this)) {
			return false;
		}
		if (eventManager.checkAllowPassLevel()) {
			return true;
		}
		return false;
	}

	/**
	 * Props may hold back game over, and a pending victory blocks it; otherwise running out of
	 * lives or time ends the game.
	 */
	protected boolean checkGameOver() {
		if (Prop.checkPropPreGameOver(this)) {
			return false;
		}
		if (eventManager.waitingForVectory()) {
			return false;
		}

		if (!hasLife()) {
			return true;
		}
		if (!hasTime()) {
			return true;
		}
		return false;
	}

	/**
	 * Recounts lit blocks in both groups for the label, and flashes green when this block lit up
	 * or red when it went out.
	 */
	public void lightChanged(Block_Light block) {
		// update tip label
		Label tipLabel = screen.getGameScreenUI().getTopTime();
		tipLabel.setText(getLightNum(true) + "/" + lightTotalNum);
		TimeRemainTip.addShineAction(tipLabel,block.isLightUp()?Color.GREEN:Color.RED);
	}

	/**
	 * Updates the counter label after 1 s and returns where the collected block should fly. For
	 * example, the third item with a 30×30 block gives (108.5+40-15, 758-15) = (133.5, 743).
	 */
	public Vector2 senceCollected(Block block) {
		senceCount ++;
		// update tip label
		Label tipLabel = screen.getGameScreenUI().getTopTime();
		float delayTime = 1.0f;
		tipLabel.addAction(Actions.sequence(Actions.delay(delayTime),SetText.setText(senceCount + "/" + senceTotalNum)));
		TimeRemainTip.itemShine(tipLabel,Color.GREEN,delayTime);
		senceDes.set(108.5f,758);
		senceDes.add((senceCount -1)* 20, 0);
		senceDes.sub(block.getWidth()/2, block.getHeight()/2);
		
		return senceDes;
	}

	/**
	 * Creates the playing counter and sound player before the states that use them, then fills
	 * states 0 to 5.
	 */
	private void constructStateActing() {
		// define time conter
		playingTimeCounter = new TimeCounter();
		playingSounds = new SoundPlayer(getScreen().getGame(),
				getScreen().getGame().gameInfo, playingTimeCounter, 0.1f, 3, 3,
				5, 2);
		SoundPlayer.loadCach(this);

		states = new WorldState[10];

		// Entering ready rebuilds the level only on a real state change. Leaving it launches the
		// ball toward the player's touch point and fades the touch tip back in after 1 s.
		states[GS_READY] = new WorldState("ready", GS_READY) {
			@Override
			public boolean enterState() {
				boolean enter = super.enterState();
				if (enter) {
					resetToLevel(getCurrentLevelId());
				}

				screen.getGameScreenUI().updateLifeNum(lifeCount);
				screen.getGameScreenUI().getPlayingGroup()
						.findActor("touchAreaTip")
						.setVisible(false);
				return enter;
			}

			@Override
			protected void exitState() {
				Vector2 p = getScreen().getGameScreenUI().readyTouchPoint;
				((Board) boardGroup.getChildren().get(0))
						.releaseBall(p.x, p.y, 0.2f);
				Actor tipActor = screen.getGameScreenUI().getPlayingGroup()
						.findActor("touchAreaTip");
				tipActor.addAction(Actions.sequence(Actions.delay(1),
						Actions.alpha(0), Actions.show(), Actions.fadeIn(1)));

				super.exitState();
			}
		};

		// Adds no behaviour; because only the playing state steps physics and time, pausing
		// freezes the world.
		states[GS_PAUSING] = new WorldState("pausing", GS_PAUSING) {

		};

		// After 0.2 s a crash goes back to ready, which rebuilds the level.
		states[GS_CRASH] = new WorldState("crashed", GS_CRASH) {

			@Override
			public void act(float delta) {
				super.act(delta);
				if (super.stateTime > 0.2f) {
					states[GS_READY].enterState();
				}
			}
		};

		// Unlocks progress on entry, once per actual entry.
		states[GS_VECTORY] = new WorldState("vectory", GS_VECTORY) {

			@Override
			public boolean enterState() {
				boolean enter = super.enterState();
				if (enter) {
					GameInfo gInfo = getScreen().getGame().gameInfo;
					gInfo.updateLevelUnlock(getCurrentLevelId());
				}
				return enter;
			}
		};

		// Idle; play resumes only through a switch back to playing, which then runs
		// preCrashToPlaying.
		states[GS_PRECREASH] = new WorldState("preCrashed", GS_PRECREASH) {
		};

		states[GS_PLAYING] = new WorldState("playing", GS_PLAYING) {
			// Frame time left over after whole steps, carried into the next frame.
			private float stepTimelastRemain = 0;

			@Override
			public void act(float delta) {
				super.act(delta);
				// While a block swap pauses stepping, time, physics and explosions stop; sounds,
				// end checks and the playing counter keep going.
				if (allowStepBox2d) {
					updateTimeRemain(delta);
					updateBox2dWorld(delta);
					handleBoomingBlock();
				}
				playingSounds.play();

				// Game over is checked first, and the victory check re-tests the state, so one
				// frame cannot enter both pre-crash and victory. The playing counter advances
				// after these checks.
				if (currentState.isState(GS_PLAYING) && checkGameOver()) {
					GameWorld.this.states[GS_PRECREASH].enterState();
				}

				if (currentState.isState(GS_PLAYING) && checkVectory()) {
					float times = getPlayingTC().getCurrentTime(
							startTimeStamp);
					GameInfo gameInfo = getScreen().getGame().gameInfo;
					gameInfo.updateMinTime(getCurrentLevelId(), times);

					// calculated starNum
					int sn = getStarNum();
					getScreen().getGame().gameInfo.updateStarNum(
							getCurrentLevelId(), sn);

					getScreen().getGameScreenUI().setStarNum(sn);
					getScreen().getGameScreenUI().setMoney(getLevelMoney());
					GameWorld.this.states[GS_VECTORY].enterState();// when the level
					// is passed.
				}
				
				// 游戏的时间计时器 方便其他功能
				playingTimeCounter.update(delta);
				
				//游戏进行到后期时计算
				handleLast3Block();
			}

			// Counts alive multi-hit blocks in the primary group only, stopping at 4. A countdown
			// starts when 1 to 3 remain, and after 20 s of playing time all of them explode;
			// last3TimeStamp is cleared only by resetToLevel.
			private void handleLast3Block() {
				// 如果是normal类型并且没有门，剩下不超过3个块时，20秒后自动消除
				if (getCurrentLevelType() == GameInfo.LevelType.NORMAL && !levelHasDoor) {
					Group blocks = getBlockGroup();
					int num = 0;
					Block_MutiHit block;
					for (int i = 0; i < blocks.getChildren().size; i ++) {
						Actor a = blocks.getChildren().get(i);
						if (a instanceof Block_MutiHit) {
							block = (Block_MutiHit) a;
							if (block.isAlive()) {
								num ++;
								if (num > 3) {
									break;
								}
							}
						}
					}

					if (num == 0 || num > 3) {
						return;// 没有或者太多
					}
					if (last3TimeStamp < 0) {
						last3TimeStamp = getPlayingTC().getCurrentTime();
					} else {
						float tx = getPlayingTC().getCurrentTime(last3TimeStamp);
						if (tx > 20) {
							for (int i = 0; i < blocks.getChildren().size; i ++) {
								Actor a = blocks.getChildren().get(i);
								if (a instanceof Block_MutiHit) {
									block = (Block_MutiHit) a;
									if (block.isAlive()) {
										block.setBlockAsBoom();
										block.makeDeath();
									}
								}
							}
							Log.fl("boomBlocks", "levelId", getCurrentLevelId()+"");
						}
					}
				}
			}

			// Each queued block is tested against every other child of the primary group, which is
			// assumed to hold only Blocks. The loop runs until the queue is empty.
			private void handleBoomingBlock() {
				Block triggerBlock, testBlock;
				SnapshotArray<Actor> blocks;
				while (boomingBlocks.size() != 0) {
					// remove a triggerBlock then test whether intersection to other
					// blocks
					triggerBlock = boomingBlocks.poll();
					blocks = blockGroup.getChildren();
					for (int i = 0; i < blocks.size; i ++) {
						testBlock = (Block) blocks.get(i);
						if (testBlock != triggerBlock) {
							testBlock.handleBlockBoom(triggerBlock);
						}
					}
				}
			}

			// Steps in fixed 1/60 s slices while more than half a slice remains, so the carried
			// remainder can be negative. For example, 0.02 s steps once and keeps 0.0033; 0.01 s
			// steps once and keeps -0.0067; 0.1 s steps twice, then discards the 0.067 s left
			// because it exceeds one slice.
			private void updateBox2dWorld(float delta) {
				delta += stepTimelastRemain;
				int k = 0;
				while (delta > STEPTIME / 2f) {
					k++;
					if (k > MAXSTEPNUM) {
						break;
					}
					world.step(STEPTIME, VELITERATORNUM, POSITERATORNUM);
					delta -= STEPTIME;
				}
				if (delta > STEPTIME) {
					Log.l("cut time is happening..." + "deltaTime is " + delta);
					delta = 0;
				}
				stepTimelastRemain = delta;
			}

			// On a real entry it enables board dragging, clears stale explosions when coming from
			// ready, runs the recovery when coming from pre-crash, and restarts the good-drop
			// timer. The UI refresh runs even when the state was already current.
			@Override
			public boolean enterState() {
				boolean enter = super.enterState();
				if (enter) {
					for (Actor a : boardGroup.getChildren()) {
						if (a instanceof Board) {
							((Board) a).setDrageable(true);
						}
					}
					if(lastState!=null){
						if (lastState.isState(GS_READY)) {
							boomingBlocks.clear();
						}
						if (lastState.isState(GS_PRECREASH)) {
							preCrashToPlaying();
						}
					}
					
					getScreen().getGame().resumeMusic();
					lastDropGood = getPlayingTC().getCurrentTime();
				}
				screen.getGameScreenUI().updateUIInfo();
				return enter;
			}

			// Stops music, dragging, particles and the time freeze, and clears queued explosions
			// and sounds, so nothing carries into other states.
			@Override
			public void exitState() {
				getScreen().getGame().pauseMusic();
				for (Actor a : boardGroup.getChildren()) {
					if (a instanceof Board) {
						((Board) a).setDrageable(false);
					}
				}
				getWorldAnimationPlayer().clearParticle();
				frozenAction.forceEndIt();
				boomingBlocks.clear();
				playingSounds.clear();
				super.exitState();
			}
		};

	}

	public void addUISound(String name) {
		Sound sound = getSound(name);
		getScreen().getGame().addSound(sound);
	}

	/**
	 * Skin.optional returns null for a missing name; callers pass that null on.
	 */
	private Sound getSound(String name) {
		Sound sound = getScreen().getSkin().optional(name, Sound.class);
		if (sound == null) {
			Log.e("no sound has name:" + name + ", ignore this play.");
		}
		return sound;
	}

	/**
	 * 优先级0 最高 ，1 其次，2 最低
	 */
	public Action getAddSound(String name, int level) {
		Sound sound = getSound(name);
		return playingSounds.getPlayAction(sound, level);
	}

	public void addSound(String name, int level) {
		Sound sound = getSound(name);
		playingSounds.addSound(sound, level);
	}

	public void addSound(Sound sound, int level) {
		playingSounds.addSound(sound, level);
	}

	public void addSound0(String name) {
		addSound(name, 0);
	}

	public void addSound1(String name) {
		addSound(name, 1);
	}

	/**
	 * 优先级0 最高 ，1 其次，2 最低
	 */
	public Action getPlayAction(Sound sound, int level) {
		return playingSounds.getPlayAction(sound, level);
	}

	public WorldState getCurrentState() {
		return currentState;
	}

	/**
	 * Out-of-range indices give false here, while WorldState.isState throws.
	 */
	public boolean isInState(int stateIndex) {
		if (stateIndex < 0 || stateIndex >= states.length) {
			return false;
		}
		return currentState == states[stateIndex];
	}

	/**
	 * Throws when asked to set the current value, so every disable must be paired with exactly one
	 * enable.
	 */
	protected void setAllowStepBox2D(boolean enable) {
		if (allowStepBox2d == enable) {
			throw new RuntimeException("allowStepBox2d set exception.");
		}
		allowStepBox2d = enable;
	}

	/**
	 * @return Action to switch to the goal State.
	 */
	public Action getSwitchAction(int sourceState, int state) {
		StateChangeAction a = Actions.action(StateChangeAction.class);
		a.init(this, sourceState, state);
		return a;
	}

	/**
	 * set the game state to goalState, logging an error when current state
	 * != sourceState
	 */
	public void switchState(int sourceState, int goalState) {
		if (sourceState < 0 || sourceState >= states.length) {
			Log.e("invalid source state index :" + sourceState);
			return;
		}
		if (currentState != states[sourceState]) {
			Log.e("check source state fail, except "
					+ states[sourceState].getStateName()
					+ " but actually state is " + currentState.getStateName());
		}
		changeStateTo(goalState);
	}

	private void changeStateTo(int stateIndex) {
		if (stateIndex < 0 || stateIndex >= states.length) {
			Log.e("invalid goal state index : " + stateIndex);
			return;
		}
		states[stateIndex].enterState();
	}

	/**
	 * Inner class, so each state reads and changes the enclosing world's fields directly.
	 */
	abstract public class WorldState {
		private float stateTime = 0;
		private String stateName = "undefined";
		private final int stateIndex;

		public int getStateIndex() {
			return stateIndex;
		}

		public float getStateTime() {
			return stateTime;
		}

		public String getStateName() {
			return stateName;
		}

		public WorldState(String stateName, int index) {
			this.stateName = stateName;
			this.stateTime = 0.0f;
			this.stateIndex = index;
		}

		/**
		 * Entering the current state returns false and changes nothing. Otherwise listeners are
		 * told first, then the old state's exitState runs while it is still current, and only then
		 * do this state's timer and the current and last references change.
		 */
		public boolean enterState() {
			// it will exit old state when enter new state.
			if (currentState == this) {
				return false;
			}
			if (currentState != null) {
				fireEventChangeEvent(currentState, this);
				notifyWorldActorStateChanged(bossGroup, currentState, this);
				notifyWorldActorStateChanged(boardGroup, currentState, this);
				currentState.exitState();
			}
			stateTime = 0.0f;
			lastState = currentState;
			currentState = this;
			return true;
		}
		/**
		 * Walks nested groups recursively, so WorldActors at any depth under the group hear of the
		 * change.
		 */
		private void notifyWorldActorStateChanged(Group actorGroup,
				WorldState oldState, WorldState newState) {
			for (Actor a : actorGroup.getChildren()) {
				if (a instanceof WorldActor) {
					((WorldActor) a).worldStateChange(oldState, newState);
				}
				if (a instanceof Group) {
					notifyWorldActorStateChanged((Group) a, oldState, newState);
				}
			}
		}

		/**
		 * The event goes back to the pool right after the synchronous fire, so handlers must not
		 * keep a reference to it.
		 */
		private void fireEventChangeEvent(WorldState oldState,
				WorldState newState) {
			GameWorldEventManager.StateChangeEvent event = Pools
					.obtain(GameWorldEventManager.StateChangeEvent.class);
			event.oldState = oldState;
			event.newState = newState;
			eventManager.stateChangeEventHandler
					.fireEvent_StateChange(GameWorld.this, event);

			Pools.free(event);
		}

		protected void exitState() {

		}

		public void act(float delta) {
			stateTime += delta;
		}

		public void draw(Batch batch, float parentAlpha) {

		}

		public boolean isState(int stateIndex) {
			if (stateIndex < 0 || stateIndex >= states.length) {
				throw new RuntimeException(
						"invalid state index in function WorldState.isState(int stateIndex)");
			}
			return states[stateIndex] == this;
		}

	}

	/**
	 * Pooled one-shot action: it adds its time once and finishes; reset clears the fields before
	 * reuse.
	 */
	public static class AddTime extends Action {
		GameWorld world;
		float timeAdd;

		public void init(GameWorld gameWorld, float timeAdd) {
			this.world = gameWorld;
			this.timeAdd = timeAdd;
		}

		@Override
		public boolean act(float delta) {
			if (world != null && timeAdd > 0) {
				world.addTimeRemain(timeAdd);
			}
			return true;
		}

		@Override
		public void reset() {
			world = null;
			timeAdd = 0;
		}
	}

	/**
	 * One-shot action that performs switchState on its first act and then finishes.
	 */
	public static class StateChangeAction extends Action {
		GameWorld world;
		int sourceState;
		int goalState;

		public void init(GameWorld world, int sourceState, int goalState) {
			this.world = world;
			this.sourceState = sourceState;
			this.goalState = goalState;
		}

		@Override
		public boolean act(float delta) {
			if (world != null) {
				world.switchState(sourceState, goalState);
			}
			return true;
		}
	}
}
