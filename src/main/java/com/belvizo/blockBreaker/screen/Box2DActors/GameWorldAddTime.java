/*
 * A pooled action that adds a fixed amount to the world's remaining time once and then finishes.
 * addTime chains such actions so that time is added one unit at a time. reset clears the world, so
 * a freed instance does nothing if it acts.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public class GameWorldAddTime extends Action{
	GameWorld gameWorld;
	float timeValue;
	
	public void init(GameWorld gameWorld, float timeValue){
		this.gameWorld = gameWorld;
		this.timeValue = timeValue;
	}
	
	@Override
	public boolean act(float delta) {
		if(this.gameWorld != null){
			this.gameWorld.addTimeRemain(this.timeValue);
		}
		
		// Returning true finishes the action after one act, so each instance adds its value once.
		return true;
	}
	
	@Override
	public void reset() {
		super.reset();
		this.gameWorld = null;
		this.timeValue = 0;
	}
	
	/**
	 * Adds time one second at a time: each unit waits gapPerUnit and then adds 1, so
	 * time 3 with a gap of 0.2 finishes after 0.6.
	 */
	public static Action addTime(GameWorld gameWorld, int time, float gapPerUnit){
		SequenceAction action = Actions.sequence();
		
		for(int i = 0; i < time; i++){
			action.addAction(Actions.delay(gapPerUnit));
			action.addAction(get(gameWorld, 1));
		}
		
		return action;
	}
	
	private static GameWorldAddTime get(GameWorld gameWorld, float timeValue){
		GameWorldAddTime action = Actions.action(GameWorldAddTime.class);
		action.init(gameWorld, timeValue);
		return action;
	}
}
