/*
 * A sprite that spins about its centre at 120 degrees per time unit counted from its zero mark,
 * and draws a dark shadow one unit below itself.
 */
package com.belvizo.blockBreaker.mySprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Sence1Sprite extends Sprite
{
	final TimeCounter tc;
	
	float zeroTimeLine;
	
	public Sence1Sprite(TimeCounter tc, Sprite sprite)
	{
		super(sprite);
		this.tc = tc;
		
		zeroTimeLine = tc.getCurrentTime();
		
		setOrigin(getWidth()/2, getHeight()/2);
	}

	@Override
	public void draw(Batch batch)
	{
		float pregress = tc.getCurrentTime(zeroTimeLine);
		
		// For example, a reading of 1.5 from the counter gives a rotation of 180 degrees.
		float rotation = pregress * 120 ;
		
		setRotation(rotation);

		// Shadow pass in black at 0.75 alpha; the colour and the one-unit offset are both restored
		// before the main pass.
		translate(0, -1);
		setColor(Color.BLACK);
		setAlpha(0.75f);
		super.draw(batch);
		getColor().a = 1.0f;
		setColor(Color.WHITE);
		
		translate(0, 1);
		super.draw(batch);
	}
	
	/**
	 * Restarts the spin from angle zero.
	 */
	public void resetZero()
	{
		zeroTimeLine = tc.getCurrentTime();
	}
}
