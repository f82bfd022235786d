/*
 * An Image that stores alignment codes and re-aligns itself inside its wrapper group when its
 * drawable changes. setDrawable resizes the image to the new drawable's minimum size, then calls
 * UIFactory.alignWidget. It aligns only when the parent's name is the image's name plus "Wrap".
 * The static helpers copy an image, or a wrapper group holding one image, shifted by an offset.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belvizo.blockBreaker.utils.UIFactory;

/** 拥有对齐信息的自定义image
 * <p>
 * MyImage更换图片后按对齐方式重新定位*/
public class MyImage extends Image {
	int alignX;
	int alignY;
	/** Copy image */
	public MyImage(MyImage image) {
		super(image.getDrawable());
		alignX = image.alignX;
		alignY = image.alignY;
		setPosition(image.getX(), image.getY());
		setOrigin(image.getOriginX(), image.getOriginY());
		setTouchable(image.getTouchable());
		setName(image.getName());
	}

	public MyImage(Drawable drawable, int alignX, int alignY) {
		super(drawable);
		this.alignX = alignX;
		this.alignY = alignY;
	}

	public void setDrawable(Drawable drawable) {
		// Setting the same drawable again returns early and skips the resize and realignment.
		if (drawable == getDrawable())
			return;
		super.setDrawable(drawable);
		Group parent = this.getParent();
		// Without a parent there is nothing to align against, so the size is left unchanged as
		// well.
		if (drawable != null && parent != null) {
			setWidth(drawable.getMinWidth());
			setHeight(drawable.getMinHeight());
			String name = parent.getName();
			// An image named "score" is re-aligned only when its parent is named "scoreWrap".
			if (name != null && name.equals(getName() + "Wrap")) {
				UIFactory.alignWidget(this, parent, alignX, alignY);
			}
		}
	}
	
	//用于不同屏幕UI部件的粘贴
	public static MyImage copyImage(MyImage toCopy, float xDis, float yDis){
		MyImage newIma = new MyImage(toCopy);
		newIma.moveBy(xDis, yDis);
		return newIma;
	}
	//复制图片到新的group上
	public static Group copyMyImage(Group oriContainer, float xDis, float yDis, Drawable drawable){
		Group newContainer = null;
		final MyImage myImg = (MyImage) oriContainer.getChildren().get(0);
		// Returns null unless the container holds exactly one child; the copy keeps the
		// container's size and name and is shifted by xDis and yDis.
		if (oriContainer.getChildren().size == 1 && myImg != null) {
			newContainer = new Group();
			MyImage image = new MyImage(myImg);
			newContainer.addActor(image);
			newContainer.setPosition(oriContainer.getX(), oriContainer.getY());
			newContainer.setOrigin(oriContainer.getOriginX(), oriContainer.getOriginY());
			newContainer.setSize(oriContainer.getWidth(), oriContainer.getHeight());
			newContainer.setTouchable(oriContainer.getTouchable());
			newContainer.setName(oriContainer.getName());
			newContainer.moveBy(xDis, yDis);
		}
		return newContainer;
	}
	//复制图片到新的group上
	public static Group copyMyImage(Group oriContainer, float xDis, float yDis){
		return copyMyImage(oriContainer, xDis, yDis, null);
	}

}
