/*
 * Checks what levels built from their maps do during play: special blocks (item, boom, scene,
 * light, door, rigid), props caught on the paddle, items bought before a level, time limits,
 * endless rounds and five bosses. It reuses GameScreenTest's shared game and world and its play,
 * launch, shoot and sink helpers. blocks and kill pick blocks and end them directly, katch spawns
 * a prop over the paddle and waits for the catch, and hit and beat aim ball 0 at a boss until the
 * event manager waits for the victory. Many tests sink the first ball right after launch so that
 * it waits on the paddle while props are dropped.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import static com.belvizo.blockBreaker.DesktopGame.*;
import static com.belvizo.blockBreaker.screen.Box2DActors.GameScreenTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_Light;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_1;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_1Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.Test;

/** Issue 6: the world as the program builds it from a level map: blocks, props, items, bosses, endless. */
public class PlayTest {

    /**
     * Skips actors that are not Block or are hidden. The list is a snapshot taken at the time of
     * the call.
     */
    static List<Block> blocks(Predicate<Block> which) throws Exception {
        return gl(() -> {
            List<Block> list = new ArrayList<>();
            for (Actor a : world.getBlockGroup().getChildren())
                if (a instanceof Block && a.isVisible() && which.test((Block) a)) list.add((Block) a);
            return list;
        });
    }

    static void kill(List<Block> list) throws Exception {
        gl(() -> {
            // Each block is cast to Block_MutiHit, so callers pass only such blocks.
            for (Block b : list) ((Block_MutiHit) b).makeDeath();
            return null;
        });
    }

    /** Moves dropped props out of the paddle's reach, so only the test's own are caught. */
    static boolean dropsAway() {
        // Every prop is moved to y 60 with its x unchanged. Returning true lets this run first in
        // a && condition on each check.
        for (Actor p : world.propGroup.getChildren()) ((Prop) p).setBodyPosition(((Prop) p).getBodyX(), 60);
        return true;
    }

    /** Drops a prop of the given kind onto the paddle and waits until it is caught. */
    static void katch(int gen) throws Exception {
        // The prop is spawned from propGens[gen], 15 left of the paddle's centre at height 180.
        // The catch is detected as the prop leaving its parent.
        Prop prop = gl(() -> Prop.propGens[gen].getProp(world, board().getBodyX() - 15, 180, null));
        waitFor("prop " + gen + " caught", () -> prop.getParent() == null);
    }

    @Test
    public void itemBrickDropsAPropBoomChainsAndSceneBricksAreCollected() throws Exception {
        play(10);
        launch(240, 500);
        // In a level with scene bricks, the top label shows collected/total and starts at 0/total.
        int scenes = blocks(b -> world.getBlockFactory().isSenceBlock(b)).size();
        assertEquals("0/" + scenes, gl(() -> world.getScreen().getGameScreenUI().getTopTime().getText().toString()));
        kill(blocks(b -> b.isPropBlock()));
        // Ending the item bricks must drop exactly one prop.
        waitFor("a prop falls", () -> world.propGroup.getChildren().size == 1);
        Block boom = blocks(b -> b.getIsBoomBlock()).get(0);
        // Picks the multi-hit neighbours whose centres lie closer than 100 to the boom by
        // Math.hypot. Gaps of 60 and 80 give 100, for example, which is left out.
        List<Block> near = blocks(b -> b != boom && b instanceof Block_MutiHit
                && Math.hypot(b.getBodyX() - boom.getBodyX(), b.getBodyY() - boom.getBodyY()) < 100);
        assertFalse(near.isEmpty());
        kill(List.of(boom));
        // Every neighbour must end below its full health.
        waitFor("neighbours hit", () -> near.stream().allMatch(b -> ((Block_MutiHit) b).getHealthyDegree() < ((Block_MutiHit) b).getFullHealDegree()));
        kill(blocks(b -> world.getBlockFactory().isSenceBlock(b)).subList(0, 1));
        // One scene brick ended moves the counter to 1/total.
        waitFor("counter", () -> world.getScreen().getGameScreenUI().getTopTime().getText().toString().equals("1/" + scenes));
    }

