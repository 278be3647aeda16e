/*
 * Finds textures by path across a list of asset sources and returns them as scene2d Images; the
 * constructor adds one source with an empty prefix. resolve rewrites the file name through the
 * KeyMapper given to init and uses the rewritten path when any source has it loaded or on disk,
 * otherwise it falls back to the path as given. findRegion maps an atlas region name the same way.
 */
package app.sprite;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;

public class AssetResolver
{
	private static AssetResolver instance;
	private static KeyMapper keyMapper;
	private final Array<Source> sources = new Array<>();

	public static interface KeyMapper
	{
		public String map(String key);
	}

	private static class Source
	{
		private com.badlogic.gdx.assets.AssetManager assets;
		private String prefix = "";
	}

	private AssetResolver(com.badlogic.gdx.assets.AssetManager assets)
	{
		Source source = new Source();
		source.assets = assets;
		sources.add(source);
	}

	/**
	 * Must run before resolve or findRegion, which read the static instance and keyMapper set
	 * here.
	 */
	public static void init(com.badlogic.gdx.assets.AssetManager assets, KeyMapper keyMapper)
	{
		instance = new AssetResolver(assets);
		AssetResolver.keyMapper = keyMapper;
	}

	private com.badlogic.gdx.scenes.scene2d.ui.Image findTexture(String path)
	{
		// Loaded assets are searched across every source first, so a loaded copy wins over an
		// unloaded file in an earlier source.
		for (Source source : sources)
		{
			if (source.assets.isLoaded(source.prefix + path))
				return new com.badlogic.gdx.scenes.scene2d.ui.Image(source.assets.get(source.prefix + path, Texture.class));
		}

		for (Source source : sources)
		{
			if (source.assets.getFileHandleResolver().resolve(source.prefix + path).exists())
			{
				TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
				params.magFilter = Texture.TextureFilter.Linear;
				params.minFilter = Texture.TextureFilter.Linear;
				// Loads synchronously with linear filtering; null is returned only when no source
				// has the file.
				source.assets.load(source.prefix + path, Texture.class, params);
				source.assets.finishLoadingAsset(source.prefix + path);
				return new com.badlogic.gdx.scenes.scene2d.ui.Image(source.assets.get(source.prefix + path, Texture.class));
			}
		}

		return null;
	}

	private static String mapKey(String fileName)
	{
		return keyMapper.map(fileName);
	}

	private boolean hasTexture(String path)
	{
		for (Source source : sources)
		{
			if (source.assets.isLoaded(source.prefix + path))
				return true;
		}
		return false;
	}

	private boolean hasFile(String path)
	{
		for (Source source : sources)
		{
			if (source.assets.getFileHandleResolver().resolve(source.prefix + path).exists())
				return true;
		}
		return false;
	}

	public static com.badlogic.gdx.scenes.scene2d.ui.Image resolve(String path)
	{
		String basePath = null;
		int slashIndex = path.lastIndexOf("/");
		if (slashIndex != -1)
			basePath = path.substring(0, slashIndex + 1);
		else
			basePath = "";

		int dotIndex = path.lastIndexOf(".");

		// Example: "ui/btn.png" gives basePath "ui/", extension ".png" and fileName "btn"; the
		// mapper rewrites "btn" and the parts are joined again.
		String extension = path.substring(dotIndex, path.length());
		String fileName = path.substring(slashIndex + 1, dotIndex);

		fileName = mapKey(fileName);

		String cleanPath = basePath + fileName + extension;

		// These checks only choose which path to use; findTexture then repeats the search to build
		// the Image.
		boolean success = instance.hasTexture(cleanPath);
		if (!success)
			success = instance.hasFile(cleanPath);

		if (success)
			return instance.findTexture(cleanPath);
		else
			return instance.findTexture(path);
	}

	public static com.badlogic.gdx.scenes.scene2d.ui.Image findRegion(TextureAtlas atlas, String name)
	{
		name = mapKey(name);
		atlas.findRegion(name);
		return new com.badlogic.gdx.scenes.scene2d.ui.Image(atlas.findRegion(name));
	}
}
