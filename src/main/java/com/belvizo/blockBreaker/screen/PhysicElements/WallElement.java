/*
 * Wraps a thin Box2D wall body, running from one point to another, as an element bound to its
 * world.
 */
package com.belvizo.blockBreaker.screen.PhysicElements;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;

public class WallElement extends Box2DElement {
	/**
	 * A restitution of 1.0 makes the wall fully elastic in Box2D.
	 */
	private static final float wallRestitution=1.0f;
	public WallElement(float fromX,float fromY,float toX,float toY,World world) {
		Body body=Box2DElementFactory.createThinWall(world, fromX, fromY, toX, toY, wallRestitution);
		super.reset(world, body);
	}

}
