/*
 * Runs the whole game through the Play helpers on TestGdx's headless loop and checks the screen
 * flow. The path goes from the splash to the menu, then the stage map, then a level and back.
 * Every test starts from an empty save, so only level 1 is open when the map appears.
 */
package com.calbeza.labyrinth.labman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calbeza.labyrinth.labman.door.LevelScreen;
import com.calbeza.labyrinth.labman.screen.LevelMapScreen;

import org.junit.Before;
import org.junit.Test;

public class GameFlowTest {
	@Before
	public void emptySave() {
		// Deletes the save file and forgets loaded singletons, so the progress from one test never
		// leaks into the next.
		Play.freshSave();
	}

	@Test
	public void startLoadsAssetsAndTheSplashFadesInThenOpensTheMenu() {
		GameScreen game = Play.start("");
		assertTrue(game.getScreen() instanceof SplashScreen);
		assertNotNull(Atlases.uiAtlas.findRegion("btn1"));
		assertNotNull(Atlases.gameAtlas);
		assertNotNull(Theme.fontTitle);
		// Start-up sends exactly one value to the navigator that Play records.
		assertEquals(1, Play.navigated.size());
		Image logo = Play.actors(Play.stage(game.getScreen(), "root"), Image.class).first();
		// The logo begins fully transparent and reaches full alpha after 5.1 s, and about 2 s more
		// switch to the menu, which is why toMap steps 7.1 s.
		assertEquals(0f, logo.getColor().a, 0.05f);
		Play.step(game, 5.1f);
		assertEquals(1f, logo.getColor().a, 0.01f);
		Play.step(game, 2f);
		assertTrue(game.getScreen() instanceof MenuScreen);
	}

	@Test
	public void playOnTheMenuOpensTheStageMapWithItsMusic() {
		GameScreen game = Play.toMap();
		assertTrue(game.getScreen() instanceof LevelMapScreen);
		assertEquals("[stage.ogg]", Play.musicTracks());
	}

	@Test
	public void anOpenHouseStartsItsLevelAndALockedOneDoesNothing() {
		GameScreen game = Play.toMap();
		// (480,208) hits a house that a fresh save has not opened, so the map stays. (224,208) is
		// the first house and opens level index 1.
		Play.tap(game, 480, 208);
		assertTrue(game.getScreen() instanceof LevelMapScreen);
		Play.tap(game, 224, 208);
		assertTrue(game.getScreen() instanceof LevelScreen);
		assertEquals(1, ((LevelScreen) game.getScreen()).getLevelIndex());
	}

	@Test
	public void clearingTheHighestLevelUnlocksTheNextAndSaves() {
		GameScreen game = Play.toMap();
		Play.tap(game, 224, 208);
		// Sending the continue action on the level of the current highest progress returns to the
		// map. A reload then reads progress 2 from the file, which proves it was saved and not
		// only held in memory.
		Play.notify(game.getScreen(), LevelScreen.ACTION_CONTINUE);
		assertTrue(game.getScreen() instanceof LevelMapScreen);
		Play.reload();
		assertEquals(2, SaveData.getInstance().getProgress());
	}

	@Test
	public void aLevelNameGivenAtStartOpensThatLevelAtOnce() {
		GameScreen game = Play.start("level_01");
		assertTrue(game.getScreen() instanceof LevelScreen);
		// A level opened by name at start gets index -1 rather than a map position.
		assertEquals(-1, ((LevelScreen) game.getScreen()).getLevelIndex());
	}

	@Test
	public void backButtonAndEscapeReturnToTheMenu() {
		GameScreen game = Play.toMap();
		// (40,40) is the map's back button, and the later tap at the screen centre reopens the map
		// from the menu.
		Play.tap(game, 40, 40);
		assertTrue(game.getScreen() instanceof MenuScreen);
		Play.tap(game, 400, 240);
		LevelMapScreen map = (LevelMapScreen) game.getScreen();
		// Key code 111 is libGDX's ESCAPE. It is sent on the loop thread because the screen may
		// only be touched there.
		TestGdx.run(() -> map.keyUp(111));
		assertTrue(game.getScreen() instanceof MenuScreen);
	}
}
