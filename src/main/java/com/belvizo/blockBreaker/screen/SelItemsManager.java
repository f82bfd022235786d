/*
 * Tracks which alternative items sit in the three selection slots of the menu's item group.
 * occupiedIndex[slot] holds the alternative index, or -1 for an empty slot. Choosing sets the
 * slot's image and highlighted background and re-prices the cost label for the chosen level.
 * Unchoosing flies the item back to its alternative spot and restores the normal background. Slot
 * groups and backgrounds are found by name in screen.itemGroup on first use and then cached, and
 * slots that gameInfo reports locked are skipped.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.OnceItemInfo;
import com.belvizo.blockBreaker.ui.DragChooseListener;
import com.belvizo.blockBreaker.ui.IntChange;
import com.belvizo.blockBreaker.ui.MyImage;
import com.belvizo.blockBreaker.utils.UIFactory;

//处理选中item的一系列问题
//Level改变有影响
//价格同时算.
public class SelItemsManager {

	/**
	 * A value of -1 marks an empty slot; the three entries match the three slot actors looked up
	 * below.
	 */
	int[] occupiedIndex = new int[3];
	final MenuScreen screen;

	public SelItemsManager(MenuScreen screen){
		this.screen = screen;

		for(int i = 0 ; i < occupiedIndex.length ; ++i)
		{
			occupiedIndex[i] = -1;
		}
	}
	/**
	 * Fills the first free unlocked slot, or replaces an item of the same group, which flies back;
	 * returns the slot used or -1 when none fits.
	 */
	public int choose(int alterIndex) {
		int avaIndex;
		avaIndex = findAvaliable(alterIndex);
		if(avaIndex < 0){
			avaIndex = -1;
		}else{
			this.choose(alterIndex, avaIndex);
		}
		return avaIndex;
	}

	/**
	 * Returns false and changes nothing for a locked slot; otherwise any item already in the slot
	 * flies back before the new one is placed.
	 */
	public boolean choose(int alterIndex,int selIndex){
		if(checkSelLock(selIndex)){
			return false;
		}else{
			int oldAlterIndex = getAlterIndex(selIndex);
			if(oldAlterIndex >=0){
				unChooseSel(selIndex);
			}
			this.fillAlterToSel(alterIndex, selIndex);
			return true;
		}
	}

	private void fillAlterToSel(int alterIndex, int avaIndex) {
		GameInfo gameInfo = screen.getGame().gameInfo;
		OnceItemInfo onceInfo = gameInfo.getOnceItemInfo(alterIndex);
		// The slot group's first child is taken to be the item image.
		MyImage image = (MyImage) this.getSelItems()[avaIndex].getChildren().get(0);
		image.setDrawable(onceInfo.getDrawable(screen));

		image.setVisible(true);
		//设置selection背景图片
		getBgs()[avaIndex].setDrawable(this.getSelectBg());

		occupiedIndex[avaIndex] =alterIndex;
		refreshPriceLabel();
		// lessonCompleted is called on every fill, including replacements.
		screen.getGame().gameInfo.lessonCompleted();
	}

	public void unChooseSel(int selIndex) {
		this.unChooseSel(selIndex, true);
	}
	public void unChooseSel(int selIndex,boolean refreshPrice) {
		// A locked or empty slot has nothing to undo, so the price label is left unchanged.
		if(this.checkSelLock(selIndex) || this.checkSelAva(selIndex))
		{
			return;
		}
		{
			// The fly-back reads the alternative index from occupiedIndex, so it must run before
			// the slot is reset to -1.
			alterFlyBack(selIndex);
			this.getSelItems()[selIndex].getChildren().get(0).setVisible(false);

			getBgs()[selIndex].setDrawable(this.getNomalBg());

			occupiedIndex[selIndex] = -1;
		}
		if(refreshPrice){
			this.refreshPriceLabel();
		}
	}

	private void refreshPriceLabel() {
		this.refreshPriceLabel(true);
	}

	/**
	 * Price comes from getTotalPrice with the three slot values, where -1 means empty. When
	 * isDynamic is true, IntChange animates the label to "cost N" over 0.7 s; otherwise the text
	 * is set at once.
	 */
	private void refreshPriceLabel(boolean isDynamic) {
		GameInfo.GameScreenPara para = screen.getGame().gameInfo.para;
		int levelId = screen.getChooseLevelId();
		int price = para.getTotalPrice(occupiedIndex[0], occupiedIndex[1], occupiedIndex[2], levelId);
		Label label = (Label) screen.itemGroup.findActor("costLabel");
		if(isDynamic)
		label.addAction(IntChange.intChange("cost ", price, 0.7f, null));
		else
			label.setText("cost " + price);
	}


	public void alterFlyBack(int selIndex)
	{
		float startX = this.getSelItems()[selIndex].getX();
		float startY = this.getSelItems()[selIndex].getY();
		this.alterFlyBack(selIndex, startX, startY);
	}
	/**
	 * If the drag copy is hidden, it appears at the start point and moves in 0.2 s back to the
	 * position it had when the action was built, then hides. The alternative actor reappears after
	 * the same 0.2 s delay. If the copy is already visible, the alternative is shown at once.
	 */
	public void alterFlyBack(int selIndex,float startX,float startY) {
		int alterIndex = this.getAlterIndex(selIndex);
		Actor floatActor = DragChooseListener.getDragActor(screen.itemGroup, alterIndex);
		// Names are 1-based, so alternative 0 maps to alterItemGroup_1.
		Actor actor = UIFactory.xfindActor(screen.itemGroup, new String[]{"alterItemGroup_" + (alterIndex + 1),"alterItem"});

		if(!floatActor.isVisible())
		{
			floatActor.addAction(Actions.sequence
				(Actions.show(),
					Actions.moveTo(startX, startY),
					Actions.moveTo(floatActor.getX(), floatActor.getY(),0.2f,Interpolation.pow2Out),
					Actions.hide()
				)
			);
			actor.addAction(Actions.sequence
				(Actions.delay(0.2f),  Actions.show()
				)
			);
		}else{
			actor.setVisible(true);
		}
	}

	public void unChooseAlt(int alterIndex) {
		int selIndex = this.findSelIndex(alterIndex);
		if(selIndex >= 0)
		{
			this.unChooseSel(selIndex);
		}
	}

	public boolean checkSelected(int alterIndex) {
		if(alterIndex < 0){
			return false;
		}
		return this.findSelIndex(alterIndex) >= 0;
	}

	/**
	 * A null items array means no slot was ever filled, since a fill always builds it. After the
	 * loop, the price is refreshed once without animation.
	 */
	public void clearSelected() {
		if(items == null )return ;
		for(int i = 0 ; i < items.length ;++i)
		{
			unChooseSel(i,false);
		}
		refreshPriceLabel(false);
	}



	public boolean checkHasSameGroup(int alterIndex) {
		GameInfo gameInfo = screen.getGame().gameInfo;
		return gameInfo.hasSameGroup(alterIndex, occupiedIndex);
	}


	//-1 means none.
	public int findSelIndex(int alterIndex) {
		int selIndex = -1;
		for(int i = 0 ; i < occupiedIndex.length ; ++i)
		{//锁住了，跳过。
			if(this.checkSelLock(i) || this.checkSelAva(i)) continue;
			if(getAlterIndex(i) == alterIndex)
			{
				selIndex = i;
				break;
			}
		}
		return selIndex;
	}

	Group[] items;

	public Group[] getSelItems(){
		if(items == null)
		{
			items = new Group[3];
			items[0] = (Group) screen.itemGroup.findActor("selectedItem_1Wrap");
			items[1] = (Group) screen.itemGroup.findActor("selectedItem_2Wrap");
			items[2] = (Group) screen.itemGroup.findActor("selectedItem_3Wrap");

		}
		return items;
	}

	Image[] bgs ;
	private Image[] getBgs(){
		if(bgs == null)
		{
			bgs = new Image[3];
			bgs[0] = (Image) screen.itemGroup.findActor("selectedItemBg_1");
			bgs[1] = (Image) screen.itemGroup.findActor("selectedItemBg_2");
			bgs[2] = (Image) screen.itemGroup.findActor("selectedItemBg_3");
		}
		return bgs;
	}
	/**
	 * Example: with slots [locked, 5, -1], a candidate in 5's group returns 1; any other candidate
	 * returns 2. A same-group match wins over an earlier empty slot.
	 */
	public int findAvaliable(int alterIndex){
		//优先  找第一个可用的。  遇到同组的   就   返回在选中区的index。
		int emptyIndex = -1;
		GameInfo info = screen.getGame().gameInfo;
		for(int i =  0 ; i < occupiedIndex.length ; ++i){
			if(this.checkSelLock(i)){ // 此selector是否被锁
				continue;
			}
			int occupiedAlterIndex = occupiedIndex[i];
			if(occupiedAlterIndex < 0){ //-1 means has empty.
				emptyIndex = emptyIndex<0? i : emptyIndex;
			}else{
				if(info.checkSameGroup(occupiedAlterIndex, alterIndex)){
					return i;
				}
			}
		}
		return emptyIndex ;
	}


	/**
	 * True when the slot is empty.
	 */
	public boolean checkSelAva(int i) {
		return this.getAlterIndex(i) < 0;
	}

	public boolean checkSelLock(int selIndex){
		return screen.getGame().gameInfo.checkItemAvaLock(selIndex);
	}


	public int getAlterIndex(int selIndex)
	{
		return occupiedIndex[selIndex];
	}

	/**
	 * The colorful skin uses its own highlight drawable.
	 */
	public Drawable getSelectBg(){
		return screen.getGame().gameInfo.getSkin() == GameInfo.COLORFULL ? screen.getDrawable("item_bg_select_skin"): screen.getDrawable("item_bg_select");
	}

	public Drawable getNomalBg(){
		return screen.getGame().gameInfo.getSkin() == GameInfo.COLORFULL? screen.getDrawable("item_bg_skin") : screen.getDrawable("item_bg");
	}

	/**
	 * Passes the level id and the three slot values to para.pay and returns its result.
	 */
	public boolean pay(int levelId) {
		GameInfo.GameScreenPara para = screen.getGame().gameInfo.para;
		return para.pay(levelId, occupiedIndex[0], occupiedIndex[1], occupiedIndex[2]);
	}
}
