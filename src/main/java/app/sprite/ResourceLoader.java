package app.sprite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

/**
 * Fetches sounds by path under basePath and plays them; requests with a positive delay are queued
 * instead, and update plays each once its delay has run out.
 */
public class ResourceLoader implements Disposable
{
	private static class PendingLoad implements Pool.Poolable
	{
		public String path;
		public float delay;
		public float volume;
		public boolean flag;

		/**
		 * Pooled entries keep their old fields, but playSound overwrites all four before use.
		 */
		@Override
		public void reset()
		{
		}
	}

	protected com.badlogic.gdx.assets.AssetManager assets;
	private final Array<PendingLoad> pendingLoads = new Array<PendingLoad>();
	private final Pool<PendingLoad> pendingPool = new Pool<PendingLoad>()
	{
		@Override
		protected PendingLoad newObject()
		{
			return new PendingLoad();
		}
	};
	protected String basePath;
	protected boolean disposed;

	public ResourceLoader(com.badlogic.gdx.assets.AssetManager assets, String basePath)
	{
		new Array<>();
		this.basePath = basePath;
		this.assets = assets;
	}

	private String resolvePath(String path)
	{
		// An empty basePath leaves path unchanged; otherwise "sounds" and "angin.ogg" become
		// "sounds/angin.ogg".
		if (basePath.isEmpty())
			return path;

		return basePath + "/" + path;
	}

	public com.badlogic.gdx.audio.Sound playSound(String path, float delay, float volume, boolean flag)
	{
		if (disposed)
			return null;

		// With a positive delay, the request is queued and the caller gets null now. Zero or a
		// negative delay loads immediately.
		if (delay > 0)
		{
			PendingLoad pending = pendingPool.obtain();
			pending.path = path;
			pending.delay = delay;
			pending.volume = volume;
			pending.flag = flag;
			pendingLoads.add(pending);
			return null;
		}

		com.badlogic.gdx.audio.Sound sound = this.getSound(path);
		if (sound != null)
		{
			// volume is applied only when a sound was found.
			sound.play(volume);
		}

		return sound;
	}

	public com.badlogic.gdx.audio.Sound loadExisting(String path)
	{
		String resolvedPath = resolvePath(path);
		if (assets.getFileHandleResolver().resolve(resolvedPath).exists())
		{
			assets.load(resolvedPath, com.badlogic.gdx.audio.Sound.class);
			assets.finishLoadingAsset(resolvedPath);
			return assets.get(resolvedPath, com.badlogic.gdx.audio.Sound.class);
		}
		else
		{
			return null;
		}
	}

	@Override
	public void dispose()
	{
		// Only the reference is dropped here, so playSound and update do nothing afterwards.
		assets = null;
		disposed = true;
	}

	public void update(float delta)
	{
		if (disposed)
			return;

		for (int i = pendingLoads.size - 1; i >= 0; i--)
		{
			PendingLoad pending = pendingLoads.get(i);
			pending.delay -= delta;
			if (pending.delay <= 0)
			{
				pendingLoads.removeIndex(i);
				playSound(pending.path, 0, pending.volume, pending.flag);
				pendingPool.free(pending);
			}
		}
	}

	public com.badlogic.gdx.audio.Sound getSound(String path)
	{
		com.badlogic.gdx.audio.Sound out = null;
		// An empty path returns null without touching assets.
		if (path.isEmpty())
			return out;

		if (assets.isLoaded(resolvePath(path), com.badlogic.gdx.audio.Sound.class))
		{
			out = assets.get(resolvePath(path), com.badlogic.gdx.audio.Sound.class);
		}
		else
		{
			// loadExisting resolves the path itself, so the raw path is passed.
			out = this.loadExisting(path);
		}

		return out;
	}
}
