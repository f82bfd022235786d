/*
 * Base libGDX game that owns the shared sprite batch, camera, asset manager, frame timers, sound
 * player, background music and input multiplexer used by every XScreen. create builds these
 * objects and must run before render. render first drives asset loading and draws a loading frame.
 * Only once all queued assets are in does it render the current screen, advance the timers and
 * flush sounds. Screen changes are queued by addScreenSwitchTask and applied at the end of a later
 * frame. Platform services come from the PlatFormFunction given to the constructor.
 */
package com.belvizo.blockBreaker;

import android.os.Build;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.belvizo.blockBreaker.screen.XScreen;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

public abstract class XGame extends Game implements GameInfo.MusicPlayer,
		AssetErrorListener {
	public static final int BACKHIDEAD = 0;
	public static final int BUTTONHIDEAD = 1;
	protected Camera camera;
	private SpriteBatch batch;
	private AssetManager assetManager;
	private TimeCounter timeCounter;
	protected SoundPlayer gameSounds;
	protected Music music;
	private XScreen nextScreen;
	/**
	 * Installed as the Gdx input processor in create. Screens add and remove their processors here
	 * instead of replacing the global processor, so setAcceptInput can switch all input off and on
	 * at once.
	 */
	private final InputMultiplexer inputProcessor = new InputMultiplexer();

	private GamePerformance gamePer;

	/**
	 * The platform object is kept for the whole life of the game and returned as is by getPlat.
	 */
	public XGame(PlatFormFunction plat) {
		this.doodlePlat = plat;
	}

	public SpriteBatch getSpriteBatch() {
		return batch;
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public TimeCounter getTimeCounter() {
		return timeCounter;
	}

	@Override
	public void create() {
		batch = new SpriteBatch();
		// The camera spans the fixed stage size and is centred on it, so game coordinates run from
		// 0 to the stage width and height at any screen resolution.
		camera = new OrthographicCamera();
		camera.viewportWidth = GameStaticInfo.GAMESTAGEWIDTH;
		camera.viewportHeight = GameStaticInfo.GAMESTAGEHEIGHT;
		camera.position.set(GameStaticInfo.GAMESTAGEWIDTH / 2, GameStaticInfo.GAMESTAGEHEIGHT / 2, 0);
		assetManager = new AssetManager();
		assetManager.setErrorListener(this);
		// Lets managed textures loaded through this manager be reloaded by it when the GL context
		// is lost, as happens on Android after a resume.
		Texture.setAssetManager(assetManager);
		timeCounter = new TimeCounter();
		gamePer = new GamePerformance(timeCounter);
		Gdx.input.setInputProcessor(inputProcessor);
		// Catching the back key keeps Android from closing the activity, so screens can handle
		// back themselves.
		Gdx.input.setCatchBackKey(true);
		// for sdk version
		if ((Application.ApplicationType.Android == Gdx.app.getType())) {
			Log.l("sdk version is:" + Build.VERSION.SDK_INT);
		}

	}

	/** GamePause **/

	@Override
	public void pause() {
		super.pause();
		pauseMusic();
	}

	@Override
	public void resume() {
		super.resume();
		resumeMusic();
	}

	public Music getBGMusic() {
		return music;
	}

	/**
	 * Stopping first rewinds the track, so resumeMusic starts it from the beginning; with no track
	 * set nothing happens.
	 */
	public void restartMusic() {
		if (music != null) {
			music.stop();
			resumeMusic();
		}
	}
	@Override
	public void pauseMusic() {
		if (music != null)
			music.pause();
	}

	@Override
	public void resumeMusic() {
		// Music plays only when all of these hold: the current screen is null or allows background
		// music, on Android the app window has focus, and the game settings enable music. The
		// casts require this object to be a BlockBreaker and, on Android, Gdx.app to be a
		// DoodleAndroidApp.
		XScreen nowScreen = (XScreen) this.getScreen();
		if (nowScreen == null || nowScreen.bgMusicEnable()) {
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				if (((DoodleAndroidApp) (Gdx.app)).getIsFocus()) {
					if (((BlockBreaker) this).gameInfo.isMusicEnable()) {
						if (music != null)
							music.play();
					}
				}
			} else {
				if (((BlockBreaker) this).gameInfo.isMusicEnable()) {
					if (music != null)
						music.play();
				}
			}
		}
	}
	/** End GamePause **/

	/** BackGroundMusic Manager **/

	public Music setBGMusic(Music music) {
		// Returns the previous track. The new one is set to full volume, looped and started only
		// when there was no previous track or the previous one was playing, so replacing a paused
		// track leaves the new one silent until resumeMusic. A playing previous track is stopped
		// after the new one starts.
		Music ret = this.music;
		this.music = music;
		if (this.music != null
				&& (ret == null || ret.isPlaying())) {
			this.music.setVolume(1);
			this.music.setLooping(true);
			this.resumeMusic();
		}
		if (ret != null && ret.isPlaying()) {
			ret.stop();
		}
		return ret;
	}

	/** End BackGroundMusic Manager **/

	/** Game Sound Manager **/

	public void addSound(Sound sound) {
		// Passes the sound to the sound player with 0 as its second argument; render calls
		// gameSounds.play after each rendered screen frame.
		gameSounds.addSound(sound, 0);
	}

	public void addSound(String soundName, XScreen screen) {
		// The screen's skin must hold a Sound under this name.
		Sound sound = screen.getSkin().get(soundName, Sound.class);
		addSound(sound);
	}

	public Action getAddSound(Sound sound) {
		return gameSounds.getPlayAction(sound, 0);
	}
	/** End Game Sound Manager **/

	public void addScreenSwitchTask(XScreen screen) {
		// Only the latest screen is kept, so a second call before the switch replaces the first.
		// The switch happens in render after the current screen has drawn its frame, and is held
		// back while assets are still loading.
		nextScreen = screen;
	}

	private long drawLoadTimeStamp = -1;
	@Override
	public void render() {
		// While any queued asset is unfinished, each frame advances loading by one update step and
		// no screen is rendered.
		if (assetManager.getProgress() != 1) {
			assetManager.update();
			// The loading picture can be drawn only once its own texture and atlas are in, so
			// those need to be queued ahead of other assets.
			if (assetManager.isLoaded("loading.png")
					&& assetManager.isLoaded("loading.atlas")) {
				TextureAtlas loadingAtlas = assetManager.get(
						"loading.atlas",
						TextureAtlas.class);
				camera.update();
				this.getSpriteBatch().setProjectionMatrix(camera.combined);
				// The timestamp marks the first frame the loading graphics were shown, so timeSpan
				// counts seconds from then. It resets to -1 when loading ends, so the next loading
				// phase restarts its animation from zero.
				if (drawLoadTimeStamp < 0) drawLoadTimeStamp = System.currentTimeMillis();
				float timeSpan =
						(System.currentTimeMillis() - drawLoadTimeStamp) / 1000f;
				drawLoading(this.getSpriteBatch(), loadingAtlas, timeSpan);
			} else {
				drawLoadTimeStamp = -1;
			}
			if (assetManager.getProgress() == 1) {
				drawLoadTimeStamp = -1;
			}
		} else {
			Screen screen = super.getScreen();
			if (screen != null) {
				float delta = Gdx.graphics.getDeltaTime();
				// cap the frame step at 1/30 s
				if (delta > 0.033333335f) {
					delta = 0.033333335f;
				}
				screen.render(delta);
				timeCounter.update(delta);
				gamePer.update(delta);
				gameSounds.play();
			}

			if (nextScreen != null) {
				// Game.setScreen hides the old screen and shows the new one. The old screen is
				// disposed only after that, and the pending task is cleared so the switch happens
				// once.
				Screen tmpScreen = super.getScreen();
				super.setScreen(nextScreen);
				if (tmpScreen != null) tmpScreen.dispose();
				nextScreen = null;
				System.gc();
			}
		}
	}

	/**
	 * Called each loading frame with the shared batch, the loaded loading atlas and the seconds
	 * since the loading graphics first appeared. This default only clears the frame to dark grey;
	 * subclasses can draw over it.
	 */
	protected void drawLoading(SpriteBatch batch,
											   TextureAtlas loadingAtlas, float timeSpan) {
		GL20 gl = Gdx.gl;
		gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	public boolean isGoodPer() {
		// True only when both isGood and isCurrentGood of the performance tracker return true.
		return gamePer.isGood() && gamePer.isCurrentGood();
	}

	public GamePerformance getGamePerformance() {
		return gamePer;
	}

	public void setAcceptInput(boolean b) {
		// Input is turned on by reinstalling the multiplexer and off by clearing the Gdx
		// processor. Nothing changes when the state already matches, and registered processors
		// stay in the multiplexer while input is off.
		if (b != acceptInput()) {
			if (b == true) {
				Gdx.input.setInputProcessor(inputProcessor);
			} else {
				Gdx.input.setInputProcessor(null);
			}
		}
	}

	public boolean acceptInput() {
		return (Gdx.input.getInputProcessor() == inputProcessor);
	}

	/**
	 * InputMultiplexer hands each event to its processors in order until one returns true, so a
	 * processor added at the head sees events before all others.
	 */
	public void addInputProcessorToTail(InputProcessor inputProcessor) {
		this.inputProcessor.addProcessor(inputProcessor);
	}
	public void addInputProcessorToHead(InputProcessor inputProcessor) {
		this.inputProcessor.addProcessor(0, inputProcessor);
	}

	public void removeInputProcessor(InputProcessor inputProcessor) {
		this.inputProcessor.removeProcessor(inputProcessor);
	}

	@Override
	public void error(AssetDescriptor asset, Throwable exception) {
		// Only logs the failed asset; the exception is not rethrown here.
		Log.fl("AssetManagerError", "errorInfo", "Couldn't load asset: "
				+ asset);
	}

	@Override
	public void dispose() {
		// Teardown runs in this order: the sounds, then the current screen, then the batch and the
		// asset manager. The screen is detached before it is disposed so the base class does not
		// touch it again. Disposing the asset manager also disposes every asset it loaded.
		gameSounds.clear();
		gameSounds = null;
		Screen tmpScreen = super.getScreen();
		super.setScreen(null);
		if (tmpScreen != null) tmpScreen.dispose();
		batch.dispose();
		batch = null;
		assetManager.dispose();
		assetManager = null;
		super.dispose();
	}

	/**
	 * Platform services the game reaches through getPlat; the platform layer passes an
	 * implementation to the constructor.
	 */
	public interface PlatFormFunction {
		public void rateGame();

		public void showMoreGames();

		public void showBanner();

		public void closeBanner();

		public void playSound(Sound s, float volume);

		public void showFullScreenAd(long delay);

		public void hideFullScreenAd(long delay);

		public void showSmallScreenAd(long delay);

		public boolean isFullScreenSmallShowing();

		public void showTopBanner();

		public void showSmallScreenExist(long delay);

		public void hideSmallScreenAd(int reason);

		public void purchase(int code, DoodleAndroidApp.PurchaseCallBack purchaseCallBack);
	}

	private final XGame.PlatFormFunction doodlePlat;

	public XGame.PlatFormFunction getPlat() {
		return doodlePlat;
	}
}
