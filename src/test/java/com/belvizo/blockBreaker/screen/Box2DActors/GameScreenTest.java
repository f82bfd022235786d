/*
 * Drives whole levels end to end from JUnit, from opening a level to a win or a loss. play opens a
 * level the way the menu's Play button does and waits for the ready panel, and launch taps that
 * panel. The tests then place the ball by hand with shoot and check the world's state (ready,
 * playing, pausing, precrash, victory) along with labels, lives, score, coins and saved
 * preferences. The static game and world fields are shared by every helper here and, through a
 * static import, by PlayTest. play must run before launch, ball, board or shoot, because they all
 * read world.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import static com.belvizo.blockBreaker.DesktopGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;

import org.junit.Test;

/** Issue 5: playing a level of the desktop start from its start to a win or a loss. */
public class GameScreenTest {
    /**
     * Set on each play from start(). It is read by the helpers here and in PlayTest.
     */
    static BlockBreaker game;
    /**
     * Holds the world of the level opened last and stays set after a test ends, so it is null only
     * before the first play in the run.
     */
    static GameWorld world;

    /** Opens the level as the menu's Play does and waits for its ready panel. */
    static GameWorld play(int levelId) throws Exception {
        game = start();
        // Only the first play waits for the menu screen. Later calls switch to the loading screen
        // from whatever screen is showing.
        if (world == null) waitForScreen(MenuScreen.class);
        GameScreen screen = switchTo(() -> {
            // The level id goes through the static GameScreen.menuChooseLevelId field, the way the
            // menu hands it over. It is set before getLoadingScreen builds the screen.
            GameScreen.menuChooseLevelId = levelId;
            return GameScreen.getLoadingScreen(game);
        }, GameScreen.class);
        // The world is taken from the GameScreen that the switch returned.
        world = gl(() -> screen.getGameWorld());
        waitFor("ready panel", () -> shown(find("readyTip")));
        return world;
    }

    /** Taps the ready panel at a stage point and waits for play. */
    static void launch(float x, float y) throws Exception {
        // A drag of zero length at the stage point (x, y) on the stage root acts as the tap.
        drag(screen().getStage().getRoot(), x, y, 0, 0);
        // The wait needs both the GS_PLAYING state and at least one ball with a non-zero speed.
        waitFor("playing", () -> world.isInState(GameWorld.GS_PLAYING)
                && world.getBallGroup().getChildren().select(a -> ((Ball) a).getVel().len() > 0).iterator().hasNext());
    }

    /**
     * Balls are looked up by index in the ball group. The tests use 0, the ball that a level
     * starts with.
     */
    static Ball ball(int i) {
        return (Ball) world.getBallGroup().getChildren().get(i);
    }

    /**
     * The paddle is taken as the first child of the board group.
     */
    static Board board() {
        return (Board) world.getBoardGroup().getChildren().get(0);
    }

    static String text(String name) throws Exception {
        return gl(() -> ((Label) find(name)).getText().toString());
    }

    /** Puts the ball at a point with a speed, in stage pixels. */
    static void shoot(Ball ball, float x, float y, float vx, float vy) throws Exception {
        gl(() -> {
            ball.setBodyPosition(x, y);
            ball.setVel(vx, vy);
            return null;
        });
    }

    @Test
    public void readyPanelThenATapLaunchesTheBallTowardIt() throws Exception {
        play(1);
        assertTrue(world.isInState(GameWorld.GS_READY));
        assertEquals("LEVEL 1", text("level_id"));
        assertEquals(game.gameInfo.getLevelDes(1), text("levelDescribe"));
        // The tap at (380, 500) must send the ball up and to the right. Its speed must be 367.64,
        // give or take 5.
        launch(380, 500);
        Vector2 v = gl(() -> ball(0).getVel().cpy());
        assertTrue("toward the tap: " + v, v.x > 0 && v.y > 0);
        assertEquals(367.64f, v.len(), 5);
        waitFor("ready panel gone", () -> !shown(find("readyTip")));
    }

    @Test
    public void paddleFollowsADragInsideTheWalls() throws Exception {
        play(1);
        launch(240, 500);
        float x0 = gl(() -> board().getBodyX());
        // A drag of 80 must move the paddle's body by 80, within 3.
        drag(board(), 80, 0);
        assertEquals(x0 + 80, gl(() -> board().getBodyX()), 3);
        // A drag far to the left stops the paddle with its left edge at x 30, so its centre rests
        // half a board width to the right. A 108-wide board, for example, rests at 84.
        drag(board(), -600, 0);
        assertEquals(30 + board().getBoardWidth() / 2, gl(() -> board().getBodyX()), 1);
        // A drag far to the right stops it with its right edge at 450. A 108-wide board rests at
        // 396.
        drag(board(), 600, 0);
        assertEquals(450 - board().getBoardWidth() / 2, gl(() -> board().getBodyX()), 1);
    }

