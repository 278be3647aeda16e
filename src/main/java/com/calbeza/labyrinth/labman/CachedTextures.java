/*
 * Loads a Tiled map with mipmapped textures, reading a copy under cache_assets in local storage
 * when one exists and otherwise the internal asset at the same relative path.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;

public class CachedTextures {
	public static TiledMap loadMap(final String relativePath) {
		final TmxMapLoader.Parameters params = new TmxMapLoader.Parameters();
		// Mipmaps must be generated so the MipMapLinearNearest minifying filter has levels to
		// sample.
		params.generateMipMaps = true;
		params.textureMinFilter = Texture.TextureFilter.MipMapLinearNearest;
		params.textureMagFilter = Texture.TextureFilter.Linear;
		// Prefer a cached copy when one is available
		if (Gdx.files.isLocalStorageAvailable()) {
			final FileHandle handle = Gdx.files.local("cache_assets/"
					+ relativePath);
			if (handle.exists()) {
				// The local resolver makes the loader find the map and its tilesets in local
				// storage instead of internal assets.
				return new TmxMapLoader(new LocalFileHandleResolver())
						.load(handle.path(), params);
			}
		}
		return new TmxMapLoader().load(relativePath,
				params);
	}
}
