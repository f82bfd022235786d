/*
 * A scene2d Group that lives in a libGDX Pool: getGroup obtains one that runs a given action and
 * then hides itself. Reset returns poolable children to their pools and restores default actor
 * state through resetActor, which the pooled image and label classes share.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Pool.Poolable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.utils.Log;

public class PooledGroup extends Group implements Poolable{

	@Override
	public void reset() {
		SnapshotArray<Actor> children = this.getChildren();
		// Index 0 is taken on each pass because remove() shrinks the children array.
		while (children.size != 0) {
			Actor actor = children.get(0);
			actor.remove();
			if(actor instanceof Poolable){
				Pools.free(actor);
				
			}
		}
		resetActor(this);
	}
	
	public static PooledGroup getGroup(Action targetAction){
		if(targetAction == null){
			return null;
		}
		PooledGroup group = Pools.obtain(PooledGroup.class);
		// The trailing hide leaves the group invisible once the action ends; the group is not
		// freed here.
		SequenceAction sequence = Actions.sequence(targetAction, Actions.hide());
		group.addAction(sequence);
		return group;
	}
	
	public static void resetActor(Actor actor){
		if(actor instanceof Poolable){
			actor.clear();
			actor.setPosition(0, 0);
			actor.setVisible(true);
			actor.getColor().set(Color.WHITE);
			actor.setScale(1);
		}else{
			Log.e("resetActor error, actor is not a Poolable instance.");
		}
	}

}
