/*
 * Keeps a running average of the last ten (curX - lastX) / deltaTime samples, and getVel reports 0
 * whenever the newest sample is exactly 0.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.math.WindowedMean;

public class BoardAvgVel {
	float lastX = -1;
	WindowedMean velMean = new WindowedMean(10);
	
	public void sampleVel(float curX, float deltaTime){
		if(lastX > 0){
			velMean.addValue((curX - lastX) / deltaTime);
		}
		
		lastX = curX;
	}
	
	public float getVel(){
		if(velMean.getLatest() != 0)
			return velMean.getMean();
		
		return 0;
	}
}
