/*
 * Turns a fixed table of particle-effect paths into one ParticleEffectPool per path, loaded from a
 * skin, and places pooled effects into a ParticalPlayer either at a fixed point or centred on an
 * actor they follow. Two scene2d actions wrap placement: ParPutAction places once, and
 * ParLoopPutAction places each time a Clock alarm fires. MyParticalPlayer keeps each effect paired
 * with its followed actor, advances and draws them, and frees finished ones back to their pools.
 * ParPlayerActor drives it from the stage, storing the frame delta in act so the following draw
 * can consume it.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.utils.Clock;

public class ParticalEffectPutter {

    /**
     * Each constant is an index into particalFiles and pools, so its value must equal the position
     * of its path in that array.
     */
    public final static int hit_l = 0;

    public final static int hit_s = 1;

    public final static int ball_big = 2;
    public final static int ball_fire = 3;
    public final static int ball_heavy = 4;
    public final static int ball_stand = 5;
    public final static int ball_thunder = 6;

    public final static int board_fast = 7;
    public final static int board_slow = 8;
    public final static int board_stand = 9;

    public final static int boom = 10;

    public final static int door = 11;

    public final static int heart_up_hit = 12;
    public final static int heart_up_locus = 13;

    public final static int item_get = 14;

    public final static int item_locus = 15;

    public final static int time_stop_hit = 16;
    public final static int time_stop_locus = 17;

    /**
     * Order matters: entry k is loaded into pools[k], so boom = 10 selects the boom path, and a
     * new path needs a constant holding its position.
     */
    public static String[] particalFiles = { "particle/attack/hit_l", "particle/attack/hit_s",
            "particle/ball/ball_big", "particle/ball/ball_fire", "particle/ball/ball_heavy", "particle/ball/ball_stand", "particle/ball/ball_thunder",
            "particle/board/board_fast", "particle/board/board_slow", "particle/board/board_stand",
            "particle/boom/boom",
            "particle/door/door",
            "particle/heart_up/heart_up_hit", "particle/heart_up/heart_up_locus",
            "particle/item/item_get", "particle/item/item_locus",
            "particle/time_stop/time_stop_hit", "particle/time_stop/time_stop_locus",
    };

    /**
     * One pool per path, filled in the constructor; it is sized from the table so both always have
     * the same length.
     */
    public ParticleEffectPool[] pools = new ParticleEffectPool[particalFiles.length];

    /**
     * Target of the three-argument putPartical; it stays null until setPlayer is called, so that
     * overload needs setPlayer first.
     */
    ParticalPlayer player;

    public ParticalEffectPutter(Skin skin) {
        for (int i = 0; i < pools.length; i++) {
            // Each path is used as a resource name in the skin, so the skin must already hold a
            // ParticleEffect under every entry.
            ParticleEffect particleEffect = skin.get(particalFiles[i], ParticleEffect.class);
            // Initial capacity 1 and maximum 3: libGDX keeps at most three freed effects for
            // reuse, while obtain still creates new ones when none are free.
            pools[i] = new ParticleEffectPool(particleEffect, 1, 3);
        }
    }

    /**
     * @param index
     *            index of particle file name, see it int the array above
     * @param player
     *            a ParticlePlayer to put Effect in
     */
    public void putPartical(int index, float x, float y, ParticalPlayer player) {
        // Unlike the follow overload, there is no range check here, so an index outside the table
        // throws.
        final PooledEffect pooledEffect = pools[index].obtain();
        pooledEffect.setPosition(x, y);
        // Reset restarts the emitters, so a recycled effect plays from its beginning rather than
        // from where it stopped.
        pooledEffect.reset();
        player.addAParticle(pooledEffect);
    }

    /**
     * @param index
     *            index of particle file name, see it int the array above
     * @param player
     *            a PursuePlayer to put Effect in
     */
    public void putPartical(int index, ParticalPlayer player, Actor pursue) {
        // Out-of-range indexes, such as the -1 a reset ParPutAction holds, place nothing.
        if (index >= 0 && index < pools.length) {
            float x, y;
            // The effect starts at the actor's centre: x 10 with width 20 gives 20.
            x = pursue.getX() + pursue.getWidth() / 2;
            y = pursue.getY() + pursue.getHeight() / 2;
            final PooledEffect pooledEffect = pools[index].obtain();
            pooledEffect.setPosition(x, y);
            pooledEffect.reset();
            // Passing the actor lets the player move the effect with it on every draw.
            player.addAParticle(pooledEffect, pursue);
        }
    }

    /**
     * Put particle at world position x, y
     * 
     * @param index
     *            the index of particle in the files list
     */
    public void putPartical(int index, float x, float y) {
        putPartical(index, x, y, player);
    }

    /**
     * set a ParticlePlayer to deal with Effect.
     */
    public void setPlayer(ParticalPlayer player) {
        this.player = player;
    }

    public static ParPutAction getParPutAction(WorldActor actor, int parIndex,
            ParticalPlayer pursuePlayer) {
        // The putter comes from the screen that owns the actor's world.
        ParticalEffectPutter parPutter = actor.getWorld().getScreen().parPutter;
        return getParPutAction(actor, parIndex, pursuePlayer, parPutter);
    }

    public static ParPutAction getParPutAction(Actor actor, int parIndex,
            ParticalPlayer pursuePlayer, ParticalEffectPutter putter) {
        // Actions.action obtains the action from a pool, so init must fill every field each time.
        ParPutAction parPutAction = Actions.action(ParPutAction.class);
        parPutAction.init(putter, parIndex, pursuePlayer, actor);
        return parPutAction;
    }

    /**
     * One-shot action that places a single effect on the actor it was built with.
     */
    public static class ParPutAction extends Action {

        int parIndex;
        ParticalPlayer player;
        Actor actor;
        ParticalEffectPutter putter;

        /**
         * there is only two action to use ParAction here: normal and loop
         */
        public void init(ParticalEffectPutter putter, int parIndex, ParticalPlayer player,
                Actor actor) {
            this.parIndex = parIndex;
            this.player = player;
            this.actor = actor;
            this.putter = putter;
        }

        @Override
        public boolean act(float delta) {
            if (actor.isVisible()) {
                // A hidden actor gets no effect, and because the action still finishes, that
                // placement is skipped rather than retried.
                putter.putPartical(parIndex, player, actor);
            }
            // Returning true ends the action after its first act.
            return true;
        }

        @Override
        public void reset() {
            // Clearing the references means the pooled action keeps no hold on the actor, player
            // or putter.
            super.reset();
            parIndex = -1;
            player = null;
            actor = null;
            putter = null;
        }

    }

    public static ParLoopPutAction getParLoopPutAction(WorldActor actor, ParticalPlayer player,
            Clock timer, int parIndex) {
        ParLoopPutAction parLoopPutAction = Actions.action(ParLoopPutAction.class);
        parLoopPutAction.init(actor, player, timer, parIndex);
        return parLoopPutAction;
    }

    /**
     * Repeating action that places an effect on its actor each time its Clock alarm fires, for as
     * long as it stays attached.
     */
    public static class ParLoopPutAction extends Action {

        int parIndex;
        ParticalPlayer player;
        WorldActor actor;
        Clock clock;

        public ParLoopPutAction() {
        }

        public void init(WorldActor actor, ParticalPlayer player, Clock timer, int parIndex) {
            this.actor = actor;
            this.player = player;
            this.clock = timer;
            this.parIndex = parIndex;
            // The clock's last stamp is cleared on every init, including when a pooled action is
            // reused.
            timer.clearLastStamp();
        }

        /**
         * Changes which effect later alarms place without rebuilding the action.
         */
        public void setParIndex(int parIndex) {
            this.parIndex = parIndex;
        }

        public void setClockCycle(float time) {
            Clock.setLoopCycle(clock, time);
        }

        @Override
        public boolean act(float delta) {
            if (actor.isVisible() && clock.checkAlarm()) {
                // The putter is looked up from the actor's screen on each placement rather than
                // stored.
                ParticalEffectPutter parPutter = actor.getWorld().getScreen().parPutter;
                parPutter.putPartical(parIndex, player, actor);
            }
            // Returning false keeps the action running; it stops only when it is removed from the
            // actor.
            return false;
        }

        /**
         * Returns the WorldActor given to init, not the actor the action was attached to through
         * setActor.
         */
        @Override
        public WorldActor getActor() {
            return actor;
        }

    }

    /**
     * Receives effects to play, optionally tied to an actor, and can drop all of them.
     */
    public interface ParticalPlayer {
        public void addAParticle(PooledEffect particle);

        public void addAParticle(PooledEffect particle, Actor pursueActor);

        public void clearParticle();
    }

    /**
     * Draws pooled effects, optionally following an actor, and frees them when complete.
     */
    public static class MyParticalPlayer implements ParticalPlayer {

        /**
         * Parallel to effects: entry i is the actor that effect i follows, or null when the effect
         * stays where it was placed.
         */
        private Array<Actor> pursueActors = new Array<Actor>();
        private Array<PooledEffect> effects = new Array<PooledEffect>();

        /**
         * Set by update and consumed by the next draw, which zeroes it so a second draw in the
         * same frame does not advance effects again.
         */
        private float particleDeltaTime = 0;

        public void update(float deltaTime) {
            particleDeltaTime = deltaTime;
        }

        public void draw(Batch batch) {
            float deltaTime = particleDeltaTime;
            particleDeltaTime = 0;
            // Walking backwards keeps the indexes below i valid when removeEffect deletes entry i.
            for (int i = effects.size - 1; i >= 0; i--) {
                PooledEffect effect = effects.get(i);
                Actor worldActor = pursueActors.get(i);
                // Followed effects are re-centred on each draw; for example, an actor at x 40 with
                // width 10 puts the effect at x 45.
                if (worldActor != null) {
                    float x = worldActor.getX() + worldActor.getWidth() / 2;
                    float y = worldActor.getY() + worldActor.getHeight() / 2;
                    effect.setPosition(x, y);
                }
                // Drawing with a delta advances the effect and renders it; a zero delta only
                // renders it.
                effect.draw(batch, deltaTime);
                // A finished effect is freed and dropped in the same pass that drew it last.
                if (effect.isComplete()) {
                    removeEffect(i);
                }
            }
        }

        /**
         * add a particle with specified pursue box2dActor, will be removed internal if it is
         * complete. <br>
         * <font color="red">warning:</font> This method will throw a RuntimeException when following
         * effect array list and pursueActor array list will be offset because pursueActor could be
         * a box2dActor, which could be null when remove from the world, in these other method, it
         * add a null to pursueActor list so it will make no trouble.
         */
        @Override
        public void addAParticle(PooledEffect particle, Actor pursueActor) {
            // A null effect is ignored, so the arrays never hold a null effect.
            if (particle == null) {
                return;
            }
            // Both arrays grow together, keeping their sizes equal; the check after adding detects
            // any drift.
            effects.add(particle);
            pursueActors.add(pursueActor);
            if (effects.size != pursueActors.size) {
                throw new RuntimeException("addAPursue actor exception.");
            }
        }

        private void removeEffect(int i) {
            PooledEffect effect = effects.get(i);
            // Freeing returns the effect to the pool it came from; removing it from the array
            // alone would not.
            effect.free();
            // Both arrays lose index i together, which keeps every effect paired with its actor.
            effects.removeIndex(i);
            pursueActors.removeIndex(i);
        }

        @Override
        public void addAParticle(PooledEffect particle) {
            addAParticle(particle, null);
        }

        /**
         * Removes every effect following this exact actor, compared by identity; passing null
         * drops all unattached effects.
         */
        public void clearParticle(Actor pursueActor) {
            for (int i = effects.size - 1; i >= 0; i--) {
                Actor other = pursueActors.get(i);
                if (other == pursueActor) {
                    removeEffect(i);
                }
            }
        }

        @Override
        public void clearParticle() {
            if (effects.size == 0) {
                return;
            }
            // Every effect is freed to its pool before both arrays are emptied in one step.
            for (int i = effects.size - 1; i >= 0; i--) {
                PooledEffect effect = effects.get(i);
                effect.free();
            }
            effects.clear();
            pursueActors.clear();
        }
    }

    /**
     * Actor wrapper that lets a stage drive a MyParticalPlayer through its normal act and draw
     * calls.
     */
    public static class ParPlayerActor extends Actor {
        MyParticalPlayer player = new MyParticalPlayer();

        @Override
        public void act(float deltaTime) {
            super.act(deltaTime);
            // The stage acts before it draws, so the delta stored here is the one the next draw
            // uses.
            player.update(deltaTime);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            // Effects are drawn in this actor's slot of the stage's draw order, after its own
            // drawing.
            player.draw(batch);
        }

        public MyParticalPlayer getPlayer() {
            return player;
        }

    }

}
