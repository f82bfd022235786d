/*
 * Thin wrappers send messages to the libGDX application logger under fixed tags, and asset turns a
 * false condition into a RuntimeException. The fl overloads pack one to three name/value pairs
 * into a map and pass it to one private method, which sends the event to the analytics agent only
 * on Android and always writes it to the local log.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Log {
    public static void l(String info) {
        Gdx.app.log("log", info);
    }
    
    public static void d(String info) {
        // libGDX prints this only when the application log level allows debug messages.
        Gdx.app.debug("debug", info);
    }
    
    public static void e(String info) {
        Gdx.app.error("error", info);
    }
    
    public static void asset(boolean condition, String errorMag) {
        // Despite the name, this is an active check that throws RuntimeException with the message
        // whenever the condition is false.
        if (condition == false) {
            throw new RuntimeException(errorMag);
        }
    }

    public static void fl(String event, String paraName1, String paraValue1) {
        Map<String, String> map = new HashMap<String, String>();
        map.clear();
        // With repeated parameter names, the later put replaces the earlier value.
        map.put(paraName1, paraValue1);
        fl(event, map);
    }

    public static void fl(String event, String paraName1, String paraValue1
        , String paraName2, String paraValue2) {
        Map<String, String> map = new HashMap<String, String>();
        map.clear();
        map.put(paraName1, paraValue1);
        map.put(paraName2, paraValue2);
        fl(event, map);
    }

    public static void fl(String event, String paraName1, String paraValue1
        , String paraName2, String paraValue2, String paraName3
        , String paraValue3) {
        Map<String, String> map = new HashMap<String, String>();
        map.clear();
        map.put(paraName1, paraValue1);
        map.put(paraName2, paraValue2);
        map.put(paraName3, paraValue3);
        fl(event, map);
    }

    private static void fl(String event, Map<String, String> parameters) {
        // Other platforms skip the analytics call but still log the event locally.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            FlurryAgent.logEvent(event, parameters);
        }
        Log.l(event + parameters.toString());
    }
}
