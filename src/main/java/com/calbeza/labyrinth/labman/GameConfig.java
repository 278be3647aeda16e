/*
 * Global settings held in static fields: the localization, a frame-rate cap, and music and video
 * flags.
 */
package com.calbeza.labyrinth.labman;

import app.storage.LocalizedText;

public class GameConfig {
	public static LocalizedText localization;
	public static long maxFrameRate = 120L;
	public static boolean musicMuted = false;
	public static boolean videoReady = false;
}
