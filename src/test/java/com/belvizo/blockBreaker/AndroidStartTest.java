/*
 * Builds BlockBreakerAndroid through Robolectric's full lifecycle and checks three things: it ends
 * resumed, it has installed itself as Gdx.app, and it created a BlockBreaker as its game.
 */
package com.belvizo.blockBreaker;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = {"com.badlogic.gdx.backends.android"})
public class AndroidStartTest {

    @Test
    public void activityStartsTheGame() {
        ActivityController<BlockBreakerAndroid> controller = Robolectric.buildActivity(BlockBreakerAndroid.class).setup();
        BlockBreakerAndroid activity = controller.get();
        assertTrue(activity.isResumed());
        assertSame(activity, Gdx.app);
        assertTrue(activity.getGame() instanceof BlockBreaker);
    }
}
