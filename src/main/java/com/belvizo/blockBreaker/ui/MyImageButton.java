/*
 * An ImageButton that shrinks its parent group while pressed and restores it on release, and draws
 * its own state background and image. act compares the pressed state with the value stored on the
 * previous frame and calls pressChanged only when it flips. draw paints the background for the
 * current state and picks the image. It then clears imageUp and imageChecked in the style while
 * the parent class draws, and puts them back afterwards.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

//按下时缩放父group的图片按钮
public class MyImageButton extends ImageButton {
	/**
	 * Pressed state seen on the previous act; it is set in the constructor, so no change is
	 * reported at start.
	 */
	boolean isPressed;
	
	/** Copy button */
	public MyImageButton(MyImageButton button) {
		// The copy uses the original's style object rather than a new one.
		this(button.getStyle());
		setPosition(button.getX(), button.getY());
		setOrigin(button.getOriginX(), button.getOriginY());
		setName(button.getName());
	}
	
	public MyImageButton(ImageButtonStyle style) {
		super(style);
		isPressed = isPressed();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Reacts only to a change, so the scale action is queued once per press or release.
		if(isPressed() != isPressed){
			isPressed = isPressed();
			pressChanged();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		ImageButtonStyle style = getStyle();

		validate();
		Drawable background;
		float offsetX, offsetY;
		if (isPressed() && !isDisabled()) {
			background = style.down == null ? style.up : style.down;
			offsetX = style.pressedOffsetX;
			offsetY = style.pressedOffsetY;
		} else {
			// When not pressed, the background priority is disabled, then checked (checkedOver
			// while hovered), then over, then up.
			if (isDisabled() && style.disabled != null)
				background = style.disabled;
			else if (isChecked() && style.checked != null)
				background = (isOver() && style.checkedOver != null) ? style.checkedOver : style.checked;
			else if (isOver() && style.over != null)
				background = style.over;
			else
				background = style.up;
			offsetX = style.unpressedOffsetX;
			offsetY = style.unpressedOffsetY;
		}
		if (background != null) {
			Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			// The background is drawn shifted by the pressed or unpressed offsets, tinted by the
			// button color and the parent alpha.
			background.draw(batch, getX() + offsetX, getY() + offsetY, getWidth(), getHeight());
		}

		// Sets the image for the current state before the style is changed below.
		updateImage();
		
		//调用父方法前暂时清空imageUp和imageChecked，绘制后再恢复
		Drawable imageUp = style.imageUp;
		Drawable imageChecked = style.imageChecked;
		// imageUp and imageChecked can be null
		style.imageUp = null;
		style.imageChecked = null;
		// With the two fields cleared, updateImage inside super.draw skips its checked and up
		// branches, so the image set above stays unless a disabled, down or over image applies.
		super.draw(batch, parentAlpha);
		// Restored right away, so the style still holds both images on the next frame.
		style.imageUp = imageUp;
		style.imageChecked = imageChecked;
	}
	
	/** 根据按钮当前状态设置显示的图片 */
	@Override protected void updateImage() {
		// Priority is disabled, then down while pressed, then checked (checkedOver when hovered),
		// then over, then up; if none applies, the image keeps its current drawable.
		boolean isPressed = isPressed();
		ImageButtonStyle style = getStyle();
		Image image = getImage();
		if (isDisabled() && style.imageDisabled != null)
			image.setDrawable(style.imageDisabled);
		else if (isPressed && style.imageDown != null)
			image.setDrawable(style.imageDown);
		else if (isChecked() && style.imageChecked != null)
			image.setDrawable(((style.imageCheckedOver != null) && isOver()) ? style.imageCheckedOver : style.imageChecked);
		else if (isOver() && style.imageOver != null)
			image.setDrawable(style.imageOver);
		else if (style.imageUp != null)
			image.setDrawable(style.imageUp);
	}
	
	protected void pressChanged(){
		float time = 0.05f;
		Interpolation inter = null;
		// Pressing scales the parent to 0.92 over 0.05 seconds and releasing returns it to 1; the
		// parent must exist, since it is used without a check.
		if(isPressed()){
			float scaleTo = 0.92f;
			getParent().addAction(Actions.scaleTo(scaleTo, scaleTo, time, inter));
		}else{
			float scaleTo = 1f;
			getParent().addAction(Actions.scaleTo(scaleTo, scaleTo, time, inter));
		}
	}
	
	/**
	 * Returns null unless the container holds exactly one child; the copied container keeps
	 * position, origin and name, shifted by xDis and yDis.
	 */
	public static Group copyMyImageButton(Group oriContainer, float xDis, float yDis){
		Group newContainer = null;
		final MyImageButton myButton = (MyImageButton) oriContainer.getChildren().get(0);
		if (oriContainer.getChildren().size == 1 && myButton != null) {
			newContainer = new Group();
			MyImageButton button = new MyImageButton(myButton);
			newContainer.addActor(button);
			newContainer.setPosition(oriContainer.getX(), oriContainer.getY());
			newContainer.setOrigin(oriContainer.getOriginX(), oriContainer.getOriginY());
			newContainer.setName(oriContainer.getName());
			newContainer.moveBy(xDis, yDis);
		}
		return newContainer;
	}
	
}
