/*
 * Desktop entry point. It reads the arguments, builds GameScreen, answers ad requests with a log
 * line, and opens a Lwjgl3 window whose foreground frame rate is capped at
 * GameConfig.maxFrameRate.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in an 800x480 window. Arguments: an optional level name such as level_01 to open
 * it at once, and "debug" to draw the physics shapes and paths.
 */
public class DesktopLauncher {
	public static void main(final String[] args) {
		String startMap = "";
		boolean debug = false;
		// Every argument other than debug becomes the start map, and the last one wins. For
		// "level_01 debug" the start map is level_01 and debug is true.
		for (final String arg : args) {
			if (arg.equals("debug")) {
				debug = true;
			} else {
				startMap = arg;
			}
		}
		final GameScreen game = new GameScreen(startMap, debug);
		// No ads on the desktop: requests are only logged.
		game.setNavigator((final int adType) -> Gdx.app.log("Navigator", "navigate " + adType));
		final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Labman");
		config.setWindowedMode(800, 480);
		// The cast truncates any fractional rate.
		config.setForegroundFPS((int) GameConfig.maxFrameRate);
		new Lwjgl3Application(game, config);
	}
}
