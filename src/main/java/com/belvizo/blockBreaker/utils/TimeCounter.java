package com.belvizo.blockBreaker.utils;

/**
 计时器，通过update方法获得时间
 */
public class TimeCounter {
    /**
     * Time only advances through update, so it stops whenever update is not called.
     */
    private float currentTime = 0;

    public void update(float deltaTime) {
        this.currentTime += deltaTime;
    }

    public float getCurrentTime() {
        return currentTime;
    }

    /**
     * Time elapsed since zeroTime; negative if zeroTime lies ahead.
     */
    public float getCurrentTime(float zeroTime) {
        return currentTime - zeroTime;
    }

    /**
     * Strictly greater, so a time equal to now counts as future.
     */
    public boolean isPast(float time) {
        return getCurrentTime(time) > 0;
    }

    public boolean isFuture(float time) {
        return !isPast(time);
    }


    /** The origin of sysCurrentTime, so its float keeps sub-second steps however long the uptime. */
    private static final long SYS_ZERO = System.nanoTime();

    public static float sysCurrentTime() {
        // Seconds since this class was loaded; only differences between these values mean
        // anything.
        return (float) (System.nanoTime() - SYS_ZERO) / 1_000_000_000;
    }

    public static float sysCurrentTime(float zeroTime) {
        return sysCurrentTime() - zeroTime;
    }

    public static boolean sysIsPast(float zeroTime) {
        return sysCurrentTime(zeroTime) > 0;
    }

    public static boolean sysIsFuture(float zeroTime) {
        return !sysIsPast(zeroTime);
    }


}
