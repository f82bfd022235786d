/*
 * Holds one back handler for each menu transition, and each handler forwards to the matching
 * MenuScreen method. setBackHandler picks the active handler, and backPressed runs it and reports
 * whether the press was consumed.
 */
package com.belvizo.blockBreaker.screen;

public class MenuScreenBackHander {

	final MenuScreen screen;
	public MenuScreenBackHander(MenuScreen screen){
		this.screen = screen;
		currentHandler = null;

		levelToMain = new BackHandler(){
			public void handleBack() {
				screen.levelToMain();
			}
		};
		settingToMain = new BackHandler(){
			public void handleBack() {
				screen.settingToMain();
			}
		};

		itemToMain = new BackHandler(){
			public void handleBack() {
				screen.itemToMain();
			}
		};

		itemToLevel = new BackHandler(){
			public void handleBack() {
				screen.itemToLevel();
			}
		};


	}

	/**
	 * Returns false when no handler is set, so the caller can treat the press as unhandled.
	 */
	public boolean backPressed(){
		if(currentHandler != null)
		{
			currentHandler.handleBack();
			return true;
		}else{
			return false;
		}
	}
	private BackHandler currentHandler;


	interface BackHandler{
		void handleBack();
	}

	public final BackHandler levelToMain, settingToMain,itemToMain ,itemToLevel;


	/**
	 * Passing null turns back handling off.
	 */
	public void setBackHandler(BackHandler handler){
		currentHandler = handler;
	}
}
