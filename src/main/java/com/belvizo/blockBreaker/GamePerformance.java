/*
 * Tracks rendering speed. It samples the libGDX frame rate once per sampleSpan into a ten-value
 * moving average, then reports whether that average, or the current frame rate, is high enough.
 */
package com.belvizo.blockBreaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.WindowedMean;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class GamePerformance {
    /**
     * WindowedMean returns a mean of 0 until ten samples have been added, so isGood stays false
     * until hasEnoughData becomes true.
     */
    WindowedMean fpsAvg = new WindowedMean(10);

    final TimeCounter tc;

    final float sampleSpan;

    float lastSample;

    public static final int GOODTHRESHOLD = 35;
    
    
    public GamePerformance(TimeCounter tc, float sampleSpan) {
        this.tc = tc;
        this.sampleSpan = sampleSpan;
        this.lastSample = 0;
    }

    public GamePerformance(TimeCounter tc) {
        this(tc, 1.0f);
    }
    
    public void update(float deltaTime) {
        // A sample is taken only after the time counter, measured from lastSample, passes
        // sampleSpan; deltaTime plays no part.
        if (tc.getCurrentTime(lastSample) > sampleSpan) {
            lastSample = tc.getCurrentTime();
            fpsAvg.addValue(Gdx.graphics.getFramesPerSecond());
        }
    }

    public boolean isGood() {
        return fpsAvg.getMean() > GOODTHRESHOLD;
    }
    
    
    public boolean hasEnoughData() {
        return fpsAvg.hasEnoughData();
    }
    
    /**
     * @return whether current fps is good.
     */
    public boolean isCurrentGood() { 
        // This bar is lower than GOODTHRESHOLD: 30 frames per second passes here but fails isGood.
        return Gdx.graphics.getFramesPerSecond() > 25;
    }


    
}