    @Test
    public void lightsToggleAndAllLitPasses() throws Exception {
        play(5);
        launch(240, 500);
        List<Block> lights = blocks(b -> b instanceof Block_Light);
        Block light = lights.get(0);
        boolean was = ((Block_Light) light).isLightUp();
        // The ball is placed 20 below the light's bottom edge, moving up at 300.
        shoot(ball(0), light.getBodyX(), light.getBodyY() - light.getHeight() / 2 - 20, 0, 300);
        waitFor("toggled", () -> ((Block_Light) light).isLightUp() != was);
        // Runs at most 30 rounds. Each aims at the first unlit light and gives it 10 frames, and
        // the unlit list is read again every round because a hit toggles a light.
        for (int i = 0; i < 30 && !world.isInState(GameWorld.GS_VECTORY); i++) {
            List<Block> off = blocks(b -> b instanceof Block_Light && !((Block_Light) b).isLightUp());
            if (off.isEmpty()) break;
            shoot(ball(0), off.get(0).getBodyX(), off.get(0).getBodyY() - off.get(0).getHeight() / 2 - 20, 0, 300);
            frames(10);
        }
        waitFor("victory", () -> world.isInState(GameWorld.GS_VECTORY));
    }

    @Test
    public void aBoomBesideABulbTogglesItAndPlayGoesOn() throws Exception {
        play(65);
        launch(240, 500);
        // The boom block is looked up in the backup group, while the bulb within Block.boomRange
        // of it is looked up among the visible blocks.
        Block boom = gl(() -> (Block) world.getBlockGroupBackUp().getChildren()
                .select(a -> ((Block) a).getIsBoomBlock()).iterator().next());
        Block_Light bulb = (Block_Light) blocks(b -> b instanceof Block_Light
                && Math.hypot(b.getBodyX() - boom.getBodyX(), b.getBodyY() - boom.getBodyY()) < Block.boomRange).get(0);
        boolean was = bulb.isLightUp();
        String[] count = topTime().split("/");
        kill(List.of(boom));
        waitFor("toggled", () -> bulb.isLightUp() != was);
        frames(10);
        // Play goes on after the boom rather than ending.
        assertTrue(gl(() -> world.isInState(GameWorld.GS_PLAYING)));
        // The counter moves by one: a bulb that was lit takes one off (3/8 becomes 2/8, for
        // example), and an unlit one adds one.
        assertEquals(Integer.parseInt(count[0]) + (was ? -1 : 1) + "/" + count[1], topTime());
    }

    @Test
    public void aDoorSwapsTheHalves() throws Exception {
        play(65);
        launch(240, 500);
        Block door = blocks(b -> b.getName().startsWith("door")).get(0);
        // The backup half starts hidden.
        assertFalse(world.getBlockGroupBackUp().isVisible());
        // The ball starts 40 below the door, moving up.
        shoot(ball(0), door.getBodyX(), door.getBodyY() - 40, 0, 300);
        // The hit shows the backup half and hides the main one.
        waitFor("swapped", () -> world.getBlockGroupBackUp().isVisible() && !world.getBlockGroup().isVisible());
    }

    @Test
    public void rigidBricksDoNotBreakAndAreNotNeededToWin() throws Exception {
        play(13);
        launch(240, 500);
        Block rigid = blocks(b -> world.getBlockFactory().isRigidBlock(b)).get(0);
        // The rigid block is not a Block_MutiHit, so kill never ends it.
        assertFalse(rigid instanceof Block_MutiHit);
        shoot(ball(0), rigid.getBodyX(), rigid.getBodyY() - rigid.getHeight() / 2 - 20, 0, 300);
        // The ball bounces back down and the rigid block stays visible.
        waitFor("bounced", () -> ball(0).getVel().y < 0);
        assertTrue(rigid.isVisible());
        kill(blocks(b -> b instanceof Block_MutiHit));
        // The level is won with the rigid block still standing.
        waitFor("victory", () -> world.isInState(GameWorld.GS_VECTORY));
        assertTrue(rigid.isVisible());
    }

