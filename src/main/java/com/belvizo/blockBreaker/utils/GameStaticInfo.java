/*
 * Holds a fixed 480 by 800 game stage size and a shared, writable orientation value, and reads the
 * live window size from the graphics backend on each call.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.Gdx;

public class GameStaticInfo {
    public static final int GAMESTAGEWIDTH = 480;
    public static final int GAMESTAGEHEIGHT = 800;

    public static int orientation = 0;

    public static final int getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    public static final int getScreenHeight() {
        return Gdx.graphics.getHeight();
    }
}
