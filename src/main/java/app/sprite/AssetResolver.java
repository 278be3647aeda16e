package app.sprite;

import com.badlogic.gdx.graphics.g2d.o;
import com.badlogic.gdx.utils.Array;

import d.a.a.r.f.p;
import d.a.a.v.n;

/**
 * Single shared instance. init must run before resolve or findRegion, since both read instance and
 * keyMapper.
 */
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
		private d.a.a.r.e_2 assets;
		/**
		 * With an empty prefix, paths are used exactly as given.
		 */
		private String prefix = "";
	}

	private AssetResolver(d.a.a.r.e_2 assets)
	{
		Source source = new Source();
		source.assets = assets;
		sources.add(source);
	}

	public static void init(d.a.a.r.e_2 assets, KeyMapper keyMapper)
	{
		instance = new AssetResolver(assets);
		AssetResolver.keyMapper = keyMapper;
	}

	private d.a.a.y.a.k.e_2 findTexture(String path)
	{
		for (Source source : sources)
		{
			if (source.assets.a(source.prefix + path))
				return new d.a.a.y.a.k.e_2(source.assets.a(source.prefix + path, n.class));
		}

		// This second pass is reached only when no source passes the first check. It sets both
		// filter fields to Linear before the path is read back.
		for (Source source : sources)
		{
			if (source.assets.z().a(source.prefix + path).a())
			{
				p.b_2 params = new p.b_2();
				params.g = n.b_2.Linear;
				params.f = n.b_2.Linear;
				source.assets.a(source.prefix + path, n.class, params);
				source.assets.b(source.prefix + path);
				n texture = source.assets.a(source.prefix + path, n.class);
				return new d.a.a.y.a.k.e_2(texture);
			}
		}

		// null is returned when no source matches either pass.
		return null;
	}

	private static String mapKey(String fileName)
	{
		// This throws if init was not given a keyMapper.
		keyMapper.map(fileName);

		return fileName;
	}

	private boolean hasTexture(String path)
	{
		for (Source source : sources)
		{
			if (source.assets.a(source.prefix + path))
				return true;
		}
		return false;
	}

	private boolean hasFile(String path)
	{
		for (Source source : sources)
		{
			if (source.assets.z().a(source.prefix + path).a())
				return true;
		}
		return false;
	}

	public static d.a.a.y.a.k.e_2 resolve(String path)
	{
		String basePath = null;
		// Example: "ui/icons/play.png" gives basePath "ui/icons/", fileName "play" and extension
		// ".png".
		int slashIndex = path.lastIndexOf("/");
		if (slashIndex != -1)
			basePath = path.substring(0, slashIndex + 1);
		else
			basePath = "";

		// A path with no dot, or with a dot only before the last slash, makes the substrings below
		// throw.
		int dotIndex = path.lastIndexOf(".");

		String extension = path.substring(dotIndex, path.length());
		String fileName = path.substring(slashIndex + 1, dotIndex);

		mapKey(fileName);

		String cleanPath = basePath + fileName + extension;

		// Uses the same two checks as findTexture. If both fail, the raw path is tried as a
		// fallback.
		boolean success = instance.hasTexture(cleanPath);
		if (!success)
			success = instance.hasFile(cleanPath);

		if (success)
			return instance.findTexture(cleanPath);
		else
			return instance.findTexture(path);
	}

	public static d.a.a.y.a.k.e_2 findRegion(o atlas, String name)
	{
		mapKey(name);
		atlas.b(name);
		return new d.a.a.y.a.k.e_2(atlas.b(name));
	}
}
