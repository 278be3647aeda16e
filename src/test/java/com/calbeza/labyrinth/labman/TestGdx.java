/*
 * Gives the tests one shared headless libGDX loop. It is built once by start(), with a GL20 proxy
 * that draws nothing and a fixed 800x480 graphics size. run() hands work to that loop's thread and
 * blocks until it ends. show() installs a listener that the loop then renders every frame, and
 * still() removes it. frames() waits on a counter the loop increments. Because the application and
 * Gdx statics stay for the JVM's lifetime, every test shares the same loop.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Test harness: a headless libGDX loop with an 800x480 screen, a GL that draws nothing and the save in a temporary folder. */
public final class TestGdx {
	/**
	 * Written on the loop thread through run() and read every frame in render. It is null while
	 * there is nothing to draw.
	 */
	private static volatile ApplicationListener shown;
	/**
	 * Incremented on the loop thread after each frame and read by frames() on the test thread.
	 */
	private static final AtomicInteger frames = new AtomicInteger();

	public static synchronized void start() {
		// After the first call Gdx.app is set, and that also stops the Play.reload() below from
		// starting a second application through its own start() call.
		if (Gdx.app != null) return;
		AtomicInteger ids = new AtomicInteger(1);
		// glGen and glCreate calls return distinct ids counting up from 1, so every created object
		// gets its own nonzero handle.
		Gdx.gl = Gdx.gl20 = (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class}, (p, m, a) -> {
			String n = m.getName();
			if (n.startsWith("glGen") || n.startsWith("glCreate")) return ids.getAndIncrement();
			// Compile and link status queries write 1 so shaders and programs count as built. Any
			// other parameter queried this way writes 0.
			if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) ((IntBuffer)a[2]).put(0, (int)a[1] == GL20.GL_COMPILE_STATUS || (int)a[1] == GL20.GL_LINK_STATUS ? 1 : 0);
			if (n.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
			Class<?> r = m.getReturnType();
			// Any other call returns 0, false, 0f, an empty string or null, depending on its
			// return type.
			return r == int.class ? 0 : r == boolean.class ? false : r == float.class ? 0f : r == String.class ? "" : null;
		});
		new HeadlessApplication(new ApplicationAdapter() {
			// The shown listener renders first and the frame is counted afterwards, so frames()
			// waits for whole frames.
			@Override public void render() { if (shown != null) shown.render(); frames.incrementAndGet(); }
		});
		// Keeps the graphics the application created, so that the replacement below can still
		// report its delta time.
		MockGraphics ticks = (MockGraphics)Gdx.graphics;
		// The replacement fixes the screen and back buffer at 800x480, the size resize() is also
		// given in show().
		Gdx.graphics = new MockGraphics() {
			@Override public int getWidth() { return 800; }
			@Override public int getHeight() { return 480; }
			@Override public int getBackBufferWidth() { return 800; }
			@Override public int getBackBufferHeight() { return 480; }
			@Override public float getDeltaTime() { return ticks.getDeltaTime(); }
		};
		// Redirects the game's preferences to the temp save file before any test reads them.
		Play.reload();
	}

	/** Runs r on the loop's thread and waits for it; its failure fails the caller. */
	public static void run(Runnable r) {
		start();
		CompletableFuture<Void> done = new CompletableFuture<>();
		// Any throwable from r is captured into the future, so the loop thread keeps running and
		// the failure is raised on the caller's thread.
		Gdx.app.postRunnable(() -> { try { r.run(); done.complete(null); } catch (Throwable t) { done.completeExceptionally(t); } });
		// Waits at most 30 s. A call from the loop thread itself would wait the whole time,
		// because the posted work cannot run until the current runnable returns.
		try { done.get(30, TimeUnit.SECONDS); } catch (java.util.concurrent.ExecutionException e) {
			// Unchecked causes are rethrown as they are, so assertion errors keep their message. A
			// timeout or interrupt is wrapped in a RuntimeException by the catch below.
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
			if (e.getCause() instanceof Error) throw (Error)e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Creates the listener on the loop's thread and renders it every frame from then on. */
	public static void show(ApplicationListener l) {
		// shown is cleared before create and set only after resize, so the loop never renders a
		// listener that is half set up.
		run(() -> { shown = null; l.create(); l.resize(800, 480); shown = l; });
	}

	/** Stops rendering the shown listener, so that only the test moves it on from here. */
	public static void still() {
		run(() -> shown = null);
	}

	/** Waits until n more frames have been rendered. */
	public static void frames(int n) {
		int end = frames.get() + n;
		long limit = System.currentTimeMillis() + 30000;
		while (frames.get() < end && System.currentTimeMillis() < limit) Thread.onSpinWait();
	}
}
