/*
 * Invisible water area: it builds a body with Box2DElementFactory.createWater from the sprite's
 * bounds but draws nothing, so it exists only in the physics world.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;

public class Water extends WorldActor{

	public static final int CATEGORY = 32;
	
	public Water(GameWorld gw,Sprite sprite) {
		super(gw,sprite);
	}
	
	@Override
	protected Body createBody(GameWorld gw,Sprite sprite) {
		float bx = sprite.getX();
		float by = sprite.getY();
		float w = sprite.getWidth();
		float h = sprite.getHeight();
		return Box2DElementFactory.createWater(gw.getBox2DWorld(),bx,by,w,h);
	}

	/**
	 * Draws nothing; the sprite only supplies the body's size and position.
	 */
	@Override
	protected void drawSprite(Batch batch, float parentAlpha) {
	}
	
}
