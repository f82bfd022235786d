/*
 * Runs the main menu. It builds the whole UI from one skin-described group tree, finds the named
 * panels in it (main buttons, level chooser, item picker, settings, store, double-coin panel,
 * help, exit dialog, top bar, daily reward, lesson) and wires listeners and per-frame actions into
 * each in a fixed order inside the constructor. Navigation pairs setXOnStage calls that animate
 * one panel out and the next in, and registers the reverse move with MenuScreenBackHander;
 * backKeyDown closes overlays first and only then asks that handler. The chosen level id is the
 * shared state that drives the item picker's texts, prices, frozen-item lock and the level handed
 * to GameScreen. The static loading helpers queue a LoadingScreen that loads the menu assets and
 * builds a fresh MenuScreen.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.BlockBreakerAndroid;
import com.belvizo.blockBreaker.DoodleAndroidApp;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.OnceItemInfo;
import com.belvizo.blockBreaker.XGame;
import com.belvizo.blockBreaker.assetManager.LoadingInfo;
import com.belvizo.blockBreaker.ui.DragChooseListener;
import com.belvizo.blockBreaker.ui.DragUnchoListener;
import com.belvizo.blockBreaker.ui.IntChange;
import com.belvizo.blockBreaker.ui.MyImage;
import com.belvizo.blockBreaker.ui.MyImageButton;
import com.belvizo.blockBreaker.ui.MyLabel;
import com.belvizo.blockBreaker.ui.MyTextButton;
import com.belvizo.blockBreaker.ui.Slide1Listener;
import com.belvizo.blockBreaker.ui.SlideInterface;
import com.belvizo.blockBreaker.ui.SlideListener;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.UIFactory;

/**
 * 主界面
 * 
 */
public class MenuScreen extends XScreen {

	/** 被安排在下一个进入该界面时，需要显示全屏广告 */
	public static boolean needShowFullScreen = false;
	/**
	 * Skin keys for the two background tracks. loadingFinished registers the music under these
	 * names, and show and changeSkin read them back with Skin.optional.
	 */
	private static final String colorfullMusic = "colorFull";
	private static final String classicMusic = "classic";

	/**
	 * Entry parameter read once by handleMenuPara and reset to 0 there. 0 opens the main menu, a
	 * negative value opens the item picker in endless mode, and a positive value opens it for that
	 * level.
	 */
	public static int menuLeveLPara = 0;

	/**
	 * Holds the items picked for the next run. The drag listeners share it, and the play button
	 * charges for it through pay.
	 */
	SelItemsManager selectedItem;

	/**
	 * Base duration in seconds for every panel transition. Most show calls are delayed by this
	 * amount so the outgoing panel finishes first.
	 */
	final float inOutTime = 0.35f;

	/**
	 * 0 while the main menu is the context, -1 for endless (arcade) mode, otherwise the level
	 * number picked in the level chooser.
	 */
	private int chooseLevelId = 0;

	/**
	 * Target alpha of the dim backdrops. isShowExit also uses it as the threshold for "fully
	 * shown".
	 */
	private final float exitBgAlpha = 0.8f;

	/**
	 * Created in the constructor and released in dispose.
	 */
	ShapeRenderer shapeRender;
	/**
	 * Stores the action the back button or back key should take for the current panel. Every
	 * transition method resets it.
	 */
	final MenuScreenBackHander backHandler;

	/**
	 * Two full-screen backgrounds; drawBg picks one by the current skin mode on each frame.
	 */
	Drawable bg;
	Drawable bg_skin;

	/**
	 * Panel roots looked up by name from the stage tree in the constructor. Every handler below
	 * assumes these lookups found their actor.
	 */
	final Group mainGroup;
	final Group levelGroup;
	final Group topTipGroup;
	final Group settingGroup;
	final Group storeGroup;
	final Group doubleGroup;
	public final Group itemGroup;
	final Group helpGroup;
	final Group exitGroup;

	/** 显示每日彩蛋 */
	private Group dailyRewardGroup;

	public int getChooseLevelId() {
		return chooseLevelId;
	}

	/**
	 * Always change the level through this setter so the frozen-time item is re-locked or unlocked
	 * for the new level. It depends on handleItemGroup having already run, because handleFrozeLock
	 * reads the item grid and frozenLis.
	 */
	protected void setChooseLevelId(int chooseLevelId) {
		this.chooseLevelId = chooseLevelId;
		handleFrozeLock(chooseLevelId);
	}

	/**
	 * The constructor does all UI wiring. The order of the handle calls matters: for example,
	 * handleTopTipGroup and handleDoubleGroup read storeGroup, and handleMenuPara needs the item
	 * grid.
	 */
	public MenuScreen(BlockBreaker game, Skin skin) {
		super(game, skin);
		shapeRender = new ShapeRenderer();
		backHandler = new MenuScreenBackHander(this);
		bg = skin.getDrawable("menu_bg");
		bg_skin = skin.getDrawable("menu_bg_skin");

		Group stageGroup = UIFactory.group(skin, "stageGroup");
		getStage().addActor(stageGroup);

		mainGroup = (Group) stageGroup.findActor("mainGroup");
		levelGroup = (Group) stageGroup.findActor("levelGroup");
		topTipGroup = (Group) stageGroup.findActor("topTipGroup");
		settingGroup = (Group) stageGroup.findActor("settingGroup");
		storeGroup = (Group) stageGroup.findActor("storeGroup");
		doubleGroup = (Group) stageGroup.findActor("doubleGroup");
		itemGroup = (Group) stageGroup.findActor("item_group");
		helpGroup = (Group) stageGroup.findActor("help_group");
		exitGroup = (Group) stageGroup.findActor("exitGroup");

		// At this point dailyRewardGroup is still null, so the coin-label refresh inside
		// handleTopTipGroup skips that panel's label.
		handleExitGroup();// 处理退出界面
		handleHelpGroup();
		handleMainMenuGroup();// 处理Main界面
		handleTopTipGroup();// 处理上方导航
		handleItemGroup();// 道具界面
		handleDoubleGroup();// 处理双倍金币狂欢
		handleStoreGroup();// 商店
		handleLevelGroup();// 选关界面
		handleSettingGroup();// 设置界面

		// 各组件加载的顺序极其重要
		// 转为夜间模式
		if (game.gameInfo.getSkin() == GameInfo.COLORFULL) {
			// 需要换肤
			RendingUtils.toColor(getSkin(), getStage().getRoot());
		}

		// Runs after the recolouring and after handleItemGroup, because it may call
		// setChooseLevelId. handleDailyReward runs after it because it only shows the reward when
		// the chosen level is still 0.
		handleMenuPara();// 处理进入参数
		handleLessonGroup(stageGroup);
		handleDailyReward(stageGroup);
	}