    @Test
    public void theLastBricksBlowUpAfter20Seconds() throws Exception {
        play(1);
        launch(240, 500);
        sink(ball(0));
        List<Block> all = blocks(b -> b instanceof Block_MutiHit);
        long start = System.currentTimeMillis();
        // Every multi-hit brick but the last two is ended at once, and the game is left to blow up
        // the last two on its own.
        kill(all.subList(0, all.size() - 2));
        waitFor("blown up", () -> dropsAway() && world.isInState(GameWorld.GS_VECTORY)); // no split ball or bullet wins first
        // The victory comes more than 19 s after the kill, which allows one second of slack on the
        // 20 s.
        assertTrue(System.currentTimeMillis() - start > 19000);
    }

    @Test
    public void propsChangeThePaddle() throws Exception {
        play(2);
        launch(240, 500);
        sink(ball(0));
        // The paddle starts 108 wide. LONG adds 20, making it 128, and SHORT takes the 20 off
        // again.
        assertEquals(108, board().getBoardWidth());
        katch(Prop.LONG);
        waitFor("longer", () -> board().getBoardWidth() == 128);
        katch(Prop.SHORT);
        waitFor("shorter", () -> board().getBoardWidth() == 108);
        katch(Prop.MAGNET);
        assertTrue(board().hasMagnetic());
        katch(Prop.BULLET);
        BulletGroup gun = world.getBulletGroup();
        waitFor("bullets", () -> gun.getChildren().size > 0);
        // first holds the bullets of the first volley. When some of them have gone, made records
        // Bullet.bulletId, so any id below it belongs to a bullet made earlier.
        List<Actor> first = children(gun), flying = new ArrayList<>();
        int[] made = {0};
        waitFor("first bullets gone", () -> {
            flying.clear();
            flying.addAll(List.of(gun.getChildren().toArray(Actor.class)));
            made[0] = Bullet.bulletId;
            return !flying.containsAll(first);
        });
        // the gone ones wait in the pool: the next shots take them again, and these must fly on the stage
        waitFor("pooled bullets shot again", () -> count(gun.getChildren().select(b -> ((Bullet) b).id < made[0] && !flying.contains(b))) > 0);
    }

    @Test
    public void propsChangeTheBalls() throws Exception {
        play(2);
        launch(240, 500);
        sink(ball(0));
        // Each pair is a prop and the ball state it must set. Only HEAVY raises the force degree,
        // to 100.
        int[][] states = {{Prop.HEAVY, BallStateManager.HEAVY}, {Prop.FAST, BallStateManager.THUNDER},
                {Prop.BIG, BallStateManager.BIG}, {Prop.SLOW, BallStateManager.SLOW}, {Prop.FIRE, BallStateManager.FIRE}};
        for (int[] s : states) {
            katch(s[0]);
            waitFor("ball state " + s[1], () -> ball(0).getState() == s[1]);
            assertEquals(s[0] == Prop.HEAVY ? 100 : 1, ball(0).getForceDegree());
        }
        // FIRE, caught last, wears off back to NORMAL by itself.
        waitFor("fire ends", () -> ball(0).getState() == BallStateManager.NORMAL);
        // The first SPLIT is spawned here and the second by katch, so both fall together.
        Prop second = gl(() -> Prop.propGens[Prop.SPLIT].getProp(world, board().getBodyX() - 15, 180, null));
        katch(Prop.SPLIT); // two caught together split the balls once
        waitFor("split", () -> second.getParent() == null && visibleBalls() > 1);
        // Exactly 3 visible balls remain after both catches.
        assertEquals(3, (int) gl(PlayTest::visibleBalls));
    }

    /** Catches a prop and returns the play time of the catch. */
    static float caught(int gen) throws Exception {
        katch(gen);
        // Read right after the catch. It is the start time that endsAfter measures from.
        return world.getPlayingTC().getCurrentTime();
    }

    static void endsAfter(String what, float seconds, float from, Callable<Boolean> ended) throws Exception {
        waitFor(what + " ends", () -> dropsAway() && ended.call()); // a prop the bullets knock out would start the effect again
        // The time from the catch to the end must match the effect's length within 0.3 s. A magnet
        // caught at 4.0, for example, must end near 14.0.
        assertEquals(what, seconds, world.getPlayingTC().getCurrentTime(from), 0.3f);
    }