    /**
     * Returns the first Block_MutiHit whose health equals heal, or null if none does. The brick
     * test relies on level 1 holding one with health 2.
     */
    static Block_MutiHit block(int heal) throws Exception {
        return gl(() -> {
            for (Actor a : world.getBlockGroup().getChildren())
                if (a instanceof Block_MutiHit && ((Block_MutiHit) a).getHealthyDegree() == heal) return (Block_MutiHit) a;
            return null;
        });
    }

    @Test
    public void ballBouncesOffWallPaddleAndBricksWhichBreakAtTheLastHit() throws Exception {
        play(1);
        launch(240, 500);
        // Starting at (60, 300) and moving left at 300, the ball must hit the left wall and come
        // back with a positive x speed.
        shoot(ball(0), 60, 300, -300, 40);
        waitFor("wall bounce", () -> ball(0).getVel().x > 0);
        float bx = gl(() -> board().getBodyX());
        // The ball drops straight down at 300 from height 220 above the paddle's centre. The
        // bounce turns its y speed positive.
        shoot(ball(0), bx, 220, 0, -300);
        waitFor("paddle bounce", () -> ball(0).getVel().y > 0);
        Block_MutiHit brick = block(2);
        // The brick's top edge is its body centre plus half its height. The ball starts 25 above
        // that, falling.
        float top = gl(() -> brick.getBodyY() + brick.getHeight() / 2);
        shoot(ball(0), brick.getBodyX(), top + 25, 0, -300);
        // The first hit takes health from 2 to 1 and sends the ball back up, while the brick stays
        // alive.
        waitFor("a hit", () -> brick.getHealthyDegree() == 1 && ball(0).getVel().y > 0);
        assertTrue(brick.isAlive());
        int score = world.getLevelScore();
        shoot(ball(0), brick.getBodyX(), top + 25, 0, -300);
        waitFor("broken", () -> !brick.isAlive());
        // The second hit breaks the brick and adds exactly 25 to the score.
        assertEquals(score + 25, world.getLevelScore());
    }

    /**
     * Drops the ball slowly at (240, 65) and waits until the life count falls below what it was
     * before.
     */
    static void sink(Ball ball) throws Exception {
        int lives = world.getLifeCount();
        shoot(ball, 240, 65, 0, -50);
        waitFor("sunk", () -> world.getLifeCount() < lives);
    }

    @Test
    public void aBallLostInTheWaterCostsALifeAndComesBackOnThePaddle() throws Exception {
        play(1);
        launch(240, 500);
        assertEquals(2, world.getLifeCount());
        sink(ball(0));
        assertEquals(1, world.getLifeCount());
        // One lost ball leaves the level score at -100.
        assertEquals(-100, world.getLevelScore());
        frames(5);
        // A few frames later the ball is back, visible and still. It sits on the paddle's x,
        // within 2.
        assertTrue(gl(() -> ball(0).isVisible() && ball(0).getVel().len() == 0));
        assertEquals(gl(() -> board().getBodyX()), gl(() -> ball(0).getBodyX()), 2);
        assertTrue(world.isInState(GameWorld.GS_PLAYING));
    }

