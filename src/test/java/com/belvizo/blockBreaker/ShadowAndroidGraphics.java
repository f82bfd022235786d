package com.belvizo.blockBreaker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The JVM has no EGL: this stands in for the device's GL 2.0 check. */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics")
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        // Always answers yes, since no device GL check can run on the JVM.
        return true;
    }
}
