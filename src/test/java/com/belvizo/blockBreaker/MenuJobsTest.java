package com.belvizo.blockBreaker;

import static com.belvizo.blockBreaker.DesktopGame.drag;
import static com.belvizo.blockBreaker.DesktopGame.find;
import static com.belvizo.blockBreaker.DesktopGame.gl;
import static com.belvizo.blockBreaker.DesktopGame.key;
import static com.belvizo.blockBreaker.DesktopGame.tap;
import static com.belvizo.blockBreaker.DesktopGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.screen.XScreen;
import com.belvizo.blockBreaker.utils.RendingUtils;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Each job of the menu, driven from the desktop start by taps, drags and keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    private static BlockBreaker game;
    private static GameInfo info;

    @BeforeClass
    public static void start() throws Exception {
        game = DesktopGame.start();
        info = game.gameInfo;
        DesktopGame.waitForScreen(MenuScreen.class);
        settle();
    }

    private static void settle() throws Exception {
        Thread.sleep(900);
        DesktopGame.frames(2);
    }

    /** Opens a new menu through the game's own loading screen, as the game does. */
    private static void menu() throws Exception {
        Screen old = gl(() -> game.getScreen());
        gl(() -> {
            game.addScreenSwitchTask(MenuScreen.getLoadingScreen(game, 0));
            return null;
        });
        waitFor("a new menu", 30, () -> game.getScreen() != old && game.getScreen() instanceof MenuScreen);
        settle();
    }

    private static void press(String... path) throws Exception {
        Actor actor = find(path);
        waitShown(true, path);
        tap(actor);
        settle();
    }

    /** Waits for the actor to be shown (or hidden) once its animation has run. */
    private static void waitShown(boolean show, String... path) throws Exception {
        Actor actor = find(path);
        waitFor(path[path.length - 1] + (show ? " shown" : " hidden"), 5, () -> DesktopGame.shown(actor) == show);
    }

    private static String text(String... path) throws Exception {
        Label label = find(path);
        return gl(() -> label.getText().toString());
    }

    private static void waitText(String expected, String... path) throws Exception {
        Label label = find(path);
        waitFor(expected, 3, () -> label.getText().toString().equals(expected));
    }

    private static Preferences prefs() throws Exception {
        return gl(() -> Gdx.app.getPreferences("blockBreaker"));
    }

    private static Group levelButtons() throws Exception {
        return find("levelGroup", "levelChooseGroup");
    }

    private static void openLevel(int levelId) throws Exception {
        press("mainGroup", "adventure");
        Group levels = levelButtons();
        gl(() -> {
            levels.setX((levelId - 1) / 15 * -480);
            return null;
        });
        settle();
        press("levelGroup", "levelChooseGroup", "levelChooseGroup_" + ((levelId - 1) / 15 + 1) + "_"
                + ((levelId - 1) % 15 / 3 + 1) + "_" + ((levelId - 1) % 3 + 1), "level_stand");
    }

    @Test
    public void a_firstRunLessonGoesWhenTouchedAndAfterTheFirstItem() throws Exception {
        assertTrue(info.needShowLesson());
        openLevel(1);
        waitShown(true, "lesson_group");
        tap(find("lesson_group"));
        waitShown(false, "lesson_group");
        assertEquals("LEVEL 1", text("item_group", "level_id"));
        assertEquals(info.getLevelDes(1), text("item_group", "levelDescribe"));
        assertEquals("FREE", text("item_group", "alterItemGroup_1", "itemPrice"));
        drag(find("item_group", "alterItemGroup_1", "item_bg"), 0, 150);
        settle();
        assertFalse(info.needShowLesson());
        waitText("cost 0", "item_group", "costLabel");
    }

    @Test
    public void b_dailyRewardAfterTheLessonThenTheDoubleOffer() throws Exception {
        int money = info.getMoney();
        menu();
        waitShown(true, "dailyReWardGroup", "dailyBonusOk");
        assertEquals(money + 50, info.getMoney());
        press("dailyReWardGroup", "dailyBonusOk");
        waitShown(false, "dailyReWardGroup", "dailyBonusOk");
        assertTrue(info.allowDouble());
        waitShown(true, "doubleGroup", "doubleCoinOkay");
        assertTrue(text("mainGroup", "saleBgTip").startsWith("47:59:"));
        press("doubleGroup", "doubleCoinOkay");
        waitShown(true, "storeGroup", "store_item_1");
        press("storeGroup", "topTipGroup", "button_back");
        gl(() -> {
            info.addMoney(1400);
            return null;
        });
        money = info.getMoney();
        press("doubleGroup", "doubleCoinOkay");
        assertEquals(money + 1400, info.getMoney());
        assertFalse(info.allowDouble());
    }

    @Test
    public void ba_adventureOpensOnTheHighestUnlockedPage() throws Exception {
        gl(() -> {
            info.updateLevelUnlock(19);
            return null;
        });
        menu();
        press("mainGroup", "adventure");
        Group levels = levelButtons();
        assertEquals(-480f, gl(() -> levels.getX()), 0.1f);
        Button locked = find("levelGroup", "levelChooseGroup", "levelChooseGroup_2_2_3", "level_stand");
        Button open = find("levelGroup", "levelChooseGroup", "levelChooseGroup_2_2_2", "level_stand");
        assertTrue(gl(() -> locked.isDisabled()));
        assertFalse(gl(() -> open.isDisabled()));
        press("levelGroup", "arrow_right");
        assertEquals(-960f, gl(() -> levels.getX()), 0.1f);
        press("levelGroup", "arrow_left");
        drag(find("levelGroup", "levelChooseGroup", "levelChooseGroup_2_1_2"), -200, 0);
        settle();
        assertEquals(-960f, gl(() -> levels.getX()), 0.1f);
        drag(find("levelGroup", "levelChooseGroup", "levelChooseGroup_3_1_2"), 200, 0);
        settle();
        assertEquals(-480f, gl(() -> levels.getX()), 0.1f);
        press("levelGroup", "levelChooseGroup", "levelChooseGroup_2_2_2", "level_stand");
        assertEquals("LEVEL 20", text("item_group", "level_id"));
        assertEquals(info.getLevelDes(20), text("item_group", "levelDescribe"));
    }

    @Test
    public void c_arcadeOpensTheEndlessItemPage() throws Exception {
        menu();
        press("mainGroup", "arcade");
        assertEquals("LEVEL ENDLESS", text("item_group", "level_id"));
        assertEquals("Survive as long as you can!", text("item_group", "levelDescribe"));
        assertEquals("FREE", text("item_group", "alterItemGroup_1", "itemPrice"));
    }

    @Test
    public void d_itemPageShowsChoosesAndRemovesItems() throws Exception {
        gl(() -> {
            info.updateLevelUnlock(1);
            return null;
        });
        menu();
        openLevel(2);
        assertEquals("200", text("item_group", "alterItemGroup_1", "itemPrice"));
        press("item_group", "alterItemGroup_2", "item_bg");
        assertEquals(info.getOnceItemInfo(1).itemName, text("item_group", "itemName"));
        drag(find("item_group", "alterItemGroup_1", "item_bg"), 0, 150);
        settle();
        waitText("cost 200", "item_group", "costLabel");
        drag(find("item_group", "selectedItem_1Wrap"), 0, -250);
        settle();
        waitText("cost 0", "item_group", "costLabel");
        // Fire Ball unlocks after level 50: its item takes no drag.
        drag(find("item_group", "alterItemGroup_12", "item_bg"), 0, 150);
        settle();
        waitText("cost 0", "item_group", "costLabel");
    }

    @Test
    public void e_playPaysTheItemsOrOpensTheStore() throws Exception {
        gl(() -> info.consumeMoney(info.getMoney()));
        menu();
        openLevel(2);
        drag(find("item_group", "alterItemGroup_1", "item_bg"), 0, 150);
        settle();
        press("item_group", "itemPlayButton");
        waitShown(true, "storeGroup", "store_item_1");
        assertEquals(0, info.getMoney());
        press("storeGroup", "topTipGroup", "button_back");
        gl(() -> {
            info.addMoney(300);
            return null;
        });
        press("item_group", "itemPlayButton");
        assertEquals(100, info.getMoney());
        waitFor("the game's loading", 5, () -> !(game.getScreen() instanceof MenuScreen));
    }

    @Test
    public void f_storePacksStayUnpaidAndTheStoreCloses() throws Exception {
        menu();
        press("mainGroup", "adventure");
        press("topTipGroup", "money_plus");
        int money = info.getMoney();
        for (int i = 1; i <= 6; i++) {
            press("storeGroup", "store_item_" + i);
        }
        assertEquals(money, info.getMoney());
        assertFalse(info.adFree());
        press("storeGroup", "topTipGroup", "button_back");
        waitShown(false, "storeGroup", "store_item_1");
        press("topTipGroup", "money_plus");
        drag(find("storeGroup", "store_bg"), 10, 10, 0, 0);
        settle();
        waitShown(false, "storeGroup", "store_item_1");
    }

    @Test
    public void g_topBarBackReturnsToThePageBefore() throws Exception {
        menu();
        openLevel(1);
        press("topTipGroup", "button_back");
        waitShown(true, "levelGroup", "arrow_right");
        press("topTipGroup", "button_back");
        waitShown(true, "mainGroup", "adventure");
    }

    @Test
    public void h_settingsChangeAndAreSaved() throws Exception {
        menu();
        press("mainGroup", "setting");
        assertEquals(GameInfo.DRAG, info.getControlWay());
        press("settingGroup", "arrow_right_setting");
        assertEquals(GameInfo.TILT, info.getControlWay());
        press("settingGroup", "arrow_left_setting");
        assertEquals(GameInfo.DRAG, info.getControlWay());
        press("settingGroup", "music_setting");
        press("settingGroup", "sound_setting");
        assertFalse(info.isMusicEnable());
        assertFalse(prefs().getBoolean("musicEnable"));
        assertFalse(prefs().getBoolean("soundEnable"));
        int skin = info.getSkin();
        press("settingGroup", "setting_skin");
        assertEquals(1 - skin, prefs().getInteger("skin"));
        press("settingGroup", "music_setting");
        press("settingGroup", "sound_setting");
        press("settingGroup", "setting_skin");
        assertTrue(prefs().getBoolean("musicEnable") && prefs().getBoolean("soundEnable"));
        assertEquals(skin, prefs().getInteger("skin"));
    }

    @Test
    public void i_skinChangesTheMenuArtAndMusic() throws Exception {
        menu();
        XScreen screen = DesktopGame.screen();
        int skin = info.getSkin();
        Music before = gl(() -> game.getBGMusic());
        press("mainGroup", "skin");
        assertEquals(1 - skin, info.getSkin());
        Music after = gl(() -> game.getBGMusic());
        assertNotEquals(before, after);
        assertSame(screen.getSkin().get(skin == 1 ? "classic" : "colorFull", Music.class), after);
        TextButton adventure = find("mainGroup", "adventure");
        assertEquals(skin == 0, gl(() -> RendingUtils.getName(adventure.getStyle().up).endsWith("_skin")));
        press("mainGroup", "skin");
        assertEquals(skin, info.getSkin());
    }

    @Test
    public void j_helpListsItemsAndBricks() throws Exception {
        menu();
        press("mainGroup", "help");
        waitShown(true, "help_group", "help_itemsPan");
        Group items = find("help_group", "help_items");
        String all = gl(() -> {
            StringBuilder b = new StringBuilder();
            for (Actor a : items.getChildren()) {
                if (a instanceof Group && ((Group) a).getChildren().get(0) instanceof Label) {
                    b.append(((Label) ((Group) a).getChildren().get(0)).getText()).append('|');
                }
            }
            return b.toString();
        });
        assertTrue(all, all.contains("(unlock in level 40)") && all.contains("Unbreakable") && all.contains("Boom"));
        press("help_group", "button_back");
        waitShown(false, "help_group", "help_itemsPan");
    }

    @Test
    public void l_backKeyClosesEachPageAndOpensTheExitDialog() throws Exception {
        menu();
        press("mainGroup", "help");
        key(Keys.BACK);
        settle();
        waitShown(false, "help_group", "button_back");
        press("mainGroup", "adventure");
        key(Keys.BACK);
        settle();
        waitShown(true, "mainGroup", "adventure");
        key(Keys.BACK);
        settle();
        waitShown(true, "exitGroup", "exitYes");
        key(Keys.BACK);
        settle();
        waitShown(false, "exitGroup", "exitYes");
        key(Keys.BACK);
        settle();
        press("exitGroup", "moreGamesExit");
        press("exitGroup", "exitNo");
        waitShown(false, "exitGroup", "exitYes");
    }

    @Test
    public void z_exitYesEndsTheProgram() throws Exception {
        menu();
        key(Keys.BACK);
        settle();
        press("exitGroup", "exitYes");
        assertTrue(DesktopGame.ended(10));
    }
}
