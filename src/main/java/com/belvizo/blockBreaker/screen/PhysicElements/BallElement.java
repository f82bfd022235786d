/*
 * Wraps a Box2D circle body, made by the factory at the given centre and radius, and binds it to
 * the world.
 */
package com.belvizo.blockBreaker.screen.PhysicElements;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;

public class BallElement extends Box2DElement {

	public BallElement(float x, float y, float radius, World world) {
		Body body=Box2DElementFactory.createCircle(world, x, y, radius, false);
		super.reset(world, body);
	}
}
