/*
 * Defines a scene2d Action that never finishes, because act always returns false. It writes the
 * world's remaining whole seconds into a label each time that number drops. Below 10 seconds, each
 * drop also plays the countdown sound, flashes the label red and pulses its parent. When the
 * remaining time rises, updates pause for 1.2 s of playing time.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.SoundPlayer;

public class TimeRemainTip extends Action {
	GameWorld gameWorld;
	/**
	 * Playing-timer mark; act returns early while the time measured from this mark is negative.
	 */
	float updatesAllowedFrom = 0;
	Label label;
	public TimeRemainTip(GameWorld world){
		this(world, null);
	}

	public TimeRemainTip(GameWorld world,Label label){
		this.gameWorld = world;
		this.label = label;
	}

	@Override
	public boolean act(float delta) {
		//倒计时tip
		if(gameWorld.getPlayingTC().getCurrentTime(updatesAllowedFrom) < 0){
			return false;
		}
		int timeRemain = (int) gameWorld.getTimeRemain();
		// On the first call the old value is -1, so 60 remaining gives +61. That counts as a rise,
		// so it starts the pause, and the label is first written on the next drop.
		int deltaTimeRemain = changeSinceLast(timeRemain);
		if(deltaTimeRemain < 0)
		{
			if(label == null)
			{
				label = (Label) this.getActor();
			}
			SetText.setTime(label, timeRemain);
			// Example: a drop from 10 to 9 triggers the sound and shine, but a drop from 11 to 10
			// does not.
			if(timeRemain < 10 && deltaTimeRemain < 0)
			{
				SoundPlayer.timeCounter(gameWorld);
				addShineAction(label, Color.RED);
			}
		}
		if(deltaTimeRemain > 0){
			// During the pause, act returns before changeSinceLast, so the next delta is measured
			// from the value seen before the pause.
			updatesAllowedFrom = gameWorld.getPlayingTC().getCurrentTime() + 1.2f;
		}
		return false;
	}

	int oldTimeRemain = -1;
	private int changeSinceLast(int timeRemain){
		int oldTimeRemain = this.oldTimeRemain;
		this.oldTimeRemain = timeRemain;
		return timeRemain - oldTimeRemain;
	}

	/**
	 * Three red-to-white cycles of 0.2 s each (0.6 s in total), while the parent scales to 1.5 and
	 * back over 0.2 s; the label must have a parent.
	 */
	public static void addShineAction(Label label  , Color color){
		label.addAction(Actions.repeat(3, Actions.sequence(Actions.color(color, .1f), Actions.color(Color.WHITE, .1f))));
		label.getParent().addAction(Actions.sequence(
				Actions.scaleTo(1.5f, 1.5f,0.1f),
				Actions.scaleTo(1.0f, 1.0f,0.1f)));
	}
	/**
	 * Same effect as addShineAction, with both parts starting after delayTime.
	 */
	public static void itemShine(Label label  , Color color,float delayTime){
		label.addAction(Actions.sequence(Actions.delay(delayTime),Actions.repeat(3, Actions.sequence(Actions.color(color, .1f), Actions.color(Color.WHITE, .1f)))));
		label.getParent().addAction(Actions.sequence(Actions.delay(delayTime),
				Actions.scaleTo(1.5f, 1.5f,0.1f),
				Actions.scaleTo(1.0f, 1.0f,0.1f)));
	}

	public static void addRemainTip(GameWorld world,Label label){
		label.addAction(new TimeRemainTip(world, label));
	}


}
