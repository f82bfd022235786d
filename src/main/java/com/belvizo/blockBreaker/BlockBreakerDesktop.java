package com.belvizo.blockBreaker;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop host for the game. A desktop has no ad network, store app or billing, so those calls
 * show nothing and a purchase stays unpaid.
 */
public class BlockBreakerDesktop implements XGame.PlatFormFunction {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Block Breaker");
		// DesktopGame.shown takes 480 by 800 as the bounds of the screen, so the two sizes must
		// change together.
		config.setWindowedMode(480, 800);
		BlockBreaker game = new BlockBreaker(new BlockBreakerDesktop());
		// The machine's clock stands in for the server time, as the Android platform's does.
		game.gameInfo.updateServerTime(System.currentTimeMillis());
		new Lwjgl3Application(game, config);
	}

	@Override
	public void rateGame() {
	}

	@Override
	public void showMoreGames() {
	}

	@Override
	public void showBanner() {
	}

	@Override
	public void closeBanner() {
	}

	@Override
	public void playSound(Sound s, float volume) {
		// This is the only call the desktop carries out; the sound plays on the calling thread at
		// the volume as given.
		s.play(volume);
	}

	@Override
	public void showFullScreenAd(long delay) {
	}

	@Override
	public void hideFullScreenAd(long delay) {
	}

	@Override
	public void showSmallScreenAd(long delay) {
	}

	@Override
	public boolean isFullScreenSmallShowing() {
		// No small ad is ever shown here, so this is always false.
		return false;
	}

	@Override
	public void showTopBanner() {
	}

	@Override
	public void showSmallScreenExist(long delay) {
	}

	@Override
	public void hideSmallScreenAd(int reason) {
	}

	@Override
	public void purchase(int code, DoodleAndroidApp.PurchaseCallBack purchaseCallBack) {
	}
}
