/*
 * Stand-in for the ad and cross-promotion SDK's Platform (not available here). It shows no ads; it
 * only keeps, from the message codes the game sends, what would be showing, and answers the
 * server-time listener with this machine's clock.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {
    private static Handler handler;
    private static Resources.FullScreenCloseListener closeListener;
    private static boolean smallShowing;

    public static void onCreate(Activity activity) {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 9:
                case 17: smallShowing = true; break;
                case 16:
                    smallShowing = false;
                    if (closeListener != null) closeListener.onFullSCreenClosed();
                    break;
                default: break;
                }
            }
        };
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
        closeListener = listener;
    }

    public static void setGetServerTimeListener(final Resources.GetServerTimeListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onServerTimeRecived(System.currentTimeMillis());
            }
        });
    }

    /** The game never asks for the full-screen ad, so it is never showing. */
    public static boolean isFullScreenShowing() {
        return false;
    }

    public static boolean isFullScreenSmallShowing() {
        return smallShowing;
    }

    public static void onStop() {
    }

    public static void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