    @Test
    public void timedPropEffectsEnd() throws Exception {
        play(2);
        launch(240, 500);
        sink(ball(0));
        // Each catch time is the start of its own effect: 3 s for bullets, 10 s for the magnet and
        // for heavy.
        float magnet = caught(Prop.MAGNET), heavy = caught(Prop.HEAVY), bullet = caught(Prop.BULLET);
        endsAfter("bullets", 3, bullet, () -> !board().allowShot());
        endsAfter("magnet", 10, magnet, () -> !board().hasMagnetic());
        endsAfter("heavy", 10, heavy, () -> ball(0).getState() == BallStateManager.NORMAL);
        // The force degree returns to 1 once heavy ends.
        assertEquals(1, ball(0).getForceDegree());
    }

    static int count(Iterable<?> it) {
        int n = 0;
        for (Object o : it) n++;
        return n;
    }

    static int visibleBalls() {
        return count(world.getBallGroup().getChildren().select(Actor::isVisible));
    }

    @Test
    public void propsGiveShieldLifeAndMoney() throws Exception {
        play(2);
        launch(240, 500);
        sink(ball(0));
        assertFalse(world.shieldIsWorking());
        katch(Prop.SHIELD);
        waitFor("shield", () -> world.shieldIsWorking());
        katch(Prop.LIFE);
        // After the sink, LIFE must leave 2 lives.
        assertEquals(2, world.getLifeCount());
        int money = game.gameInfo.getMoney();
        katch(Prop.MONEY);
        int got = game.gameInfo.getMoney() - money;
        // MONEY pays between 3 and 7 coins. The purse and the level's takings both grow by that
        // amount.
        assertTrue(got >= 3 && got <= 7);
        assertEquals(got, world.getLevelMoney());
    }

    @Test
    public void preLevelItemsApplyAtTheStart() throws Exception {
        // The price returned is dropped: the call is made for what it leaves in para, which the
        // next play reads. clear afterwards keeps the items from later plays.
        gl(() -> game.gameInfo.para.getTotalPrice(0, 1, 6, 1)); // Split, Long Board, Heart
        play(2);
        gl(() -> { game.gameInfo.para.clear(); return null; });
        // Split gives 3 balls and Heart gives 3 lives before launch.
        assertEquals(3, visibleBalls());
        assertEquals(3, world.getLifeCount());
        launch(240, 500);
        // Long Board makes the paddle 148 wide, 40 more than the plain 108.
        waitFor("long board", () -> board().getBoardWidth() == 148);
        gl(() -> game.gameInfo.para.getTotalPrice(4, 5, 7, 20)); // Time, Magnet, Shield
        play(20);
        gl(() -> { game.gameInfo.para.clear(); return null; });
        // Shield and Magnet are working before launch.
        assertTrue(world.shieldIsWorking());
        assertTrue(board().hasMagnetic());
        int limit = gl(() -> game.gameInfo.getLimitTime(20, world.getBlockGroup(), world.getBlockGroupBackUp()));
        launch(240, 500);
        // Time adds 10 s. The remaining time must pass limit + 8, which leaves slack for the
        // seconds since launch.
        waitFor("10 s more", () -> world.getTimeRemain() > limit + 8);
        // Fire 11, Fast 2, Hour Glass 3, Big 8, Heavy 9: the first of these present sets the ball
        int[][] picks = {{9, 8, 11}, {3, 9, 2}, {8, 9, 3}, {-1, 9, 8}, {9, -1, -1}};
        int[] states = {BallStateManager.FIRE, BallStateManager.THUNDER, BallStateManager.SLOW, BallStateManager.BIG, BallStateManager.HEAVY};
        // Each row holds three item ids, with -1 for an empty slot, and states[i] is the state the
        // row must give. {3, 9, 2}, for example, holds Hour Glass, Heavy and Fast and must give
        // THUNDER.
        for (int i = 0; i < picks.length; i++) {
            int[] p = picks[i];
            gl(() -> game.gameInfo.para.getTotalPrice(p[0], p[1], p[2], 2));
            play(2);
            gl(() -> { game.gameInfo.para.clear(); return null; });
            assertEquals(states[i], ball(0).getState());
        }
    }

