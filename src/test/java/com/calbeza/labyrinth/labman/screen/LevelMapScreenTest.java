/*
 * Checks the level map from a saved progress: which houses take taps, how locked numbers fade,
 * that the arrow centres and bobs over the current house, and that a drag scrolls the camera only
 * within the map. Each test starts with Play.freshSave so no earlier state carries over.
 */
package com.calbeza.labyrinth.labman.screen;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.GameScreen;
import com.calbeza.labyrinth.labman.Play;
import com.calbeza.labyrinth.labman.SaveData;
import com.calbeza.labyrinth.labman.TestGdx;

import d.kit.core.widget.HitArea;

import org.junit.Test;

public class LevelMapScreenTest {
	/**
	 * Progress is set before the map opens, so the screen is built from it.
	 */
	private Stage openMap(int highestLevel) {
		Play.freshSave();
		SaveData.getInstance().setProgress(highestLevel);
		return Play.stage(Play.toMap().getScreen(), "root");
	}

	@Test
	public void housesUpToTheHighestLevelAreOpenAndLaterOnesLocked() {
		Stage locked = openMap(1);
		// one house and the store take taps
		assertEquals(2, Play.actors(locked, HitArea.class).size);
		// Labels come in map order: index 0 is house 1's number and index 1 is house 2's, which is
		// drawn at alpha 0.4 while locked.
		Array<Label> numbers = Play.actors(locked, Label.class);
		assertEquals("1", numbers.get(0).getText().toString());
		assertEquals(1f, numbers.get(0).getColor().a, 0f);
		assertEquals("2", numbers.get(1).getText().toString());
		assertEquals(0.4f, numbers.get(1).getColor().a, 0f);

		Stage open = openMap(2);
		assertEquals(3, Play.actors(open, HitArea.class).size);
		assertEquals(1f, Play.actors(open, Label.class).get(1).getColor().a, 0f);
	}

	@Test
	public void theArrowBobsOverTheCurrentLevel() {
		Stage map = openMap(2);
		Array<Image> images = Play.actors(map, Image.class);
		// in map order: house 1, its number plate, house 2, its plate, the arrow, the store
		Image house = images.get(2), arrow = images.get(4);
		// getX(1) reads the centre, 1 being libGDX's Align.center, so the arrow must be centred on
		// house 2 horizontally.
		assertEquals(house.getX(1), arrow.getX(1), 0.01f);
		float y = arrow.getY();
		float lowest = y, highest = y;
		// Twenty steps of 0.03 s cover 0.6 s, within which the arrow must rise above its starting
		// height.
		for (int i = 0; i < 20; i++) {
			TestGdx.run(() -> map.act(0.03f));
			lowest = Math.min(lowest, arrow.getY());
			highest = Math.max(highest, arrow.getY());
		}
		assertEquals(true, highest > y && lowest <= y);
	}

	@Test
	public void dragScrollsTheMapWithinItsWidth() {
		Play.freshSave();
		GameScreen game = Play.toMap();
		LevelMapScreen map = (LevelMapScreen) game.getScreen();
		OrthographicCamera cam = map.getCamera();
		// The centre is expected to stay between 400 and 1280 − 400 = 880, that is 400 from either
		// end of the map.
		assertEquals(400f, cam.position.x, 0f);
		TestGdx.run(() -> {
			map.touchDown(700, 300, 0, 0);
			map.touchDragged(100, 300, 0);
			map.render(0.03f);
		});
		assertEquals(true, cam.position.x > 400f);
		Play.step(game, 2f);
		assertEquals(1280f - 400f, cam.position.x, 0f);
		TestGdx.run(() -> {
			// touchUp ends the first drag, so the second starts afresh and drags back to the left
			// limit.
			map.touchUp(100, 300, 0, 0);
			map.touchDown(100, 300, 0, 0);
			map.touchDragged(700, 300, 0);
		});
		Play.step(game, 2f);
		assertEquals(400f, cam.position.x, 0f);
	}
}
