/*
 * Base screen that owns a Stage drawn with the game's shared sprite batch and stretched to the
 * fixed game size. Each render runs update, which advances the stage, and then draw, which clears,
 * draws the background hook and draws the stage. show and hide switch the background music and add
 * or remove this screen from the game's input processors, while the stage stays registered from
 * construction. Subclasses customise through the empty hooks skinChanged, drawBg, backKeyDown and
 * fullScreenSmallClosed. dispose frees the default music, the stage and the skin, so the screen
 * cannot render afterwards.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class XScreen extends ScreenAdapter implements InputProcessor {
	private Color clearColor = new Color(0,0,0,1);
	public static final boolean debugMaxRenderCall = false;
	protected int maxRenderCall = 0;
		
	protected final BlockBreaker game;
	protected Stage stage;
	protected Skin skin;
	/**
	 * Starts far in the past so the first back press is never suppressed by the miniTimeSpan
	 * check.
	 */
	protected float lastPress = -10;
	protected final float miniTimeSpan = 0.2f;

	public XScreen(BlockBreaker game, Skin skin) {
		float width = GameStaticInfo.GAMESTAGEWIDTH, height = GameStaticInfo.GAMESTAGEHEIGHT;
		// Every screen shares the game's batch; the viewport maps GAMESTAGEWIDTH by
		// GAMESTAGEHEIGHT onto any window size.
		stage = new Stage(new StretchViewport(width, height), game.getSpriteBatch());
		handlePureWhite(skin);
		this.skin = skin;
		this.game = game;
		this.game.addInputProcessorToHead(stage);
	}
	
	private void handlePureWhite(Skin skin) {
		try {
			Drawable pureWhite = skin.getDrawable("pureWhite");
			
			// shrink the region to a single inner pixel
			TextureRegion tx = RendingUtils.getRegion(pureWhite);
			tx.setRegionX(tx.getRegionX()+1);
			tx.setRegionY(tx.getRegionY()+1);
			tx.setRegionWidth(1);
			tx.setRegionHeight(1);
			TextureRegionDrawable trd = new TextureRegionDrawable(tx);
			
			// Re-adding under the same name replaces the original drawable, so later lookups get
			// the one-pixel region; a skin without pureWhite only logs.
			skin.add("pureWhite", trd, Drawable.class);
		} catch (Exception e) {
			Log.l("pureWhite does not exist.");
		}
	}

	public void fillRegionsToSkin(TextureAtlas atlas) {
		skin.addRegions(atlas);
		skinChanged();
	}

	protected void skinChanged () {
		// for override
	}
	
	public Skin getSkin() {
		return skin;
	}
	
	public Drawable getDrawable(String drawableName) {
		return getSkin().getDrawable(drawableName);
	}

	public Stage getStage() {
		return stage;
	}
	
	public BlockBreaker getGame() {
		return game;
	}
	
	/**
	 * A null clear colour skips clearing. The background is drawn in its own begin/end pair before
	 * stage.draw.
	 */
	protected void draw(Batch batch) {
		if(clearColor != null) {
			GL20 gl = Gdx.gl;
			gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
			gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		}
		
		batch.begin();
		batch.setColor(Color.WHITE);
		drawBg(batch);
		batch.end();
		stage.draw();

		if(debugMaxRenderCall) drawRateInfo(batch);
		updateMaxRenderCall();
	}

	protected void drawRateInfo(Batch batch) {
		BitmapFont frontFont = getSkin().optional("impackFont32", BitmapFont.class);
		if(frontFont == null) {
			frontFont = getSkin().optional("default", BitmapFont.class);
		}
		if(frontFont != null) {
			batch.begin();
			frontFont.draw(batch, ""+Gdx.graphics.getFramesPerSecond(), 30, 30);
			batch.end();
		}
	}
	
	protected void drawBg(Batch batch) {
		// for override
	}
	
	/**
	 * Keeps the highest renderCalls value the shared batch reports after a frame, never lowering
	 * it.
	 */
	private void updateMaxRenderCall() {
		int result = game.getSpriteBatch().renderCalls;
		if(result > maxRenderCall) maxRenderCall = result;
	}

	protected void update(float delta) {
		stage.act(delta);
	}
	
	/**
	 * Pooled action that writes acceptInput to the game when it runs and completes on its first
	 * act.
	 */
	public static class DisableInput extends Action {
		public boolean acceptInput;
		public XScreen xScreen;
		
		public void init(XScreen screen, boolean acceptInput) {
			this.acceptInput = acceptInput;
			xScreen = screen;
		}
		
		@Override
		public boolean act(float delta) {
			if(xScreen == null) {
				Log.e("xScreen in DisableInput can not be null.");
			} else {
				xScreen.getGame().setAcceptInput(acceptInput);
			}
			return true;
		}
		
		@Override
		public void reset() {
			// Clears the screen reference when the pool reuses the action, so init must be called
			// before each use.
			this.xScreen = null;
		}
	}
	
	/**
	 * Input is off at once, and the stage queues the re-enable after the delay. This depends on
	 * stage.act running, so update must keep being called.
	 */
	public void disableInput(float time) {
		getGame().setAcceptInput(false);
		DisableInput enableInputAction = Actions.action(DisableInput.class);
		enableInputAction.init(this, true);
		getStage().addAction(Actions.sequence(Actions.delay(time), enableInputAction));
	}
	
	/**
	 * Stores the given object itself, so later changes to it change the clear colour; null turns
	 * clearing off.
	 */
	public void setClearColor(Color color) {
		this.clearColor = color;
	}
	
	public void setClearColor(float r, float g, float b, float a) {
		// Packs the floats as RGBA8888 for Color.set(int). For example, r=1, g=0, b=0, a=1 gives
		// 0xFF0000FF. Each channel is truncated, so 0.999 becomes 254.
		int rgba = ((int)(r*255))<<24 | ((int)(g*255))<<16 | ((int)(b*255)) << 8 | ((int)(a*255));
		this.clearColor.set(rgba);
	}
	
	public void setClearColor(float rgba) {
		// Reads a packed colour float, which holds ABGR bits as toFloatBits gives them.
		Color.abgr8888ToColor(this.clearColor, rgba);
	}

	public Color getClearColor () {
		return clearColor;
	}

	@Override
	public void render(float delta) {
		update(delta);
		draw(game.getSpriteBatch());
	}
	
	@Override
	public void hide() {
		// Background music is cleared when the screen hides, and the banner closes.
		super.hide();
		getGame().setBGMusic(null);
		if(this instanceof InputProcessor) {
			game.removeInputProcessor(this);
		}
		game.getPlat().closeBanner();
	}
	
	@Override
	public void show() {
		super.show();
		// Music comes from the skin's default entry and may be null. The screen is added at the
		// tail, and the stage at the head, of the game's input processors.
		getGame().setBGMusic(getSkin().optional("default", Music.class));
		if(this instanceof InputProcessor) {
			game.addInputProcessorToTail(this);
		}
		if(!game.acceptInput()) Log.e("game do not accept input......is there something wrong?");
	}
	
	public boolean bgMusicEnable() {
		return true;
	}

	@Override
	public void dispose() {
		// Music, stage and skin are disposed in that order, and the last two are nulled.
		Music mu = getSkin().optional("default", Music.class);
		if(mu != null) mu.dispose();
		if(stage != null) {
			stage.dispose();
			stage = null;
		}
		if(skin != null) {
			skin.dispose();
			skin = null;
		}
	}
	
	public void fullScreenSmallClosed(int reason) {
		// for override
	}
	
	/**
	 * One label is reused for measuring text, so measuring creates no new actors.
	 */
	private Label label;
	
	public float getLabelWidth(String text, String style) {
		fillData(text, style);
		return label.getPrefWidth();
	}
	
	public float getLabelHeight(String text, String style) {
		fillData(text, style);
		return label.getPrefHeight();
	}
	
	/**
	 * The first call builds the label from the style; later calls swap style and text. style must
	 * name a LabelStyle in the skin. layout runs so that the preferred sizes match the new text.
	 */
	private void fillData(String text, String style) {
		if(label == null) {
			label = new Label(text, skin, style);
		} else {
			label.setStyle(skin.get(style, Label.LabelStyle.class));
			label.setText(text);
		}
		label.layout();
	}
	
	protected void backKeyDown(){
		// for override
	}
	
	/**
	 * Pushes lastPress past now by disableTime, so back presses are ignored until that extra time
	 * plus miniTimeSpan has gone by.
	 */
	public void disableBack(float disableTime) {
		lastPress = getGame().getTimeCounter().getCurrentTime() + disableTime;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Keys.BACK || keycode == Keys.ESCAPE) { // ESCAPE is the desktop's back key
			TimeCounter tc = getGame().getTimeCounter();
			// Debounce: presses within miniTimeSpan of the last accepted one are ignored. An open
			// small full-screen ad is hidden instead of calling backKeyDown.
			if(tc.getCurrentTime(lastPress) > miniTimeSpan) {
				lastPress = tc.getCurrentTime();
				if(getGame().getPlat().isFullScreenSmallShowing()) {
					getGame().getPlat().hideSmallScreenAd(0);
				} else {
					backKeyDown();
				}
			}
			// Reports the key as unhandled even after acting on it, so later input processors
			// still receive it.
			return false;
		}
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
	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
