/*
 * Android launcher activity. It builds the BlockBreaker game, registers it with the base activity
 * before starting the libGDX backend, and routes purchases and the ad-free check to the game's
 * GameInfo.
 */
package com.belvizo.blockBreaker;

import android.os.Bundle;

public class BlockBreakerAndroid extends DoodleAndroidApp {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BlockBreaker game = new BlockBreaker(this);
		setGame(game);
		initialize(game, new com.badlogic.gdx.backends.android.AndroidApplicationConfiguration());
	}

    @Override
    protected boolean adFree() {
        BlockBreaker game = (BlockBreaker)getGame();
        return game.gameInfo.adFree();
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	System.exit(0);
    }

    @Override
    public void purchase(int index, PurchaseCallBack callBack) {
        super.purchase(index, callBack);
    }

    @Override
    protected void buyMoney(int itemIndex) {
        BlockBreaker game = (BlockBreaker)getGame();
        // Goods indexes start at 0 and are shifted by one here, so the first item, item_199,
        // becomes storeBuy(1).
        game.gameInfo.storeBuy(itemIndex + 1);
    }

}
