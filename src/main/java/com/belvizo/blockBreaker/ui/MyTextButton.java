/*
 * A TextButton that shrinks its parent group while pressed and draws its own state background. act
 * tracks the pressed state between frames and calls pressedChanged only when it flips. draw paints
 * the background chosen for the current state, then clears style.up while the parent class draws
 * the text and children. drawBackground is left empty, so the parent adds no background of its
 * own.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class MyTextButton extends TextButton {
	/**
	 * Pressed state seen on the previous act, set in the constructor so no change is reported at
	 * start.
	 */
	boolean isPressed;
	
	/** Copy button */
	public MyTextButton(MyTextButton button) {
		// The copy uses the original's text as a String and the same style object.
		this(button.getText().toString(), button.getStyle());
		setPosition(button.getX(), button.getY());
		setOrigin(button.getOriginX(), button.getOriginY());
		setName(button.getName());
	}
	
	public MyTextButton(String text, TextButtonStyle style) {
		super(text, style);
		isPressed = isPressed();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if(isPressed() != isPressed){
			isPressed = isPressed();
			pressedChanged();
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		TextButtonStyle style = getStyle();

		validate();
		// A pressed, enabled button uses down, falling back to up; otherwise the priority is
		// disabled, checked (checkedOver while hovered), over, then up.
		Drawable background = null;
		float textOffsetX = 0, textOffsetY = 0;
		if (isPressed() && !isDisabled()) {
			background = style.down == null ? style.up : style.down;
			textOffsetX = style.pressedOffsetX;
			textOffsetY = style.pressedOffsetY;
		} else {
			if (isDisabled() && style.disabled != null)
				background = style.disabled;
			else if (isChecked() && style.checked != null)
				background = (isOver() && style.checkedOver != null) ? style.checkedOver : style.checked;
			else if (isOver() && style.over != null)
				background = style.over;
			else
				background = style.up;
			textOffsetX = style.unpressedOffsetX;
			textOffsetY = style.unpressedOffsetY;
		}
		if (background != null) {
			Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			// The background is drawn shifted by the state's offsets and tinted by the button
			// color and parent alpha.
			background.draw(batch, getX() + textOffsetX, getY() + textOffsetY, getWidth(), getHeight());
		}

		//背景已自行绘制，调用父方法前暂时清空up，绘制后再恢复
		Drawable up = style.up;
		// up can be null
		style.up = null;
		// The parent draws the text and children while up is cleared; up is restored right after,
		// so the style keeps it for the next frame.
		super.draw(batch, parentAlpha);
		style.up = up;
	}
	
	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		// draw has already drawn the background for every state, so the parent draws none.
	}

	protected void pressedChanged() {
		Group parent = getParent();
		float time = 0.05f;
		Interpolation inter = null;
		if(isPressed()){
			float scaleTo = 0.92f;
			// Pressing targets scale 0.92 and releasing targets 1, each over 0.05 seconds; no
			// action is queued when the parent already has that scale.
			if (parent.getScaleX() != scaleTo || parent.getScaleY() != scaleTo)
				parent.addAction(Actions.scaleTo(scaleTo, scaleTo, time, inter));
		}else{
			float scaleTo = 1f;
			if (parent.getScaleX() != scaleTo || parent.getScaleY() != scaleTo)
				parent.addAction(Actions.scaleTo(scaleTo, scaleTo, time, inter));
		}
	}

	/**
	 * Returns null unless the container holds exactly one child; the copied container keeps
	 * position, origin and name, shifted by xDis and yDis.
	 */
	public static Group copyMyTextButton(Group oriContainer, float xDis, float yDis){
		Group newContainer = null;
		final MyTextButton myTextBut = (MyTextButton) oriContainer.getChildren().get(0);
		if (oriContainer.getChildren().size == 1 && myTextBut != null) {
			newContainer = new Group();
			MyTextButton textButton = new MyTextButton(myTextBut);
			newContainer.addActor(textButton);
			newContainer.setPosition(oriContainer.getX(), oriContainer.getY());
			newContainer.setOrigin(oriContainer.getOriginX(), oriContainer.getOriginY());
			newContainer.setName(oriContainer.getName());
			newContainer.moveBy(xDis, yDis);
		}
		return newContainer;
	}

}
