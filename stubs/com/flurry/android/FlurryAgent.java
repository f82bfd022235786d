/* Stand-in for the Flurry analytics SDK: sessions and events are written to the log only. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        Log.d("FlurryAgent", "session start");
    }

    public static void onEndSession(Context context) {
        Log.d("FlurryAgent", "session end");
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.d("FlurryAgent", event + parameters);
    }
}
