/*
 * Queues sounds in one queue per priority level and plays at most one per play() call, no sooner
 * than playSpan after the previous one, taking queues in index order so index 0 wins. Time comes
 * from the shared TimeCounter, so pauses follow whoever calls its update. The static helpers first
 * need loadCach, which fills world.soundFreUsed in the order of the index constants. After that,
 * each game event picks its sound by constant and hands it to the world with a priority.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.XGame;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.XScreen;

/**
 控制的播放的间隔，以及声音的优先级
 */
public class SoundPlayer {
    /**
     * One queue per priority. The list index is the priority, and play() scans from index 0.
     */
    private Array<LoopQueue<Sound>> soundKinds = new Array<>();
    final XGame game;
    float volume = 0.4f;
    final IsSoundEnable isSoundEnable;

    TimeCounter tc;
    /**
     * Starts at construction time, so the first sound also waits playSpan.
     */
    float lastPlayTime;
    final float playSpan;

    public SoundPlayer(XGame game, IsSoundEnable isSoundEnable, TimeCounter tc, float playSpan, int priorityNum, int... queSize) {
        this.game = game;
        this.isSoundEnable = isSoundEnable;
        this.tc = tc;
        lastPlayTime = tc.getCurrentTime();
        this.playSpan = playSpan;
        for (int i = 0; i < priorityNum; i++) {
            int queueSize = 5;
            // Per-queue sizes apply only when their count equals priorityNum. With priorityNum 3
            // and queSize {2, 4}, all three queues get size 5.
            if (queSize.length == priorityNum) {
                queueSize = queSize[i];
            }
            LoopQueue<Sound> sounds = new LoopQueue<Sound>(queueSize);
            soundKinds.add(sounds);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }


    public void clear() {
        for (int i = 0; i < soundKinds.size; i++) {
            soundKinds.get(i).clear();
        }
    }

    public void addSound(Sound sound, int priority) {
        // While sound is disabled, sounds are dropped rather than queued, so nothing builds up to
        // burst out later.
        if (!isSoundEnable.isSoundEnable()) return;
        if (sound == null) return;
        // Out-of-range priorities are clamped rather than rejected. With three queues, 7 becomes 2
        // and -1 becomes 0.
        if (priority < 0) priority = 0;
        if (priority >= soundKinds.size) priority = soundKinds.size - 1;

        soundKinds.get(priority).offer(sound);
    }

    public Action getPlayAction(Sound sound, int priority) {
        // Taken from the scene2d action pool so a sound can sit in an action sequence. It is only
        // queued when the action runs.
        PlaySound playSound = Actions.action(PlaySound.class);
        playSound.init(this, sound, priority);
        return playSound;
    }

    public void play() {
        for (int i = 0; i < soundKinds.size; i++) {
            LoopQueue<Sound> sounds = soundKinds.get(i);
            if (sounds.size() == 0) continue;
            // The gap check happens only once a non-empty queue is found. If too little time has
            // passed, every queue keeps its sounds. For example, with playSpan 0.1, a last play at
            // 2.0 and now 2.05, nothing plays; at 2.15 the first sound of the lowest non-empty
            // index plays.
            if (tc.getCurrentTime(lastPlayTime) > playSpan) {
                lastPlayTime = tc.getCurrentTime();
                Sound sound = sounds.poll();
                game.getPlat().playSound(sound, volume);
                // Only one sound per call, so a burst of hits is spread over later frames instead
                // of overlapping.
                return;
            }

        }
    }

    public interface IsSoundEnable {
        boolean isSoundEnable();
    }

    public static class PlaySound extends Action {
        private SoundPlayer player;
        private Sound sound;
        private int priority;

        public void init(SoundPlayer player, Sound sound, int priority) {
            this.player = player;
            this.sound = sound;
            this.priority = priority;
        }

        @Override
        public boolean act(float delta) {
            if (player != null && sound != null) {
                player.addSound(sound, priority);
                clearData();
            }
            // Finishes in a single act. The fields are cleared after queuing, so a repeated act
            // cannot queue the same sound twice.
            return true;
        }

        @Override
        public void reset() {
            super.reset();
            // Runs when the action goes back to the pool, so a reused instance holds no old player
            // or sound.
            clearData();
        }

        private void clearData() {
            sound = null;
            player = null;
            priority = 0;
        }
    }


    private static boolean isColorFull(GameWorld world) {
        return world.getScreen().getGame().gameInfo.getSkin() == GameInfo.COLORFULL;
    }

    /**
     * Indexes into world.soundFreUsed. They must match the order in which loadCach adds the
     * sounds.
     */
    public static final int HITWALL = 0;
    public static final int HITBOARD = 1;
    public static final int HITBLOCK1 = 2;
    public static final int HITBLOCK2 = 3;
    public static final int DEBUFF = 4;
    public static final int BUFF1 = 5;
    public static final int BUFF2 = 6;
    public static final int BLOCKCRASH = 7;
    public static final int DRAGPROP1 = 8;
    public static final int DRAGPROP2 = 9;
    public static final int BUTTON = 10;
    public static final int TIMECOUNTER = 11;
    public static final int MAGNET = 12;
    public static final int LONGSHORT = 13;
    public static final int GOLDCOIN = 14;
    public static final int CRASHTHING = 15;

    public static void loadCach(GameWorld world) {
        Skin skin = world.getScreen().getSkin();

        Array<Sound> sounds = world.soundFreUsed;
        // Clearing first lets a reload, for example after a skin change, replace the list instead
        // of appending past the constant indexes.
        sounds.clear();

        sounds.add(skin.get("hitWall.ogg", Sound.class));
        sounds.add(skin.get("hitBoard.ogg", Sound.class));
        if (isColorFull(world)) {
            sounds.add(skin.get("hit_colorfull.ogg", Sound.class));
            sounds.add(skin.get("hit_colorfull2.ogg", Sound.class));
        } else {
            // The classic skin adds the same sound twice so HITBLOCK2 still has a slot and later
            // indexes stay aligned.
            sounds.add(skin.get("classic.ogg", Sound.class));
            sounds.add(skin.get("classic.ogg", Sound.class));
        }

        sounds.add(skin.get("debuff.ogg", Sound.class));
        sounds.add(skin.get("buff.ogg", Sound.class));
        sounds.add(skin.get("buff2.ogg", Sound.class));
        if (isColorFull(world)) {
            sounds.add(skin.get("blockCrashColorfull.ogg", Sound.class));
        } else {
            sounds.add(skin.get("blockCrashClassic.ogg", Sound.class));
        }
        sounds.add(skin.get("dragProp.ogg", Sound.class));
        sounds.add(skin.get("dragProp2.ogg", Sound.class));
        sounds.add(skin.get("button.ogg", Sound.class));
        sounds.add(skin.get("timeCounter.ogg", Sound.class));
        sounds.add(skin.get("magnet.ogg", Sound.class));
        sounds.add(skin.get("longerShorter.ogg", Sound.class));
        sounds.add(skin.get("goldCoin.ogg", Sound.class));
        sounds.add(skin.get("crashThing.ogg", Sound.class));
    }

    public static void blockCrash(GameWorld world) {
        world.addSound(world.soundFreUsed.get(BLOCKCRASH), 1);
    }

    public static void buffSound(GameWorld world) {
        Sound sound;
        // Picks one of two variants at random so repeated events sound less uniform.
        if (MathUtils.nextBoolean()) {
            sound = world.soundFreUsed.get(BUFF1);
        } else {
            sound = world.soundFreUsed.get(BUFF2);
        }
        world.addSound(sound, 1);
    }

    public static void dragProp(GameWorld world) {
        Sound sound;
        if (MathUtils.nextBoolean()) {
            sound = world.soundFreUsed.get(DRAGPROP1);
        } else {
            sound = world.soundFreUsed.get(DRAGPROP2);
        }
        world.addSound(sound, 1);
    }


    public static void debuf(GameWorld world) {
        world.addSound(world.soundFreUsed.get(DEBUFF), 1);
    }

    public static void hitWall(GameWorld world) {
        world.addSound(world.soundFreUsed.get(HITWALL), 1);
    }

    public static void hitBlock(GameWorld world) {
        if (MathUtils.nextBoolean()) {
            world.addSound(world.soundFreUsed.get(HITBLOCK1), 1);
        } else {
            world.addSound(world.soundFreUsed.get(HITBLOCK2), 1);
        }
    }

    private static void hitColorfull(GameWorld world) {
        if (MathUtils.nextBoolean()) {
            world.addSound("hit_colorfull.ogg", 2);
        } else {
            world.addSound("hit_colorfull2.ogg", 2);
        }
    }

    public static void hitBoard(GameWorld world) {
        world.addSound(world.soundFreUsed.get(HITBOARD), 1);
    }

    public static void addSound(XScreen screen, String soundName) {
        screen.getGame().addSound(screen.getSkin().get(soundName, Sound.class));
    }

    public static void button(XScreen screen) {
        // In a game screen the cached sound is used. Other screens look the sound up in the skin
        // by name on each press.
        if (screen instanceof GameScreen) {
            GameWorld world = ((GameScreen) screen).getGameWorld();
            Sound sound = world.soundFreUsed.get(BUTTON);
            screen.getGame().addSound(sound);
        } else {
            addSound(screen, "button.ogg");
        }
    }

    public static void timeCounter(GameWorld world) {
        // Uses priority 0, while the other world helpers here pass 1.
        world.addSound(world.soundFreUsed.get(TIMECOUNTER), 0);
    }

    public static void magnet(GameWorld world) {
        world.addSound(world.soundFreUsed.get(MAGNET), 1);
    }

    public static void longShort(GameWorld world) {
        world.addSound(world.soundFreUsed.get(LONGSHORT), 1);
    }

    public static void goldCoin(GameWorld world) {
        world.addSound(world.soundFreUsed.get(GOLDCOIN), 1);
    }

    /**
     * For screens without a GameWorld, the sound is looked up in the skin by file name instead of
     * the cache.
     */
    public static void goldCoin(XScreen screen) {
        addSound(screen, "goldCoin.ogg");
    }

    public static void crashThing(GameWorld world) {
        world.addSound(world.soundFreUsed.get(CRASHTHING), 1);
    }
}
