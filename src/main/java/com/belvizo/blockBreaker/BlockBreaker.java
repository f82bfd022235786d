/*
 * Shared game entry point for all platforms. On create it loads saved GameInfo, connects the music
 * and sound players to it, and queues the menu's loading screen. While loading it draws a logo
 * region that matches the skin, and on pause it saves GameInfo again.
 */
package com.belvizo.blockBreaker;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;

public class BlockBreaker extends XGame {

    public BlockBreaker(XGame.PlatFormFunction plat) {
        super(plat);
    }

    /**
     * Created along with the object, before create(), so the Android activity can read it as soon
     * as the game exists.
     */
    public GameInfo gameInfo = new GameInfo();

    @Override
    public void create() {
        super.create();
        // Info is loaded before it is handed to the music player and the sound player.
        gameInfo.loadInfo();
        gameInfo.setMusicPlayer(this);
        gameSounds = new SoundPlayer(this, gameInfo, getTimeCounter(), 0.1f, 1, 5);
        // minimum loading screen time; none on desktop
        int minTime = 6;
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            minTime = 0;
        }
        super.addScreenSwitchTask(MenuScreen.getLoadingScreen(this, minTime));
    }

    @Override
    protected void drawLoading(SpriteBatch batch, TextureAtlas atlas, float timeSpan) {
        super.drawLoading(batch, atlas, timeSpan);
        final TextureRegion region;
        // The colorful skin has its own loading region; every other skin value uses the plain one.
        if (gameInfo.getSkin() == GameInfo.COLORFULL) {
            region = atlas.findRegion("loading_skin");
        } else {
            region = atlas.findRegion("loading");
        }
        batch.begin();
        RendingUtils.drawRegion(batch, region, 114f, 394.5f);
        batch.end();
    }

    
    @Override
    public void pause() {
        super.pause();
        // Saving after super.pause() keeps progress when the app goes to the background.
        gameInfo.saveInfo();
    }
}
