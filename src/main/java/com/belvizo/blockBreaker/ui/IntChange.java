/*
 * Animates the number in a Label from its current value to a target over the action's duration,
 * keeping an optional text prefix in front. begin reads the start value from the label text after
 * the prefix. update writes the interpolated value back on each frame. Instances come from the
 * intChange factories, which take them from the Actions pool.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.utils.Log;

/**动画效果，文字整型数据渐变*/
public class IntChange extends TemporalAction {
	private int start, end;
	private String preFix = null;

	protected void begin() {
		try {
			CharSequence numString ;
			if(preFix == null){
				numString = ((Label)actor).getText();
			}else{
				// With prefix "Score:" and text "Score:120", the part "120" is parsed; text no
				// longer than the prefix counts as 0.
				int prefixLength = preFix.length();
				int textLength = ((Label)actor).getText().length();
				if(prefixLength < textLength){
					numString = ((Label)actor).getText().subSequence(prefixLength, textLength);
				}else{
					numString = "0";
				}
			}
			start = Integer.parseInt(numString.toString());
		} catch (Exception e) {//出现异常直接赋值为0
			Log.e(e.toString());
			start = 0;
		}
	}

	protected void update(float percent) {
		// The cast truncates toward zero: start 0, end 100 and percent 0.255 give 25.
		int value = (int) (start + (end - start) * percent);
		Label label = (Label)actor;
		label.setText(value + "");
		if(preFix != null){
			// The prefix is added back in front of the new number.
			label.setText(preFix + label.getText());
		}
	}
	
	public void setPreFix(String pre){
			this.preFix = pre;
	}
	
	public String getPreFix(){
		return this.preFix;
	}

	public void setValue(int end) {
		this.end = end;
	}

	public int getValue() {
		return end;
	}
	
	public static IntChange intChange(int end, float duration){
		return intChange(end, duration, null);
	}

	/**
	 * A null interpolation leaves the progress linear.
	 */
	public static IntChange intChange(int end, float duration, Interpolation interpolation){
		return intChange(null, end, duration, interpolation);
	}
	
	public static IntChange intChange(String pre, int end, float duration, Interpolation interpolation){
		// The instance comes from the pool, so end, duration, interpolation and prefix are all set
		// again here; start is read later in begin.
		IntChange numberAction = Actions.action(IntChange.class);
		numberAction.setValue(end);
		numberAction.setDuration(duration);
		numberAction.setInterpolation(interpolation);
		numberAction.setPreFix(pre);
		return numberAction;
	}
}
