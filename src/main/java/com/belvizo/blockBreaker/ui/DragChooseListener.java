/*
 * Lets the player drag an item from the candidate list into a selection slot, or tap it to show
 * its name and attributes. Pressing an item that is not yet chosen shows its floating copy from
 * the "floatDragImages" group. Dragging hides the original icon and moves the copy by each drag
 * delta. Releasing asks SelItemsManager for a slot, animates the copy there or back, then hides it
 * at its start point. The static lastTouchalterBg is shared by every instance, so one tap can
 * clear another candidate's highlight and at most one candidate is highlighted at a time.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.belvizo.blockBreaker.OnceItemInfo;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.screen.SelItemsManager;
import com.belvizo.blockBreaker.utils.UIFactory;

//可选择物品类
public class DragChooseListener extends DragListener {
	/**
	 * Static, so all listeners share it; null means no candidate background is highlighted.
	 */
	private static Image lastTouchalterBg;// 记录上次点中的image，便于复原其状态

	/**
	 * Both labels are found lazily by getItemName and getItemAttri, then cached.
	 */
	MyLabel itemName;
	MyLabel itemAttri;

	final Actor alterImage;// 原位置显示的物品图
	final Group dragActor;// 真正需要拖拽的actor
	final Image alterImageBg;// 拖拽actor相对应的背景图
	/**
	 * Index of this candidate, used both as the child index in floatDragImages and in the
	 * alterItemGroup_N names, where N is alterIndex + 1.
	 */
	final int alterIndex;
	final SelItemsManager manager;// 选中物品管理器
	final MenuScreen screen;// 菜单界面
	final float alterX, alterY;// 初始坐标

	/**
	 * Set in dragStop just before the choose action is queued, so choose registers the slot picked
	 * by the latest drop.
	 */
	int selChooseIndex = -1;// 被选择位置的索引
	Vector2 hitPoint = new Vector2();// 释放点坐标

	/**
	 * Runs only after the drop animation ends, so the item is registered once the copy has
	 * arrived; returning true finishes the action at once.
	 */
	Action choose = new Action() {
		public boolean act(float delta) {
			manager.choose(alterIndex, selChooseIndex);
			return true;
		}
	};
	/**
	 * Runs when no slot was free, showing the original icon again after the copy has flown back.
	 */
	Action unChoose = new Action() {
		@Override
		public boolean act(float delta) {
			alterImage.setVisible(true);
			return true;
		}
	};

	public static boolean hasLastTouch() {
		return lastTouchalterBg != null;
	}

	/**
	 * Finds its parts by path: for alterIndex 0 it looks up "alterItemGroup_1 alterItem" and
	 * "alterItemGroup_1 item_bg". The start coordinates are read only here, so the floating copy
	 * must already be at its resting place when the listener is built.
	 */
	public DragChooseListener(MenuScreen screen, SelItemsManager selectedItems, int alterIndex) {
		this.screen = screen;
		Group itemGroup = screen.itemGroup;
		this.dragActor = getDragActor(itemGroup, alterIndex);
		String path = "alterItemGroup_" + (alterIndex + 1) + " " + "alterItem";
		this.alterImage = UIFactory.xfindActorMuti(itemGroup, path);
		path = "alterItemGroup_" + (alterIndex + 1) + " " + "item_bg";
		this.alterImageBg = (Image) UIFactory.xfindActorMuti(itemGroup, path);
		this.manager = selectedItems;
		this.alterIndex = alterIndex;
		this.alterX = dragActor.getX();
		this.alterY = dragActor.getY();
	}

	//按索引获取拖拽整套部件
	public static Group getDragActor(Group itemGroup, int alterIndex){
		// Expects floatDragImages to hold one child per candidate, in alterIndex order.
		Group images = (Group) itemGroup.findActor("floatDragImages");
		return (Group) images.getChildren().get(alterIndex);
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// The super call runs first so drag tracking starts; an item already in a slot cancels the
		// drag, so it cannot be dragged out from the candidate list.
		boolean res = super.touchDown(event, x, y, pointer, button);
		if (manager.checkSelected(alterIndex)) {// 判断这个位置的物品是否已被选择
			cancel();
		} else {
			dragActor.setVisible(true);
		}
		return res;
	}

	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		// A press without a drag counts as a tap: the copy shown in touchDown is hidden again and
		// the highlight is toggled.
		if (!isDragging()) {// 如果按下后没有拖动过，更新背景和物品信息
			dragActor.setVisible(false);
			updateBg();
		}
		// super.touchUp runs last because it ends the dragging state that the check above reads,
		// and it calls dragStop when a drag was in progress.
		super.touchUp(event, x, y, pointer, button);
	}

	// 用于更新背景和物品信息
	private void updateBg() {
		// 如果上次点击的不是本次的背景图表示位置未发生改变，应清理上次的图标背景
		if (lastTouchalterBg != alterImageBg) {// 更新背景图片
			// A tap on a different candidate moves the highlight here, unless this item already
			// sits in a slot.
			if (!manager.checkSelected(alterIndex)) {// 若未被选择,则恢复其状态
				expSelected();
			}
		} else {// 上次被点击后没有变化过，则消除点击人背景
			// A second tap on the highlighted candidate turns the highlight off.
			expUnSelected();
		}
	}

	protected void expUnSelected() {
		// Acts only when some candidate is highlighted; it clears whichever one that is and resets
		// the labels to the non-selected tip for the current level.
		if (lastTouchalterBg != null) {
			lastTouchalterBg.setDrawable(manager.getNomalBg());// 恢复默认背景
			lastTouchalterBg = null;
			getItemName().setText("");
			getItemAttri().setText(screen.getGame().gameInfo.getNonSelectedTip(screen.getChooseLevelId()));
		}
	}

	// 本部件状态恢复为被点击状态
	protected void expSelected() {
		// 触摸切换背景，记录
		if (lastTouchalterBg != null) {// 改变物品背景
			// The previous highlight is removed first, so two backgrounds are not highlighted
			// together.
			lastTouchalterBg.setDrawable(manager.getNomalBg());// 恢复默认背景
		}
		alterImageBg.setDrawable(manager.getSelectBg());
		lastTouchalterBg = alterImageBg;
		OnceItemInfo info = screen.getGame().gameInfo.getOnceItemInfo(alterIndex);
		getItemName().setText(info.itemName);// 显示物品名字
		getItemAttri().setText(info.itemAttri);// 显示物品属性
	}

	protected MyLabel getItemAttri() {
		Group itemGroup = screen.itemGroup;
		if (itemAttri == null) {
			itemAttri = (MyLabel) itemGroup.findActor("itemAttribute");// 显示物品属性
		}
		return itemAttri;
	}

	protected MyLabel getItemName() {
		Group itemGroup = screen.itemGroup;
		if (itemName == null) {
			itemName = (MyLabel) itemGroup.findActor("itemName");// 显示物品名字
		}
		return itemName;
	}

	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		// Hides the original icon so only the moving copy is seen during the drag.
		alterImage.setVisible(false);
	}

	@Override
	public void drag(InputEvent event, float x, float y, int pointer) {
		// The drag's deltas are added, so the dragged actor follows the pointer.
		dragActor.moveBy(getDeltaX(), getDeltaY());
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		Action action;
		hitPoint.set(x, y);
		event.getListenerActor().localToStageCoordinates(hitPoint);
		// A negative index means no slot can take this item, so the copy flies back.
		final int index = manager.findAvaliable(alterIndex);
		float des_x, des_y;
		if (index >= 0) {// 如果有可用位置,将图片移动
			final Group selGroup = manager.getSelItems()[index];
			des_x = selGroup.getX();
			des_y = selGroup.getY();
			action = choose;
			selChooseIndex = index;
			// If the target slot already holds another item, that item is sent back first, so the
			// slot is free when choose runs.
			if (!manager.checkSelAva(index)) {// 如果已经有图片在默认位置了，则先使之移动至原位置
				manager.unChooseSel(index);
			}
			// The dropped item leaves the candidate view, so its highlight and the info labels are
			// cleared.
			expUnSelected();
		} else {
			des_x = this.alterX;// 默认为回原位置
			des_y = this.alterY;// 默认为回原位置
			action = unChoose;
		}
		// Flies the copy to the target in 0.2 seconds with a pow2Out ease, then in one step puts
		// it back at its start point, hides it and runs choose or unChoose, leaving the copy ready
		// for the next drag.
		dragActor.addAction(Actions.sequence(Actions.moveTo(des_x, des_y, 0.2f, Interpolation.pow2Out), Actions.parallel(Actions.moveTo(alterX, alterY), Actions.hide(), action)));
		UIFactory.unTouchableActor(alterImageBg, 0.3f);
	}
	//是否被选择
	protected boolean isSelected() {
		return manager.checkSelected(alterIndex);
	}
}