	/**
	 * If the lesson is not needed, the overlay is removed from the stage tree, so later findActor
	 * calls for it return null. Otherwise a tap fades and hides it, and a hand icon loops as a
	 * drag hint.
	 */
	private void handleLessonGroup(Group stageGroup) {
		Actor lessonGroup = stageGroup.findActor("lesson_group");
		if (!getGame().gameInfo.needShowLesson()) {
			lessonGroup.remove();
		} else {
			lessonGroup.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					// The overlay is handed to unTouchableActor for 2 seconds before its fade
					// starts.
					UIFactory.unTouchableActor(lessonGroup, 2f);
					lessonGroup.addAction(Actions.sequence(Actions.fadeOut(inOutTime),
							Actions.hide()));
					// InputListener.touchDown returns false by default, so this listener does not
					// claim the touch and gets no later touchUp or drag events for it.
					return super.touchDown(event, x, y, pointer, button);
				}
			});
			// 给手图标加点儿移动动画
			Actor moveGroup = ((Group) lessonGroup)
					.findActor("lessonMoveGroup");
			// One cycle lasts 1.5 s: glide to (106,138) over 0.5 s, wait 0.5 s, jump back to (0,0)
			// instantly (moveTo has no duration), then wait 0.5 s.
			moveGroup.addAction(Actions.forever(Actions.sequence(
					Actions.moveTo(106, 138, 0.5f), Actions.delay(0.5f),
					Actions.moveTo(0, 0), Actions.delay(0.5f))));
		}
	}

	/**
	 * The reward panel is built only on a plain main-menu entry that is also a new day. In every
	 * other case it is detached and the field is nulled, and showDailyReward, hideDailyReward,
	 * updateCoinLabel and backKeyDown all check for that null.
	 */
	private void handleDailyReward(Group stageGroup) {
		dailyRewardGroup = (Group) stageGroup.findActor("dailyReWardGroup");
		dailyRewardGroup.findActor("topTipGroup").setVisible(true);
		// 当前显示的是mainMenu的界面，并且需要显示每日彩蛋
		if (getChooseLevelId() == 0 && getGame().gameInfo.needShowNewDay()) {
			// 图标点亮
			Group dayOnOff = (Group) dailyRewardGroup
					.findActor("bonusDayOnOffGroup");
			// Days before today are lit at once, and today's icon is animated. The count is
			// clamped to the number of icons. With continueEnter 3 and 7 icons, icons 0 and 1
			// switch to "on" and icon 2 cross-fades. With continueEnter 10, all 7 are lit and
			// nothing animates.
			int conCount = getGame().gameInfo.getContinueEnter() - 1;
			int dayNum = dayOnOff.getChildren().size;
			if (conCount > dayNum) {
				conCount = dayNum;
			}
			for (int i = 0; i < conCount; i++) {
				Image image = (Image) dayOnOff.getChildren().get(i);
				// The lit drawable is found by name: every "off" in the current drawable's skin
				// name is replaced with "on", so the skin must contain that matching name.
				String drawableName = RendingUtils.getName(image.getDrawable());
				image.setDrawable(getSkin().getDrawable(
						drawableName.replace("off", "on")));
			}
			// Today's icon cross-fades. A lit copy is added on top, kept hidden for inOutTime+0.5
			// s, then faded in over 1 s while the original fades out over the same second.
			if (conCount < dayNum) {
				MyImage image = (MyImage) dayOnOff.getChildren().get(conCount);
				MyImage newImage = MyImage.copyImage(image, 0, 0);
				String drawableName = RendingUtils.getName(image.getDrawable());
				newImage.setDrawable(getSkin().getDrawable(
						drawableName.replace("off", "on")));
				dayOnOff.addActor(newImage);
				float delayTime = 0.5f;
				float duration = 1f;
				newImage.addAction(Actions.sequence(Actions.hide(), Actions
						.delay(inOutTime + delayTime), Actions.alpha(0), Actions
						.show(), Actions.fadeIn(duration)));
				image.addAction(Actions.sequence(Actions.delay(inOutTime
						+ delayTime), Actions.fadeOut(duration)));
			}

			// 背景按钮
			dailyRewardGroup.findActor("store_bg").addListener(
					new InputListener() {
						// A tap on the dim background closes the panel after 0.5 s. Returning
						// false leaves the touch unclaimed.
						@Override
						public boolean touchDown(InputEvent event, float x,
								float y, int pointer, int button) {
							UIFactory.unTouchableActor(event.getListenerActor(),
									inOutTime);
							hideDailyReward(0.5f);
							return false;
						}
					});

			// 各个按钮的Listener
			ChangeListener hideListener = new ChangeListener() {
				// Shared by the coin-plus, back and OK buttons. Each disables the tapped button
				// for inOutTime, plays the coin sound and closes the panel after 0.5 s.
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					UIFactory.disableButton((Button) actor, inOutTime);
					SoundPlayer.goldCoin(MenuScreen.this);
					hideDailyReward(0.5f);
				}
			};
			// 写入新的Coin数字
			Label label = (Label) dailyRewardGroup.findActor("moneyLabel");
			// This shows the balance from before continueEnterReward below runs. hideDailyReward
			// later refreshes every coin label with the new total.
			label.setText("" + getGame().gameInfo.getMoney());
			dailyRewardGroup.findActor("money_plus").addListener(hideListener);
			dailyRewardGroup.findActor("button_back").addListener(hideListener);
			dailyRewardGroup.findActor("dailyBonusOk").addListener(hideListener);

			// 开始显示动画
			showDailyReward();

			// Input stays off until the entrance animation (inOutTime) has finished, plus 0.1 s.
			disableInput(inOutTime + 0.10f);

			// The reward is granted once per construction of this screen, during the constructor,
			// while the panel is still opening.
			getGame().gameInfo.continueEnterReward();

		} else {
			stageGroup.removeActor(dailyRewardGroup);
			dailyRewardGroup = null;
		}
	}

	/**
	 * The backdrop is forced to alpha 0 and only dims to exitBgAlpha over 0.2 s after the panel
	 * has scaled in. The reward panel's own top bar stays hidden until the same moment.
	 */
	private void showDailyReward() {
		if (dailyRewardGroup != null) {
			Actor bg = dailyRewardGroup.findActor("store_bg");
			UIAnimation.groupOnStage(true, 0, inOutTime, dailyRewardGroup);
			scaleMActor(dailyRewardGroup, true, 0);
			bg.getColor().a = 0;
			bg.addAction(Actions.sequence(Actions.delay(inOutTime),
					Actions.alpha(exitBgAlpha, 0.2f)));
			dailyRewardGroup.findActor("topTipGroup").addAction(
					Actions.sequence(Actions.hide(), Actions.delay(inOutTime),
							Actions.show()));
		}
	}

	/**
	 * Closing the reward refreshes the coins immediately, then animates the panel out after
	 * delayTime. The top bar's alpha is reset to 1 after hide so a later show starts opaque.
	 */
	private void hideDailyReward(float delayTime) {
		if (dailyRewardGroup != null) {
			updateCoinLabel(false);// 更新金币
			// 同时也要尝试启动狂欢时刻
			Actor bg = dailyRewardGroup.findActor("store_bg");
			UIAnimation
					.groupOnStage(false, delayTime, inOutTime, dailyRewardGroup);
			scaleMActor(dailyRewardGroup, false, delayTime);
			bg.addAction(Actions.sequence(Actions.delay(delayTime),
					Actions.fadeOut(0.1f)));
			dailyRewardGroup.findActor("topTipGroup").addAction(
					Actions.sequence(Actions.delay(delayTime), Actions.alpha(1),
							Actions.fadeOut(0.1f), Actions.hide(),
							Actions.alpha(1)));

			// 展示mainMenu时，启动狂欢
			GameInfo gameInfo = getGame().gameInfo;
			// Only the first close starts the double-coin period. It opens that panel after the
			// same delay and reveals the sale button and its countdown tip on the main menu.
			if (!gameInfo.doubleStarted()) {
				gameInfo.startDoubleTime();
				showDoubleGroup(delayTime);
				mainGroup.findActor("sale").setVisible(true);
				mainGroup.findActor("saleTipBg").setVisible(true);
				mainGroup.findActor("saleBgTip").setVisible(true);
			}
		}

	}

	/**
	 * Wires the exit dialog's three buttons. Each one first disables itself for inOutTime so a
	 * double tap cannot fire twice.
	 */
	private void handleExitGroup() {
		Actor moreButton = exitGroup.findActor("moreGamesExit");
		moreButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(MenuScreen.this);
				getGame().getPlat().showMoreGames();
			}
		});

		Actor yesButton = exitGroup.findActor("exitYes");
		yesButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(MenuScreen.this);
				// On Android the exit is passed to BlockBreakerAndroid.exitHandler as empty
				// message 0. Other platforms end through Gdx.app.exit.
				if (Gdx.app.getType() == Application.ApplicationType.Android) {
					BlockBreakerAndroid.exitHandler.sendEmptyMessage(0);
				} else {
					Gdx.app.exit();
				}
			}
		});

		Actor noButton = exitGroup.findActor("exitNo");
		noButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(MenuScreen.this);
				hideExitDialog();
				getGame().getPlat().hideSmallScreenAd(1);
			}
		});
	}

	/**
	 * Makes the help list scrollable. help_items is detached, sized 480x1600 inside a Table and
	 * placed in a 480x800 ScrollPane at child index 1 of helpGroup, so it draws above the first
	 * child and below the rest. The first two children of help_items are the row templates.
	 */
	private void handleHelpGroup() {
		Actor button_back = helpGroup.findActor("button_back");
		button_back.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				UIFactory.disableButton((Button) actor, inOutTime);
				SoundPlayer.button(MenuScreen.this);
				closeHelp(0);
			}
		});
		Group help_items = (Group) helpGroup.findActor("help_items");

		help_items.remove();
		//叠加一个滚动界面
		help_items.setSize(480, 1600);
		// The Table wraps the list so the ScrollPane can lay it out and scroll it vertically.
		Table t = new Table();
		t.add(help_items);
		ScrollPane pan = new ScrollPane(t);
		pan.setName(help_items.getName()+"Pan");
		pan.setWidth(480);
		pan.setHeight(800);
		helpGroup.addActorAt(1, pan);
		
		// Rows are stacked 70 units apart by copying these templates. Row itemIndex 3 is offset by
		// -210 on y. The first item reuses the templates themselves instead of copies.
		Group logo_0 = (Group) help_items.getChildren().get(0);
		Group label_0 = (Group) help_items.getChildren().get(1);
		GameInfo info = getGame().gameInfo;
		int itemIndex = 0;
		for (int i = 0; i < info.getInfoCount(); i++) {
			OnceItemInfo itemInfo = info.getOnceItemInfo(i);
			Drawable drawable = itemInfo.getDrawable(this);
			String itemDes = itemInfo.itemAttri;
			Group logo, label;
			// Locked items keep their row but get an extra line with the level that unlocks them.
			boolean locked = info.checkAlterLock(i);

			if (locked) {
				itemDes = itemDes + "\n(unlock in level " + itemInfo.unlockLevel
						+ ")";
			}

			if (i == 0) {
				logo = logo_0;
				label = label_0;
			} else {
				logo = MyImage.copyMyImage(logo_0, 0, itemIndex * -70);
				label = MyLabel.copyMyLabel(label_0, 0, itemIndex * -70);
				help_items.addActor(logo);
				help_items.addActor(label);
			}
			((Image) logo.getChildren().get(0)).setDrawable(drawable);
			((Label) label.getChildren().get(0)).setText(itemDes);
			itemIndex++;
		}

		// The brick legend continues itemIndex after the item rows, so its rows follow directly
		// below. drawables and decribes are matched by index, so both arrays must keep the same
		// length and order.
		String[] drawables = new String[] { "boom_brick", "door_brick",
				"light_green", "brick_4040_cement_lv_1",
				"brick_4040_copper_lv_2", "brick_4040_silver_lv_3",
				"brick_4040_gold_lv_4", "brick_4040_item", "brick_4040_firm" };

		String[] decribes = new String[] { "Boom", "Door", "Light",
				"Break in 1 hit", "Break in 2 hit", "Break in 3 hit",
				"Break in 4 hit", "Break it to get special item", "Unbreakable" };

		for (int i = 0; i < drawables.length; i++) {
			Drawable drawable = getSkin().getDrawable(drawables[i]);
			Group logo, label;
			logo = MyImage.copyMyImage(logo_0, 0, itemIndex * -70);
			label = MyLabel.copyMyLabel(label_0, 0, itemIndex * -70);
			help_items.addActor(logo);
			help_items.addActor(label);

			((Image) logo.getChildren().get(0)).setDrawable(drawable);
			((Label) label.getChildren().get(0)).setText(decribes[i]);
			itemIndex++;
		}
	}

	/** 0表示正在切换 ， 1表示正在显示， -1 表示已被隐藏 */
	private int isShowExit() {
		// The exit state is read from the backdrop alpha. At or above exitBgAlpha it is 1 (shown),
		// exactly 0 it is -1 (hidden), and anything between is 0 (mid-fade), for example 0.4.
		float alpha = exitGroup.findActor("store_bg").getColor().a;
		return (alpha >= exitBgAlpha ? 1 : (alpha == 0 ? -1 : 0));
	}

	/**
	 * Returns 1 when the help is visible and fully opaque, -1 when it is hidden and fully
	 * transparent, and 0 while a fade is running.
	 */
	private int isShowHelp() {
		return helpGroup.isVisible() && helpGroup.getColor().a == 1 ? 1
				: !helpGroup.isVisible() && helpGroup.getColor().a == 0 ? -1 : 0;
	}

	/**
	 * Alpha is forced to 1 before the fade so closing always starts from opaque, even if a show
	 * fade was still running. After hide, alpha stays 0, which isShowHelp reads as -1.
	 */
	private void closeHelp(float delayTime) {
		helpGroup.addAction(Actions.sequence(
				Actions.delay(delayTime),
				Actions.alpha(1),
				Actions.fadeOut(0.2f, Interpolation.pow2Out),
				Actions.hide()));
	}

	/**
	 * Mirror of closeHelp: it starts from alpha 0 so the fade-in always covers the full range.
	 */
	private void showHelp(float delayTime) {
		helpGroup.addAction(Actions.sequence(
				Actions.delay(delayTime),
				Actions.alpha(0),
				Actions.show(),
				Actions.fadeIn(0.2f, Interpolation.pow2Out)));
	}

	/**
	 * Decides the first panel shown. The main buttons are first set to scale 0 so that they start
	 * from zero when their scale animation brings them in.
	 */
	private void handleMenuPara() {
		// 先初始化全部都不施行该状态
		for (Actor actor : mainGroup.getChildren()) {
			actor.setScale(0);
		}

		if (menuLeveLPara == 0) {
			setMainOnStage(true, 0.2f);
		} else {
			// A non-zero entry jumps straight to the item picker, with the top bar. Endless mode
			// makes back return to the main menu, and a numbered level makes it return to the
			// level chooser.
			setChooseLevelId(menuLeveLPara);
			setItemOnStage(true, 0.2f);
			// 显示上方导航
			setTopTipOnStage(true, 0.2f);
			Label levelId = (Label) itemGroup.findActor("level_id");
			Label levelDes = (Label) itemGroup.findActor("levelDescribe");
			if (getChooseLevelId() < 0) {
				levelId.setText("LEVEL ENDLESS");
				backHandler.setBackHandler(backHandler.itemToMain);
			} else {
				levelId.setText("LEVEL " + getChooseLevelId());
				backHandler.setBackHandler(backHandler.itemToLevel);
			}
			levelDes.setText(getGame().gameInfo.getLevelDes(getChooseLevelId()));
		}
		// Reset so the next MenuScreen built opens on the main menu unless a caller sets the
		// parameter again.
		menuLeveLPara = 0;
	}

	/** 处理特价按钮 */
	private void handleDoubleGroup() {

		// Wires the double-coin panel. Its own top-bar back and coin-plus buttons close it, with
		// input disabled for the length of the close animation.
		Group topTip = (Group) doubleGroup.findActor("topTipGroup");
		ChangeListener closeListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor listenerActor) {
				disableInput(inOutTime);
				SoundPlayer.button(MenuScreen.this);
				closeDoubleGroup();
			};
		};
		Actor button_back = topTip.findActor("button_back");
		button_back.addListener(closeListener);

		Actor money_plus = topTip.findActor("money_plus");
		money_plus.addListener(closeListener);

		// double界面内部的Listener处理
		
		final Actor doubleCoinOkay = doubleGroup.findActor("doubleCoinOkay");
		final Actor doubleBack = doubleGroup.findActor("doubleBack");
		// On success, doubleCoin pays out, the coin labels count up, and OK is swapped for Back.
		// On failure, the store opens while the countdown is not negative and the double has not
		// been used; otherwise the panel closes.
		doubleCoinOkay.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				disableInput(inOutTime+0.35f);
				GameInfo gameInfo = getGame().gameInfo;
				if (gameInfo.doubleCoin()) {
					SoundPlayer.goldCoin(MenuScreen.this);
					// 领取成功，更新金币
					updateCoinLabel(true);
					doubleBack.setVisible(true);
					doubleCoinOkay.setVisible(false);
				} else {
					SoundPlayer.button(MenuScreen.this);
					if (gameInfo.getDoubleRemainL() >= 0 && !gameInfo.doubleUsed()) {
						showStore();
					} else {
						closeDoubleGroup();
					}
				}
			}
		});
		
		// 关闭按钮
		
		doubleBack.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor listenerActor) {
				disableInput(inOutTime);
				SoundPlayer.button(MenuScreen.this);
				closeDoubleGroup();
			}
		});

		// 剩余时间/更新按钮状态的label
		
		doubleGroup.findActor("carnival_Label").addAction(new Action() {
			// This per-frame action returns false, so it runs every frame for as long as the label
			// is on the stage. It refreshes the countdown text and, once the remaining time is
			// negative, leaves only the Back button.
			@Override
			public boolean act(float delta) {
				GameInfo gameInfo = getGame().gameInfo;
				if (gameInfo.doubleStarted()) {
					StringBuilder string = gameInfo.getDoubleRemain();
					// getActor is null once the action has been detached, so the text is only set
					// while it is attached.
					Label label = (Label) getActor();
					if (label != null)
						label.setText(string);
					
					// 当倒计时彻底归零时，只保留狂欢Back按钮，去掉Okay按钮 
					if (gameInfo.getDoubleRemainL() < 0) {
						doubleCoinOkay.setVisible(false);
						doubleBack.setVisible(true);
					}
				}
				return false;
			}
		});
		
		// 使用大背景作为关闭按钮
		final Image bg = (Image)doubleGroup.findActor("store_bg");
		
		// A tap on the dim backdrop closes the panel. Returning true claims the touch, and the
		// backdrop is passed to unTouchableActor for 0.95 s.
		bg.addListener(new InputListener() {
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
				UIFactory.unTouchableActor(bg, 0.95f);
				closeDoubleGroup();
				return true;
			}

		});
	}

	/** 处理商品购买 */
	private void handleStoreGroup() {

		// Wires the store. Both top-bar buttons close the store, and input is disabled for the
		// close animation.
		Group topTip = (Group) storeGroup.findActor("topTipGroup");
		ChangeListener closeListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor listenerActor) {
				disableInput(inOutTime);
				SoundPlayer.button(MenuScreen.this);
				closeStore();
			};
		};
		Actor button_back = topTip.findActor("button_back");
		button_back.addListener(closeListener);

		Actor money_plus = topTip.findActor("money_plus");
		money_plus.addListener(closeListener);

		// 商品选择监听
		for (int i = 0; i < 6; i++) {
			// Store tiles are named store_item_1 to store_item_6, but purchase indices start at 0,
			// so store_item_3 buys index 2. Each tile gets its own decoration group
			// storeButtonGroupN added on top with transform turned off.
			final int itemId = i + 1;
			Table button = (Table) storeGroup.findActor("store_item_"
					+ itemId);
			Group decorate = UIFactory.group(getSkin(), "storeButtonGroup"+itemId);
			decorate.setTransform(false);
			button.addActor(decorate);
			button.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor listenerActor) {
					SoundPlayer.button(MenuScreen.this);
					getGame().getPlat().purchase(itemId - 1, callBack);
				}

				// Created once for each tile listener. updateUI ignores which item was bought and
				// animates every coin label up to the new balance.
				DoodleAndroidApp.PurchaseCallBack callBack = new DoodleAndroidApp.PurchaseCallBack() {

					@Override
					public void updateUI(int itemIndex) {
						updateCoinLabel(true);
					}
				};
			});
		}

		// Same backdrop-tap close as the double panel, using the store's own backdrop.
		Image bg= (Image)storeGroup.findActor("store_bg");
		bg.addListener(new InputListener() {
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
				UIFactory.unTouchableActor(bg, 0.95f);
				closeStore(bg);
				return true;
			}
		});
	}

	/**
	 * Convenience overload that looks up the store backdrop by name.
	 */
	private void showStore() {
		showStore((Image) storeGroup.findActor("store_bg"));
	}

	/** 延迟显示ExitDialog */
	private void showExitDialog() {
		// Opens only from the fully hidden state, so back presses during a fade are ignored. The
		// backdrop dims to exitBgAlpha in half of inOutTime (0.175 s) while the other children
		// scale in. The ad calls run once per opening.
		if (isShowExit() == -1) {
			Actor actor;
			for (int i = 0; i < exitGroup.getChildren().size; i++) {
				actor = exitGroup.getChildren().get(i);
				if ("store_bg".equals(actor.getName())) {
					actor.addAction(Actions.sequence(Actions.alpha(0), Actions
							.alpha(exitBgAlpha, inOutTime * 0.5f)));
				} else {
					UIAnimation.scaleActorOnStage(actor, true, 0, inOutTime);
				}
			}
			// The layout is then switched to the ad-present positions before the watcher action
			// below is added.
			UIAnimation.groupOnStage(true, 0, inOutTime, exitGroup);
			// 显示小广告
			getGame().getPlat().showSmallScreenExist(0);
			// 隐藏banner广告
			getGame().getPlat().closeBanner();
			// 初始化
			adjustExitGroup(true);
			// 等待小广告关闭后恢复按钮位置
			exitGroup.addAction(new Action() {

				// Returning true removes the action. It ends at once on any frame where the small
				// ad is showing, leaving the layout for fullScreenSmallClosed. Otherwise it keeps
				// running until isShowExit reports 1, then animates the buttons back.
				@Override
				public boolean act(float delta) {
					boolean finished = true;
					if (getGame().getPlat().isFullScreenSmallShowing()) {

					} else {
						if (isShowExit() == 1) {
							// 广告已关闭，恢复位置
							adjustExitGroup(false);
						} else {
							finished = false;
						}
					}
					return finished;
				}
			});
		}

	}

	/** 当有小广告存在时，调整位置 */
	private void adjustExitGroup(boolean adIsOn) {

		// With the ad on, the parts snap to y 655 and y 0, with No on the left edge and Yes flush
		// right at 480 minus No's width. Without the ad they move over 0.2 s to logo y 401, the
		// more-games row at y 277, and Yes/No at y 339 (x 240 and x 123).
		Actor exit_logo = exitGroup.findActor("exit_logo");
		Actor moreButton = exitGroup.findActor("moreGamesExit");
		Group moreWrap = (Group) moreButton.getParent();
		Actor yesButton = exitGroup.findActor("exitYes");
		Group yesWrap = (Group) yesButton.getParent();
		Actor noButton = exitGroup.findActor("exitNo");
		Group noWrap = (Group) noButton.getParent();

		if (adIsOn) {
			exit_logo.setPosition(exit_logo.getX(), 655);
			moreWrap.setPosition(moreWrap.getX(), 0);
			// moreWrap is moved first because the No and Yes rows read its new y.
			noWrap.setPosition(0, moreWrap.getY());
			yesWrap.setPosition(480 - noButton.getWidth(), moreWrap.getY());
		} else {
			exit_logo.addAction(Actions.moveTo(exit_logo.getX(), 655 - 254, 0.2f));
			moreWrap.addAction(Actions.moveTo(moreWrap.getX(), 0 + 277, 0.2f));
			yesWrap.addAction(Actions.moveTo(480 / 2,
					277 + 62,
					0.2f));
			noWrap.addAction(Actions.moveTo(123,
					277 + 62,
					0.2f));
		}

	}

	/**
	 * Acts only while the exit dialog is fully shown. Reasons 0 and 1 close the dialog, and any
	 * other reason keeps it open and restores the layout used without the ad.
	 */
	@Override
	public void fullScreenSmallClosed(int reason) {
		if (isShowExit() > 0) {
			if (reason == 0 || reason == 1) {
				hideExitDialog();
			} else {
				adjustExitGroup(false);
			}
		}
	}

	/**
	 * Closes only from the fully shown state. It mirrors showExitDialog and then restores the
	 * banner that showExitDialog closed.
	 */
	private void hideExitDialog() {
		if (isShowExit() == 1) {
			Actor actor;
			for (int i = 0; i < exitGroup.getChildren().size; i++) {
				actor = exitGroup.getChildren().get(i);
				if ("store_bg".equals(actor.getName())) {
					actor.addAction(Actions.sequence(Actions
							.alpha(exitBgAlpha), Actions.alpha(0,
							inOutTime * 0.5f)));
				} else {
					UIAnimation.scaleActorOnStage(actor, false, 0, inOutTime);
				}
			}
			UIAnimation.groupOnStage(false, 0, inOutTime, exitGroup);
			getGame().getPlat().showBanner();
		}
	}

	/** double界面是否可见 */
	private boolean doubleIsShowing() {
		// Uses visibility only, so the panel still counts as showing while its close animation
		// runs.
		return doubleGroup.isVisible();
	}

	private void showDoubleGroup() {
		showDoubleGroup(0);
	}

	/**
	 * The back key is blocked until the panel is in. Called from hideDailyReward with delayTime
	 * 0.5, back is blocked for 0.85 s and the backdrop starts dimming at 0.85 s. The top bar
	 * appears at the half-way point and fades in over the second half.
	 */
	private void showDoubleGroup(float delayTime) {
		disableBack(delayTime + inOutTime);
		UIAnimation.groupOnStage(true, delayTime, inOutTime, doubleGroup);
		scaleMActor(doubleGroup.findActor("doublePane"), true, delayTime);
		Actor bg = doubleGroup.findActor("store_bg");
		bg.getColor().a = 0;
		bg.addAction(Actions.sequence(Actions.delay(inOutTime + delayTime),
				Actions.alpha(exitBgAlpha, 0.2f)));
		doubleGroup.findActor("topTipGroup").addAction(
				Actions.sequence(Actions.delay(delayTime), Actions.alpha(0), Actions.hide(),
						Actions.delay(inOutTime * 0.5f), Actions.show(),
						Actions.fadeIn(inOutTime * 0.5f)));
	}

	/**
	 * Closes at once. The top bar fades out over half of inOutTime and its alpha is then reset to
	 * 1 for the next opening.
	 */
	private void closeDoubleGroup() {
		UIAnimation.groupOnStage(false, 0, inOutTime, doubleGroup);
		scaleMActor(doubleGroup.findActor("doublePane"), false, 0);
		Actor bg = doubleGroup.findActor("store_bg");
		bg.addAction(Actions.fadeOut(0.1f));
		doubleGroup.findActor("topTipGroup")
				.addAction(
						Actions.sequence(Actions.alpha(1),
								Actions.fadeOut(0.5f * inOutTime),
								Actions.hide(), Actions.alpha(1)));
	}

	/**
	 * The backdrop passed in starts at alpha 0 and dims only after the button pane has scaled in.
	 * The store's top bar is held hidden for half of inOutTime and then faded in.
	 */
	private void showStore(Image bg) {
		UIAnimation.groupOnStage(true, 0, inOutTime, storeGroup);
		scaleMActor(storeGroup.findActor("storeButtonPane"), true, 0);
		bg.getColor().a = 0;
		bg.addAction(Actions.sequence(Actions.delay(inOutTime),
				Actions.alpha(exitBgAlpha, 0.2f)));
		storeGroup.findActor("topTipGroup").addAction(
				Actions.sequence(Actions.alpha(0), Actions.hide(),
						Actions.delay(inOutTime * 0.5f), Actions.show(),
						Actions.fadeIn(inOutTime * 0.5f)));
	}

	/**
	 * Returns 1 when the store is at scale 1 and visible. It returns -1 when the store is at scale
	 * 0 and the screen's top bar is visible, and 0 otherwise. backKeyDown only tests for a
	 * positive result.
	 */
	private int isShowStore() {
		return storeGroup.getScaleX() == 1 && storeGroup.isVisible() ?
				1 : storeGroup.getScaleX() == 0 && topTipGroup.isVisible() ?
						-1:0;
	}

	private void closeStore() {
		closeStore((Image) storeGroup.findActor("store_bg"));
	}

	/**
	 * Reverse of showStore. The store's top bar alpha is reset to 1 after hide so the next opening
	 * starts from a known value.
	 */
	private void closeStore(Image bg) {
		UIAnimation.groupOnStage(false, 0, inOutTime, storeGroup);
		scaleMActor(storeGroup.findActor("storeButtonPane"), false, 0);
		bg.addAction(Actions.fadeOut(0.1f));
		storeGroup.findActor("topTipGroup").addAction(
				Actions.sequence(Actions.alpha(1), Actions.fadeOut(0.5f * inOutTime),
						Actions.hide(), Actions.alpha(1)));
	}

	SlideInterface settingSListener;

	/**
	 * The control setting is a two-page strip. tilt_touch sits at x -480 for tilt and at x 0 for
	 * drag, and the slide listener moves it between them.
	 */
	private void handleSettingGroup() {

		Group tilt_touch = (Group) settingGroup.findActor("tilt_touch_group");
		settingSListener = new SlideListener(tilt_touch, true, 480, 480, 1);
		settingGroup.addListener(settingSListener);

		final GameInfo gameInfo = getGame().gameInfo;

		int controlWay = gameInfo.getControlWay();
		// The strip starts on the page of the saved mode. Any other mode value leaves the position
		// from the layout.
		switch (controlWay) {
		case GameInfo.TILT:
			tilt_touch.setPosition(-480, 0);
			break;
		case GameInfo.DRAG:
			tilt_touch.setPosition(0, 0);
			break;
		}

		// 用来保持操作方式的一致
		tilt_touch.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				// -240 is the midpoint between the two settings pages, x = -480 for TILT and x = 0
				// for DRAG. The control mode follows whichever side the slide is on, and exactly
				// -240 changes nothing.
				if (tilt_touch.getX() > -240
						&& gameInfo.getControlWay() != GameInfo.DRAG) {
					gameInfo.setControlWay(GameInfo.DRAG);
				}
				if (tilt_touch.getX() < -240
						&& gameInfo.getControlWay() != GameInfo.TILT) {
					gameInfo.setControlWay(GameInfo.TILT);
				}
				// Returning false keeps this action running every frame, so the saved mode follows
				// the strip even mid-slide.
				return false;
			}
		});

		Actor leftButton = settingGroup.findActor("arrow_left_setting");
		leftButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 1);
				settingSListener.leftArrow();
			}
		});
		leftButton.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				// The arrow fades with the strip position. x 0 gives 0 (hidden), x -120 gives 0.5,
				// and x -480 gives 2, clamped to 1. Visibility is decided before clamping, so the
				// arrow cannot be tapped on the first page.
				float alpha = (0 - tilt_touch.getX()) / 240;
				getActor().setVisible(alpha > 0);
				if (alpha < 0)
					alpha = 0;
				if (alpha > 1)
					alpha = 1;
				getActor().getColor().a = alpha;
				return false;
			}
		});

		Actor rightButton = settingGroup.findActor("arrow_right_setting");
		rightButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 1);
				settingSListener.rightArrow();
			}
		});
		rightButton.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				// Mirror of the left arrow: x -480 gives 0 (hidden), and x 0 gives 2, clamped to
				// 1.
				float alpha = (tilt_touch.getX() + 480) / 240;
				getActor().setVisible(alpha > 0);
				if (alpha < 0)
					alpha = 0;
				if (alpha > 1)
					alpha = 1;
				getActor().getColor().a = alpha;
				return false;
			}
		});

		// A skin change recolours the whole stage and restarts the music, so all input is blocked
		// for 1 s.
		Actor skinButton = settingGroup.findActor("setting_skin");
		skinButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				disableInput(1f);
				changeSkin();
			}

		});

		// The checked state is set before the listener is attached. Button.setChecked fires a
		// ChangeEvent, so with the order reversed the saved setting would be flipped at start-up.
		// The listener then toggles the stored flag rather than reading isChecked.
		Actor musicButton = settingGroup.findActor("music_setting");
		((Button) musicButton).setChecked(gameInfo.isMusicEnable());
		musicButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				gameInfo.setMusicEnable(!gameInfo.isMusicEnable());
			}

		});

		// Same order rule as the music button.
		Actor soundButton = settingGroup.findActor("sound_setting");
		((Button) soundButton).setChecked(gameInfo.isSoundEnable());
		soundButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				gameInfo.setSoundEnable(!gameInfo.isSoundEnable());
			}

		});
	}

	/**
	 * Wires the main menu. Most buttons disable themselves for 0.7 s so a double tap does not
	 * start two transitions.
	 */
	private void handleMainMenuGroup() {
		TextButton adventure = (TextButton) mainGroup.findActor("adventure");
		TextButton arcade = (TextButton) mainGroup.findActor("arcade");
		TextButton moreGame = (TextButton) mainGroup.findActor("moreGames");
		ImageButton rate = (ImageButton) mainGroup.findActor("rate");
		ImageButton help = (ImageButton) mainGroup.findActor("help");
		ImageButton setting = (ImageButton) mainGroup.findActor("setting");
		ImageButton skin = (ImageButton) mainGroup.findActor("skin");

		adventure.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 0.7f);
				mainToLevel();
			}
		});
		arcade.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 0.7f);
				// Endless mode is chosen before mainToItem, because setItemOnStage fills prices
				// and tips from the chosen level.
				setChooseLevelId(-1);
				mainToItem();
			}
		});
		moreGame.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 0.7f);
				getGame().getPlat().showMoreGames();
			}
		});
		rate.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 0.7f);
				getGame().getPlat().rateGame();
			}
		});

		help.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 0.7f);
				showHelp(0);
			}
		});

		setting.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 0.7f);
				mainToSetting();
			}
		});

		skin.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				disableInput(0.3f);
				changeSkin();
			}
		});
		
		// 狂欢时刻按钮
		final ImageButton sale = (ImageButton)mainGroup.findActor("sale");
		// The sale tip and its label share a parent that is shrunk to 0.8 scale.
		final Actor tipBg = mainGroup.findActor("saleTipBg");
		final Actor tipLabel= mainGroup.findActor("saleBgTip");
		tipLabel.getParent().setScale(0.8f);
		sale.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor listenerActor) {
				UIFactory.disableButton((Button) listenerActor, inOutTime);
				SoundPlayer.button(MenuScreen.this);
				showDoubleGroup();
			}
		});
		// While the double period is running, this refreshes the countdown each frame. When
		// allowDouble turns false it hides the sale button and tip and returns true to end itself.
		// Before the period starts it keeps waiting.
		sale.addAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				boolean finished = false;
				GameInfo gameInfo = getGame().gameInfo;
				if (gameInfo.doubleStarted()) {
					StringBuilder builder = gameInfo.getDoubleRemain();
					Label label = ((Label)tipLabel);
					if (label != null) {
						label.setText(builder);
					}
					if (!gameInfo.allowDouble()){
						tipBg.setVisible(false);
						tipLabel.setVisible(false);
						sale.setVisible(false);
						finished = true;
					}
				}
				return finished;
			}
		});
		// Hides the sale entry at start-up when doubles are not allowed. hideDailyReward can
		// reveal it again when it starts a new period.
		if (!getGame().gameInfo.allowDouble()) {
			tipBg.setVisible(false);
			tipLabel.setVisible(false);
			sale.setVisible(false);
		}
	}

	/**
	 * Toggles the stored skin, recolours every actor under the stage root, and swaps the
	 * background track. Skin.optional returns null when the key is missing.
	 */
	private void changeSkin() {
		GameInfo gameInfo = getGame().gameInfo;
		gameInfo.changeSkin();
		if (gameInfo.getSkin() == GameInfo.COLORFULL) {
			// 需要换肤
			RendingUtils.toColor(getSkin(), getStage().getRoot());
			getGame().setBGMusic(
					getSkin().optional(colorfullMusic, Music.class));
		} else {
			RendingUtils.toMaterial(getSkin(), getStage().getRoot());
			getGame().setBGMusic(getSkin().optional(classicMusic, Music.class));
		}
		getGame().restartMusic();
	}

	/**
	 * The top bar's back button takes whatever step backHandler holds, with input blocked for
	 * 2*inOutTime (0.7 s). Its coin-plus button opens the store.
	 */
	private void handleTopTipGroup() {
		ImageButton backButton = (ImageButton) topTipGroup
				.findActor("button_back");

		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				disableInput(inOutTime * 2);
				SoundPlayer.button(MenuScreen.this);
				backHandler.backPressed();
			}
		});
		
		ImageButton moneyPlus = (ImageButton) topTipGroup
				.findActor("money_plus");
		
		final Image bg = (Image)storeGroup.findActor("store_bg");
		moneyPlus.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor listenerActor) {
				disableInput(0.55f);
				SoundPlayer.button(MenuScreen.this);
				showStore(bg);
			}
		});

		// dailyRewardGroup is still null here, so only the top bar, store and double-panel labels
		// are set.
		updateCoinLabel(false);
	}

	/**
	 * Builds the item picker: a 2x6 grid cloned from one template cell, drag copies for unlocked
	 * items, three selected slots, and the play button that pays and switches to the game.
	 */
	protected void handleItemGroup() {
		selectedItem = new SelItemsManager(this);
		Group alterItemGroup = (Group) itemGroup.findActor("alterItemGroup");

		/**
		 * <pre>
		 * alterItemGroup_1是一个group, alterItemGroup_1由下列image组成
		 *  item_bg alterItemGroup_1_alterItem alterItemGroup_1_costLabelWrap
		 *  以它为模板复制出2行6列，将alterItemGroup* 填充完整
		 * </pre>
		 */
		Group item_1 = (Group) alterItemGroup.findActor("alterItemGroup_1");
		// The template's child order is background, image, price. This grid and setItemOnStage
		// both rely on those indices.
		SnapshotArray<Actor> children = item_1.getChildren();
		MyImage item_bg = (MyImage) children.get(0);
		Group alterImage = (Group) children.get(1);
		Group itemPrice = (Group) children.get(2);

		// The template cell is skipped, and eleven copies are made with the offsets baked into
		// their children. Row i=1, column j=3 gets groupId 10 and offset (216,-92).
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 6; j++) {
				if (j==0&&i==0) continue;
				Group item_i_j = new Group();
				item_i_j.setTouchable(item_1.getTouchable());
				int groupId = i * 6 + j + 1;
				item_i_j.setName("alterItemGroup_" + groupId);
				int offsetX = j * 72;
				int offsetY = i * -92;
				Image newItem_bg = MyImage.copyImage(item_bg, offsetX, offsetY);
				item_i_j.addActor(newItem_bg);
				Group newAlterImage = MyImage.copyMyImage(alterImage, offsetX,
						offsetY);
				item_i_j.addActor(newAlterImage);
				Group newItemPrice = MyLabel.copyMyLabel(itemPrice, offsetX,
						offsetY);
				item_i_j.addActor(newItemPrice);
				alterItemGroup.addActor(item_i_j);
			}

		// 拖动的易动画的图片(素材)
		Group floatDragImages = new Group();
		// Holds the hidden copies of unlocked items used as floating images while dragging. It is
		// untouchable so it never takes touches meant for the grid.
		floatDragImages.setName("floatDragImages");
		floatDragImages.setTouchable(Touchable.disabled);
		itemGroup.addActor(floatDragImages);

		// 分别填充所有itemGroup，包括item_1这一组！！！！！！！
		for (int i = 0; i < alterItemGroup.getChildren().size; i++) {
			// Child index i is used as item index i. This works only because the template comes
			// first and the copies were appended in groupId order.
			int alterIndex = i;
			Group alterItemGroup_i = (Group) alterItemGroup.getChildren().get(
					i);

			OnceItemInfo info = this.getGame().gameInfo.getOnceItemInfo(i);

			// 填充choose图片
			MyImage alterItemImage = (MyImage) alterItemGroup_i
					.findActor("alterItem");

			// Locked items show the lock image and get no drag listener.
			if (getGame().gameInfo.checkAlterLock(alterIndex)) {
				// 未解锁时显示锁定图片
				alterItemImage.setDrawable(info.getLockDrawable(this));
			} else {

				alterItemImage.setDrawable(info.getDrawable(this));

				Group floatAlterImage = MyImage.copyMyImage(
						alterItemImage.getParent(), 0, 0);
				floatAlterImage.setVisible(false);
				floatAlterImage.setTouchable(Touchable.disabled);
				floatDragImages.addActor(floatAlterImage);

				// 给已解锁的item添加拖动选择监听
				MyImage itemBg = (MyImage) alterItemGroup_i
						.findActor("item_bg");
				DragChooseListener listener = new DragChooseListener(this,
						selectedItem, alterIndex);
				itemBg.addListener(listener);
				
				// The frozen-time item's listener is kept so handleFrozeLock can re-attach it
				// after clearing it. If that item is locked, frozenLis stays null.
				if (alterIndex == getGame().gameInfo.getFrozenTimeIndex()) {
					//保存Frozen的Listener
					frozenLis = listener;
				}
			}

			MyLabel priceLabel = (MyLabel) alterItemGroup_i
					.findActor("itemPrice");
			priceLabel.setText("" + info.price);
		}

		// 给已选道具槽添加监听，并显示未开放的槽
		final Group itemGroup_1 = (Group) itemGroup
				.findActor("selectedItem_1Wrap");
		// Each selected slot gets a listener that knows its slot index. Slots locked for the
		// current level show the item_lock image in their first child.
		final Group itemGroup_2 = (Group) itemGroup
				.findActor("selectedItem_2Wrap");
		final Group itemGroup_3 = (Group) itemGroup
				.findActor("selectedItem_3Wrap");
		final Group[] groups = { itemGroup_1, itemGroup_2, itemGroup_3 };
		for (int i = 0; i < groups.length; i++) {
			final int itemSelIndex = i;
			Group group = groups[i];
			group.addListener(new DragUnchoListener(itemGroup, selectedItem, i));

			// 将这一关未开放的itemSel调整出来
			if (getGame().gameInfo.checkItemAvaLock(itemSelIndex)) {
				MyImage image = (MyImage) group.getChildren().get(0);
				image.setDrawable(getSkin().getDrawable("item_lock"));
				image.setVisible(true);
			}
		}

		TextButton playButton = (TextButton) itemGroup.findActor("itemPlayButton");
		playButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 1f);
				// If pay succeeds, the level is handed to GameScreen through its static field and
				// both panels animate out. The switch action runs on the button after
				// inOutTime+0.1 = 0.45 s so the exit animation finishes first. If pay fails, the
				// store opens.
				if (selectedItem.pay(getChooseLevelId())) {
					// 扣钱成功，尝试进入GameScreen;
					GameScreen.menuChooseLevelId = getChooseLevelId();
					Action switchScreen = GameScreen
							.getSwitchAction(getGame());
					setItemOnStage(false, 0);
					setTopTipOnStage(false, 0);
					actor.addAction(Actions.sequence(Actions.delay(inOutTime
							+ 0.10f), switchScreen));
				} else {
					showStore();
				}
			}
		});
		
		// 这是为了去掉如下标签
		((Label)itemGroup.findActor("itemName")).setText("");
		// The attribute label starts with the tip for the current choice. fillPriceInfo sets it
		// again on each opening.
		Label label = (Label)itemGroup.findActor("itemAttribute");
		label.setText(getGame().gameInfo.getNonSelectedTip(getChooseLevelId()));
	}

	SlideInterface levelSListener;

	/**
	 * Builds ten 480-wide pages of 15 level buttons each, cloned from the first cell. It also sets
	 * culling, jumps to the page of the highest unlocked level, and fades the page arrows by
	 * scroll position.
	 */
	protected void handleLevelGroup() {
		Group levelChooseGroup = (Group) levelGroup
				.findActor("levelChooseGroup");
		levelChooseGroup.addAction(new Action() {
			Rectangle cullingArea = new Rectangle();

			@Override
			public boolean act(float delta) {
				// Each frame the culling rectangle follows the scroll: 100 units beyond each side
				// of the 480-wide view. At group x -960 it covers local x 860 to 1540, so off-page
				// buttons are skipped when drawing.
				float x = -levelChooseGroup.getX() - 100;
				cullingArea.set(x, 0, 480 + 100 + 100, 800);
				levelChooseGroup.setCullingArea(cullingArea);
				return false;
			}
		});
		int levelUnlock = getGame().gameInfo.getLevelUnlock();

		// Opens on the page holding the highest unlocked level (15 per page). Level 16 gives page
		// 1 (x -480), and level 150 gives page 9 (x -4320). Values outside 1..150 keep the layout
		// position.
		if (!(levelUnlock < 1 || levelUnlock > 150)) {
			float x = ((levelUnlock - 1) / 15 + 1 - 1) * -480;
			float y = levelChooseGroup.getY();
			levelChooseGroup.setPosition(x, y);
		}

		// Slide range -4320..0 covers the ten pages (9 * 480).
		levelSListener = new Slide1Listener(levelChooseGroup,
				levelGroup, -4320, 0);
		levelGroup.addListener(levelSListener);

		// 先准备填充一个组->level_standWarp, levelStarGroup
		// 将 1_1_1留出来作为默认的填充模板
		SnapshotArray<Actor> children = levelChooseGroup.getChildren();
		// The first child is the template cell for level 1. Its button and star group are copied
		// into every other cell.
		Group chogroup111 = (Group) children.get(0);
		Group levelButton = (Group) chogroup111.findActor("level_standWrap");
		Group starGroup = (Group) chogroup111.findActor("levelStarGroup");
		// 填充一页，即填充一个layChooseGroup的group。为1关至15关进行填充
		for (int i = 0; i < 10; i++) {
			// 每一页填充5x3个组
			for (int j = 0; j < 5; j++) {
				// Page i, row j and column k map to level i*15 + j*3 + k + 1. Page 2, row 3,
				// column 2 is level 23, at offset x 142+480 = 622 and y -256.
				for (int k = 0; k < 3; k++) {
					Group choGroupijk = chogroup111;
					if (!(j == 0 && k == 0 && i == 0)) {
						float offsetX = k * 142 + i * 480;
						float offsetY = j * -128;
						Group newGroup = new Group();
						newGroup.setName("levelChooseGroup_" + (i + 1) + "_"
								+ (j + 1) + "_" + (k + 1));

						newGroup.setPosition(chogroup111.getX() + offsetX,
								chogroup111.getY() + offsetY);
						Group newButton = MyTextButton.copyMyTextButton(
								levelButton, 0, 0);
						newGroup.addActor(newButton);
						Group newStarGroup = copyStarGroup(starGroup);
						newGroup.addActor(newStarGroup);
						levelChooseGroup.addActor(newGroup);
						choGroupijk = newGroup;
					}

					// 开始进行内容填充
					int levelId = i * 15 + j * 3 + k + 1;
					// The template cell is filled too, as level 1.
					fillLevelButton(choGroupijk, levelId);
				}
			}
		}

		// 添加监听
		for (int i = 0; i < children.size; i++) {
			// Child index i is used as level i+1. This holds because the cells were appended in
			// the same order as the level numbers, so child 22 is level 23.
			final int levelId = i + 1;
			Group group_i = (Group) children.get(i);
			Actor levelStand = group_i.findActor("level_stand");
			levelStand.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					SoundPlayer.button(MenuScreen.this);
					UIFactory.disableButton((Button) actor, 1f);
					// Taps are ignored while the pages are still sliding.
					if (!levelSListener.isMoving()) {
						setChooseLevelId(levelId);
						levelToItem();
					}
				}
			});
		}

		MyImageButton leftButton = (MyImageButton) levelGroup.findActor("arrow_left");
		leftButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 1f);
				levelSListener.leftArrow();
			}
		});
		leftButton.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				// Same fade rule as the settings arrows, using 240 units of scroll. It is hidden
				// on the first page.
				float alpha = (0 - levelChooseGroup.getX()) / 240;
				getActor().setVisible(alpha > 0);
				if (alpha < 0)
					alpha = 0;
				if (alpha > 1)
					alpha = 1;
				getActor().getColor().a = alpha;
				return false;
			}
		});

		MyImageButton rightButton = (MyImageButton) levelGroup.findActor("arrow_right");
		rightButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundPlayer.button(MenuScreen.this);
				UIFactory.disableButton((Button) actor, 1f);
				levelSListener.rightArrow();
			}
		});
		rightButton.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				// It is hidden on the last page (x -4320), and fully visible from x -4080 onward.
				float alpha = (levelChooseGroup.getX() + 4320) / 240;
				getActor().setVisible(alpha > 0);
				if (alpha < 0)
					alpha = 0;
				if (alpha > 1)
					alpha = 1;
				getActor().getColor().a = alpha;
				return false;
			}
		});
	}

	/**
	 * Styles a level cell. Every 30th level (30, 60 … 150) is a boss level, and any level above
	 * the unlock level is locked, disabled, unnumbered and starless.
	 */
	protected void fillLevelButton(Group group, int levelId) {
		GameInfo info = getGame().gameInfo;
		int[] starNum = info.getLevelStars();
		int levelUnlock = info.getLevelUnlock();
		boolean isBossLevel = levelId % 30 == 0;
		boolean isLock = levelId > levelUnlock;

		Group newButton = (Group) group.getChildren().get(0);
		Group starGroup = (Group) group.getChildren().get(1);

		MyTextButton button = (MyTextButton) newButton.getChildren().get(0);
		String styleName;
		if (isLock) {
			if (isBossLevel) {
				styleName = "impackFont32_level_boss_lock";
			} else {
				styleName = "impackFont32_level_lock";
			}
		} else {
			if (isBossLevel) {
				styleName = "impackFont32_level_boss";
			} else {
				styleName = "impackFont32_level_stand";
			}
		}
		button.setStyle(getSkin().get(styleName,
				TextButton.TextButtonStyle.class));
		button.setDisabled(isLock);

		if (isLock) {
			button.setText("");
			starGroup.setVisible(false);
		} else {
			button.setText("" + levelId);
			SnapshotArray<Actor> stars = starGroup.getChildren();
			// Star i is shown when i+1 is at most the level's stars. With 2 stars earned and 3
			// star images, the first two are shown. Stars are indexed from level 1 at 0.
			for (int i = 0; i < stars.size; i++) {
				stars.get(i)
						.setVisible(i + 1 <= starNum[levelId - 1]);
			}
		}
	}

	/**
	 * Builds a new group with the same name and position, holding copies of every star image.
	 */
	private Group copyStarGroup(Group group) {
		Group newGroup = new Group();
		newGroup.setName(group.getName());
		newGroup.setPosition(group.getX(), group.getY());
		for (Actor actor : group.getChildren()) {
			MyImage newStar = MyImage.copyImage((MyImage) actor, 0, 0);
			newGroup.addActor(newStar);
		}
		return newGroup;
	}

	/**
	 * Refreshes every coin label on the screen. Panels that are not present are skipped as null.
	 */
	protected void updateCoinLabel(boolean dynamic) {
		MyLabel label1 = ((MyLabel) topTipGroup.findActor("moneyLabel"));
		MyLabel label2 = ((MyLabel) storeGroup.findActor("moneyLabel"));
		MyLabel label3 = null;
		MyLabel label4 = null;
		if (dailyRewardGroup != null) {
			label3 = ((MyLabel) dailyRewardGroup.findActor("moneyLabel"));
		}
		if (doubleGroup != null) {
			label4 = ((MyLabel) doubleGroup.findActor("moneyLabel"));
		}
		updateCoinLabel(dynamic, label1);
		updateCoinLabel(dynamic, label2);
		updateCoinLabel(dynamic, label3);
		updateCoinLabel(dynamic, label4);
	}

	/**
	 * dynamic animates the label to the new balance through an IntChange action. Otherwise the
	 * text is set at once.
	 */
	private void updateCoinLabel(boolean dynamic, Label label) {
		if (label != null) {
			int money = getGame().gameInfo.getMoney();
			if (dynamic) {
				label.addAction(IntChange.intChange(money, 1));
			} else {
				label.setText("" + money);
			}
		}
	}

	/**
	 * Each transition hides the old panel with no delay and shows the new one after inOutTime,
	 * then sets the back step for the new panel. A null handler marks the main menu, where the
	 * back key falls through to the exit dialog.
	 */
	protected void levelToMain() {
		setTopTipOnStage(false, 0);
		setLevelOnStage(false, 0);
		setMainOnStage(true, inOutTime);
		backHandler.setBackHandler(null);
	}

	protected void mainToLevel() {
		setMainOnStage(false, 0);
		setTopTipOnStage(true, inOutTime);
		setLevelOnStage(true, inOutTime);
		backHandler.setBackHandler(backHandler.levelToMain);
	}

	protected void mainToSetting() {
		setMainOnStage(false, 0);
		setTopTipOnStage(true, inOutTime);
		setSettingOnStage(true, inOutTime);
		backHandler.setBackHandler(backHandler.settingToMain);
	}

	/** 返回设定界面 */
	protected void settingToMain() {
		// The top bar is hidden because the main menu does not use it.
		setSettingOnStage(false, 0);
		setTopTipOnStage(false, 0);
		setMainOnStage(true, inOutTime);
		backHandler.setBackHandler(null);
	}

	/**
	 * Labels the picker for endless mode using level id -1.
	 */
	protected void mainToItem() {
		setMainOnStage(false, 0);
		setItemOnStage(true, inOutTime);
		setTopTipOnStage(true, inOutTime);
		backHandler.setBackHandler(backHandler.itemToMain);

		((Label) itemGroup.findActor("level_id")).setText("LEVEL ENDLESS");
		Label levelDes = (Label) itemGroup.findActor("levelDescribe");
		levelDes.setText(getGame().gameInfo.getLevelDes(-1));
	}

	protected void itemToMain() {
		setItemOnStage(false, 0);
		setTopTipOnStage(false, 0);
		setMainOnStage(true, inOutTime);
		backHandler.setBackHandler(null);
	}

	/**
	 * The top bar stays, since both the level chooser and the item picker use it.
	 */
	protected void levelToItem() {
		setLevelOnStage(false, 0);
		setItemOnStage(true, inOutTime);
		backHandler.setBackHandler(backHandler.itemToLevel);

		Label levelId = (Label) itemGroup.findActor("level_id");
		levelId.setText("LEVEL " + getChooseLevelId());
		Label levelDes = (Label) itemGroup.findActor("levelDescribe");
		levelDes.setText(getGame().gameInfo.getLevelDes(getChooseLevelId()));
	}

	protected void itemToLevel() {
		setItemOnStage(false, 0);
		setLevelOnStage(true, inOutTime);
		backHandler.setBackHandler(backHandler.levelToMain);
	}

	/** scale 动作的K无特殊需求是取0.35 */
	protected void setMainOnStage(boolean onStage, float delayTime) {
		// The whole main group is passed to UIAnimation.addScaleAction, unlike the other panels,
		// which animate their children one by one.
		scaleChilrenM(mainGroup, onStage, delayTime);
		UIAnimation.groupOnStage(onStage, delayTime, inOutTime, mainGroup);
	}

	/**
	 * Every child except the scrolling page strip scales. Each level button scales, and on entry
	 * the stars follow with staggered delays of 0.15, 0.25 and 0.35 s for stars 0 to 2. On exit
	 * all stars shrink together over a shorter 0.2 s.
	 */
	protected void setLevelOnStage(boolean onStage, float delayTime) {
		SnapshotArray<Actor> children = levelGroup.getChildren();
		for (int i = 0; i < children.size; i++) {
			Actor actor = children.get(i);
			if (!actor.getName().equals("levelChooseGroup"))
				scaleMActor(actor, onStage, delayTime);
		}
		Group levelChooseGroup = (Group) levelGroup
				.findActor("levelChooseGroup");
		SnapshotArray<Actor> levelChildren = levelChooseGroup.getChildren();
		for (int i = 0; i < levelChildren.size; i++) {
			Group groupi = (Group) levelChildren.get(i);
			Actor levelStandButton = groupi.getChildren().get(0);
			scaleMActor(levelStandButton, onStage, delayTime);
			Group starGroup = (Group) groupi.getChildren().get(1);
			if (onStage) {
				for (int j = 0; j < starGroup.getChildren().size; j++) {
					float extraDelay = (inOutTime - 0.2f) + 0.1f * j;
					Actor star = starGroup.getChildren().get(j);
					scaleMActor(star, onStage, delayTime + extraDelay);
				}
			} else {
				for (int j = 0; j < starGroup.getChildren().size; j++) {
					Actor star = starGroup.getChildren().get(j);
					UIAnimation.scaleActorOnStage(star, onStage, delayTime,
							(inOutTime - 0.15f));
				}
			}

		}

		UIAnimation.groupOnStage(onStage, delayTime, inOutTime, levelGroup);
	}

	/**
	 * The coin label fades while the buttons scale.
	 */
	protected void setTopTipOnStage(boolean onStage, float delayTime) {
		SnapshotArray<Actor> children = topTipGroup.getChildren();
		for (Actor actor : children) {
			if (actor.getName().equals("moneyLabelWrap")) {
				fadeMActor(actor, onStage, delayTime);
			} else {
				scaleMActor(actor, onStage, delayTime);
			}
		}
		UIAnimation.groupOnStage(onStage, delayTime, inOutTime, topTipGroup);
	}

	/**
	 * Only the strip's first two children (the two pages) are scaled, not the strip group itself.
	 */
	protected void setSettingOnStage(boolean onStage, float delayTime) {
		SnapshotArray<Actor> children = settingGroup.getChildren();
		for (Actor actor : children) {
			if (actor.getName().equals("tilt_touch_group")) {
				Group tiltGroup = (Group) actor;
				scaleMActor(tiltGroup.getChildren().get(0), onStage,
						delayTime);
				scaleMActor(tiltGroup.getChildren().get(1), onStage,
						delayTime);
			} else {
				scaleMActor(actor, onStage, delayTime);
			}
		}

		UIAnimation.groupOnStage(onStage, delayTime, inOutTime, settingGroup);
	}
	
	private EventListener frozenLis;

	/**
	 * The frozen-time item is usable only on LIMITTIME levels. On other levels every listener on
	 * its background is cleared and the lock image is shown. On LIMITTIME levels the saved
	 * listener is attached again and the normal image is restored.
	 */
	private void handleFrozeLock(int levelId) {
		GameInfo gameInfo = getGame().gameInfo;
		int frozenIndex = gameInfo.getFrozenTimeIndex();
		Group alterGroup = (Group) itemGroup.findActor("alterItemGroup");
		Group alter_i = (Group) alterGroup.getChildren().get(frozenIndex);
		Actor itemBg = alter_i.findActor("item_bg");
		Image alterItem = (Image) alter_i.findActor("alterItem");
		OnceItemInfo info = gameInfo.getOnceItemInfo(frozenIndex);
		if (gameInfo.getLevelType(levelId) != GameInfo.LevelType.LIMITTIME) {
			itemBg.getListeners().clear();
			alterItem.setDrawable(info.getLockDrawable(this));
		} else {
			// 重新加上Listener
			itemBg.addListener(frozenLis);
			alterItem.setDrawable(info.getDrawable(this));
		}
	}

	private Action freeShine;
	
	/**
	 * Sets every price to "FREE" on free levels and to the item price otherwise, and refreshes the
	 * tip. The tip blinks on free levels, but only when no drag is in progress.
	 */
	private void fillPriceInfo() {
		GameInfo gameInfo = getGame().gameInfo;
		boolean free = gameInfo.isFreeLevel(getChooseLevelId());
		Group alterGroup = (Group) itemGroup.findActor("alterItemGroup");
		for (int i = 0; i < alterGroup.getChildren().size; i++) {
			OnceItemInfo info = gameInfo.getOnceItemInfo(i);
			Label label = (Label) ((Group) alterGroup.getChildren().get(i))
					.findActor("itemPrice");
			if (free) {
				label.setText("FREE");
			} else {
				label.setText("" + info.price);
			}
		}
		Label label = (Label) itemGroup.findActor("itemAttribute");
		label.setText(gameInfo.getNonSelectedTip(getChooseLevelId()));
		// 只有在正常设定时才加上动画
		if (!DragChooseListener.hasLastTouch()) {
			// 先将原来的带有动画的任务删除
			if (freeShine!=null&&freeShine.getActor()!=null){
				// The previous blink is removed from its label and the label's alpha is reset to
				// 1, so a non-free level never keeps a half-faded tip.
				Actor actor = freeShine.getActor();
				actor.removeAction(freeShine);
				actor.getColor().a = 1;
			}
			if (gameInfo.isFreeLevel(getChooseLevelId())) {
				// The blink starts from alpha 0 and repeats forever in a 1 s cycle: fade in over
				// 0.4 s, hold 0.2 s, fade out over 0.4 s.
				freeShine = Actions.sequence(Actions.alpha(0), Actions
						.forever(Actions.sequence(Actions
								.fadeIn(0.4f), Actions
								.delay(0.2f), Actions.fadeOut(0.4f))));
				label.addAction(freeShine);
			}
		}
	}

	/**
	 * On entry, the previous selection is cleared and prices are refilled before anything
	 * animates, so the grid opens with values for the chosen level.
	 */
	protected void setItemOnStage(boolean onStage, float delayTime) {
		if (onStage) {
			selectedItem.clearSelected();
			fillPriceInfo();
		}
		Actor levelLogo = itemGroup.findActor("level_logo");
		scaleMActor(levelLogo, onStage, delayTime);

		Actor levelId = itemGroup.findActor("level_idWrap");
		fadeMActor(levelId, onStage, delayTime);

		Actor levelDes = itemGroup.findActor("levelDescribeWrap");
		fadeMActor(levelDes, onStage, delayTime);

		Actor itemName = itemGroup.findActor("itemNameWrap");
		fadeMActor(itemName, onStage, delayTime);

		Actor itemAttri = itemGroup.findActor("itemAttributeWrap");
		fadeMActor(itemAttri, onStage, delayTime);

		Actor playButton = itemGroup.findActor("itemPlayButtonWrap");
		scaleMActor(playButton, onStage, delayTime);

		// 运行中没有什么改变，只需要将过渡动画扔给所有元素就可以了
		Group selectedItem = (Group) itemGroup.findActor("selectedItemGroup");
		// Cost labels fade and the slots scale.
		for (Actor actor : selectedItem.getChildren()) {
			if (actor.getName().equals("costLabelWrap")) {
				fadeMActor(actor, onStage, delayTime);
			} else {
				scaleMActor(actor, onStage, delayTime);
			}
		}

		Group alterGroup = (Group) itemGroup.findActor("alterItemGroup");
		for (Actor actor : alterGroup.getChildren()) {
			Group alterGroup_i = (Group) actor;
			SnapshotArray<Actor> children = alterGroup_i.getChildren();
			// item_bg alterItemGroup_1_alterItem
			// alterItemGroup_1_costLabelWrap
			scaleMActor(children.get(0), onStage, delayTime);
			// Indices follow the template order: background and image scale, and the price fades.
			scaleMActor(children.get(1), onStage, delayTime);
			fadeMActor(children.get(2), onStage, delayTime);
		}
		UIAnimation.groupOnStage(onStage, delayTime, inOutTime, itemGroup);

		// 控制提示屏显示
		Actor lessonGroup = null;
		// The overlay is only looked up when lessons are needed. If it was removed at start-up,
		// the lookup finds nothing and this step is skipped.
		if (getGame().gameInfo.needShowLesson()) {
			lessonGroup = getStage().getRoot().findActor("lesson_group");
		}
		if (lessonGroup != null) {
			if (onStage) {
				Label label = ((Label) ((Group) lessonGroup)
						.findActor("dragTips_lesson"));
				label.setText(getGame().gameInfo
						.getNonSelectedTip(getChooseLevelId()));
				lessonGroup.addAction(Actions.sequence(Actions.alpha(0),
						Actions.show(), Actions.fadeIn(inOutTime)));
			} else {
				lessonGroup.setVisible(false);
			}
		}
	}

	private void scaleChilrenM(Group group, boolean onStage, float delayTime) {
		UIAnimation.addScaleAction(group, onStage, delayTime, this.inOutTime);
	}

	/**
	 * Draws the background that matches the skin mode, stretched across the full stage width and
	 * height.
	 */
	@Override
	protected void drawBg(Batch batch) {
		if (getGame().gameInfo.getSkin() == GameInfo.COLORFULL) {
			bg_skin.draw(batch, 0, 0, GameStaticInfo.GAMESTAGEWIDTH, GameStaticInfo.GAMESTAGEHEIGHT);
		} else {
			bg.draw(batch, 0, 0, GameStaticInfo.GAMESTAGEWIDTH, GameStaticInfo.GAMESTAGEHEIGHT);
		}
	}

	@Override
	public void draw(Batch batch) {
		super.draw(batch);
		shapeRender.setProjectionMatrix(getStage().getCamera().combined);
		shapeRender.begin(ShapeRenderer.ShapeType.Line);
		shapeRender.end();
	}

	/**
	 * The shape renderer belongs to this screen, so it is released here before the base class
	 * cleans up.
	 */
	@Override
	public void dispose() {
		shapeRender.dispose();
		super.dispose();
	}

	/**
	 * Back-key priority: the daily reward first, then the exit dialog, help, store, the double
	 * panel, and the current panel's back step. Only when that step reports false does the exit
	 * dialog open.
	 */
	@Override
	protected void backKeyDown() {
		// The reward path returns early with its own 0.7 s back block instead of the shared 0.5 s
		// block below.
		if (dailyRewardGroup != null && dailyRewardGroup.isVisible()) {
			disableBack(inOutTime * 2);
			hideDailyReward(0.5f);
			return;
		}

		int showExit = isShowExit();
		if (showExit > 0) {
			hideExitDialog();
		} else if (isShowHelp() > 0){
			closeHelp(0);
		} else if (isShowStore() > 0) {
			closeStore();
		} else if (doubleIsShowing()) {
			closeDoubleGroup();
		} else if (!backHandler.backPressed()) {
			showExitDialog();
		}
		disableBack(0.5f);
	}

	/**
	 * Shared fade helper with the standard inOutTime duration. Other code can call it because it
	 * is public.
	 */
	public void fadeMActor(Actor actor, boolean onStage, float delayTime) {
		UIAnimation.fadeActorOnStage(actor, onStage, delayTime, inOutTime);
	}

	/**
	 * Shared scale helper with the standard inOutTime duration.
	 */
	public void scaleMActor(Actor actor, boolean onStage, float delayTime) {
		UIAnimation.scaleActorOnStage(actor, onStage, delayTime, inOutTime);
	}

	/**
	 * Each time the screen is shown, the music matching the skin restarts. A pending full-screen
	 * request is consumed once, but the ad is only shown from the second login onward.
	 */
	@Override
	public void show() {
		super.show();
		if (getGame().gameInfo.getSkin() == GameInfo.COLORFULL) {
			getGame().setBGMusic(
					getSkin().optional(colorfullMusic, Music.class));
		} else {
			getGame().setBGMusic(getSkin().optional(classicMusic, Music.class));
		}
		getGame().restartMusic();

		XGame.PlatFormFunction plat = getGame().getPlat();

		if (needShowFullScreen) {
			if (getGame().gameInfo.getLoginCount() >= 2) {
				plat.showSmallScreenAd(0);
			}
			needShowFullScreen = false;
		}

		plat.showBanner();
	}

	/**
	 * Logs the class and listener count of each named actor found under the group, currently only
	 * "adventure".
	 */
	protected void debug(Group group) {
		String[] names = new String[] { "adventure" };
		for (String name : names) {
			Actor actor = UIFactory.findActor(group, name);
			if (actor != null) {
				Log.l(name + " is exsit......class is "
						+ actor.getClass().toString() + " actor is:"
						+ actor.toString());
				Log.l(actor.getListeners().size + " listener count...");
			}
		}
	}

	/**
	 * A one-shot action: returning true removes it after it has queued the loading screen once.
	 */
	public static Action getSwitchAction(final BlockBreaker game,
			final float minTime) {
		return new Action() {
			@Override
			public boolean act(float delta) {
				game.addScreenSwitchTask(getLoadingScreen(game, minTime));
				return true;
			}
		};
	}

	public static LoadingScreen getLoadingScreen(final BlockBreaker game,
			final float minTime) {
		// The saved screen is set to null, so loadingFinished always builds a new MenuScreen.
		return LoadingScreen.getLDScreen(game,
				getLoadingInfo().setSavedScreen(null), minTime);
	}

	/**
	 * Loads the menu skin, three sounds and two tracks. It then registers each sound in the skin
	 * under its file name and each track under the music key constants, so other code can fetch
	 * them from the skin.
	 */
	private static LoadingInfo getLoadingInfo() {
		return new LoadingInfo() {
			XScreen savedScreen;

			@Override
			public XScreen getSavedScreen() {
				return savedScreen;
			}

			@Override
			public LoadingInfo setSavedScreen(XScreen savedScreen) {
				this.savedScreen = savedScreen;
				return this;
			}

			final String musicColorFull = "music/home_colorFull.ogg";
			final String musicClassic = "music/home_classic.ogg";
			// Splits on whitespace into three sound file names that are loaded from the sound/
			// folder.
			String[] soundList = ("scenceSwitch.ogg button.ogg goldCoin.ogg")
					.split("\\s+");

			@Override
			public void fillAssetManager(AssetManager assetMan) {
				assetMan.load("menuUI.json", Skin.class);
				for (String soundName : soundList)
					assetMan.load("sound/" + soundName, Sound.class);
				assetMan.load(musicColorFull, Music.class);
				assetMan.load(musicClassic, Music.class);
			}

			@Override
			public XScreen loadingFinished(LoadingScreen loadingScreen,
					AssetManager assetMan) {
				BlockBreaker game = loadingScreen.getGame();
				XScreen xScreen = getSavedScreen();
				Skin skin = LoadingScreen.getSkin("menuUI.json", assetMan);
				for (String soundName : soundList) {
					Sound sound = LoadingScreen.getSound("sound/"
							+ soundName, assetMan);
					// Sounds are keyed by their bare file name, without the folder.
					skin.add(soundName, sound, Sound.class);
				}
				skin.add(classicMusic,
						LoadingScreen.getMusic(musicClassic, assetMan),
						Music.class);
				skin.add(colorfullMusic,
						LoadingScreen.getMusic(musicColorFull,
								assetMan), Music.class);
				// A saved MenuScreen is refused with an exception.
				if (xScreen != null) {
					if (xScreen instanceof MenuScreen) {
						throw new RuntimeException(
								"loadingFinish error, can not load asset for a exsited screen.");
					}
				}
				return new MenuScreen(game, skin);
			}
		};
	}

}
