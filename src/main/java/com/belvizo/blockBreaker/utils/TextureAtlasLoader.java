/*
 * Loads texture atlases as libGDX's own loader does, but asks for every page texture in RGBA4444:
 * the page dependencies the parent loader lists have their texture parameters changed before the
 * asset manager loads them.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/** libGDX's atlas loading with the page textures in RGBA4444, to save memory. */
public class TextureAtlasLoader extends com.badlogic.gdx.assets.loaders.TextureAtlasLoader {

	public TextureAtlasLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle atlasFile, TextureAtlasParameter parameter) {
		Array<AssetDescriptor> deps = super.getDependencies(fileName, atlasFile, parameter);
		// The cast relies on each page dependency carrying a TextureParameter; the format has to
		// be set here, before the manager queues the textures.
		for (AssetDescriptor dep : deps) {
			((com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter)dep.params).format = Pixmap.Format.RGBA4444;
		}
		return deps;
	}
}
