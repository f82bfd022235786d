/*
 * A sprite that runs a repeating cycle: it waits, plays a texture-region animation at its own
 * position, then shows its plain image again. The shared TimeCounter drives the timing, and each
 * draw call moves the cycle on.
 */
package com.belvizo.blockBreaker.mySprite;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class AnimationSprite extends Sprite
{
	final TimeCounter tc;
	final Animation<TextureRegion>   animation;
	
	float aniTimeLine;
	
	public AnimationSprite(TimeCounter tc, Animation<TextureRegion> ani, Sprite sprite)
	{
		super(sprite);
		this.tc = tc;
		this.animation = ani;
		
		// The first play starts three time units after construction, so the plain sprite shows
		// until then.
		aniTimeLine = tc.getCurrentTime()+3;
	}

	@Override
	public void draw(Batch batch)
	{
		float aniTime = tc.getCurrentTime(aniTimeLine);
		if(aniTime > 0 && aniTime < animation.getAnimationDuration())
		{
			TextureRegion region = animation.getKeyFrame(aniTime);
			RendingUtils.drawRegion(batch, region, this.getX(), this.getY());
		}
		else
			super.draw(batch);

		// Three units after the animation ends, the mark moves to the current time, so each new
		// play comes after another three-unit wait.
		if(aniTime > animation.getAnimationDuration()+3)
		{
			aniTimeLine = tc.getCurrentTime();
		}
	}
}
