package com.belvizo.blockBreaker;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.belvizo.blockBreaker.screen.XScreen;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Starts the desktop game as BlockBreakerDesktop.main does, once per test JVM, with its
 * preferences in a fresh home folder, and drives it on its GL thread as a person would.
 */
public final class DesktopGame {
    private static BlockBreaker game;
    private static Thread glThread;
    /**
     * Game time of the last key sent; starting at -10 lets the first key go at once.
     */
    private static float lastKey = -10;
    /** Seconds any wait may take: long enough for a slow, loaded machine, where frames come late. */
    public static final int WAIT = 60;

    private DesktopGame() {
    }

    public static synchronized BlockBreaker start() throws Exception {
        if (game == null) {
            // One home folder per process id, so test JVMs running side by side do not share
            // preferences.
            File home = new File("target/home-" + ProcessHandle.current().pid());
            home.mkdirs();
            // This is set before the game starts, because the desktop backend keeps preferences
            // under user.home.
            System.setProperty("user.home", home.getAbsolutePath());
            glThread = new Thread(() -> BlockBreakerDesktop.main(new String[0]), "desktop");
            // A daemon thread, so a game that is still running does not keep the JVM alive after
            // the tests.
            glThread.setDaemon(true);
            glThread.start();
            // Waits up to 30 s (600 × 50 ms) for the application to exist.
            for (int i = 0; i < 600 && Gdx.app == null; i++) Thread.sleep(50);
            game = gl(() -> (BlockBreaker) Gdx.app.getApplicationListener());
        }
        return game;
    }