    @Test
    public void timeRunsOutWithAWarningAndTheTimePropFreezesIt() throws Exception {
        play(20);
        launch(240, 500);
        sink(ball(0));
        // With 11 s left the label turns red, which is detected as green below 0.5.
        gl(() -> { world.timeRemain = 11; return null; });
        waitFor("red warning", () -> world.getScreen().getGameScreenUI().getTopTime().getColor().g < 0.5f);
        katch(Prop.FROZETIME);
        float t = world.getTimeRemain();
        // Frozen time must not move over two real seconds.
        Thread.sleep(2000);
        assertEquals(t, world.getTimeRemain(), 0.01f);
        // When time runs out the world goes to GS_PRECREASH with 0 or less remaining.
        waitFor("time over", () -> world.isInState(GameWorld.GS_PRECREASH));
        assertTrue(world.getTimeRemain() <= 0);
    }

    @Test
    public void endlessRoundsAddTimeScoreAndABanner() throws Exception {
        // Level id -1 opens endless mode, which starts with 90 s.
        play(-1);
        assertEquals("ENDLESS MODE", text("level_id"));
        assertEquals(90, world.getTimeRemain(), 0.1f);
        launch(240, 500);
        sink(ball(0));
        float t = world.getTimeRemain();
        int score = world.getLevelScore();
        kill(blocks(b -> b instanceof Block_MutiHit));
        // A cleared round adds at least 100 score and builds a new set of multi-hit bricks.
        waitFor("new round", () -> world.getLevelScore() >= score + 100 && blocks(b -> b instanceof Block_MutiHit).size() > 0);
        // A round adds 15 s, checked as more than 10 for slack.
        waitFor("15 s more", () -> world.getTimeRemain() > t + 10);
        // Running out of time brings the save-me offer, and turning it down shows the score table.
        gl(() -> { world.timeRemain = 0; return null; });
        waitFor("save-me", () -> shown(find("noButtonFailed")));
        press("noButtonFailed");
        waitFor("score table", () -> shown(find("scoreGroups")));
    }

    @Test
    public void firstWinOfLevel10ShowsTheNewItemAndLevel5AsksForARating() throws Exception {
        for (int level : new int[] {10, 5}) {
            play(level);
            launch(240, 500);
            // Unlocking only up to this level makes this win its first.
            gl(() -> { game.gameInfo.setLevelUnlock(level); return null; });
            kill(blocks(b -> b instanceof Block_MutiHit));
            // Lights still unlit also have to be switched on before the win counts.
            List<Block> off = blocks(b -> b instanceof Block_Light && !((Block_Light) b).isLightUp());
            gl(() -> {
                for (Block b : off) b.handleBlockBoom(b); // what a boom does to a light: toggles it
                return null;
            });
            press("nextButtonVectory");
            // Level 10's first win shows a new item panel, closed with okey. Level 5's asks for a
            // rating, which is put off with later.
            press(level == 10 ? "okeyButtonVectory" : "askRateLater");
            waitFor("next level", () -> world.isInState(GameWorld.GS_READY) && shown(find("readyTip")));
            assertEquals("LEVEL " + (level + 1), text("level_id"));
        }
    }

    /** Opens a boss level, checks its top label and launches the ball. */
    static Actor boss(int level, String counter) throws Exception {
        play(level);
        // A boss level's top label reads BOSS, and its counter is checked right after launch.
        assertEquals("BOSS", gl(() -> world.getScreen().getGameScreenUI().getTopTips().getText().toString()));
        launch(240, 500);
        assertEquals(counter, topTime());
        return world.getBossGroup().getChildren().get(0);
    }

    static List<Actor> children(Group group) throws Exception {
        return gl(() -> List.of(group.getChildren().toArray(Actor.class)));
    }

    /** Sends ball 0 at the actor's centre from the side (dx, dy), d pixels out, and waits for it to bounce off. */
    static void hit(WorldActor at, float dx, float dy, float d) throws Exception {
        gl(() -> {
            // The ball starts d pixels from the centre along (dx, dy) and flies back along it at
            // 400. (0, -1) with d 40, for example, puts it 40 below, moving up.
            ball(0).setBodyPosition(at.getBodyX() + dx * d, at.getBodyY() + dy * d);
            ball(0).setVel(-dx * 400, -dy * 400);
            return null;
        });
        // Steps up to 30 single frames, stopping once the speed along the shot is 300 or less,
        // which marks the bounce.
        for (int i = 0; i < 30 && gl(() -> ball(0).getVel().dot(-dx, -dy) > 300); i++) frames(1);
    }

