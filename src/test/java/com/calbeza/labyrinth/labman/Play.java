/*
 * Drives the game on TestGdx's loop as a player would: it starts a GameScreen, taps, steps time
 * and sends screen actions. It also reloads the save from a file in the temp folder. Every call
 * that touches the game goes through TestGdx.run, so it executes on the loop thread while the test
 * thread waits. Private fields are reached by reflection, because the game keeps its singletons,
 * music list and stages non-public. reload() replaces the cached preferences entry and clears the
 * SaveData and ItemSlots singletons, so the next getInstance() reads the file again.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.calbeza.labyrinth.labman.door.ItemSlots;

import app.sprite.StageScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Drives the game in the headless loop: starts it, taps the screen, steps time and reloads saves. */
public final class Play {
	/**
	 * Collects every value the game passes to its navigator. start() clears it, so it holds only
	 * the current game's calls.
	 */
	public static final List<Integer> navigated = new ArrayList<>();
	/**
	 * The same file backs every reload, so what one SaveData saves is what the next one reads.
	 */
	private static final FileHandle SAVE = new FileHandle(new File(System.getProperty("java.io.tmpdir"), "labman-test/labman"));

	/** Starts a game after loading has ended; startMap "" gives the splash. */
	public static GameScreen start(String startMap) {
		// Cleared before the game is built so that calls made during create are the first entries.
		navigated.clear();
		GameScreen game = new GameScreen(startMap, false);
		game.setNavigator(navigated::add);
		TestGdx.show(game);
		// Lets the loop render up to 600 frames until loading sets a screen. The game is returned
		// even if it is still null after that.
		for (int i = 0; i < 600 && game.getScreen() == null; i++) TestGdx.frames(1);
		return game;
	}

	/** Starts a game and goes from the splash through the menu's play button to the stage map. */
	public static GameScreen toMap() {
		GameScreen game = start("");
		// 7.1 s covers the splash's 5.1 s fade plus the 2 s before it opens the menu, and
		// (400,240) is the menu's play button at the centre of 800x480.
		step(game, 7.1f);
		tap(game, 400, 240);
		return game;
	}

	/** Taps at window coordinates (y down) through the current screen's input. */
	public static void tap(GameScreen game, int x, int y) {
		TestGdx.run(() -> {
			StageScreen s = (StageScreen) game.getScreen();
			// A touchDown and touchUp at the same point make a tap. Both go through the screen's
			// own input handling, not through Gdx.input.
			s.touchDown(x, y, 0, 0);
			s.touchUp(x, y, 0, 0);
		});
	}

	/** Renders the current screen for the given seconds in steps of 0.03 s. */
	public static void step(GameScreen game, float seconds) {
		TestGdx.run(() -> {
			Screen s = game.getScreen();
			// The loop stops as soon as the screen changes, so the new screen is never rendered
			// with the old one's time. For example, 7.1 s gives about 237 frames of 0.03 s unless
			// a switch comes first.
			for (float t = 0; t < seconds && game.getScreen() == s; t += 0.03f) s.render(0.03f);
		});
	}

	/** Sends a screen's listener the index, as the screen itself does. */
	public static void notify(Screen screen, int index) {
		TestGdx.run(() -> {
			try {
				// notifyIndex is private in StageScreen, so it is looked up there and made
				// accessible for the call.
				java.lang.reflect.Method m = StageScreen.class.getDeclaredMethod("notifyIndex", int.class);
				m.setAccessible(true);
				m.invoke(screen, index);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The names of the tracks the music player holds, e.g. "[stage.ogg]". */
	public static String musicTracks() {
		List<Object> names = new ArrayList<>();
		// Reads the private tracks array of the MusicManager singleton and each track's private
		// name.
		for (Object track : (Array<?>) get(MusicManager.class, MusicManager.getInstance(), "tracks")) names.add(get(MusicManager.Track.class, track, "name"));
		return names.toString();
	}

	/**
	 * Forgets the loaded save, as a restart does: the next SaveData reads its file again. The game's
	 * preferences are kept in a temporary folder, not in the home folder.
	 */
	@SuppressWarnings("unchecked")
	public static void reload() {
		// TestGdx.start() runs first so that Gdx.app exists when the preferences map is read.
		TestGdx.start();
		TestGdx.run(() -> {
			((ObjectMap<String, Preferences>) get(HeadlessApplication.class, Gdx.app, "preferences")).put("labman", new HeadlessPreferences(SAVE));
			set(SaveData.class, "instance", null);
			set(ItemSlots.class, "instance", null);
		});
	}

	/** Starts from an empty save. */
	public static void freshSave() {
		TestGdx.start();
		SAVE.delete();
		reload();
	}

	public static Stage stage(Screen screen, String name) {
		// The stage is a field of StageScreen with the given name, such as "root".
		return (Stage) get(StageScreen.class, screen, name);
	}

	public static <T extends Actor> Array<T> actors(Stage stage, Class<T> type) {
		Array<T> found = new Array<>();
		// Only the stage's top-level actors are scanned, not the children of groups.
		for (Actor a : stage.getActors()) if (type.isInstance(a)) found.add(type.cast(a));
		return found;
	}

	private static Object get(Class<?> owner, Object target, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Class<?> owner, String name, Object value) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			// The target is null, so set() works only on static fields.
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
