/*
 * Decides Box2D collisions by asking the WorldActor on each body. A pair collides only when each
 * side allows the other through canCollidWith, and a side with no actor counts as allowing, so two
 * actorless bodies always collide.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ContactFilter;
import com.badlogic.gdx.physics.box2d.Fixture;

public class WorldContantFilter implements ContactFilter {

	final GameWorld world;

	public WorldContantFilter(GameWorld gameWorld) {
		this.world = gameWorld;
	}

	@Override
	public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB) {
		Body bodyA = fixtureA.getBody();
		Body bodyB = fixtureB.getBody();
		WorldActor actorA = (WorldActor) bodyA.getUserData();
		WorldActor actorB = (WorldActor) bodyB.getUserData();

		boolean canCollisionA = actorA == null || actorA.canCollidWith(actorB);
		boolean canCollisionB = actorB == null || actorB.canCollidWith(actorA);

		return (canCollisionA && canCollisionB);
	}

}