    /** Runs the call on the GL thread between frames and returns its result. */
    public static <T> T gl(Callable<T> call) throws Exception {
        // Already on the GL thread, the call runs directly: posting it and waiting would deadlock,
        // since posted runnables only run after this one returns.
        if (Thread.currentThread() == glThread) return call.call();
        CompletableFuture<T> result = new CompletableFuture<T>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                // Hands the failure to the waiting thread, where get() throws it wrapped in an
                // ExecutionException.
                result.completeExceptionally(e);
            }
        });
        // Waits up to WAIT seconds in 100 ms slices, and stops early once the loop has ended,
        // since no posted runnable would then run.
        for (int i = 0; i < WAIT * 10 && glThread.isAlive(); i++) {
            try {
                return result.get(100, TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.TimeoutException e) {
                // the frame has not come yet
            }
        }
        // Reached only on timeout or after the loop has ended; it fails unless the loop ended, in
        // which case it returns null.
        assertTrue("the game is still running", !glThread.isAlive());
        return null;
    }

    /** Waits for the condition, checked on the GL thread. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT * 1000L;
        // The condition is read on the GL thread, so it sees the scene between frames and never
        // mid-frame.
        while (!gl(condition)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }

    public static XScreen screen() {
        return (XScreen) game.getScreen();
    }

    public static <T extends XScreen> T waitForScreen(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> type.isInstance(game.getScreen()));
        return type.cast(game.getScreen());
    }

    /** Switches to the loading screen the call makes, as the game does, and waits for the new screen it opens. */
    public static <T extends XScreen> T switchTo(Callable<XScreen> loading, Class<T> type) throws Exception {
        Object old = gl(() -> game.getScreen());
        waitFor("input", () -> Gdx.input.getInputProcessor() != null); // a screen switched while input is off leaves it off
        gl(() -> {
            game.addScreenSwitchTask(loading.call());
            return null;
        });
        // The new screen must differ from the old one, because the old one may already be of the
        // requested type.
        waitFor("a new " + type.getSimpleName(), () -> game.getScreen() != old && type.isInstance(game.getScreen()));
        return type.cast(game.getScreen());
    }

    /** Finds an actor by a path of names, each looked up below the one before. */
    public static <T extends Actor> T find(String... path) throws Exception {
        return gl(() -> {
            Actor a = screen().getStage().getRoot();
            // If a name is missing at any step the result is null, and the next step throws.
            for (String name : path) a = ((com.badlogic.gdx.scenes.scene2d.Group) a).findActor(name);
            @SuppressWarnings("unchecked") T t = (T) a;
            return t;
        });
    }

    /** True when the actor and all its parents are visible and its centre is on the screen. */
    public static boolean shown(Actor actor) throws Exception {
        return gl(() -> {
            for (Actor a = actor; a != null; a = a.getParent()) {
                // Alpha 0 or a zero scale hides an actor just as surely as isVisible being false.
                if (!a.isVisible() || a.getColor().a <= 0 || a.getScaleX() == 0 || a.getScaleY() == 0) return false;
            }
            Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            // 480 by 800 is the size of the desktop window.
            return actor.getStage() != null && c.x >= 0 && c.x <= 480 && c.y >= 0 && c.y <= 800;
        });
    }

    /** Presses and lifts the pointer at the actor's centre, through the game's input processor. */
    public static void tap(Actor actor) throws Exception {
        drag(actor, 0, 0);
    }

    /** Taps the actor found by the path of names. */
    public static void press(String... path) throws Exception {
        tap(find(path));
    }

    /** Presses at the actor's centre, moves by (dx, dy) stage units in steps, and lifts. */
    public static void drag(Actor actor, float dx, float dy) throws Exception {
        drag(actor, actor.getWidth() / 2, actor.getHeight() / 2, dx, dy);
    }

    /**
     * Presses at (x, y) in the actor's own coordinates, moves by (dx, dy) in steps, and lifts; first
     * waits, as a person would, until the game takes input and the actor is shown, stands still
     * and is in the line of actors that a touch there reaches (an enabled button; the root where
     * no actor is).
     */
    public static void drag(Actor actor, float x, float y, float dx, float dy) throws Exception {
        // (-1, -1) is never a point the check produces, so the first check never counts as
        // standing still.
        Vector2 from = new Vector2(-1, -1);
        waitFor(actor.getName() + " to take a touch", () -> {
            if (actor.getStage() == null) return false;
            Vector2 at = actor.localToStageCoordinates(new Vector2(x, y));
            Actor hit = actor.getStage().hit(at.x, at.y, true);
            Vector2 now = actor.getStage().stageToScreenCoordinates(at.cpy());
            // Counts as still only when two checks in a row give the same screen point, so a
            // sliding actor is not pressed mid-move.
            boolean still = from.equals(now);
            from.set(now);
            // The actor must be the hit itself, an ancestor of it or a descendant of it; a null
            // hit only fits the root.
            return still && Gdx.input.getInputProcessor() != null && shown(actor)
                    && (hit == null ? actor.getParent() == null : hit.isDescendantOf(actor) || hit.isAscendantOf(actor))
                    && !(actor instanceof Button && ((Button) actor).isDisabled());
        });
        // Taken once so every event goes to the same processor, even if the screen changes during
        // the drag.
        InputProcessor input = gl(() -> Gdx.input.getInputProcessor());
        gl(() -> input.touchDown((int) from.x, (int) from.y, 0, 0));
        // A tap does not move at all; a drag moves in 10 steps, e.g. dx of -200 moves -20 per
        // step.
        int steps = (dx == 0 && dy == 0) ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            // Screen y grows downward, so the stage's dy is subtracted.
            final int sx = (int) (from.x + dx * i / steps), sy = (int) (from.y - dy * i / steps);
            gl(() -> input.touchDragged(sx, sy, 0));
        }
        gl(() -> input.touchUp((int) (from.x + dx), (int) (from.y - dy), 0, 0));
        // Gives the game a few frames to handle the touch before the next step.
        frames(3);
    }

    /**
     * Sends the key once input is on and a second of game time has passed since the last key: a
     * screen takes no BACK for up to 0.9 s after one (XScreen.miniTimeSpan after MenuScreen's
     * disableBack).
     */
    public static void key(int keycode) throws Exception {
        waitFor("input to be accepted", () -> Gdx.input.getInputProcessor() != null
                && game.getTimeCounter().getCurrentTime(lastKey) > 1);
        // The key is pressed and lifted within one runnable, so no frame falls between the two.
        lastKey = gl(() -> {
            Gdx.input.getInputProcessor().keyDown(keycode);
            Gdx.input.getInputProcessor().keyUp(keycode);
            return game.getTimeCounter().getCurrentTime();
        });
        frames(3);
    }

    /** Waits for the game's loop to end. */
    public static boolean ended() throws InterruptedException {
        // The loop ends when the game exits; waits up to WAIT seconds.
        glThread.join(WAIT * 1000L);
        return !glThread.isAlive();
    }

    public static void frames(int n) throws Exception {
        // Each empty call waits for one pass of the posted runnables, roughly one frame each.
        for (int i = 0; i < n; i++) gl(() -> null);
    }
}