    @Test
    public void allLivesGoneOfferSaveMeWhichPaysOrOpensTheStoreOrFails() throws Exception {
        play(1);
        launch(240, 500);
        // Leaves one life and exactly 300 coins. Adding 300 minus the current balance sets any
        // balance to 300; from 120, for example, it adds 180.
        gl(() -> { world.lifeCount = 1; game.gameInfo.addMoney(300 - game.gameInfo.getMoney()); return null; });
        shoot(ball(0), 240, 65, 0, -50);
        // Losing the last ball moves the world to GS_PRECREASH with the save-me offer, instead of
        // ending the level.
        waitFor("save-me offer", () -> world.isInState(GameWorld.GS_PRECREASH) && shown(find("yeahButtonFailed")));
        assertEquals("Save me by 300 coins!", text("tipsLine1Failed"));
        press("yeahButtonFailed");
        waitFor("play again", () -> world.isInState(GameWorld.GS_PLAYING));
        // The rescue spends all 300 coins and gives back a single life.
        assertEquals(0, game.gameInfo.getMoney());
        assertEquals(1, world.getLifeCount());
        assertTrue(gl(() -> ball(0).isVisible() && !ball(0).isInWater()));

        launch(240, 500); // a tap on the play area launches the held ball
        shoot(ball(0), 240, 65, 0, -50);
        waitFor("second offer", () -> shown(find("yeahButtonFailed")));
        // The second offer costs 500, more than the 0 coins left, so yes opens the store instead
        // of paying.
        assertEquals("Save me by 500 coins!", text("tipsLine1Failed"));
        press("yeahButtonFailed");
        waitFor("store", () -> world.getScreen().getGameScreenUI().isShowStore());
        assertTrue(world.isInState(GameWorld.GS_PRECREASH));
        // BACK closes the store while the world stays in GS_PRECREASH.
        key(com.badlogic.gdx.Input.Keys.BACK);
        waitFor("store closed", () -> !world.getScreen().getGameScreenUI().isShowStore());
        // Turning the offer down shows the failed panel with its retry and levels buttons.
        press("noButtonFailed");
        waitFor("failed panel", () -> shown(find("retryButtonFailed")) && shown(find("levelButtonFailed")));
        assertTrue(world.isInState(GameWorld.GS_PRECREASH));
    }

    @Test
    public void winShowsStarsAndSavesTheUnlock() throws Exception {
        game = start();
        // With only level 1 unlocked, this win is the first one and moves the unlock to 2.
        gl(() -> { game.gameInfo.setLevelUnlock(1); return null; });
        win(1);
        waitFor("victory", () -> world.isInState(GameWorld.GS_VECTORY) && shown(find("nextButtonVectory")));
        // Level 1's stars are at index 0. Both the stars and the unlock are also written to the
        // blockBreaker preferences, under levelStars0 and levelUnlock.
        assertEquals(3, game.gameInfo.getLevelStars()[0]);
        assertEquals(2, game.gameInfo.getLevelUnlock());
        assertEquals(2, Gdx.app.getPreferences("blockBreaker").getInteger("levelUnlock"));
        assertEquals(3, Gdx.app.getPreferences("blockBreaker").getInteger("levelStars0"));
        press("nextButtonVectory");
        waitFor("level 2 ready", () -> world.isInState(GameWorld.GS_READY) && shown(find("readyTip")));
        assertEquals("LEVEL 2", text("level_id"));
        // 9 is the brick count expected from level 2's map.
        assertEquals("the bricks of level_1_2.map", 9, (int) gl(() -> world.getBlockGroup().getChildren().size));
    }

    @Test
    public void theLastBallLostWhileTheWinIsPendingStillWins() throws Exception {
        play(3);
        launch(240, 500);
        // Every multi-hit brick is ended and the last life is then lost at once, so the ball sinks
        // while the victory is still pending.
        gl(() -> {
            world.lifeCount = 1;
            for (Actor a : world.getBlockGroup().getChildren())
                if (a instanceof Block_MutiHit) ((Block_MutiHit) a).makeDeath();
            return null;
        });
        sink(ball(0));
        waitFor("victory", () -> world.isInState(GameWorld.GS_VECTORY));
        assertEquals(0, world.getLifeCount());
        // The win still counts with 0 lives left, and level 3 (index 2) gets 2 stars.
        assertEquals(2, game.gameInfo.getLevelStars()[2]);
    }

    @Test
    public void pauseByButtonBackKeyAndAppPause() throws Exception {
        play(1);
        launch(240, 500);
        press("paused");
        assertTrue(world.isInState(GameWorld.GS_PAUSING));
        waitFor("pause panel", () -> shown(find("resumeButton")));
        // Ten frames while paused must leave the ball's height exactly unchanged.
        float y = gl(() -> ball(0).getBodyY());
        frames(10);
        assertEquals(y, gl(() -> ball(0).getBodyY()), 0);
        press("resumeButton");
        waitFor("resumed", () -> world.isInState(GameWorld.GS_PLAYING));
        // BACK pauses during play and resumes from the pause.
        key(com.badlogic.gdx.Input.Keys.BACK);
        assertTrue(world.isInState(GameWorld.GS_PAUSING));
        key(com.badlogic.gdx.Input.Keys.BACK);
        waitFor("resumed by back", () -> world.isInState(GameWorld.GS_PLAYING));
        // An app pause followed by a resume leaves the game paused rather than playing.
        gl(() -> { game.pause(); game.resume(); return null; });
        assertTrue(world.isInState(GameWorld.GS_PAUSING));
    }

