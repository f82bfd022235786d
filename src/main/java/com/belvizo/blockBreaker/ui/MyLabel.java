/*
 * A Label that stores alignment codes and re-aligns itself inside its parent after each text
 * change. setText resizes the label to its preferred size for the new text, then calls
 * UIFactory.alignWidget, so the label stays anchored as the text changes. copyMyLabel duplicates a
 * container holding one label at an offset.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.utils.UIFactory;

/** 拥有对齐信息的自定义Label<br>
 * MyLabel更新文字后按对齐方式重新定位*/
public class MyLabel extends Label {
	final int alignX, alignY;

	/** Copy Lable */
	public MyLabel(MyLabel lable) {
		// Copies text, style, alignment codes, position and name; the style object is the
		// original's, not a new one.
		super(lable.getText(), lable.getStyle());
		this.alignX = lable.alignX;
		this.alignY = lable.alignY;
		setPosition(lable.getX(), lable.getY());
		setName(lable.getName());
	}

	/** Creates a label, using provided alignment. */
	public MyLabel(CharSequence text, LabelStyle style, int alignX, int alignY) {
		super(text, style);
		this.alignX = alignX;
		this.alignY = alignY;
	}

	/** Update text and alignment */
	public void setText(CharSequence text) {
		super.setText(text);
		// 设置大小
		setWidth(this.getPrefWidth());
		setHeight(this.getPrefHeight());
		// 更新位置
		Group parent = getParent();
		// Before the label is in a group there is nothing to align against, so only its size
		// changes.
		if (parent != null) {
			UIFactory.alignWidget(this, parent, alignX, alignY);
		}
	}

	public static Group copyMyLabel(Group oriContainer, float xDis, float yDis){
		Group newContainer = null;
		final MyLabel tmpLabel = (MyLabel) oriContainer.getChildren().get(0);
		if (oriContainer.getChildren().size == 1 && tmpLabel != null) {
			newContainer = new Group();
			MyLabel label = new MyLabel(tmpLabel);
			newContainer.addActor(label);
			// The offset is added directly to the copied position; size, touchability and name are
			// copied as well, and null is returned unless there is exactly one child.
			newContainer.setPosition(oriContainer.getX() + xDis, oriContainer.getY() + yDis);
			newContainer.setSize(oriContainer.getWidth(), oriContainer.getHeight());
			newContainer.setTouchable(oriContainer.getTouchable());
			newContainer.setName(oriContainer.getName());
		}
		return newContainer;
	}
	
}
