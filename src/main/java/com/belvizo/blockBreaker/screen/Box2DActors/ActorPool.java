/*
 * A scene2d Group that, after its children act each frame, removes every child WorldActor whose
 * shouldRemove flag is set and hands the Poolable ones back to libGDX Pools so they can be
 * obtained again. clear empties the group in the same way.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.utils.Log;

public class ActorPool extends Group {

	@Override
	public void act(float delta) {
		// Children act first, so a shouldRemove flag raised during this frame is collected in the
		// same pass.
		super.act(delta);
		SnapshotArray<Actor> children = getChildren();
		// Walks backwards so that removeActorAt does not shift the children still to be visited.
		for (int i = children.size - 1; i >= 0; i--) {

			Actor actor = children.get(i);
			if (actor instanceof WorldActor) {
				WorldActor worldActor = (WorldActor) actor;
				if (worldActor.shouldRemove) {
					removeActorAt(i, true);
					if (worldActor instanceof Pool.Poolable) {
						// The actor is freed only after it has been removed, so a pooled actor is
						// handed out again only once it has left the group.
						Pools.free(actor);
					}
				}
			}

		}
	}

	private void debug(Actor actor, SnapshotArray<Actor> children) {
		if (actor instanceof Block_MutiHit) {
			Log.l("\t\t\t\t\tblockSize:" + children.size);
		}
		if (actor instanceof Bullet) {
			Log.l("\t\t\t\t\t\t\t\t\t\tbulletSize:" + children.size);
		}
	}

	@Override
	public void clear() {
		SnapshotArray<Actor> children = getChildren();

		// Each child is taken from the front until the list is empty, and every Poolable one goes
		// back to its pool before Group.clear clears the rest.
		while (children.size != 0) {
			Actor actor = children.get(0);
			removeActorAt(0, true);
			if (actor instanceof Pool.Poolable) {
				Pools.free(actor);
			}
		}
		super.clear();
	}
}
