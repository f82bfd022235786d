/*
 * Pooled scene2d Label whose style and text are set per use from a skin; getPooledLabel optionally
 * adds an action ending in hide, and reset restores scale, placeholder text and the shared actor
 * state.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Pool.Poolable;
import com.badlogic.gdx.utils.Pools;

public class PooledLabel extends Label implements Poolable{
	
	/**
	 * Read by the no-argument constructor that Pools uses, so it must be set before a label is
	 * first created.
	 */
	private static Skin skin = null;
	
	public PooledLabel(){
		super("TEST", skin);
	}

	@Override
	public void reset() {
		this.setFontScale(1);
		this.setText("TESTINFO");
		PooledGroup.resetActor(this);
	}
	
	/**
	 * get a pooled label with the given style and text, without any action attached.
	 * 
	 * @param skin
	 * @param style
	 * @param text
	 */
	public static PooledLabel getPooledLabel(Skin skin, String style, String text) {
		return getPooledLabel(skin, style, text, null);
	}
	
	public static PooledLabel getPooledLabel(Skin skin, String style, String text, Action targetAction){
		// Stored before obtain, so a newly constructed label can be given a skin.
		PooledLabel.skin = skin;
		PooledLabel label = Pools.obtain(PooledLabel.class);
		LabelStyle labelStyle = skin.get(style, LabelStyle.class);
		label.setStyle(labelStyle);
		label.setText(text);
		label.layout();
		if (targetAction != null) {
			SequenceAction sequence = Actions.sequence(targetAction, Actions.hide());
			label.addAction(sequence);
		}
		return label;
	}

}