    /** Presses the button and waits for the menu: its item page for the level, or its main page for 0. */
    static void toMenu(String button, int level) throws Exception {
        press(button);
        MenuScreen menu = waitForScreen(MenuScreen.class);
        if (level == 0) {
            waitFor("menu main page", () -> shown(find("mainGroup", "adventure")));
            assertFalse(shown(find("item_group", "itemPlayButton")));
        } else {
            waitFor("item page", () -> shown(find("item_group", "itemPlayButton")));
            assertFalse(shown(find("mainGroup", "adventure")));
            // On the item page, the chosen level and its label must match the level asked for.
            assertEquals(level, menu.getChooseLevelId());
            assertEquals("LEVEL " + level, gl(() -> ((Label) find("item_group", "level_id")).getText().toString()));
        }
        // The menu's static menuLeveLPara must be back at 0 after every switch.
        assertEquals(0, MenuScreen.menuLeveLPara);
    }

    @Test
    public void pausePanelRetriesGoesToLevelsAndTogglesMusicAndSound() throws Exception {
        play(3);
        launch(240, 500);
        press("paused");
        // Each toggle is pressed twice, so the test leaves music and sound as it found them.
        boolean music = game.gameInfo.isMusicEnable(), sound = game.gameInfo.isSoundEnable();
        press("music");
        press("sound");
        assertEquals(!music, game.gameInfo.isMusicEnable());
        assertEquals(!sound, game.gameInfo.isSoundEnable());
        press("music");
        press("sound");
        assertEquals(music, game.gameInfo.isMusicEnable());
        assertEquals(sound, game.gameInfo.isSoundEnable());
        // Retry from the pause panel goes to the menu's item page for the same level.
        toMenu("retryButton", 3);
        play(3);
        launch(240, 500);
        press("paused");
        toMenu("levelButton", 0);
    }

    /**
     * Opens and launches the level, cuts it to one life, sinks the ball and turns down the save-me
     * offer, which leaves the failed panel showing.
     */
    static void lose(int level) throws Exception {
        play(level);
        launch(240, 500);
        gl(() -> { world.lifeCount = 1; return null; });
        shoot(ball(0), 240, 65, 0, -50);
        waitFor("save-me offer", () -> shown(find("noButtonFailed")));
        press("noButtonFailed");
    }

    @Test
    public void failedPanelRetriesTheLevelOrGoesToLevels() throws Exception {
        lose(4);
        toMenu("retryButtonFailed", 4);
        lose(4);
        toMenu("levelButtonFailed", 0);
    }

    /**
     * Opens and launches the level, then ends every multi-hit brick at once. The caller waits for
     * the victory.
     */
    static void win(int level) throws Exception {
        play(level);
        launch(240, 500);
        gl(() -> {
            for (Actor a : world.getBlockGroup().getChildren())
                if (a instanceof Block_MutiHit) ((Block_MutiHit) a).makeDeath();
            return null;
        });
    }

    @Test
    public void victoryPanelGoesToLevelsOrToThePowerUpsOfTheNextLevel() throws Exception {
        win(1);
        toMenu("levelButtonVectory", 0);
        win(1);
        // Power-ups after winning level 1 opens the item page of level 2.
        toMenu("powerUpsButtonVectory", 2);
    }

    static String topTime() throws Exception {
        return gl(() -> world.getScreen().getGameScreenUI().getTopTime().getText().toString());
    }

    @Test
    public void topLabelCountsTimeUsedOrTimeLeft() throws Exception {
        play(1);
        assertEquals("TIME", gl(() -> world.getScreen().getGameScreenUI().getTopTips().getText().toString()));
        launch(240, 500);
        // Level 1 counts time up, so two seconds after launch the label reads 00:02.
        waitFor("time used", () -> topTime().equals("00:02"));
        // Level 20 has a time limit. Its label starts at the limit as mm:ss (95 s reads 01:35, for
        // example) and counts down after launch.
        play(20);
        int limit = gl(() -> game.gameInfo.getLimitTime(20, world.getBlockGroup(), world.getBlockGroupBackUp()));
        assertEquals(String.format("%02d:%02d", limit / 60, limit % 60), topTime());
        launch(240, 500);
        int left = limit - 2;
        waitFor("time left", () -> topTime().equals(String.format("%02d:%02d", left / 60, left % 60)));
        // getTimeRemain must agree with the label within a second.
        assertEquals(left, world.getTimeRemain(), 1);
    }
}
