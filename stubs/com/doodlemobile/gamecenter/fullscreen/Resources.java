/* Stand-in for the ad SDK's listener types (see Platform). */
package com.doodlemobile.gamecenter.fullscreen;

public class Resources {
    public interface FullScreenCloseListener {
        void onFullSCreenClosed();
    }

    public interface GetServerTimeListener {
        void onServerTimeRecived(long serverTime);
    }
}
