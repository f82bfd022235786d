/*
 * Lets the player drag an item out of a selection slot to give it up. On press, the floating copy
 * of the item in that slot is placed over the slot and shown, while the slot group is hidden.
 * Dragging moves the copy. Releasing outside the slot animates the copy home and clears the slot;
 * releasing inside animates it back and shows the slot again. floatActor, desX and desY are set in
 * touchDown and read by the later callbacks, so they depend on one press, drag and release
 * sequence.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.belvizo.blockBreaker.screen.SelItemsManager;

//已选物品的拖拽监听，拖出选择框则撤销选择
public class DragUnchoListener extends DragListener {
	private final SelItemsManager manager;// 选中物品管理器
	private final Group floatDragImages;
	private final int selIndex;
	/**
	 * Home position of the floating copy, saved in touchDown and restored when the gesture ends.
	 */
	private float desX, desY;// 初始坐标
	/**
	 * Null when the slot is empty or no gesture is active; the later callbacks do nothing in that
	 * case.
	 */
	private Actor floatActor;
	private Vector2 tmp = new Vector2();

	/**
	 * Runs after the copy has reached home: it frees the slot and shows the slot group again.
	 */
	private Action unChoose = new Action() {
		public boolean act(float delta) {
			manager.unChooseSel(selIndex);
			manager.getSelItems()[selIndex].setVisible(true);
			return true;
		}
	};

	private Action showSel = new Action() {

		@Override
		public boolean act(float delta) {
			manager.getSelItems()[selIndex].setVisible(true);
			return true;
		}
	};


	public DragUnchoListener(Group itemGroup, SelItemsManager manager, int index) {
		floatDragImages = (Group) itemGroup.findActor("floatDragImages");
		this.manager = manager;
		this.selIndex = index;
		// A 2 pixel tap square makes even a small movement count as a drag, so the release is
		// judged by its position.
		setTapSquareSize(2);
	}
	
	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		boolean res = super.touchDown(event, x, y, pointer, button);
		// A negative alterIndex means the slot holds nothing to drag.
		int alterIndex = manager.getAlterIndex(selIndex);
		if (alterIndex >= 0) {
			floatActor = floatDragImages.getChildren().get(alterIndex);
			desX = floatActor.getX();
			desY = floatActor.getY();
			Actor selGroup = manager.getSelItems()[selIndex];
			// Putting the copy on the slot and hiding the slot makes the item appear to be lifted
			// out of it.
			floatActor.setPosition(selGroup.getX(), selGroup.getY());
			floatActor.setVisible(true);
			selGroup.setVisible(false);
		} else {
			floatActor = null;
		}
		return res;
	}

	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		// A tap without a drag puts the copy back home, hides it and shows the slot again.
		if (!isDragging() && floatActor != null) {// 如果按下后没有拖动过，复原显示
			floatActor.setPosition(desX, desY);
			floatActor.setVisible(false);
			manager.getSelItems()[selIndex].setVisible(true);
			floatActor = null;
		}
		super.touchUp(event, x, y, pointer, button);
	}

	@Override
	public void drag(InputEvent event, float x, float y, int pointer) {
		//拖拽跟随操作
		if(floatActor != null){
			floatActor.moveBy(getDeltaX(), getDeltaY());
		}
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		//拖拽结束后操作
		if(floatActor != null){
			// The release point is converted from listener-local to stage coordinates, then to
			// slot-local coordinates, so hit can test it against the slot's own bounds.
			tmp.set(x, y);
			event.getListenerActor().localToStageCoordinates(tmp);
			Group selGroup = manager.getSelItems()[selIndex];
			selGroup.stageToLocalCoordinates(tmp);
			//不在选择框内，撤销选择
			if(selGroup.hit(tmp.x, tmp.y, true) == null){
				// Outside the slot: the copy flies home in 0.2 seconds, then the slot is cleared
				// and the copy hidden.
				floatActor.addAction(Actions.sequence(Actions.moveTo(desX, desY, 0.2f, Interpolation.pow2Out), unChoose, Actions.hide()));
			}else{//在选择框内，保持选择
				// Inside the slot: the copy flies back onto it, then jumps home hidden while the
				// slot reappears, so the choice stands.
				floatActor.addAction(Actions.sequence(Actions.moveTo(selGroup.getX(), selGroup.getY(), 0.2f, Interpolation.pow2Out), Actions.parallel(Actions.moveTo(desX, desY), Actions.hide(), showSel)));
			}
			// Clearing floatActor makes stray drag callbacks do nothing until the next touchDown.
			floatActor = null;
		}
	}
}
