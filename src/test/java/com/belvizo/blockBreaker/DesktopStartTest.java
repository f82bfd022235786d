package com.belvizo.blockBreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.utils.TextureAtlasLoader;

import org.junit.Test;

public class DesktopStartTest {

    @Test
    public void desktopStartReachesTheMainMenu() throws Exception {
        DesktopGame.start();
        DesktopGame.waitForScreen(MenuScreen.class);
        DesktopGame.waitFor("main page", 10, () -> DesktopGame.shown(DesktopGame.find("adventure")));
        assertTrue(DesktopGame.shown(DesktopGame.find("arcade")));
    }

    @Test
    public void smallScreenAtlasLoaderLoadsThePagesInRgba4444() throws Exception {
        DesktopGame.start();
        Pixmap.Format format = DesktopGame.gl(() -> {
            AssetManager manager = new AssetManager();
            manager.setLoader(TextureAtlas.class, new TextureAtlasLoader(new InternalFileHandleResolver()));
            manager.load("loading.atlas", TextureAtlas.class);
            manager.finishLoading();
            assertTrue(manager.get("loading.atlas", TextureAtlas.class).findRegion("loading") != null);
            Pixmap.Format f = manager.get("loading.png", Texture.class).getTextureData().getFormat();
            manager.dispose();
            return f;
        });
        assertEquals(Pixmap.Format.RGBA4444, format);
    }
}
