/*
 * Queues the loading atlas plus whatever assets the LoadingInfo adds to the game's shared
 * AssetManager when the screen is shown. On each update it waits until loading progress reaches 1
 * and at least minTime has passed since show, then asks the info for the target screen and hands
 * it to the game's screen-switch queue. The screen draws nothing and lets every input event fall
 * through. The static getters return an asset from the manager; if that get throws, they log the
 * message and load the file directly instead, and the manager does not hold that new instance.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.assetManager.LoadingInfo;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.TextureAtlasLoader;
import com.belvizo.blockBreaker.utils.TimeCounter;

//用于加载的界面
//停留一段最短时间。
public class LoadingScreen extends XScreen implements InputProcessor{

	public static final String loadingFile = "loading.atlas";
	public static final String loadingFilePng = "loading.png";
	/**
	 * With no minimum stay, the switch happens on the first update after loading completes.
	 */
	public static LoadingScreen getLDScreen(BlockBreaker game,LoadingInfo info){
		return getLDScreen(game,info,0);

	}
	public static LoadingScreen getLDScreen(BlockBreaker game,LoadingInfo info,float minTime){
		return new LoadingScreen(game,info,minTime);
	}

	/**
	 * Internal-file resolver handed to whichever atlas loader show installs.
	 */
	private final FileHandleResolver resolver = new InternalFileHandleResolver();
	final LoadingInfo info;
	float minTime;
	/**
	 * System time recorded in show; update adds minTime to it to get the earliest switch time.
	 */
	private float startTimeStamp;


	public LoadingScreen(BlockBreaker game,LoadingInfo info,float minTime) {
		super(game, new Skin());
		this.info = info;
		this.minTime = minTime;

		startTimeStamp = 0f;
	}

	@Override
	public void show(){
		super.show();
		AssetManager assetManager = super.getGame().getAssetManager();
		// When info has no saved screen, every asset the manager held is unloaded before the new
		// set is queued.
		if(info.getSavedScreen() == null)
		{
			assetManager.clear();
		}
		// The loader must be set before the atlas loads are queued below, so that those atlases
		// use it.
		if(shouldUseRgba4444()){
			assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(resolver));
		} else {
			assetManager.setLoader(TextureAtlas.class, new com.badlogic.gdx.assets.loaders.TextureAtlasLoader(resolver));
		}
		assetManager.load(loadingFile, TextureAtlas.class);
		info.fillAssetManager(assetManager);
		// Taken after queueing, so minTime counts from the end of show.
		startTimeStamp = TimeCounter.sysCurrentTime();
	}


	/**
	 * True when both width is below 480 and height below 800, when the max heap is under 40 MB, or
	 * when the game timer is past 11 and isGoodPer is false. For example, 320x480 gives true,
	 * while 480x320 fails the size test because the width is not below 480.
	 */
	private boolean shouldUseRgba4444() {
		return (Gdx.graphics.getWidth() < 480 && Gdx.graphics.getHeight() < 800) || getMaxMemory() < 40
				|| (getGame().getTimeCounter().getCurrentTime() > 11 && !getGame().isGoodPer());

	}

	/**
	 * Max heap in millions of bytes; 64,000,000 bytes gives 64.
	 */
	private float getMaxMemory() {
		return Runtime.getRuntime().maxMemory() / 1000000f;
	}

	@Override
	public void update(float deltaTime){
		super.update(deltaTime);
		AssetManager assetManager = super.getGame().getAssetManager();
		// Example: shown at time 100 with minTime 2, the switch waits until 102 even if loading
		// completed at 100.5.
		float preMinTime = startTimeStamp + minTime;
		if(assetManager.getProgress() == 1  && TimeCounter.sysIsPast(preMinTime)){
			XScreen goalScreen = info.loadingFinished(this, assetManager);
			getGame().addScreenSwitchTask(goalScreen);
		}
	}

	/**
	 * Nothing is drawn.
	 */
	@Override  //不需要画什么东西。
	public void draw(Batch batch) {
	}


	@Override
	public boolean keyDown(int keycode) {
		return false;
	}


	@Override
	public boolean keyUp(int keycode) {
		return false;
	}


	@Override
	public boolean keyTyped(char character) {
		return false;
	}


	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}


	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}


	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}


	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}


	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * The fallback Skin is built straight from the internal file at filePath.
	 */
	public static Skin getSkin(String filePath,AssetManager manager){
		Skin skin;
		try {
			skin = manager.get(filePath,Skin.class);
		} catch (Exception exp) {
			Log.l("asserManager load failed:" + exp.getMessage());
			skin = new Skin(Gdx.files.internal(filePath));
		}
		return skin;
	}


	public static Sound getSound(String filePath,AssetManager manager){
		Sound sound;
		try {
			sound =manager.get(filePath, Sound.class);
		} catch (Exception exp) {
			Log.l("asserManager load failed:" + exp.getMessage());
			sound = Gdx.audio.newSound(Gdx.files.internal(filePath));
		}
		return sound;
	}

	public static Music getMusic(String filePath,AssetManager manager){
		Music music;
		try {
			music = manager.get(filePath,Music.class);
		} catch (Exception exp) {
			Log.l("asserManager load failed:" + exp.getMessage());
			music = Gdx.audio.newMusic(Gdx.files.internal(filePath));
		}
		return music;
	}

	public static TextureAtlas getAtlas(String filePath,AssetManager manager){
		TextureAtlas altas;
		try {
			altas = manager.get(filePath,TextureAtlas.class);
		} catch (Exception exp) {
			Log.l("asserManager load failed:" + exp.getMessage());
			altas = new TextureAtlas(filePath);
		}
		return altas;
	}

	/**
	 * The fallback loads the effect file with images from getAtlas, which can itself fall back to
	 * a direct load.
	 */
	public static ParticleEffect getParticalEffect(String particalFilePath,String atlasFilePath,AssetManager manager){
		ParticleEffect effect;
		try {
			effect = manager.get(particalFilePath,ParticleEffect.class);
		} catch (Exception exp) {
			Log.l("asserManager load failed:" + exp.getMessage());
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal(particalFilePath), getAtlas(atlasFilePath, manager));
		}
		return effect;
	}

}
