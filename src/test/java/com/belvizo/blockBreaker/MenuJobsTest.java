/*
 * Drives the desktop game's menu from end to end and checks each job by what is shown, by GameInfo
 * and by the saved preferences. One game, shared across the JVM, serves every test. Tests run in
 * name order because state carries over between them: a_ needs the first-run preferences with the
 * lesson still due, and z_ ends the program, so it must come last. menu() opens a freshly built
 * MenuScreen through its loading screen at the start of most tests. Every check runs through
 * DesktopGame on the GL thread and waits until animations settle, so no check sees a half-finished
 * state.
 */
package com.belvizo.blockBreaker;

import static com.belvizo.blockBreaker.DesktopGame.drag;
import static com.belvizo.blockBreaker.DesktopGame.find;
import static com.belvizo.blockBreaker.DesktopGame.gl;
import static com.belvizo.blockBreaker.DesktopGame.key;
import static com.belvizo.blockBreaker.DesktopGame.press;
import static com.belvizo.blockBreaker.DesktopGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.belvizo.blockBreaker.screen.GameScreen;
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
    }

    /** Opens a new menu through the game's own loading screen, as the game does. */
    private static void menu() throws Exception {
        // switchTo waits for a MenuScreen other than the current one, so the test starts from a
        // new menu and not from the pages the last test left open.
        DesktopGame.switchTo(() -> MenuScreen.getLoadingScreen(game, 0), MenuScreen.class);
    }

    /** Waits for the actor to be shown in full (or hidden) once its animation has run. */
    private static void waitShown(boolean show, String... path) throws Exception {
        Actor actor = find(path);
        waitFor(path[path.length - 1] + (show ? " shown" : " hidden"), () -> {
            boolean full = true;
            // An actor counts as full only when it and every parent have alpha 1 and scale 1, so a
            // fade or zoom still running does not count; hidden needs only that the actor is not
            // shown.
            for (Actor a = actor; a != null; a = a.getParent()) full &= a.getColor().a == 1 && a.getScaleX() == 1 && a.getScaleY() == 1;
            return show ? full && DesktopGame.shown(actor) : !DesktopGame.shown(actor);
        });
    }

    private static void waitText(String expected, String... path) throws Exception {
        Label label = find(path);
        waitFor(expected, () -> label.getText().toString().equals(expected));
    }

    private static Preferences prefs() throws Exception {
        // Read on the GL thread, under the same preferences name the game saves to.
        return gl(() -> Gdx.app.getPreferences("blockBreaker"));
    }

    private static Group levelButtons() throws Exception {
        return find("levelGroup", "levelChooseGroup");
    }

    private static void waitPage(float x) throws Exception {
        Group levels = levelButtons();
        // A page is 480 wide, so pages 1 to 3 sit at x 0, -480 and -960; the 0.1 tolerance allows
        // for the float slide.
        waitFor("the page at " + x, () -> Math.abs(levels.getX() - x) < 0.1f);
    }

    /** Waits until no item's floating copy is in flight. */
    private static void waitDropped() throws Exception {
        Group floating = find("item_group", "floatDragImages");
        // A floating copy has actions while it flies to a slot or back, so once none has any, the
        // cost label shows the final choice.
        waitFor("the drops", () -> floating.getChildren().select(Actor::hasActions).iterator().hasNext() == false);
    }

    private static void openLevel(int levelId) throws Exception {
        press("mainGroup", "adventure");
        Group levels = levelButtons();
        gl(() -> {
            // Each page holds 15 levels and is 480 wide, so level 20 gives (19 / 15) × -480 =
            // -480; the page is set directly rather than swiped.
            levels.setX((levelId - 1) / 15 * -480);
            return null;
        });
        // The button name is page_row_column: page (id-1)/15+1, row (id-1)%15/3+1 and column
        // (id-1)%3+1. For level 20, 19 gives page 2, 19 % 15 = 4 gives row 2, and 19 % 3 = 1 gives
        // column 2, so the button is levelChooseGroup_2_2_2.
        press("levelGroup", "levelChooseGroup", "levelChooseGroup_" + ((levelId - 1) / 15 + 1) + "_"
                + ((levelId - 1) % 15 / 3 + 1) + "_" + ((levelId - 1) % 3 + 1), "level_stand");
    }

    @Test
    public void a_firstRunLessonGoesWhenTouchedAndAfterTheFirstItem() throws Exception {
        // This holds only because the preferences in the fresh home folder are empty.
        assertTrue(info.needShowLesson());
        openLevel(1);
        press("lesson_group");
        waitShown(false, "lesson_group");
        waitText("LEVEL 1", "item_group", "level_id");
        waitText(info.getLevelDes(1), "item_group", "levelDescribe");
        // During the lesson the first item is free; d_ shows it at 200 afterwards.
        waitText("FREE", "item_group", "alterItemGroup_1", "itemPrice");
        // Dragging the item 150 up drops it into a selected slot, and that first item is what ends
        // the lesson.
        drag(find("item_group", "alterItemGroup_1", "item_bg"), 0, 150);
        waitFor("the lesson's end", () -> !info.needShowLesson());
        waitText("cost 0", "item_group", "costLabel");
    }

    @Test
    public void b_dailyRewardAfterTheLessonThenTheDoubleOffer() throws Exception {
        // The money is taken before the menu opens, so the daily reward can be measured against
        // it.
        int money = info.getMoney();
        menu();
        waitShown(true, "dailyReWardGroup", "dailyBonusOk");
        // The 50-coin reward is already credited by the time the dialog is shown.
        assertEquals(money + 50, info.getMoney());
        press("dailyReWardGroup", "dailyBonusOk");
        waitShown(false, "dailyReWardGroup", "dailyBonusOk");
        assertTrue(info.allowDouble());
        waitShown(true, "doubleGroup", "doubleCoinOkay");
        Label sale = find("mainGroup", "saleBgTip");
        // The sale tip is expected to read just under 48 hours.
        assertTrue(gl(() -> sale.getText().toString().startsWith("47:59:")));
        // This first press is expected to open the store; the second, once 1400 more coins are
        // held, adds 1400 and uses up the offer.
        press("doubleGroup", "doubleCoinOkay");
        waitShown(true, "storeGroup", "store_item_1");
        press("storeGroup", "topTipGroup", "button_back");
        // Game state is changed on the GL thread so that it is not changed while a frame is using
        // it.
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
            // After this, level 20 (levelChooseGroup_2_2_2) is expected to be open and level 21
            // (2_2_3) locked, both on page 2.
            info.updateLevelUnlock(19);
            return null;
        });
        menu();
        press("mainGroup", "adventure");
        Group levels = levelButtons();
        // Adventure opens on page 2, at x -480, the page that holds the highest open level.
        assertEquals(-480f, gl(() -> levels.getX()), 0.1f);
        Button locked = find("levelGroup", "levelChooseGroup", "levelChooseGroup_2_2_3", "level_stand");
        Button open = find("levelGroup", "levelChooseGroup", "levelChooseGroup_2_2_2", "level_stand");
        assertTrue(gl(() -> locked.isDisabled()));
        assertFalse(gl(() -> open.isDisabled()));
        press("levelGroup", "arrow_right");
        waitPage(-960);
        press("levelGroup", "arrow_left");
        waitPage(-480);
        // A 200-unit drag to the left from a page-2 button swipes to page 3; the next drag, from a
        // page-3 button, swipes back.
        drag(find("levelGroup", "levelChooseGroup", "levelChooseGroup_2_1_2"), -200, 0);
        waitPage(-960);
        drag(find("levelGroup", "levelChooseGroup", "levelChooseGroup_3_1_2"), 200, 0);
        waitPage(-480);
        press("levelGroup", "levelChooseGroup", "levelChooseGroup_2_2_2", "level_stand");
        waitText("LEVEL 20", "item_group", "level_id");
        waitText(info.getLevelDes(20), "item_group", "levelDescribe");
    }

    @Test
    public void c_arcadeOpensTheEndlessItemPage() throws Exception {
        menu();
        press("mainGroup", "arcade");
        waitText("LEVEL ENDLESS", "item_group", "level_id");
        waitText("Survive as long as you can!", "item_group", "levelDescribe");
        waitText("FREE", "item_group", "alterItemGroup_1", "itemPrice");
    }

    @Test
    public void d_itemPageShowsChoosesAndRemovesItems() throws Exception {
        gl(() -> {
            // The unlock is changed from ba_'s value; openLevel(2) below needs level 2 to be open.
            info.updateLevelUnlock(1);
            return null;
        });
        menu();
        openLevel(2);
        // With the lesson over, the first item costs 200.
        waitText("200", "item_group", "alterItemGroup_1", "itemPrice");
        press("item_group", "alterItemGroup_2", "item_bg");
        // alterItemGroup_2 shows getOnceItemInfo(1): the group names count from 1, while the info
        // index counts from 0.
        waitText(info.getOnceItemInfo(1).itemName, "item_group", "itemName");
        drag(find("item_group", "alterItemGroup_1", "item_bg"), 0, 150);
        waitText("cost 200", "item_group", "costLabel");
        // Dragging the chosen item 250 down out of its slot removes it, and the cost drops back to
        // 0.
        drag(find("item_group", "selectedItem_1Wrap"), 0, -250);
        waitText("cost 0", "item_group", "costLabel");
        // Fire Ball unlocks after level 50: its item takes no drag.
        drag(find("item_group", "alterItemGroup_12", "item_bg"), 0, 150);
        // Waits for the refused item's return flight to finish, so the cost check sees the final
        // state.
        waitDropped();
        waitText("cost 0", "item_group", "costLabel");
    }

    @Test
    public void e_playPaysTheItemsOrOpensTheStore() throws Exception {
        // Spends all the coins, so money starts at zero.
        gl(() -> info.consumeMoney(info.getMoney()));
        menu();
        openLevel(2);
        drag(find("item_group", "alterItemGroup_1", "item_bg"), 0, 150);
        waitText("cost 200", "item_group", "costLabel");
        // With 0 coins and a cost of 200, play opens the store and takes no money.
        press("item_group", "itemPlayButton");
        waitShown(true, "storeGroup", "store_item_1");
        assertEquals(0, info.getMoney());
        press("storeGroup", "topTipGroup", "button_back");
        gl(() -> {
            info.addMoney(300);
            return null;
        });
        press("item_group", "itemPlayButton");
        // 300 - 200 = 100 coins are left, and the game screen opens.
        assertEquals(100, info.getMoney());
        DesktopGame.waitForScreen(GameScreen.class);
    }

    @Test
    public void f_storeOpensAndCloses() throws Exception {
        menu();
        press("mainGroup", "adventure");
        press("topTipGroup", "money_plus");
        waitShown(true, "storeGroup", "store_item_1");
        press("storeGroup", "topTipGroup", "button_back");
        waitShown(false, "storeGroup", "store_item_1");
        press("topTipGroup", "money_plus");
        // A drag of 0 is a tap at (10, 10) on the store background, which is expected to close the
        // store just as the back button does.
        drag(find("storeGroup", "store_bg"), 10, 10, 0, 0);
        waitShown(false, "storeGroup", "store_item_1");
    }

    @Test
    public void g_topBarBackReturnsToThePageBefore() throws Exception {
        menu();
        openLevel(1);
        // The first back leaves the item page for the level page, and the second leaves the level
        // page for the main page.
        press("topTipGroup", "button_back");
        waitShown(true, "levelGroup", "arrow_right");
        press("topTipGroup", "button_back");
        waitShown(true, "mainGroup", "adventure");
    }

    @Test
    public void h_settingsChangeAndAreSaved() throws Exception {
        menu();
        press("mainGroup", "setting");
        // Drag control is the setting the earlier tests left.
        assertEquals(GameInfo.DRAG, info.getControlWay());
        press("settingGroup", "arrow_right_setting");
        waitFor("tilt", () -> info.getControlWay() == GameInfo.TILT);
        press("settingGroup", "arrow_left_setting");
        waitFor("drag", () -> info.getControlWay() == GameInfo.DRAG);
        press("settingGroup", "music_setting");
        press("settingGroup", "sound_setting");
        assertFalse(info.isMusicEnable());
        assertFalse(prefs().getBoolean("musicEnable"));
        // Turning music and sound off is saved to the preferences at once.
        assertFalse(prefs().getBoolean("soundEnable"));
        int skin = info.getSkin();
        press("settingGroup", "setting_skin");
        // The skin toggles between 0 and 1 and is saved: 1 - skin.
        assertEquals(1 - skin, prefs().getInteger("skin"));
        press("settingGroup", "music_setting");
        press("settingGroup", "sound_setting");
        press("settingGroup", "setting_skin");
        assertTrue(prefs().getBoolean("musicEnable") && prefs().getBoolean("soundEnable"));
        // The second round of presses restores every setting for the tests that follow.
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
        // The skin after the press is 1 - skin, so the music is "classic" for new skin 0 and
        // "colorFull" for new skin 1.
        assertSame(screen.getSkin().get(skin == 1 ? "classic" : "colorFull", Music.class), after);
        TextButton adventure = find("mainGroup", "adventure");
        // The adventure button's up drawable ends in "_skin" only when the new skin is 1, that is,
        // when the old skin was 0.
        assertEquals(skin == 0, gl(() -> RendingUtils.getName(adventure.getStyle().up).endsWith("_skin")));
        press("mainGroup", "skin");
        // The second press restores the skin.
        assertEquals(skin, info.getSkin());
    }

    @Test
    public void j_helpListsItemsAndBricks() throws Exception {
        menu();
        press("mainGroup", "help");
        waitShown(true, "help_group", "help_itemsPan");
        Group items = find("help_group", "help_items");
        // Joins the first label of each child group with '|' on the GL thread, so that a failed
        // assertion shows all the text.
        String all = gl(() -> {
            StringBuilder b = new StringBuilder();
            for (Actor a : items.getChildren()) {
                if (a instanceof Group && ((Group) a).getChildren().get(0) instanceof Label) {
                    b.append(((Label) ((Group) a).getChildren().get(0)).getText()).append('|');
                }
            }
            return b.toString();
        });
        // The list must include the note for a locked item and the text for two kinds of brick.
        assertTrue(all, all.contains("(unlock in level 40)") && all.contains("Unbreakable") && all.contains("Boom"));
        press("help_group", "button_back");
        waitShown(false, "help_group", "help_itemsPan");
    }

    @Test
    public void l_backKeyClosesEachPageAndOpensTheExitDialog() throws Exception {
        menu();
        press("mainGroup", "help");
        waitShown(true, "help_group", "button_back");
        // key waits a second of game time between BACK presses; each press closes the topmost page
        // (help, then the level page) until the main page opens the exit dialog, which the next
        // BACK closes.
        key(Keys.BACK);
        waitShown(false, "help_group", "button_back");
        press("mainGroup", "adventure");
        waitShown(true, "levelGroup", "arrow_right");
        key(Keys.BACK);
        waitShown(true, "mainGroup", "adventure");
        key(Keys.BACK);
        waitShown(true, "exitGroup", "exitYes");
        key(Keys.BACK);
        waitShown(false, "exitGroup", "exitYes");
        key(Keys.BACK);
        // The dialog is still open after moreGamesExit, so exitNo can still be pressed.
        press("exitGroup", "moreGamesExit");
        press("exitGroup", "exitNo");
        waitShown(false, "exitGroup", "exitYes");
    }

    @Test
    public void z_exitYesEndsTheProgram() throws Exception {
        menu();
        // z_ runs last by name, because exitYes ends the game loop, which ended() waits for.
        key(Keys.BACK);
        press("exitGroup", "exitYes");
        assertTrue(DesktopGame.ended());
    }
}
