/*
 * Plays short visual effects over a Box2D world as one scene2d group: pooled label and image
 * actors, pooled frame animations, and particle effects passed to an inner particle player. Each
 * frame-animation pairs an animation with a provider that reports position, size, origin,
 * rotation, scale and colour for the current played time. act advances the shared clock, drops
 * hidden child actors and finished animations back to their pools, then updates particles. draw
 * paints particles, then child actors, then frame animations. The static helpers build pooled
 * providers, and the nested action spawns fading trail frames behind a moving world actor at fixed
 * clock intervals.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.XScreen;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class WorldAnimationPlayer extends Group implements Disposable,
        ParticalEffectPutter.ParticalPlayer {

    /**
     * Lets an animation's placement depend on time. updateAnimation is the hook for per-step
     * state, and fillInfo writes the render fields that draw uses.
     */
    public interface AnimationInfoProvider {
        void updateAnimation(WorldAnimation worldAnimation, float deltaTime);

        void fillInfo(WorldAnimation worldAnimation, RendingUtils.RendingInfo para);
    }

    /**
     * Places an animation at a fixed point, sized from its first key frame and with the origin at
     * its centre so rotation and scaling pivot there.
     */
    private static class SimpleProviderXY implements AnimationInfoProvider,
            Pool.Poolable {
        float x, y;

        public void init(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void reset() {
            x = 0;
            y = 0;
        }

        @Override
        public void updateAnimation(WorldAnimation worldAnimation, float deltaTime) {

        }

        @Override
        public void fillInfo(WorldAnimation worldAnimation, RendingUtils.RendingInfo para) {
            para.x = x;
            para.y = y;
            TextureRegion currentKeyFrame = worldAnimation.getAnimation()
                    .getKeyFrame(0);
            para.width = RendingUtils.getWidth(currentKeyFrame);
            para.height = RendingUtils.getHeight(currentKeyFrame);
            para.originX = para.width / 2;
            para.originY = para.height / 2;
        }
    }

    /**
     * Moves an animation along a thrown-object path from its start point and velocity. Position is
     * computed fresh from played time in fillInfo, so updateAnimation needs no state.
     */
    private static class ParabolaProvider extends SimpleProviderXY {
        float startX, startY;
        float velX, velY;
        float angleSpeed;
        float originX, originY;

        private ParabolaProvider() {
            super();
        }

        @Override
        public void reset() {
        }

        @Override
        public void updateAnimation(WorldAnimation worldAnimation, float deltaTime) {

        }

        @Override
        public void fillInfo(WorldAnimation worldAnimation, RendingUtils.RendingInfo para) {
            // The super call sets width, height and the centred origin; the fields below then
            // override position, and override origin only when positive.
            super.fillInfo(worldAnimation, para);
            // With velY 300 at 0.5 seconds, y is startY + 150 - 81.25 = startY + 68.75, so the
            // peak comes at 300 / 650, about 0.46 seconds.
            float aniTime = worldAnimation.getPlayedTime();
            para.x = startX + velX * aniTime;
            // constant downward acceleration of 650 units per second squared
            para.y = startY + velY * aniTime + -650f * aniTime
                    * aniTime / 2;
            // The five-argument getParabolaPro passes -1 here, which keeps the centred origin from
            // the super call.
            if (originX > 0) {
                para.originX = originX;
            }
            if (originY > 0) {
                para.originY = originY;
            }
            // Rotation grows linearly with played time; an angleSpeed of 90 gives 45 after 0.5
            // seconds. Zero leaves rotation untouched.
            if (angleSpeed != 0)
                para.rotation = angleSpeed * aniTime;
        }

    }

    /**
     * Draws one trail frame that stays where the actor was, grows and fades as the animation
     * plays. ratio runs from 1 down to 0 over the animation's duration.
     */
    private static class TailProvider extends SimpleProviderXY {
        /**
         * Stays false until init runs, so a freshly obtained provider keeps ratio at 1.
         */
        boolean inited = false;
        float ratio = 1f;
        float angle = 0;

        private TailProvider() {
            super();
        }

        public void init(float x, float y, float angle) {
            super.init(x, y);
            inited = true;
            ratio = 1f;
            this.angle = angle;
        }

        @Override
        public void reset() {
            super.reset();
            inited = false;
            ratio = 1f;
            angle = 0;
        }

        @Override
        public void updateAnimation(WorldAnimation worldAnimation, float deltaTime) {
            super.updateAnimation(worldAnimation, deltaTime);
            if (inited) {
                float aniTime = worldAnimation.getPlayedTime();
                // A negative played time returns early, so the previous ratio, initially 1, is
                // kept.
                if (aniTime < 0) {
                    return;
                } else {
                    // With a 0.4 second animation, 0.1 seconds played gives 0.75; at 0.5 seconds
                    // the raw value is -0.25 and the next line clamps it to 0.
                    ratio = 1f - aniTime
                            / worldAnimation.getAnimation().getAnimationDuration();
                    ratio = !(ratio < 0) ? ratio : 0;
                }
            }
        }

        @Override
        public void fillInfo(WorldAnimation worldAnimation, RendingUtils.RendingInfo para) {
            super.fillInfo(worldAnimation, para);
            // The eased value is kept apart from the stored ratio, so each frame eases it once.
            float ratio = Interpolation.swingIn.apply(this.ratio);
            // The scale grows from 1 when ratio is 1 up to 3 when ratio is 0, while alpha follows
            // ratio; where swingIn dips below 0, setAlpha clamps alpha to 0.
            para.scaleX = 1f + (1f - ratio) * 2f;
            para.scaleY = 1f + (1f - ratio) * 2f;
            // The angle is the one recorded at init, so the trail keeps the actor's rotation at
            // spawn time even if the actor turns later.
            para.rotation = angle;
            para.color = RendingUtils.setAlpha(para.color, ratio);
        }
    }

    /**
     * Active frame-animations. Entries are removed and freed in act once update reports them done.
     */
    private Array<WorldAnimation> worldAnimationArray = new Array<WorldAnimation>(
            4);
    /**
     * Clock shared by this player and the trail action. It advances only in act, so start stamps
     * and trail spacing follow scene time, not wall time.
     */
    private TimeCounter playerTimeCounter = new TimeCounter();
    private ParticalEffectPutter.MyParticalPlayer particalPlayer;

    public WorldAnimationPlayer() {
        // Effects are purely visual, so the group and its children never take input.
        this.setTouchable(Touchable.disabled);
        particalPlayer = new ParticalEffectPutter.MyParticalPlayer();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Iterates backwards so removing a child does not shift the indices still to be visited. A
        // child is treated as finished once it is no longer visible, and poolable children go back
        // to their pool.
        for (int i = this.getChildren().size - 1; i >= 0; i--) {
            Actor child = this.getChildren().get(i);
            if (child.isVisible() == false) {
                this.removeActor(child);
                if (child instanceof Pool.Poolable) {
                    Pools.free(child);
                }
            }
        }

        // After dispose, the particle player is null; returning here stops the clock and leaves
        // the animation list untouched.
        if (particalPlayer == null) {
            return;
        }

        playerTimeCounter.update(delta);
        for (int i = worldAnimationArray.size - 1; i >= 0; i--) {
            WorldAnimation worldAnimation = worldAnimationArray.get(i);
            // When update returns true, the animation is taken out of the list and returned to its
            // pool, so the caller's reference from addAWorldAnimation must not be used afterwards.
            if (worldAnimation.update(delta)) {
                worldAnimationArray.removeIndex(i);
                Pools.free(worldAnimation);
            }
        }

        particalPlayer.update(delta);
    }

    public void clearLogicAniActor() {
        // Always removes the first child until none remain; each removal shrinks the list, so
        // index 0 is a fresh child every pass.
        while (this.getChildren().size != 0) {
            Actor child = this.getChildren().get(0);
            child.remove();
            if (child instanceof Pool.Poolable) {
                Pools.free(child);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (particalPlayer == null) {
            return;
        }
        particalPlayer.draw(batch);
        super.draw(batch, parentAlpha);
        // The batch must be a SpriteBatch or this cast throws. Frame animations are drawn last,
        // above particles and child actors.
        for (WorldAnimation worldAnimation : worldAnimationArray) {
            worldAnimation.draw((SpriteBatch) batch);
        }
    }

    @Override
    public void addAParticle(ParticleEffectPool.PooledEffect effect, Actor actor) {
        particalPlayer.addAParticle(effect, actor);
    }

    @Override
    public void addAParticle(ParticleEffectPool.PooledEffect effect) {
        particalPlayer.addAParticle(effect);
    }

    @Override
    public void clearParticle() {
        particalPlayer.clearParticle();
    }

    public ParticalEffectPutter.MyParticalPlayer getParPlayer() {
        return particalPlayer;
    }

    public TimeCounter getTimeCounter() {
        return playerTimeCounter;
    }

    /**
     * this actor will be Poolable.free() at the end.
     */
    public void addLogicAni(PooledGroup pooledGroup) {
        addActor(pooledGroup);
    }

    public void addLogicAni(Skin skin, String text, Action action) {
        // Uses the label style named label37 from the given skin.
        addLogicAni(skin, "label37", text, action);
    }

    public void addLogicAni(Skin skin, String styleName, String text,
            Action action) {
        // The action is handed to the pooled label; the label is dropped and freed in act once it
        // turns invisible.
        Actor pooledLabel = PooledLabel.getPooledLabel(skin, styleName,
                text, action);
        addActor(pooledLabel);
    }

    public void addLogicAni(String drawableName, XScreen screen, Action action) {
        addLogicAni(drawableName, screen.getSkin(), action);
    }

    public void addLogicAni(String drawableName, Skin skin, Action action) {
        addLogicAni(skin.getDrawable(drawableName), action);
    }

    public void addLogicAni(Drawable drawable, Action action) {
        Actor pooledImage = PooledImage.getPooledImage(drawable, action);
        addActor(pooledImage);

    }

    public WorldAnimation addTailAnimation(WorldActor worldActor,
            Animation ani) {
        // Position and rotation are captured at call time, so the trail frame does not follow the
        // actor afterwards.
        float x = worldActor.getX();
        float y = worldActor.getY();
        float rotation = worldActor.getRotation();
        AnimationInfoProvider pro = getTailPro(x, y, rotation);
        return addAWorldAnimation(pro, ani);
    }

    public WorldAnimation addAWorldAnimation(AnimationInfoProvider pro,
            Animation animation) {
        // Starting at the current clock time makes the animation begin playing immediately.
        return addAWorldAnimation(pro, animation,
                playerTimeCounter.getCurrentTime());
    }

    public WorldAnimation addAWorldAnimation(float x, float y,
            Animation animation) {
        return addAWorldAnimation(x, y, animation,
                playerTimeCounter.getCurrentTime());
    }

    public WorldAnimation addAWorldAnimation(float x, float y,
            Animation animation, float startTimeStamp) {
        return addAWorldAnimation(getSimplePro(x, y), animation, startTimeStamp);
    }

    public WorldAnimation addAWorldAnimation(AnimationInfoProvider pro,
            Animation animation, float startTimeStamp) {
        // A pooled WorldAnimation may hold values from an earlier use, so every field read here is
        // assigned before the animation is listed.
        WorldAnimation wAnimation = Pools.obtain(WorldAnimation.class);
        wAnimation.player = this;
        wAnimation.provider = pro;
        wAnimation.animation = animation;
        wAnimation.startTimeStamp = startTimeStamp;
        worldAnimationArray.add(wAnimation);
        return wAnimation;
    }

    @Override
    public void clear() {
        // Poolable children are freed through clearLogicAniActor before super.clear runs, since
        // super.clear alone would detach them without freeing.
        clearLogicAniActor();
        clearParticle();
        super.clear();
    }

    @Override
    public void dispose() {
        // Frees the animations to their pool before clearing the list, so none is lost from the
        // pool or left listed after being freed.
        Pools.freeAll(worldAnimationArray);
        clearParticle();
        clearLogicAniActor();
        // A null particle player is the disposed flag that act and draw check.
        particalPlayer = null;
        worldAnimationArray.clear();
    }

    public static SimpleProviderXY getSimplePro(float x, float y) {
        SimpleProviderXY pro = Pools.obtain(SimpleProviderXY.class);
        pro.init(x, y);
        return pro;
    }

    public static WorldAnimation addParabolaAnimation(
            WorldAnimationPlayer player, Animation animation, Vector2 start,
            Vector2 vel, Vector2 origin, float angleSpeed) {
        return player.addAWorldAnimation(
                getParabolaPro(start.x, start.y, vel.x, vel.y, angleSpeed,
                        origin.x, origin.y), animation);
    }

    public static WorldAnimation addParabolaAnimation(
            WorldAnimationPlayer player, Animation animation, Vector2 start,
            Vector2 vel, float angleSpeed) {
        return player.addAWorldAnimation(
                getParabolaPro(start.x, start.y, vel.x, vel.y, angleSpeed),
                animation);
    }

    /**
     * Passes -1 for both origins so the parabola keeps the frame's centred origin.
     */
    public static ParabolaProvider getParabolaPro(float startX, float startY,
            float velX, float velY, float angleSpeed) {
        return getParabolaPro(startX, startY, velX, velY, angleSpeed, -1, -1);
    }

    public static ParabolaProvider getParabolaPro(float startX, float startY,
            float velX, float velY, float angleSpeed, float originX,
            float originY) {
        ParabolaProvider pro = Pools.obtain(ParabolaProvider.class);
        pro.startX = startX;
        pro.startY = startY;
        pro.velX = velX;
        pro.velY = velY;
        pro.angleSpeed = angleSpeed;
        pro.originX = originX;
        pro.originY = originY;
        return pro;
    }

    public static TailProvider getTailPro(float x, float y, float angle) {
        TailProvider pro = Pools.obtain(TailProvider.class);
        pro.init(x, y, angle);
        return pro;
    }

    /**
     * Action for a WorldActor that spawns a tail animation every timeSpan seconds of the player's
     * clock. It finishes only when its animation becomes null, through stop, pool reset, or being
     * attached to a non-WorldActor.
     */
    public static class TailAniamtionPutter extends Action {
        Animation animation;
        float timeSpan;
        WorldAnimationPlayer player;
        float lastTimeStamp;
        boolean paused;

        public void init(Animation animation, float timeSpan,
                WorldAnimationPlayer p) {
            this.animation = animation;
            this.timeSpan = timeSpan;
            this.player = p;
            lastTimeStamp = 0;
            paused = false;
        }

        @Override
        public void reset() {
            // The action pool calls reset when the action is freed, and stop clears the references
            // so a freed action holds no player or animation.
            stop();
        }

        public void stop() {
            animation = null;
            player = null;
            timeSpan = 1f;
            lastTimeStamp = 0;
            paused = true;
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        @Override
        public void setActor(Actor actor) {
            super.setActor(actor);
            // act casts the actor to WorldActor and reads its body, so for any other actor both
            // references are cleared and the next act finishes the action.
            if (actor != null && !(actor instanceof WorldActor)) {
                this.player = null;
                this.animation = null;
                Log.e("TailAnimationPutterAction is added to a non-WorldActor actor.");
            }
        }

        @Override
        public boolean act(float delta) {
            boolean finished;
            if (animation == null) {
                finished = true;
            } else if (paused) {
                // While paused the action stays alive without spawning anything and without moving
                // lastTimeStamp.
                finished = false;
            } else {
                TimeCounter timeCounter = player.getTimeCounter();
                if (timeCounter.isPast(lastTimeStamp + timeSpan)) {
                    WorldActor actor = (WorldActor) super.getActor();
                    if (actor.isVisible()
                            && actor.getBody().getLinearVelocity().len2() != 0) {
                        player.addTailAnimation(actor, animation);
                    }
                    // The stamp advances even when nothing was spawned, so an actor that starts
                    // moving waits one timeSpan instead of spawning at once.
                    lastTimeStamp = timeCounter.getCurrentTime();
                }

                finished = false;
            }

            return finished;
        }

        public void setAnimation(Animation animation) {

            // Null is ignored, so this setter can swap the trail's animation but cannot end the
            // action.
            if (animation != null) {
                this.animation = animation;
            }
        }
    }

    public static TailAniamtionPutter getTailPutter(Animation animation,
            float timeSpan, WorldAnimationPlayer player) {
        // Obtained from the action pool, so init must set every field read by act.
        TailAniamtionPutter action = Actions.action(TailAniamtionPutter.class);
        action.init(animation, timeSpan, player);
        return action;
    }
}
