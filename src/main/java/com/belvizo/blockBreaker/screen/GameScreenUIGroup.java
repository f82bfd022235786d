/*
 * Builds and drives the overlay UI for a game level: the HUD frame with timer and hearts, plus
 * separate panels for the ready, playing, pausing, pre-crash, crash, vectory and store phases. The
 * constructor creates one Group per phase, adds them to the screen's UI group in a fixed order so
 * later groups draw over earlier ones, and then fills each group. Button listeners call the ct_
 * methods, which animate panels on or off through UIAnimation using the shared inOutTime of 0.35s.
 * Those methods also tell the GameWorld to switch state, either at once or through a switch Action
 * queued to run after the animation. Level id, money and settings are read from and written to the
 * shared GameWorld and GameInfo, and leaving the level goes through the gotoMain action.
 */
package com.belvizo.blockBreaker.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.DoodleAndroidApp;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.ui.IntChange;
import com.belvizo.blockBreaker.ui.MyLabel;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.UIFactory;

/**
 * UI only for Controlling
 */
public class GameScreenUIGroup {
	/**
	 * Owning screen, which supplies the UI root group, the skin, the stage, the game and the
	 * GameWorld that every panel reads from.
	 */
	final GameScreen screen;

	// top
	Group infoGroup;
	/**
	 * HUD labels. topTips is the static TIME caption and topTime is the timer label. bottomTips is
	 * taken from the wrapper that UIFactory.label builds for bottomLabel.
	 */
	Label topTips;
	Label topTime;
	Group boxGroup;
	Group starGroup;
	Label bottomTips;

	// ready
	Group readyGroup;

	// playing
	Group playingGroup;

	// pausing
	Group pausingGroup;

	// crash
	Group preCrashGroup;
	Group crashGroup;

	// vectory
	Group vectoryGroup;

	// store
	Group storeGroup;

	/**
	 * Stage positions of the four heart images in starGroup. heartX[i] is the x of heart i, so
	 * heart 0 sits at (207, 746) and heart 3 at (331, 746). The array length must match the four
	 * images created in constructInfoGroup.
	 */
	public static final int heartY = 746;
	public static final int[] heartX = { 207, 248, 290, 331 };
	/**
	 * Stage coordinates of the touch that ended the ready phase. The same vector is overwritten on
	 * each ready touch rather than replaced, and other classes read it publicly.
	 */
	public Vector2 readyTouchPoint = new Vector2();

	/**
	 * Field initializers such as inOutTime, vectoryStars and gotoMain run before this body, so the
	 * construct methods below can already use them.
	 */
	public GameScreenUIGroup(final GameScreen screen, final int initLevelId) {
		this.screen = screen;

		final Group uiGroup = screen.getUIGroup();

		infoGroup = new Group();
		readyGroup = new Group();
		playingGroup = new Group();
		pausingGroup = new Group();
		preCrashGroup = new Group();
		crashGroup = new Group();
		vectoryGroup = new Group();

		// Groups marked disabled ignore input until a ct_ transition enables them. childrenOnly
		// lets buttons inside a group receive touches while the group's own empty area passes them
		// through.
		playingGroup.setTouchable(Touchable.disabled);
		pausingGroup.setTouchable(Touchable.disabled);
		preCrashGroup.setTouchable(Touchable.childrenOnly);
		crashGroup.setTouchable(Touchable.disabled);
		vectoryGroup.setTouchable(Touchable.childrenOnly);

		// Add order is draw order. vectoryGroup is drawn above the HUD, and constructStoreGroup
		// later adds storeGroup last, so the store covers everything.
		uiGroup.addActor(infoGroup);
		uiGroup.addActor(readyGroup);
		uiGroup.addActor(playingGroup);
		uiGroup.addActor(pausingGroup);
		uiGroup.addActor(preCrashGroup);
		uiGroup.addActor(crashGroup);
		uiGroup.addActor(vectoryGroup);

		// Every group must already exist and be attached, because each construct method fills one
		// of them. initLevelId decides between the endless layout and the normal failure layout of
		// the pre-crash panel.
		constructInfoGroup();
		constructReadyGroup();
		constructPlayingGroup();
		constructPausingGroup();
		constructPreCrashGroup(initLevelId);
		constructCrashGroup();
		constructVectoryGroup();
		constructStoreGroup();

		// Recoloring runs after every panel, including the store, is built, so it reaches all
		// children of the UI root.
		if(screen.getGame().gameInfo.getSkin() == GameInfo.COLORFULL){
			RendingUtils.toColor(getSkin(), uiGroup, false);
		}
	}

	private Skin getSkin() {
		return screen.getSkin();
	}

	private GameWorld getGameWorld() {
		return screen.gameWorld;
	}

