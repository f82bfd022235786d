/*
 * Describes one loading step: queue assets into an AssetManager, then build the screen shown when
 * loading ends, with a saved screen carried alongside.
 */
package com.belvizo.blockBreaker.assetManager;

import com.badlogic.gdx.assets.AssetManager;
import com.belvizo.blockBreaker.screen.LoadingScreen;
import com.belvizo.blockBreaker.screen.XScreen;

public interface LoadingInfo {
	public void fillAssetManager(AssetManager manager);
	public XScreen loadingFinished(LoadingScreen loadScreen, AssetManager manager);
	public LoadingInfo setSavedScreen(XScreen screen);
	public XScreen getSavedScreen();
}
