/*
 * Defines a never-finishing scene2d Action that writes the whole seconds elapsed on the world's
 * playing timer since startLine into a label, touching the text only when that value changes.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.Log;

public class TimeUsedTip extends Action {


	float startLine;
	GameWorld gameWorld;
	/**
	 * Starting at -1 makes the first act call write the label, unless that first value is itself
	 * -1.
	 */
	int oldTime = -1;
	Label label;

	public TimeUsedTip(GameWorld world, float staryLine) {
		this(world,null,staryLine);
	}
	public TimeUsedTip(GameWorld world,Label label, float staryLine) {
		this.gameWorld = world;
		this.startLine = staryLine;
		this.label = label;
	}


	@Override
	public boolean act(float delta) {
		// The cast truncates toward zero, so 3.9 s shows 3.
		int timeUsed = (int) this.getTimeUsed();
		if (this.shouldUpdate(timeUsed))
		{
			if(label == null)
			{
				label = (Label) this.getActor();
			}
			SetText.setTime(label, timeUsed);
		}
		return false;
	}

	public float getTimeUsed() {
		return gameWorld.getPlayingTC().getCurrentTime(startLine);
	}

	private boolean shouldUpdate(int time) {
		boolean flag = false;
		if(oldTime != time)
		{
			flag = true;
			oldTime = time;
		}
		return flag;
	}
	/**
	 * If the label already has actions, an error is logged but the new action is still added.
	 */
	public static TimeUsedTip addUsedTip(GameWorld world,Label label,float startLine){
		TimeUsedTip action = new TimeUsedTip(world, label, startLine);
		if(label.getActions().size  != 0){
			Log.e("topTime's actions size is not zero. may be a problem.");
		}
		label.addAction(action);
		return action;
	}

}