	// ---------------- Store ------------------
	private void constructStoreGroup() {
		// The store layout comes from the skin description named storeGroup. Its parts are then
		// found by name, so every name used below must exist in that description.
		storeGroup = UIFactory.group(getSkin(), "storeGroup");
		screen.getUIGroup().addActor(storeGroup);

		// The tip group starts fully transparent, which makes isShowStore report false until
		// showStore has faded it in.
		storeGroup.findActor("topTipGroup").getColor().a = 0;

		storeGroup.findActor("button_back").addListener(
				new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						// The button is disabled for inOutTime, the same 0.35s the close animation
						// takes.
						UIFactory.disableButton((Button) actor, inOutTime);
						SoundPlayer.button(screen);
						closeStore();
					}

				});

		// The money-plus button gets the same handling as the back button: it plays the click
		// sound and closes the store.
		storeGroup.findActor("money_plus").addListener(
				new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						UIFactory.disableButton((Button) actor, inOutTime);
						SoundPlayer.button(screen);
						closeStore();
					}

				});

		// Builds six items named store_item_1 to store_item_6, each decorated with
		// storeButtonGroup1 to storeButtonGroup6. The purchase index is zero-based, so
		// store_item_3 calls purchase(2, ...).
		for (int i = 0; i < 6; i++) {
			final int itemId = i + 1;
			Table button = (Table) storeGroup.findActor("store_item_" + itemId);
			Group decorate = UIFactory.group(getSkin(), "storeButtonGroup" + itemId);
			// With transform off, the decoration is drawn without its own scale or rotation
			// transform. Its children are still offset by its position.
			decorate.setTransform(false);
			button.addActor(decorate);

			button.addListener(new ChangeListener() {

				// There is one callback per item. updateUI ignores itemIndex and animates the
				// money label to whatever GameInfo now holds.
				private DoodleAndroidApp.PurchaseCallBack callBack = new DoodleAndroidApp.PurchaseCallBack() {

					@Override
					public void updateUI(int itemIndex) {
						updateMoneyLabel(true);
					}

				};

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// The listener actor is the store_item Table this listener is attached to,
					// cast to Button. The item therefore has to be a Button, which is a Table
					// subclass.
					UIFactory.disableButton((Button) event.getListenerActor(),
							inOutTime);
					SoundPlayer.button(screen);
					screen.getGame().getPlat()
							.purchase(itemId - 1, callBack);

				}
			});
		}

		Actor bg = storeGroup.findActor("store_bg");
		bg.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
									 int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
				// Touching the dimmed background closes the store. Returning false leaves the
				// touch unhandled, so this listener gets no touchUp or drag for it.
				UIFactory.unTouchableActor(event.getListenerActor(), 0.95f);
				closeStore();
				return false;
			}

		});

	}

	/**
	 * True only once topTipGroup is visible and fully opaque. That is false during the 0.4s
	 * fade-in that showStore starts and false again as soon as closeStore begins fading.
	 */
	public boolean isShowStore(){
		Actor topTip = storeGroup.findActor("topTipGroup");
		return topTip.isVisible() && topTip.getColor().a == 1f;
	}
	public void closeStore() {
		Actor topTip = storeGroup.findActor("topTipGroup");
		// alpha(1) first makes the fade start from full opacity even if a fade-in is still
		// running. The final hide() keeps isShowStore false afterwards.
		topTip.addAction(sequence(alpha(1), fadeOut(0.1f), hide()));

		final Actor bg = storeGroup.findActor("store_bg");
		UIAnimation.groupOnStage(false, 0, inOutTime, storeGroup);

		UIAnimation.scaleActorOnStage(storeGroup, false, 0, inOutTime);
		bg.addAction(fadeOut(0.1f));
	}

	/**
	 * When dynamic is true, an IntChange action is queued toward the current money. Otherwise the
	 * label text is set at once, as showStore does before the panel appears.
	 */
	private void updateMoneyLabel(boolean dynamic) {
		MyLabel label = (MyLabel) storeGroup.findActor("moneyLabel");
		int money = screen.getGame().gameInfo.getMoney();
		if (dynamic)
			label.addAction(IntChange.intChange(money, 1));
		else
			label.setText(money + "");
	}

	/**
	 * Entering timeline: the tip stays hidden for inOutTime (0.35s) while the group scales in,
	 * then fades in over 0.4s. It is fully opaque at 0.75s, which is when isShowStore turns true.
	 */
	private void showStore() {
		updateMoneyLabel(false);

		Actor topTip = storeGroup.findActor("topTipGroup");
		topTip.addAction(sequence(alpha(0), hide(), delay(inOutTime), show(),
				fadeIn(0.4f)));

		final Actor bg = storeGroup.findActor("store_bg");
		UIAnimation.groupOnStage(true, 0, inOutTime, storeGroup);

		UIAnimation.scaleActorOnStage(storeGroup, true, 0, inOutTime);

		// Background alpha is reset to 0 so it fades from clear to 0.8 over 0.2s once the group
		// has arrived.
		bg.getColor().a = 0;
		bg.addAction(sequence(delay(inOutTime), alpha(0.8f, 0.2f)));
	}

	// ---------------- Info Group ------------------
	private void constructInfoGroup() {

		// ----------------------- box ---------------------
		boxGroup = new Group();
		// The frame around the play area takes no touches, so input reaches what lies beneath it.
		boxGroup.setTouchable(Touchable.disabled);

		// top
		Image boxUp = new Image(getSkin(), "box_top");
		boxUp.setPosition(0, 676);

		// left
		Image boxLeft = new Image(getSkin(), "box_left");
		boxLeft.setPosition(0, 92f);

		// right
		Image boxRight = new Image(getSkin(), "box_right");
		boxRight.setPosition(419, 92f);

		boxGroup.addActor(boxUp);
		boxGroup.addActor(boxLeft);
		boxGroup.addActor(boxRight);

		// --------------------------------------
		infoGroup.addActor(boxGroup);

		// ----------------------- top -------------------
		final Image top = new Image(getSkin().getDrawable("top")) {
			@Override
			public void setDrawable(Drawable drawable) {
				super.setDrawable(drawable);
				setWidth(drawable.getMinWidth());
				setHeight(drawable.getMinHeight());
			}
		};

		top.setPosition(0, 685);
		top.setTouchable(Touchable.disabled);

		infoGroup.addActor(top);

		// -----------------------
		topTips = new Label("TIME", getSkin(), "greenLabel");
		topTips.setPosition(29, 744);

		topTime = constructTopTime();
		// The timer is wrapped in a group whose origin is the label's preferred center, so scaling
		// or rotating the wrapper pivots around the text's middle.
		Group topTimeWrap = UIFactory.wrapActor(topTime);
		topTimeWrap.setOrigin(topTime.getPrefWidth() / 2f,
				topTime.getPrefHeight() / 2f);

		infoGroup.addActor(topTips);
		infoGroup.addActor(topTimeWrap);

		// -----------------------
		starGroup = new Group();
		starGroup.setTouchable(Touchable.disabled);
		// Four heart images are placed at heartX[i], heartY. Their child order in starGroup is the
		// order updateLifeNum and increaseHeartActor index by.
		for (int i = 0; i < 4; i++) {
			Image image = new Image(getSkin().getDrawable("heart_stand"));
			image.setPosition(heartX[i], heartY);
			starGroup.addActor(image);
		}
		// At build time exactly one heart is shown. updateUIInfo and decreaseHeartActor later sync
		// the hearts with the world's life count.
		updateLifeNum(1);
		infoGroup.addActor(starGroup);

		// -----------------------
		Image down = new Image(getSkin().getDrawable("down"));
		down.setPosition(10, -1);
		infoGroup.addActor(down);

		Group labelTips = UIFactory.label(getSkin(), "bottomLabel");
		bottomTips = (Label) labelTips.getChildren().get(0);
		infoGroup.addActor(labelTips);
	}

	private Label constructTopTime() {
		Label label = new Label("00:00", getSkin());
		label.setPosition(123, 744);
		SetText.setTime(label, 7200);
		return label;
	}

	/**
	 * A positive id shows "LEVEL n"; zero or a negative id (the endless mode uses -1) shows
	 * "ENDLESS MODE". For example, levelId 12 gives "LEVEL 12".
	 */
	public void fillLevelInfo(int levelId, String levelDes) {
		final Label idLabel = (Label) readyGroup
				.findActor("level_id");
		Label desLabel = (Label) readyGroup
				.findActor("levelDescribe");

		if (levelId > 0)
			idLabel.setText("LEVEL " + levelId);
		else
			idLabel.setText("ENDLESS MODE");

		desLabel.setText(levelDes);
	}

	private void constructReadyGroup() {
		readyGroup.clear();
		final Group levelId = UIFactory.label(getSkin(), "level_id");
		readyGroup.addActor(levelId);
		final Group levelDes = UIFactory.label(getSkin(), "levelDescribe");
		readyGroup.addActor(levelDes);
		final Group readyTip = UIFactory.label(getSkin(), "readyTip");
		// The ready tip blinks forever: it fades out over 0.3s, fades in over 0.7s and holds for
		// 0.4s, a 1.4s cycle.
		readyTip.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.3f), Actions.fadeIn(0.7f), Actions.delay(0.4f))));
		readyGroup.addActor(readyTip);

		// Sizing the group to the whole stage and enabling touch makes a tap anywhere hit it.
		// Without a size the group itself would receive no touch.
		readyGroup.setSize(GameStaticInfo.GAMESTAGEWIDTH, GameStaticInfo.GAMESTAGEHEIGHT);
		readyGroup.setTouchable(Touchable.enabled);

		readyGroup.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
									 int pointer, int button) {
				// x and y arrive in the group's local space and are converted into stage
				// coordinates in place. Returning false leaves the touch unhandled after starting
				// play.
				readyTouchPoint.set(x, y);
				event.getListenerActor().localToStageCoordinates(readyTouchPoint);
				ct_readyToPlaying();
				return false;
			}

		});
	}

	private void constructPlayingGroup() {
		// The pause button lives in playingGroup, which starts with touch disabled. It only
		// responds after ct_readyToPlaying or a later transition enables the group.
		final Group pausedWrap = UIFactory.imageButton(getSkin(),
				"paused", new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						SoundPlayer.button(screen);
						ct_playingToPausing();
					}
				});
		Group touchAreaTip = UIFactory.label(getSkin(), "touchAreaTip");
		playingGroup.addActor(pausedWrap);
		playingGroup.addActor(touchAreaTip);
	}

	// ---------------- Operate Info  -------------------------
	public void updateUIInfo() {
		// Only the hearts are synced from the world. The timer label is not touched here.
		updateLifeNum();

	}

	/**
	 * Flies the time prop's image from the prop's position to (130, 735) over 1s with pow4Out. It
	 * then runs the time_stop_hit particle action, fades out over 0.5s and removes itself, for a
	 * total of 1.5s.
	 */
	public void playFrozenTimeAni(Prop.TimeProp prop) {
		float desX = 130;
		float desY = 735;

		ParticalEffectPutter.ParticalPlayer player = screen.getWorldAnimationPlayer1();
		ParticalEffectPutter putter = screen.parPutter;

		final Image image = prop.image;
		// The same Image object is reused per prop. Starting a new flight while the previous one
		// is still attached throws instead of moving it mid-flight.
		if (image.getParent() != null) {
			throw new RuntimeException("Prop reuse too quickly......");
		}

		GameInfo info = getGameWorld().getScreen().getGame().gameInfo;
		// The drawable is picked by name from GameInfo through Prop.getTimePropName and resized to
		// its minimum size.
		Drawable drawable = getSkin().getDrawable(Prop.getTimePropName(info));
		image.setDrawable(drawable);
		image.setWidth(drawable.getMinWidth());
		image.setHeight(drawable.getMinHeight());

		// The prop's coordinates are used directly as infoGroup-local coordinates.
		image.setPosition(prop.getX(), prop.getY());
		image.getColor().a = 1;

		image.addAction(sequence(moveTo(desX, desY, 1, Interpolation.pow4Out),
				ParticalEffectPutter.getParPutAction(image, ParticalEffectPutter.time_stop_hit, player, putter), fadeOut(0.5f),
				removeActor(image)));

		// The locus particle effect is started for the image as it begins to fly.
		putter.putPartical(ParticalEffectPutter.time_stop_locus, player, image);

		infoGroup.addActor(image);
		SoundPlayer.dragProp(screen.gameWorld);
	}

	// -----------------------------
	public void decreaseHeartActor() {
		updateLifeNum();
	}

	// -----------------------------
	public void increaseHeartActor(final float centerX, final float centerY) {
		// Expects the world's life count to already include the new life. With a count of 3, heart
		// index 2 (x 290) is chosen and flies from the given center to (290, 746). The count must
		// be between 1 and the four hearts, or the child lookup falls outside starGroup.
		int lifeCount = screen.gameWorld.getLifeCount();

		SnapshotArray<Actor> children = starGroup.getChildren();
		Actor actor = children.get(lifeCount - 1);

		// The heart's resting position is read before setPosition moves it to the spawn point, so
		// the move action can return it there.
		float desX = actor.getX();
		float desY = actor.getY();

		ParticalEffectPutter.ParticalPlayer player = screen.getWorldAnimationPlayer1();
		ParticalEffectPutter putter = screen.parPutter;

		actor.setVisible(true);
		actor.setPosition(centerX - actor.getWidth() / 2f,
				centerY - actor.getHeight() / 2f);
		actor.addAction(sequence(
				moveTo(desX, desY, 1, Interpolation.pow4Out),
				ParticalEffectPutter.getParPutAction(actor, ParticalEffectPutter.item_get, player,
						putter)));

		putter.putPartical(ParticalEffectPutter.heart_up_locus, player, actor);
		SoundPlayer.dragProp(screen.gameWorld);
	}

	// -----------------------------
	private void updateLifeNum() {
		updateLifeNum(screen.gameWorld.getLifeCount());
	}

	/**
	 * A negative life means infinite lives: the first heart switches to heart_infinity and the
	 * rest are hidden. Otherwise heart i is visible when i < life. Life 2 shows hearts 0 and 1,
	 * life 0 shows none, and any value of 4 or more shows all four.
	 */
	public void updateLifeNum(int life) {

		SnapshotArray<Actor> children = starGroup.getChildren();

		if (life < 0) {
			Image image = (Image) children.get(0);
			image.setDrawable(getSkin().getDrawable("heart_infinity"));
			image.setVisible(true);
			for (int i = 1; i < children.size; i++) {
				children.get(i).setVisible(false);
			}
		} else {
			for (int i = 0; i < children.size; i++) {
				children.get(i).setVisible(life > i);
			}

		}
	}

	// ---------------- query -------------------------
	public Label getTopTips() {
		return topTips;
	}

	public Label getTopTime() {
		return topTime;
	}

	public Group getBoxGroup() {
		return boxGroup;
	}

	public Group getPlayingGroup() {
		return playingGroup;
	}

	// ---------------------------- pausing group -------------
	private void constructPausingGroup() {

		final Group resumeButton = UIFactory.textButton(getSkin(),
				"resumeButton", new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						SoundPlayer.button(screen);
						ct_pausingToPlaying();
					}
				});
		pausingGroup.addActor(resumeButton);

		final Group retryButton = UIFactory.textButton(getSkin(),
				"retryButton", new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						SoundPlayer.button(screen);
						actorsLeaveStage(pausingGroup);

						// Retry stores the current level id in MenuScreen.menuLeveLPara before
						// leaving. The level button below leaves without setting it. Both switch
						// screens after 0.45s, just after the 0.35s exit animation.
						MenuScreen.menuLeveLPara = getGameWorld()
								.getCurrentLevelId();

						gotoLevelSence(0.45f);

						// -1 is the endless mode
						if (getGameWorld().getCurrentLevelId() == -1) {
							getGameWorld().logScoreRound();
						}

					}
				});
		pausingGroup.addActor(retryButton);

		final Group levelButton = UIFactory.textButton(getSkin(),
				"levelButton", new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						SoundPlayer.button(screen);
						actorsLeaveStage(pausingGroup);

						gotoLevelSence(0.45f);

						if (getGameWorld().getCurrentLevelId() == -1) {
							getGameWorld().logScoreRound();
						}

					}
				});
		pausingGroup.addActor(levelButton);

		final Actor logo = UIFactory.imageWrap(getSkin(), "paused_logo");
		pausingGroup.addActor(logo);

		// --------------------------------------------
		final GameInfo gameInfo = screen.getGame().gameInfo;

		Group music = UIFactory.imageButton(getSkin(), "music", null);
		// The toggle's checked state starts from GameInfo. The listener flips the stored flag
		// instead of reading the button, so the two stay matched only because they start in sync.
		UIFactory.imageButton(music).setChecked(gameInfo.isMusicEnable());
		UIFactory.imageButton(music).addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				gameInfo.setMusicEnable(!gameInfo.isMusicEnable());
			}

		});
		pausingGroup.addActor(music);

		Group sound = UIFactory.imageButton(getSkin(), "sound", null);
		UIFactory.imageButton(sound).setChecked(gameInfo.isSoundEnable());
		UIFactory.imageButton(sound).addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				gameInfo.setSoundEnable(!gameInfo.isSoundEnable());
			}

		});
		pausingGroup.addActor(sound);

		// --------------------------------------------
		pausingGroup.setVisible(false);
	}

	/**
	 * Scales the group's children in or out and animates the group itself, both using the same
	 * delay.
	 */
	private void actorsOnStage(final Group group, float delayTime) {
		addScaleAction(group, true, delayTime);
		groupOnStage(true, delayTime, group);
	}

	private void actorsLeaveStage(final Group group) {
		addScaleAction(group, false, 0);
		groupOnStage(false, 0, group);
	}

	private void addScaleAction(final Group group, boolean isOnStage,
								float delayTime) {
		UIAnimation.addScaleAction(group, isOnStage, delayTime, inOutTime);
	}

	// --------------- preCrash group ---------------
	private void constructPreCrashGroup(final int initLevelId) {
		Skin skin = getSkin();
		constructPreCrashUI(skin, initLevelId);
		constructPreCrashAck(skin);
		preCrashUIGroup.setVisible(false);
		preCrashAckGroup.setVisible(false);
	}

	/**
	 * Looks up scoreGroups inside the pre-crash UI panel. findActor returns null when no actor has
	 * that name.
	 */
	public Group getScoreGroup(){
		return (Group) preCrashUIGroup.findActor("scoreGroups");
	}

	Group preCrashUIGroup;

	/**
	 * For a negative level id, the endless layout comes from a skin description with its own
	 * button names. Otherwise a failed logo and two buttons are built in code. The same retry and
	 * level listeners serve both layouts.
	 */
	private void constructPreCrashUI(Skin skin, final int levelId) {
		ChangeListener retryListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				MenuScreen.menuLeveLPara = getGameWorld()
						.getCurrentLevelId();
				setPreCrashUIOnStage(false, 0);
				gotoLevelSence(0.45f);
			}
		};
		ChangeListener levelListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(screen);
				setPreCrashUIOnStage(false, 0);
				gotoLevelSence(0.45f);
			}
		};

		if (levelId < 0) {
			preCrashUIGroup = UIFactory.group(skin, "preCrashUIGroupEndless");

			preCrashUIGroup.findActor("retryButtonEndless").addListener(
					retryListener);
			preCrashUIGroup.findActor("levelButtonEndless").addListener(
					levelListener);
		} else {
			preCrashUIGroup = new Group();
			Actor logo = UIFactory.imageWrap(skin, "failed_logo");
			preCrashUIGroup.addActor(logo);

			final Group retryButton = UIFactory.textButton(skin,
					"retryButtonFailed", retryListener);
			preCrashUIGroup.addActor(retryButton);

			final Group levelButton = UIFactory.textButton(skin,
					"levelButtonFailed", levelListener);
			preCrashUIGroup.addActor(levelButton);

		}
		preCrashGroup.addActor(preCrashUIGroup);
	}

	Group preCrashAckGroup;

	private void constructPreCrashAck(Skin skin) {
		preCrashAckGroup = new Group();

		Actor logo = UIFactory.imageWrap(skin, "failed_logo");
		preCrashAckGroup.addActor(logo);

		Image heartLogo = UIFactory.image(skin, "heart_logo");
		preCrashAckGroup.addActor(heartLogo);

		Group yeahButton = UIFactory.textButton(skin, "yeahButtonFailed",
				new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						SoundPlayer.button(screen);
						GameInfo gameInfo = getGameWorld().getScreen().getGame().gameInfo;

						// The price comes from getBuyRecMoney with the number of recoveries bought
						// so far. If consumeMoney succeeds, play resumes. Otherwise the store
						// opens and the Ack panel stays up.
						int recoveryMoney = gameInfo.getBuyRecMoney(getGameWorld()
								.getBuyRecoveryCount());

						if (gameInfo.consumeMoney(recoveryMoney)) {
							ct_preCrashToPlaying();

							Log.fl("BuyRec_Accept", "recoveryCount",
									getGameWorld().getBuyRecoveryCount() + "");
						} else {
							showStore();
						}

					}
				});
		preCrashAckGroup.addActor(yeahButton);

		Group line1 = UIFactory.label(skin, "tipsLine1Failed");
		preCrashAckGroup.addActor(line1);
		Group line2 = UIFactory.label(skin, "tipsLine2Failed");
		preCrashAckGroup.addActor(line2);

		Group noButton = UIFactory.textButton(skin, "noButtonFailed",
				new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						SoundPlayer.button(screen);
						// Declining hides the Ack panel and brings the UI panel in after
						// inOutTime, then logs the score round. A rank index of 0, 1 or 2 plays
						// Vectory.ogg, so rank 1 plays it while ranks 3 and -1 do not.
						setPreCrashAckOnStage(false, 0);

						setPreCrashUIOnStage(true, inOutTime);

						int rankIndex = getGameWorld().logScoreRound();
						if (rankIndex >= 0 && rankIndex < 3) {
							screen.getGame().addSound(
									"Vectory.ogg", screen);
						}

						checkShowSmallAd(fromFail);

						Log.fl("BuyRec_Refuse", "recoveryCount",
								getGameWorld().getBuyRecoveryCount() + "");

					}
				});
		preCrashAckGroup.addActor(noButton);

		preCrashGroup.addActor(preCrashAckGroup);

	}

	// ------------------crash group --------------------
	private void constructCrashGroup() {
		// The crash group has no children. Only its visibility and touchability are switched, in
		// ct_preCrashToCrash and ct_CrashToReady.
		crashGroup.setVisible(false);
	}

	// ----------------- vectory group -------------------
	Group vectoryUIGroup;
	Group vectoryPropTipGroup;
	Group vectoryAskRate;
	Image vectoryItem;
	Group desLabel, itemLabel;
	/**
	 * Shared duration of every in and out animation in this class. It is also the delay before
	 * follow-up actions such as state switches.
	 */
	final float inOutTime = 0.35f;
	/**
	 * Holds star_1 to star_3 in that order, which is how setStarNum maps star counts onto images.
	 */
	Array<Image> vectoryStars = new Array<Image>();

	private void constructVectoryGroup() {
		vectoryUIGroup = new Group();
		vectoryPropTipGroup = new Group();

		vectoryUIGroup.setVisible(false);
		vectoryPropTipGroup.setVisible(false);

		vectoryGroup.addActor(vectoryUIGroup);
		vectoryGroup.addActor(vectoryPropTipGroup);

		vectoryAskRate = UIFactory.group(getSkin(), "askRateGroup");
		vectoryGroup.addActor(vectoryAskRate);

		Skin skin = getSkin();

		vectoryAskRate.findActor("askRateYeah").addListener(
				new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						UIFactory.disableButton((Button) actor, inOutTime);
						SoundPlayer.button(screen);
						screen.getGame().getPlat().rateGame();
					}
				});

		// laterRateNext and laterRateProp are alternative handlers for the askRateLater button.
		// The next button attaches laterRateNext, and the power-ups button swaps in laterRateProp.
		// Initially laterRateNext is attached, at the findActor call below.
		laterRateNext = new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(screen);
				setVectoryAskRate(false, 0);

				increaseLevelId();

				ct_vectoryToReady();
			}
		};

		laterRateProp = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(screen);
				setVectoryAskRate(false, 0);

				MenuScreen.menuLeveLPara = getGameWorld().getNextLevelId();
				gotoLevelSence(0.45f);
			}
		};

		vectoryAskRate.findActor("askRateLater").addListener(laterRateNext);

		// -----------
		Actor logo = UIFactory.imageWrap(skin, "completed_logo");
		vectoryUIGroup.addActor(logo);

		Image star1 = UIFactory.image(skin, "star_1");
		vectoryUIGroup.addActor(star1);
		Image star2 = UIFactory.image(skin, "star_2");
		vectoryUIGroup.addActor(star2);
		Image star3 = UIFactory.image(skin, "star_3");
		vectoryUIGroup.addActor(star3);

		vectoryStars.clear();
		vectoryStars.add(star1);
		vectoryStars.add(star2);
		vectoryStars.add(star3);

		// next level
		Group nextButton = UIFactory.textButton(skin, "nextButtonVectory",
				new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						SoundPlayer.button(screen);

						// Leftover entries in GameInfo.para are cleared before deciding what
						// follows the win.
						screen.getGame().gameInfo.para.clear();

						Drawable item = getNewItem();
						// No item unlocked by this level: either ask for a rating once, or go
						// straight to the next level's ready state. An unlocked item instead fills
						// the prop tip panel and shows it.
						if (item == null) {
							int levelId = getGameWorld().getCurrentLevelId();
							if (screen.getGame().gameInfo
									.getAskForeRate(levelId)) {
								screen.getGame().gameInfo.disableAskForRate();
								setVectoryUIOnStage(false, 0, null);
								setVectoryAskRate(true, inOutTime);

								Actor laterButton = vectoryAskRate
										.findActor("askRateLater");
								// Actor.addListener ignores a listener that is already attached,
								// so re-adding laterRateNext here is harmless.
								laterButton.addListener(laterRateNext);
								laterButton.removeListener(laterRateProp);
							} else {
								setVectoryUIOnStage(false, 0, null);

								increaseLevelId();
								ct_vectoryToReady();
							}
						} else {
							vectoryItem.setDrawable(item);
							((Label) itemLabel.getChildren().get(0))
									.setText(getNewItemName());
							((Label) desLabel.getChildren().get(0))
									.setText(getNewItemAttri());

							setVectoryUIOnStage(false, 0, null);
							setVectoryPropTipOnStage(true, inOutTime, null);
						}
					}

					private Drawable getNewItem() {
						int levelId = screen.gameWorld.getCurrentLevelId();
						Skin skin = screen.getSkin();
						return screen.getGame().gameInfo.getNewItem(skin,
								levelId);
					}

					private String getNewItemName() {
						int levelId = screen.gameWorld.getCurrentLevelId();
						return screen.getGame().gameInfo.getNewItemName(levelId);
					}

					private String getNewItemAttri() {
						int levelId = screen.gameWorld.getCurrentLevelId();
						return screen.getGame().gameInfo.getNewItemAttri(levelId);
					}
				});
		vectoryUIGroup.addActor(nextButton);

		Group levelButton = UIFactory.textButton(skin, "levelButtonVectory",
				new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						SoundPlayer.button(screen);

						actorsLeaveStage(vectoryUIGroup);
						// gotoMain runs on the panel once its exit animation of inOutTime has
						// finished.
						vectoryUIGroup.addAction(sequence(delay(inOutTime),
								gotoMain));

					}
				});
		vectoryUIGroup.addActor(levelButton);

		Group powerUpsButtonVectory = UIFactory.textButton(skin,
				"powerUpsButtonVectory", new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						UIFactory.disableButton((Button) actor, inOutTime);
						SoundPlayer.button(screen);

						int levelId = getGameWorld().getCurrentLevelId();
						// If a rating should be asked for, the ask-rate panel is shown and Later
						// is rewired to laterRateProp. Otherwise the menu is opened directly with
						// the next level id stored.
						if (screen.getGame().gameInfo.getAskForeRate(levelId)) {
							screen.getGame().gameInfo.disableAskForRate();

							setVectoryUIOnStage(false, 0, null);

							setVectoryAskRate(true, inOutTime);

							Actor laterButton = vectoryAskRate
									.findActor("askRateLater");
							laterButton.removeListener(laterRateNext);
							laterButton.addListener(laterRateProp);
						} else {
							MenuScreen.menuLeveLPara = getGameWorld()
									.getNextLevelId();
							setVectoryUIOnStage(false, 0, null);
							gotoLevelSence(0.45f);

						}
					}
				});
		vectoryUIGroup.addActor(powerUpsButtonVectory);

		Group moneyNum = UIFactory.label(skin, "moneyVectoryNum");
		vectoryUIGroup.addActor(moneyNum);

		// ---------------------prop tip---------------------
		logo = UIFactory.imageWrap(skin, "unlock_logo");
		vectoryPropTipGroup.addActor(logo);

		Image itemBg = UIFactory.image(skin, "item_bg");
		// The item background spins continuously, one full turn every 3s.
		itemBg.addAction(Actions.forever(Actions.rotateBy(360, 3)));
		vectoryPropTipGroup.addActor(itemBg);

		Group itemGroup = UIFactory.imageWrap(skin, "item_content");
		vectoryItem = (Image) itemGroup.getChildren().get(0);
		vectoryPropTipGroup.addActor(itemGroup);

		itemLabel = UIFactory.label(skin, "ackVectoryItem");
		vectoryPropTipGroup.addActor(itemLabel);

		desLabel = UIFactory.label(skin, "ackVectoryItemDes");
		vectoryPropTipGroup.addActor(desLabel);

		Group okeyButton = UIFactory.textButton(skin, "okeyButtonVectory",
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						SoundPlayer.button(screen);
						setVectoryPropTipOnStage(false, 0, null);

						increaseLevelId();
						ct_vectoryToReady();
					}
				});
		vectoryPropTipGroup.addActor(okeyButton);

	}

	ChangeListener laterRateNext;
	ChangeListener laterRateProp;

	/**
	 * Advances the level id and wraps after 150, so 37 becomes 38 and 150 becomes 1.
	 */
	private void increaseLevelId() {
		GameWorld gameWorld = getGameWorld();
		int levelId = gameWorld.getCurrentLevelId();
		if (++levelId > 150)
			levelId = 1;

		gameWorld.setCurrentLevelId(levelId);
	}

	/**
	 * The label is reset to "0", then an IntChange action counts it up with the "COINS +" prefix
	 * to levelMoney.
	 */
	public void setMoney(int levelMoney) {
		Actor actor = vectoryUIGroup.findActor("moneyVectoryNum");
		((Label) actor).setText("0");
		actor.addAction(IntChange.intChange("COINS +", levelMoney, 1, null));
	}

	/**
	 * Star i is on when i + 1 <= num. For num 2, stars 1 and 2 are on and star 3 is off; num 0 or
	 * less turns all off, and 3 or more turns all on.
	 */
	public void setStarNum(int num) {
		for (int i = 0; i < vectoryStars.size; i++) {
			Image star = vectoryStars.get(i);
			if (i + 1 <= num) {
				star.setDrawable(getSkin(), "star_on");
			} else {
				star.setDrawable(getSkin(), "star_off");
			}
		}

	}

	// ---------------------------------------
	// UI animation
	// ----------------------------------------
	private void setPreCrashUIOnStage(boolean isOnStage, float delayTime) {

		for (Actor actor : preCrashUIGroup.getChildren()) {
			// The endless money line fades rather than scales. On entry it resets to "COINS +0"
			// and starts counting up to the level's money only after inOutTime, once the panel has
			// arrived.
			if ("moneyEndlessFailWrap".equals(actor.getName())) {
				if (isOnStage) {
					Label label = (Label) (((Group) actor).getChildren().get(0));
					label.setText("COINS +0");

					int levelMoney = getGameWorld().getLevelMoney();

					label.addAction(sequence(delay(inOutTime), IntChange.intChange(
							"COINS +", levelMoney, 1, null)));
				}

				UIAnimation.fadeActorOnStage(actor, isOnStage, delayTime, inOutTime);
			} else {
				UIAnimation.scaleActorOnStage(actor, isOnStage, delayTime, inOutTime);
			}
		}

		groupOnStage(isOnStage, delayTime, preCrashUIGroup);
	}

	private void setPreCrashAckOnStage(boolean isOnStage, float delayTime) {
		for (Actor actor : preCrashAckGroup.getChildren()) {
			if (actor.getName().equals("tipsLine1FailedWrap")) {
				// The save-me text is recomputed from the current recovery count on every call,
				// whether the panel is entering or leaving, so the price matches the one the yeah
				// button charges.
				int recoveryCount = getGameWorld().getBuyRecoveryCount();

				Label label = (Label) (((Group) actor).getChildren().get(0));
				label.setText("Save me by "
						+ screen.getGame().gameInfo.getBuyRecMoney(recoveryCount)
						+ " coins!");

				UIAnimation.fadeActorOnStage(actor, isOnStage, delayTime, inOutTime);
			} else if (actor.getName().equals("tipsLine2FailedWrap")) {
				UIAnimation.fadeActorOnStage(actor, isOnStage, delayTime, inOutTime);
			} else {
				UIAnimation.scaleActorOnStage(actor, isOnStage, delayTime, inOutTime);
			}
		}

		groupOnStage(isOnStage, delayTime, preCrashAckGroup);
	}

	private void setVectoryAskRate(boolean isOnStage, float delayTime) {
		for (int i = 0; i < vectoryAskRate.getChildren().size; i++) {
			Actor actor = vectoryAskRate.getChildren().get(i);
			UIAnimation.scaleActorOnStage(actor, isOnStage, delayTime, inOutTime);
		}
		groupOnStage(isOnStage, inOutTime, vectoryAskRate);
	}

	private void setVectoryUIOnStage(boolean isOnStage, float delayTime, Action after) {
		Actor logo = vectoryUIGroup.findActor("completed_logo");
		Actor star_1 = vectoryUIGroup.findActor("star_1");
		Actor star_2 = vectoryUIGroup.findActor("star_2");
		Actor star_3 = vectoryUIGroup.findActor("star_3");
		Actor nextButton = vectoryUIGroup.findActor("nextButtonVectoryWrap");
		Actor levelButton = vectoryUIGroup.findActor("levelButtonVectoryWrap");
		Actor powerUpsButton = vectoryUIGroup.findActor("powerUpsButtonVectoryWrap");
		Actor moneyNum = vectoryUIGroup.findActor("moneyVectoryNumWrap");

		UIAnimation.scaleActorOnStage(logo, isOnStage, delayTime, inOutTime);

		// On entry the stars scale in staggered at 0.1s, 0.2s and 0.3s after delayTime, and
		// starRise.ogg plays with the first. On exit all three leave together over 0.25s.
		if (isOnStage) {
			Sound sound = screen.getSkin().get("starRise.ogg", Sound.class);
			float starDelay = delayTime + 0.1f;
			Action soundAction = screen.getGame().getAddSound(sound);
			star_1.addAction(sequence(delay(starDelay), soundAction));

			UIAnimation.scaleActorOnStage(star_1, isOnStage, starDelay, inOutTime);
			starDelay = delayTime + 0.2f;
			UIAnimation.scaleActorOnStage(star_2, isOnStage, starDelay, inOutTime);
			starDelay = delayTime + 0.3f;
			UIAnimation.scaleActorOnStage(star_3, isOnStage, starDelay, inOutTime);
		} else {
			UIAnimation.scaleActorOnStage(star_1, isOnStage, delayTime, 0.25f);
			UIAnimation.scaleActorOnStage(star_2, isOnStage, delayTime, 0.25f);
			UIAnimation.scaleActorOnStage(star_3, isOnStage, delayTime, 0.25f);
		}

		UIAnimation.scaleActorOnStage(nextButton, isOnStage, delayTime, inOutTime);
		UIAnimation.scaleActorOnStage(levelButton, isOnStage, delayTime, inOutTime);
		UIAnimation.scaleActorOnStage(powerUpsButton, isOnStage, delayTime, inOutTime);
		UIAnimation.fadeActorOnStage(moneyNum, isOnStage, delayTime, inOutTime);

		// Actions.after waits for every action already on the group to finish before running the
		// given one.
		if (after != null)
			vectoryUIGroup.addAction(after(after));

		groupOnStage(isOnStage, delayTime, vectoryUIGroup);
	}

	private void setVectoryPropTipOnStage(boolean isOnStage, float delayTime,
										  Action after) {
		Actor logo = vectoryPropTipGroup.findActor("unlock_logo");
		Actor itemBg = vectoryPropTipGroup.findActor("item_bg");
		Actor itemContent = vectoryPropTipGroup.findActor("item_contentWrap");
		Actor ackItem = vectoryPropTipGroup.findActor("ackVectoryItemWrap");
		Actor ackItemDes = vectoryPropTipGroup.findActor("ackVectoryItemDesWrap");
		Actor okeyButton = vectoryPropTipGroup.findActor("okeyButtonVectoryWrap");

		UIAnimation.scaleActorOnStage(logo, isOnStage, delayTime, inOutTime);
		UIAnimation.scaleActorOnStage(itemBg, isOnStage, delayTime, inOutTime);
		UIAnimation.scaleActorOnStage(itemContent, isOnStage, delayTime, inOutTime);
		UIAnimation.fadeActorOnStage(ackItem, isOnStage, delayTime, inOutTime);
		UIAnimation.fadeActorOnStage(ackItemDes, isOnStage, delayTime, inOutTime);
		UIAnimation.scaleActorOnStage(okeyButton, isOnStage, delayTime, inOutTime);
		if (after != null)
			vectoryPropTipGroup.addAction(after(after));

		groupOnStage(isOnStage, delayTime, vectoryPropTipGroup);
	}

	private void setReadyOnStage(boolean isOnStage, final float delayTime,
								 final Action after) {
		// Alpha is restored to 1 and touch is disabled at once. Touch comes back only when the
		// entering sequence ends, so a tap during a transition cannot restart play.
		readyGroup.getColor().a = 1;
		readyGroup.setTouchable(Touchable.disabled);

		if (isOnStage) {
			readyGroup
					.addAction(sequence(delay(delayTime),
							parallel(show(), touchable(Touchable.enabled))));
		} else
			readyGroup.addAction(sequence(delay(delayTime),
					fadeOut(inOutTime), hide()));

		if (after != null)
			readyGroup.addAction(after(after));

	}

	// game states: 0 ready, 1 playing, 2 pausing, 3 pre-crash, 4 crash, 5 vectory
	protected void ct_readyToPlaying() {
		// The world switches from ready to playing immediately, while the ready panel fades out
		// over inOutTime.
		setReadyOnStage(false, 0, null);
		playingGroup.setTouchable(Touchable.enabled);
		getGameWorld().switchState(GameWorld.GS_READY, GameWorld.GS_PLAYING);

	}

	protected void ct_playingToPausing() {
		// Touch is disabled first so the pause button cannot fire again, then the world switches
		// and the pause panel animates in.
		playingGroup.setTouchable(Touchable.disabled);
		getGameWorld().switchState(GameWorld.GS_PLAYING, GameWorld.GS_PAUSING);

		actorsOnStage(pausingGroup, 0);

		screen.getGame().getPlat().showBanner();

	}

	protected void ct_playingToPreCrash() {
		// Only the recovery offer panel is shown here. The retry and level panel appears later, if
		// the offer is declined.
		playingGroup.setTouchable(Touchable.disabled);

		SoundPlayer.addSound(screen, "fail.ogg");

		setPreCrashAckOnStage(true, 0.0f);

		screen.getGame().getPlat().showBanner();

	}

	protected void ct_playingToVectory() {
		playingGroup.setTouchable(Touchable.disabled);

		int levelId = getGameWorld().getCurrentLevelId();
		// Boss levels play bossVectory.ogg and other levels play Vectory.ogg before the result
		// panel scales in.
		if (screen.getGame().gameInfo.getLevelType(levelId) == GameInfo.LevelType.BOSS) {
			SoundPlayer.addSound(screen, "bossVectory.ogg");
		} else {
			SoundPlayer.addSound(screen, "Vectory.ogg");
		}

		setVectoryUIOnStage(true, 0.0f, null);

		screen.getGame().getPlat().showBanner();

		checkShowSmallAd(fromVectory);
	}

	/**
	 * The counter is static, so it keeps counting across every instance of this class and both
	 * callers, vectory and fail.
	 */
	static int needShow = 0;
	final int fromVectory = 0;
	final int fromFail = 1;

	// shows the small ad on every third call
	protected void checkShowSmallAd(int fromWhere) {
		needShow++;
		if (needShow % 3 == 0) {
			screen.getGame().getPlat().showSmallScreenAd(0);
		}
	}

	protected void ct_pausingToPlaying() {
		actorsLeaveStage(pausingGroup);
		// The pause panel leaves over 0.35s. Touch and the pausing-to-playing switch follow after
		// 0.55s, once the exit animation has fully finished.
		playingGroup.addAction(sequence(delay(inOutTime + 0.2f),
				touchable(Touchable.enabled),
				getGameWorld().getSwitchAction(GameWorld.GS_PAUSING, GameWorld.GS_PLAYING)));
		screen.getGame().getPlat().closeBanner();
	}

	protected void ct_pausingToReady() {
		actorsLeaveStage(pausingGroup);
		// The ready panel returns after the pause panel's exit, and the world switch is queued
		// behind it with Actions.after.
		setReadyOnStage(true, inOutTime,
				getGameWorld().getSwitchAction(GameWorld.GS_PAUSING, GameWorld.GS_READY));
	}

	protected void ct_preCrashToCrash() {
		setPreCrashUIOnStage(false, 0);

		crashGroup.setVisible(true);
		crashGroup.setTouchable(Touchable.enabled);
		// The world moves from pre-crash to crash only after the UI has had inOutTime to
		// leave the stage.
		crashGroup.addAction(sequence(delay(inOutTime),
				getGameWorld().getSwitchAction(GameWorld.GS_PRECREASH, GameWorld.GS_CRASH)));

		screen.getGame().getPlat().closeBanner();
	}

	protected void ct_preCrashToPlaying() {
		setPreCrashAckOnStage(false, 0);
		// Play resumes only after the recovery panel's 0.35s exit, with touch enabled before the
		// world switches from pre-crash back to playing.
		playingGroup.addAction(sequence(
				delay(inOutTime), touchable(Touchable.enabled),
				getGameWorld().getSwitchAction(GameWorld.GS_PRECREASH, GameWorld.GS_PLAYING)));

		screen.getGame().getPlat().closeBanner();
	}

	protected void ct_CrashToReady() {
		// Hides the crash group and turns off its touch, then shows the ready panel with no delay
		// and no state switch action.
		crashGroup.setVisible(false);
		crashGroup.setTouchable(Touchable.disabled);

		setReadyOnStage(true, 0, null);
	}

	protected void ct_vectoryToReady() {
		// The ready panel returns after inOutTime, and only then does the world switch from
		// vectory to ready.
		setReadyOnStage(true, inOutTime,
				getGameWorld().getSwitchAction(GameWorld.GS_VECTORY, GameWorld.GS_READY));

		screen.getGame().getPlat().closeBanner();
	}

	/**
	 * Queues the screen change on the stage. Callers pass 0.45s, which is longer than inOutTime,
	 * so exit animations complete before the loading screen is requested.
	 */
	private void gotoLevelSence(float delayTime) {
		screen.getStage().addAction(sequence(delay(delayTime), gotoMain));
	}

	/**
	 * A single shared Action instance, reused by every sequence that leaves the level. act returns
	 * true so it finishes after one call, having requested the switch to the loading screen.
	 */
	private Action gotoMain = new Action() {
		@Override
		public boolean act(float delta) {
			screen.getGame().addScreenSwitchTask(
					MenuScreen.getLoadingScreen(screen.getGame(), 0));
			return true;
		}
	};

	private void groupOnStage(boolean onStage, float delayTime, Group group) {
		UIAnimation.groupOnStage(onStage, delayTime, inOutTime, group);
	}

	/**
	 * A fixed destination point for flying items, returned regardless of game state.
	 */
	public float getFlyDesX() {
		return 138f;
	}

	public float getFlyDesY() {
		return 744f;
	}

}
