/*
 * Static helpers for actors entering or leaving: the scale and fade helpers set the start value at
 * once, then animate to the end value after a delay. groupOnStage controls when a group is shown
 * or hidden and when it accepts touches.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class UIAnimation {

	/**
	 * Entering scales from 0 to 1 with swingOut, and leaving scales from 1 to 0 with swingIn. The
	 * start scale is applied immediately, so during the delay an entering actor is invisible at
	 * scale 0.
	 */
	public static void scaleActorOnStage(Actor actor,boolean onStage,float delayTime,float playTime)
	{
		Interpolation inter;
		float startScale;
		float endScale;
		if(onStage)
		{
			startScale = 0.0f;
			endScale = 1.0f;
			inter = Interpolation.swingOut;
		}else{
			startScale = 1.0f;
			endScale = 0.0f;
			inter = Interpolation.swingIn;
		}

		actor.setScale(startScale);
		actor.addAction(
				Actions.sequence(
						Actions.delay(delayTime),
						Actions.scaleTo(endScale, endScale , playTime, inter)
		));

	}

	public static void fadeActorOnStage(Actor actor,boolean onStage,float delayTime,float playTime)
	{
		float startAlpha ;
		float endAlpha   ;

		if(onStage)
		{
			startAlpha = 0;
			endAlpha = 1;
		}else{
			startAlpha = 1;
			endAlpha = 0;
		}
		// Writes alpha directly into the actor's color, so the start value applies during the
		// delay.
		actor.getColor().a = startAlpha;
		actor.addAction(Actions.sequence(
				Actions.delay(delayTime),
				Actions.alpha(endAlpha, playTime)
		));
	}

	public static void addScaleAction(Group group,boolean onStage,float delayTime,float playTime){
		for(Actor actor : group.getChildren()){
			scaleActorOnStage(actor, onStage, delayTime, playTime);
		}

	}

	/**
	 * When entering, the group is shown after delayTime and accepts touches only after delayTime
	 * plus playTime. When leaving, touches stop at once, the group hides after the same total, and
	 * it stays untouchable.
	 */
	public static void groupOnStage(boolean onStage,float delayTime,float playTime,Group group){
		if(onStage){
			group.setTouchable(Touchable.disabled);
			group.addAction(Actions.sequence(
				Actions.delay(delayTime),
				Actions.show(),
				Actions.delay(playTime),
				Actions.touchable(Touchable.enabled)
			));
		}else{
			group.setTouchable(Touchable.disabled);
			group.addAction(Actions.delay(playTime + delayTime, Actions.hide()));
		}
	}
}
