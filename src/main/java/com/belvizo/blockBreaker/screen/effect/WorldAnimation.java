/*
 * One pooled playback of an animation on a WorldAnimationPlayer, timed against the player's
 * TimeCounter from a start stamp. A provider drives each step: update lets it adjust the animation
 * and then reports whether the counter has passed start plus duration. Draw picks the frame for
 * the elapsed time and has the provider fill pooled render info. Reset frees a poolable provider
 * and clears every reference.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pool.Poolable;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer.AnimationInfoProvider;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.RendingUtils.RendingInfo;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class WorldAnimation implements Poolable {
    Animation<TextureRegion> animation;
    float startTimeStamp = 0;
    AnimationInfoProvider provider;
    WorldAnimationPlayer player;

    @Override
    public void reset() {
        if (provider != null && provider instanceof Poolable) {
            Pools.free(provider);
        }
        provider = null;
        player = null;
        animation = null;
        startTimeStamp = 0;
    }

    public boolean update(float delta) {
        TimeCounter timeCounter = player.getTimeCounter();
        /**
         * time stamp at which the animation is over.
         */
        float overStamp = startTimeStamp + animation.getAnimationDuration();
        // The provider updates before the end check, so it still gets the frame on which the
        // animation finishes; for example, start 2.0 and duration 0.5 end once the counter passes
        // 2.5.
        provider.updateAnimation(this, delta);
        return timeCounter.isPast(overStamp);
    }

    public void draw(SpriteBatch batch) {
        float time = getPlayedTime();
        /**
         * below moment is before start moment if time < 0
         */
        if (time < 0) {
            // Animations stamped to start later draw nothing yet.
            return;
        }
        TextureRegion keyFrame = animation.getKeyFrame(time);
        RendingInfo para = Pools.obtain(RendingInfo.class);
        // The batch colour is set as the default before the provider fills the rest of the info,
        // and the provider may replace it.
        para.color = batch.getColor().toFloatBits();
        provider.fillInfo(this, para);
        RendingUtils.drawRegion(batch, keyFrame, para);
        Pools.free(para);
    }

    public float getPlayedTime() {
        TimeCounter timeCounter = player.getTimeCounter();
        return timeCounter.getCurrentTime(startTimeStamp);
    }

    public WorldAnimationPlayer getWorldAnimationPlayer() {
        return player;
    }

    public Animation<TextureRegion> getAnimation() {
        return animation;
    }

    public float getStartTimeStamp() {
        return startTimeStamp;
    }

}
