/*
 * Checks the level's sounds on several layers. MusicPlaylist moves to the next track when one ends
 * and switches when a chase starts, and SoundConfig reads music, ambient sounds and time from a
 * level's XML. DelayedSoundPlayer repeats an ambient sound at random gaps, and ResourceLoader
 * delays a sound and plays nothing after dispose. TestWorld.run records played file names in
 * TestWorld.played for the last two tests.
 */
package com.calbeza.labyrinth.labman.door;

import static com.calbeza.labyrinth.labman.door.LevelScreenTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.MusicManager.OnFinish;
import com.calbeza.labyrinth.labman.MusicManager.Track;
import com.calbeza.labyrinth.labman.TestGdx;
import com.calbeza.labyrinth.labman.actor.TestWorld;

import app.sprite.ResourceLoader;
import java.util.Collections;

import org.junit.Test;

public class SoundTest {
	/** What the music player does when a one-shot track comes to its end. */
	private static void finish(String name) {
		// Finds the MusicManager track by its private name and calls its onFinish callback, as if
		// playback had ended. A name that matches nothing leaves ended null, so the call throws.
		TestGdx.run(() -> {
			Track ended = null;
			for (Track t : LevelScreenTest.<Array<Track>>get(com.calbeza.labyrinth.labman.MusicManager.getInstance(), "tracks")) {
				if (get(t, "name").equals(name)) ended = t;
			}
			LevelScreenTest.<OnFinish>get(ended, "onFinish").call();
		});
	}

	@Test
	public void levelTracksPlayInTurnAndChaseMusicTakesOver() {
		LevelScreen l = open("level_02");
		MusicPlaylist music = get(l, "musicPlaylist");
		finish("level1.ogg");
		assertEquals("level2", get(music, "currentTrack"));
		finish("level2.ogg");
		assertEquals("after the last comes the first", "level1", get(music, "currentTrack"));
		// 150 px right of the enemy at x 480 is where a chase starts, and the chase takes over the
		// track.
		teleport(l, player(l), 480 + 150, 544);
		step(l, 1f);
		assertEquals("dikejar", get(music, "currentTrack"));
	}

	@Test
	public void levelXmlGivesMusicAmbientSoundsAndTime() {
		TestGdx.start();
		SoundConfig config = new SoundConfig("tiled/level_02.xml");
		assertEquals("level1,level2", config.music);
		// Each ambient entry is kept as one comma-separated string, as written in the XML.
		assertEquals(new Array<>(new String[] {"angin.ogg,8,15,0.5"}), config.sounds);
		assertEquals(120, config.getRoot().getInt("time", 0));
		// A level without an XML file gives empty music, no sounds and a null root instead of an
		// exception.
		SoundConfig none = new SoundConfig("tiled/level_99.xml");
		assertEquals("", none.music);
		assertEquals(0, none.sounds.size);
		assertNull(none.getRoot());
	}

	@Test
	public void ambientSoundRepeatsAfterADelayBetweenItsBounds() {
		TestWorld.run(w -> {
			DelayedSoundPlayer ambience = new DelayedSoundPlayer();
			// 100 updates of 0.1 s make 10 s. With gaps of 1 to 2 s, that allows about 5 to 10
			// plays, and the check accepts 4 to 10.
			ambience.schedule("angin.ogg", 1, 2, 0.5f);
			for (int i = 0; i < 100; i++) ambience.update(0.1f);
			int plays = Collections.frequency(TestWorld.played, "angin.ogg");
			assertTrue(plays + " plays in 10 s", plays >= 4 && plays <= 10);
		});
	}

	@Test
	public void aDelayedSoundPlaysOnceItsDelayRunsOutAndNothingPlaysAfterDispose() {
		TestWorld.run(w -> {
			ResourceLoader sounds = new ResourceLoader(new AssetManager(), "sounds");
			// A delay of 0.5 returns null at once. The sound plays on the second 0.3 s update, at
			// 0.6 s, not on the first, and later time does not play it again.
			assertNull(sounds.playSound("angin.ogg", 0.5f, 1f, false));
			sounds.update(0.3f);
			assertTrue(TestWorld.played.isEmpty());
			sounds.update(0.3f);
			assertEquals(Collections.singletonList("angin.ogg"), TestWorld.played);
			sounds.update(1f);
			assertEquals(1, TestWorld.played.size());

			// After dispose, even a zero delay returns null and plays nothing.
			sounds.dispose();
			assertNull(sounds.playSound("angin.ogg", 0f, 1f, false));
			assertEquals(1, TestWorld.played.size());
		});
	}
}
