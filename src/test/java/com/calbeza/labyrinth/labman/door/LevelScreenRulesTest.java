/*
 * Checks the level's rules by reading and writing LevelScreen's private fields through
 * LevelScreenTest's reflection helpers. It covers the countdown and the clock pickup, and that a
 * loss is reported once and is not undone by a later win, Escape or help. It also checks how
 * continuing after a loss or a win changes the saved coins, and the debug start. The @After hook
 * clears GameConfig.videoReady, because one test sets it.
 */
package com.calbeza.labyrinth.labman.door;

import static com.calbeza.labyrinth.labman.door.LevelScreenTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calbeza.labyrinth.labman.GameConfig;
import com.calbeza.labyrinth.labman.GameScreen;
import com.calbeza.labyrinth.labman.SaveData;
import com.calbeza.labyrinth.labman.TestGdx;
import com.calbeza.labyrinth.labman.actor.Enemy;
import com.calbeza.labyrinth.labman.u.item.ClockItem;
import com.calbeza.labyrinth.labman.u.item.CoinItem;
import com.calbeza.labyrinth.labman.u.item.NumberedItem;
import com.calbeza.labyrinth.labman.u.widget.CoinCounter;
import com.calbeza.labyrinth.labman.u.widget.CountdownDialog;
import com.calbeza.labyrinth.labman.u.widget.ResultPanel;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** The rules the level's jobs rest on: pickups, the timer, and how a level is won or lost. */
public class LevelScreenRulesTest {

	@After
	public void unmute() {
		GameConfig.videoReady = false;
	}

	/**
	 * Reads the text of the private timeLabel inside the private timeBar.
	 */
	static String time(LevelScreen l) {
		return LevelScreenTest.<Label>get(get(l, "timeBar"), "timeLabel").getText().toString();
	}

	/**
	 * Touching every numbered item shows the exit door, and touching the exit then wins the level.
	 */
	static void win(LevelScreen l) {
		for (NumberedItem star : bodies(l, NumberedItem.class)) contact(l, player(l), star);
		contact(l, player(l), get(l, "exitDoor"));
	}

	@Test
	public void clockAddsItsSecondsAndTheBarShowsWholeSecondsLeft() {
		LevelScreen l = open("level_02");
		// 10.5 s minus 0.2 s leaves 10.3 s, which shows as 00:11, so the bar rounds up.
		LevelScreenTest.set(l, "remainingTime", 10.5f);
		step(l, 0.2f);
		assertEquals("00:11", time(l));
		contact(l, player(l), bodies(l, ClockItem.class).first());
		// Before this step, 10.3 s were left. After 0.6 s more, a display of 00:30 means about
		// 29.7 s remain, consistent with the clock adding 20 s.
		step(l, 0.6f);
		assertEquals("00:30", time(l));
	}

	@Test
	public void aLevelIsLostOnceAndOnlyWhileRunning() {
		LevelScreen l = open("level_02");
		List<Integer> sent = new ArrayList<>();
		l.setListener((id, box) -> sent.add(id));
		Enemy enemy = bodies(l, Enemy.class).first();
		// Two enemy contacts followed by the timer running out are three chances to lose. Yet the
		// listener must get ACTION_LEVEL_END only once, and only one result panel may appear.
		contact(l, player(l), enemy);
		contact(l, player(l), enemy);
		LevelScreenTest.set(l, "remainingTime", 0f);
		step(l, 1.5f);
		assertEquals(1, sent.size());
		assertEquals(LevelScreen.ACTION_LEVEL_END, (int) sent.get(0));
		assertEquals("one result panel", 1, count(l, ResultPanel.class));
		// A win, Escape and closing the help, all after the loss, must each leave state 3.
		win(l);
		TestGdx.run(() -> l.keyDown(Keys.ESCAPE));
		assertEquals(3, state(l));
		assertEquals("no pause back into play", 0, count(l, DialogWindow.class));
		// HUD button 3 opens the tutorial, as the pause test also shows.
		click(button(LevelScreenTest.<Stage>get(l, "childGroup").getRoot(), 3));
		click(get(hud(l, TutorialDialog.class), "closeButton"));
		assertEquals("closing the help does not revive the level", 3, state(l));
	}

	@Test
	public void continuingAfterALossCountsTheLevelAsWon() {
		LevelScreen l = open("level_01");
		contact(l, player(l), bodies(l, CoinItem.class).first());
		LevelScreenTest.set(l, "remainingTime", 0f);
		step(l, 1.5f);
		int saved = SaveData.getInstance().getCoins();
		// closeLevel after a loss moves the state to 2, the value a win gives. It removes the
		// result panel and saves the one coin picked up.
		TestGdx.run(game::closeLevel);
		assertEquals(2, state(l));
		assertEquals(0, count(l, ResultPanel.class));
		assertEquals(saved + 1, SaveData.getInstance().getCoins());
		// The countdown dialog appears 1.2 s later.
		step(l, 1.2f);
		assertEquals(1, count(l, CountdownDialog.class));
	}

	@Test
	public void continuingAfterAWinDoublesTheCoins() {
		// With videoReady on, the coins saved and the dialog's counter both grow by 10, which the
		// test name calls doubled.
		GameConfig.videoReady = true;
		LevelScreen l = open("level_01");
		for (CoinItem coin : bodies(l, CoinItem.class)) contact(l, player(l), coin);
		int saved = SaveData.getInstance().getCoins();
		win(l);
		step(l, 1.2f);
		TestGdx.run(game::closeLevel);
		assertEquals(saved + 10, SaveData.getInstance().getCoins());
		CountdownDialog won = get(l, "countDownMenu");
		assertEquals(10, ((CoinCounter) get(won, "coinCounter")).getCoins());
	}

	@Test
	public void debugStartDrawsFoundPathsAndF1EndsTheLevel() {
		TestGdx.start();
		// The second argument true starts the level in debug mode, and the navigator ignores every
		// value.
		GameScreen g = new GameScreen("level_02", true);
		g.setNavigator(i -> {});
		LevelScreenTest.game = g;
		TestGdx.show(g);
		// Waits up to 1200 frames for the LevelScreen to appear, as open does.
		for (int i = 0; i < 1200 && !(g.getScreen() instanceof LevelScreen); i++) TestGdx.frames(1);
		LevelScreen l = level();
		step(l, 2f);
		assertNotNull(get(l, "pathDebugView"));
		// F1 ends the level with state 2, the value a win gives.
		TestGdx.run(() -> l.keyDown(Keys.F1));
		assertEquals(2, state(l));
	}

	/**
	 * Counts only the direct actors of childGroup's stage. Unlike button, it does not search
	 * inside groups.
	 */
	static int count(LevelScreen l, Class<?> type) {
		int[] n = {0};
		TestGdx.run(() -> {
			for (Actor a : LevelScreenTest.<Stage>get(l, "childGroup").getActors()) {
				if (type.isInstance(a)) n[0]++;
			}
		});
		return n[0];
	}
}
