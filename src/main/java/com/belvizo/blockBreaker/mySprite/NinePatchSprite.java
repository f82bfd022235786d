/*
 * Draws a skin's nine-patch in place of the plain region, scaled about the sprite's centre.
 */
package com.belvizo.blockBreaker.mySprite;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class NinePatchSprite extends Sprite
{
	NinePatchDrawable drawable;
	public NinePatchSprite(Skin skin, String name)
	{
		super(skin.getRegion(name));
		drawable = new NinePatchDrawable(skin.getPatch(name));
	}
	
	@Override
	public void draw(Batch batch)
	{
		float ww = this.getWidth() * this.getScaleX();
		float  hh = this.getHeight() * this.getScaleY();
		// Centres the scaled patch on the unscaled bounds: a width of 100 at scale 1.5 gives ww
		// 150 and x = getX() - 25.
		float x = this.getX() + this.getWidth() / 2 - ww / 2;
		float y = this.getY() + this.getHeight() / 2- hh / 2;
		drawable.draw(batch, x, y, ww, hh);
	}
}
