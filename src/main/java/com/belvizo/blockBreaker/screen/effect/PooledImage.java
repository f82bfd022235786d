/*
 * Pooled scene2d Image sized to its drawable, obtained through static factories that optionally
 * attach an action ending in hide, or a timed hide; reset clears the drawable and the shared actor
 * state.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pool.Poolable;
import com.badlogic.gdx.utils.Pools;

public class PooledImage extends Image implements Poolable{

	@Override
	public void reset() {
		this.setDrawable(null);
		PooledGroup.resetActor(this);
	}
	
	public static PooledImage getPooledImage(Drawable drawable){
		return getPooledImage(drawable, null);
	}
	
	public static PooledImage getPooledImage(Drawable drawable, Action targetAction){
		PooledImage image = Pools.obtain(PooledImage.class);
		image.setDrawable(drawable);
		// The drawable must be non-null, since its minimum size sets the image size; a 32 by 16
		// drawable gets origin 16, 8 for centred scaling and rotation.
		image.setSize(drawable.getMinWidth(), drawable.getMinHeight());
		image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
		if(targetAction != null){
			SequenceAction action = Actions.sequence(targetAction, Actions.hide());
			image.addAction(action);
		}
		return image;
	}
	
	public static PooledImage getPooledImage(Drawable drawable, float x, float y, float time){
		PooledImage img = Pools.obtain(PooledImage.class);
		img.setDrawable(drawable);
		img.layout();
		img.setPosition(x, y);
		img.setSize(drawable.getMinWidth(), drawable.getMinHeight());
		// Hides the image after time seconds; it is made invisible, not removed from its parent.
		DelayAction action = Actions.delay(time, Actions.hide());
		img.addAction(action);
		return img;
	}

}