    static void hit(WorldActor at, float dx, float dy) throws Exception {
        // The default distance is half the larger side plus 14, so a 60 by 40 part gives 44.
        hit(at, dx, dy, Math.max(at.getWidth(), at.getHeight()) / 2 + 14);
    }

    /** Repeats the shots until the boss lets the level pass; then the victory panel comes with the counter at its end. */
    static void beat(Callable<?> shots, String counter) throws Exception {
        // The deadline is three times WAIT seconds.
        long end = System.currentTimeMillis() + 3 * WAIT * 1000L;
        int unlocked = game.gameInfo.getLevelUnlock();
        // Each round checks that the level is still playing and in time before shooting again.
        while (!gl(() -> world.eventManager.waitingForVectory())) {
            assertTrue("still playing", world.isInState(GameWorld.GS_PLAYING));
            assertTrue("beaten in time, counter " + topTime(), System.currentTimeMillis() < end);
            shots.call();
        }
        assertEquals(counter, topTime());
        waitFor("victory", () -> world.isInState(GameWorld.GS_VECTORY) && shown(find("completed_logo")) && shown(find("nextButtonVectory")));
        gl(() -> { game.gameInfo.setLevelUnlock(unlocked); return null; }); // later tests drop only the props of an early player
    }

    @Test
    public void boss1ChainBallsBreakAfterThreeHitsEach() throws Exception {
        Boss_1 boss = (Boss_1) boss(30, "15/15");
        beat(() -> {
            // Every chain ball still alive is hit from below.
            for (Actor a : children(boss)) if (((Boss_1Ball) a).isAlive()) hit((WorldActor) a, 0, -1);
            return null;
        }, "0/15");
        // Every chain ball took exactly 3 hits, and no heads remain.
        for (Actor a : children(boss)) assertEquals(3, ((Boss_1Ball) a).getHitCount());
        assertEquals(0, boss.getHeads().size);
    }

    @Test
    public void boss2BottleDiesAfterTenHits() throws Exception {
        WorldActor boss = (WorldActor) boss(60, "10/10");
        hit(boss, 0, -1); // into the bottle through its mouth,
        hit(boss, 0, -1); // and again while held: both are spat out, and then the hits count
        // Once the two shots into the mouth are spat out, hits from above count the counter down
        // from 10 to 0.
        beat(() -> { hit(boss, 0, 1); return null; }, "0/10");
    }

    @Test
    public void boss3sFlyOutOnceHitAboveAndBelow() throws Exception {
        boss(90, "0/4");
        // Four boss actors, with the counter going up from 0/4 to 4/4.
        assertEquals(4, world.getBossGroup().getChildren().size);
        beat(() -> {
            for (Actor a : children(world.getBossGroup())) {
                if (!a.isVisible()) continue;
                // Each visible one is hit from below and then from above.
                hit((WorldActor) a, 0, -1);
                hit((WorldActor) a, 0, 1);
            }
            return null;
        }, "4/4");
    }

    @Test
    public void boss4TakesTenHitsASecondApartEachDroppingADebuff() throws Exception {
        WorldActor boss = (WorldActor) boss(120, "10/10");
        // Four lives leave room for a Killer debuff that may be caught.
        gl(() -> { world.lifeCount = 4; return null; }); // a dropped Killer may be caught
        float start = world.getPlayingTC().getCurrentTime();
        hit(boss, 0, -1);
        waitFor("a debuff drops", () -> world.propGroup.getChildren().size == 1);
        beat(() -> { hit(boss, 0, -1); return null; }, "0/10");
        // Hits count only a second apart, so the ten take more than 9 s of play time, and the boss
        // is still visible afterwards.
        assertTrue(world.getPlayingTC().getCurrentTime(start) > 9);
        assertTrue(boss.isVisible());
    }

    @Test
    public void boss5HidesOnceAllNineLeavesBreak() throws Exception {
        WorldActor boss = (WorldActor) boss(150, "9/9");
        // Shots come from 110 below. When the nine leaves break, the counter reaches 0/9 and the
        // boss hides.
        beat(() -> { hit(boss, 0, -1, 110); return null; }, "0/9");
        assertFalse(boss.isVisible());
    }
}
