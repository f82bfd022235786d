/*
 * Scene2D action that writes a string into a Label or TextButton once, plus a helper that formats
 * seconds as mm:ss in a label. The factories take a SetText from the Actions pool and fill it with
 * init. act then writes to the given actor, or to the actor the action is attached to when none
 * was given.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;

public class SetText extends Action{

	String str;
	Actor actor;
	
	public void init(String str,Actor actor){
		this.str = str;
		this.actor = actor;
	}
	
	@Override
	public boolean act(float delta) {
		// A null string makes the action do nothing.
		if (str != null) {
			Actor target = (actor == null) ? getActor() : actor;
			if (target instanceof Label) {
				((Label)target).setText(str);
			}else if (target instanceof TextButton) {
				((TextButton)target).setText(str);
			}else {
				Log.e("can not add setText to actor:" + target.getClass().toString());
			}
		}
		// Returning true ends the action after its first frame.
		return true;
	}
	
	public static SetText setText(String str,Actor actor){
		SetText t = Actions.action(SetText.class);
		t.init(str, actor);
		return t;
	}
	public static SetText setText(String str){
		return setText(str, null);
	}
	public static void setTime(Label l,int runTime) {
		// The label text is a libGDX StringBuilder, so the digits are written in place without
		// making a new string each call.
		com.badlogic.gdx.utils.StringBuilder sb = l.getText();
		// Minutes wrap at 100 so they fit two digits: 3725 gives 62:05, and 6125 gives 02:05.
		int min = runTime/60%100;
		int sec = runTime%60;
		sb.setLength(5);
		sb.setCharAt(0,MathUtils.toChar(min/10));
		sb.setCharAt(1,MathUtils.toChar(min%10));
		sb.setCharAt(2,':');
		sb.setCharAt(3,MathUtils.toChar(sec/10));
		sb.setCharAt(4,MathUtils.toChar(sec%10));
		l.layout();
	}
}
