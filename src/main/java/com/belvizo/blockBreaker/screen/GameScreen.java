/*
 * Sets up the main play screen and the loading step that comes before it. A static factory builds
 * a LoadingInfo that queues the skin, particle effects, background atlas, sounds and skin-specific
 * music. Once loading ends, it registers all of them in the skin and creates a GameScreen for the
 * level chosen in the menu. The screen stacks the game world, UI group and animation player on its
 * stage. It routes world state changes, pause and back-key presses into transitions on the UI.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.assetManager.LoadingInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.Log;

public class GameScreen extends XScreen 
{
	/**
	 * Read by loadingFinished to pick the starting level, then reset to 0 after each use.
	 */
	public static int menuChooseLevelId = 0;
	
	Drawable          bg;
	
	GameWorld         gameWorld;
	GameScreenUIGroup gameScreenUI;
	WorldAnimationPlayer    player1;
	Group uiGroup;
	public ParticalEffectPutter parPutter;
	BitmapFont font;
	
	public GameScreen(BlockBreaker game, Skin skin, int initLevelId)
	{	
		super(game, skin);
		// The UI is built before the world, because GameWorld receives this screen.
		constructUIGroup(initLevelId);
		
		if(game.gameInfo.getSkin() == GameInfo.COLORFULL)
			bg = skin.getDrawable("bg_skin");
		else
			bg = skin.getDrawable("bg");
		
		player1 = new WorldAnimationPlayer();
		
		gameWorld = new GameWorld(this, 0, initLevelId);
		
		// Actors draw in the order added, so the UI draws over the world and the animation player
		// draws over both.
		getStage().addActor(gameWorld);
		getStage().addActor(uiGroup);
		getStage().addActor(player1);
		parPutter = new ParticalEffectPutter(skin);
		// Needs player1, so it comes after the player is created.
		parPutter.setPlayer(player1);
		font = skin.getFont("default-font");
	}
	
	//////////////////////// create group begin /////////////////////////////// 
	public void gameWorldResetCallBack(GameWorld gameWorld)
	{
		// Reattaches the state listener whenever the world is reset, because a reset clears the
		// event manager's listeners.
		gameWorld.eventManager.stateChangeEventHandler.addAListener(new GameWorldEventManager.StateChangeListener<GameWorldEventManager.StateChangeEvent>()
		{
			public void handle(GameWorldEventManager.StateChangeEvent event) 
			{
				handleWorldChange(event);
			}
		});
	}
	
	/**
	 * Always returns false.
	 */
	protected boolean handleWorldChange(GameWorldEventManager.StateChangeEvent event)
	{
		Log.l("oldState:" + event.oldState.getStateName());
		Log.l("newState:" + event.newState.getStateName());
		
		// Only these transitions start a UI transition; all others are only logged.
		if(event.oldState.isState(GameWorld.GS_PLAYING)
				&& event.newState.isState(GameWorld.GS_PRECREASH))
		{
			gameScreenUI.ct_playingToPreCrash();
		}
		if(event.oldState.isState(GameWorld.GS_PLAYING)
				&& event.newState.isState(GameWorld.GS_VECTORY))
		{
			gameScreenUI.ct_playingToVectory();
		}
		if(event.oldState.isState(GameWorld.GS_CRASH)
				&& event.newState.isState(GameWorld.GS_READY))
		{
			gameScreenUI.ct_CrashToReady();
		}
		
		return false;
	}
	
	public GameWorld getGameWorld()
	{
		return gameWorld;
	}
	
	public GameScreenUIGroup getGameScreenUI()
	{
		return gameScreenUI;
	}
	
	public Group getUIGroup()
	{
		return uiGroup;
	}
	
	private void constructUIGroup(int initLevelId)
	{
		this.uiGroup = new Group();
		gameScreenUI = new GameScreenUIGroup(this, initLevelId);
	}
	//////////////////////// create group end //////////////////////////////////////// 
	
	
	public WorldAnimationPlayer getWorldAnimationPlayer1()
	{
		return this.player1;
	}
	
	@Override
	protected void drawBg(Batch batch)
	{
		// The background is stretched over the full stage, whatever its own size.
		bg.draw(batch, 0, 0, GameStaticInfo.GAMESTAGEWIDTH, GameStaticInfo.GAMESTAGEHEIGHT);
	}
	
	@Override
	public void draw(Batch batch)
	{
		super.draw(batch);
	}
	
	/**
	 * The text is styled by a skin style name and animated by the given action through player1.
	 */
	public void addTextAni(String str, String styleName, Action action)
	{
		this.getWorldAnimationPlayer1().addLogicAni(getSkin(), styleName, str, action);
	}
	
	public void addImageAni(String name, Action action)
	{
		Drawable drawable = getSkin().getDrawable(name);
		this.getWorldAnimationPlayer1().addLogicAni(drawable, action);
	}
	
	@Override
	public void pause()
	{
		super.pause();
		// Pausing only takes effect from the playing state; other states are left as they are.
		if(gameWorld.getCurrentState().isState(GameWorld.GS_PLAYING))
		{
			gameScreenUI.ct_playingToPausing();
		}
	}
	
	@Override
	public boolean bgMusicEnable()
	{
		return gameWorld.bgMusicEnable();
	}
	
	@Override
	public void backKeyDown()
	{
		// Order of checks: an open store is closed first, then playing and pausing swap; any other
		// state is ignored.
		super.backKeyDown();
		if(getGameScreenUI().isShowStore())
		{
			getGameScreenUI().closeStore();
		}
		else if(gameWorld.getCurrentState().isState(GameWorld.GS_PLAYING))
		{
			gameScreenUI.ct_playingToPausing();
		}
		else if(gameWorld.getCurrentState().isState(GameWorld.GS_PAUSING))
		{
			gameScreenUI.ct_pausingToPlaying();
		}
	}
	
	@Override
	public void dispose()
	{
		// Each part is disposed and then nulled, and the base screen last.
		gameWorld.dispose();
		gameWorld = null;
		
		player1.dispose();
		player1 = null;
		
		super.dispose();
	}
	
	public static Action getSwitchAction(final BlockBreaker game)
	{
		return new Action()
		{
			// Returns true so the action finishes after a single act, queuing the switch only
			// once.
			public boolean act(float delta)
			{
				game.addScreenSwitchTask(GameScreen.getLoadingScreen(game));
				return true;
			}
		};
	}
	
	public static LoadingScreen getLoadingScreen(BlockBreaker game)
	{
		// A null saved screen makes loadingFinished always build a new GameScreen.
		return LoadingScreen.getLDScreen(game, getLoadingInfo(game).setSavedScreen(null));
	}
	
	private static LoadingInfo getLoadingInfo(final BlockBreaker game)
	{
		// The music file follows the chosen skin, like the background in the constructor.
		final String gameMusic = (game.gameInfo.getSkin() == GameInfo.COLORFULL) ?
				"music/game_colorFull.ogg" : "music/game_classic.ogg" ;
		
		return new LoadingInfo()
		{
			XScreen savedScreen;
			// Split on runs of whitespace; the string has no leading space, so no empty name comes
			// first.
			String[] soundList
			= ("blockCrashClassic.ogg    crashThing.ogg       scenceSwitch.ogg blockCrashColorfull.ogg  debuff.ogg      hitBoard.ogg        starRise.ogg bossVectory.ogg          dragProp2.ogg   hit_colorfull2.ogg  timeCounter.ogg buff2.ogg                dragProp.ogg    hit_colorfull.ogg   Vectory.ogg buff.ogg                 fail.ogg        hitWall.ogg button.ogg               fireBall.ogg    longerShorter.ogg classic.ogg              goldCoin.ogg    magnet.ogg")
					.split("\\s+");
			
			final String particalAtlasFile = "gameElement.atlas";
			
			@Override
			public void fillAssetManager(AssetManager manager) 
			{
				manager.load("skinGameUI.json",  Skin.class);
				
				ParticleEffectLoader.ParticleEffectParameter para = new ParticleEffectLoader.ParticleEffectParameter();
				// Particle images are taken from the game element atlas, so no image folder is
				// set.
				para.atlasFile = particalAtlasFile;
				para.imagesDir = null;
				for(String file : ParticalEffectPutter.particalFiles)
					manager.load(file, ParticleEffect.class, para);
				
				// Set here and read in loadingFinished, so fillAssetManager must run first.
				bgName = "bg.atlas";
				manager.load(bgName, TextureAtlas.class);
				
				for(String soundName : soundList)
					manager.load("sound/" + soundName, Sound.class);
				
				manager.load(gameMusic, Music.class);
			}
			
			String bgName;
			@Override
			public XScreen loadingFinished(LoadingScreen loadingScreen, AssetManager manager) 
			{
				BlockBreaker game = loadingScreen.getGame();
				XScreen xScreen = getSavedScreen();
				
				Skin skin = LoadingScreen.getSkin("skinGameUI.json", manager);
				
				for(String file : ParticalEffectPutter.particalFiles)
				{
					ParticleEffect particalEffect 
						= LoadingScreen.getParticalEffect(file, particalAtlasFile, manager);
					// Effects are stored in the skin under their file path, sounds under their
					// bare name without the sound/ prefix, and music under default.
					skin.add(file, particalEffect, ParticleEffect.class);
				}
				
				for(String soundName : soundList)
				{
					skin.add(soundName, LoadingScreen.getSound("sound/" + soundName, manager), Sound.class);
				}
				
				skin.add("default", LoadingScreen.getMusic(gameMusic, manager), Music.class);
			
				skin.addRegions(LoadingScreen.getAtlas(bgName, manager));
				
				// A saved GameScreen is refused with an exception; any other saved screen is
				// ignored.
				if(xScreen != null)
				{
					if(xScreen instanceof GameScreen)
						throw new RuntimeException("loadingFinish error, can not load asset for a exsited screen.");
				}
				XScreen newScreen = new GameScreen(game, skin, GameScreen.menuChooseLevelId);
				// Reset so the next load without a menu choice starts at level 0.
				GameScreen.menuChooseLevelId = 0;
				return newScreen;
			}

			@Override
			public LoadingInfo setSavedScreen(XScreen xscreen) {
				savedScreen = xscreen;
				return this;
			}

			@Override
			public XScreen getSavedScreen() {
				return savedScreen;
			}
		};
	}
	
	/**
	 * A callback that draws itself with a ShapeRenderer the caller supplies.
	 */
	public static interface ShapeDrawable
	{
		public void draw(ShapeRenderer shapeRenderer);
	}
}
