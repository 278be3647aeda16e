/*
 * Opens the store from the level map by tapping screen points, then checks a purchase, a purchase
 * with too few coins and one into a full bag against SaveData's coins, ItemSlots' slots and the
 * labels shown. Taps land by coordinates, so the tests hold only while the layout keeps its
 * buttons there.
 */
package com.calbeza.labyrinth.labman.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calbeza.labyrinth.labman.GameScreen;
import com.calbeza.labyrinth.labman.Play;
import com.calbeza.labyrinth.labman.SaveData;
import com.calbeza.labyrinth.labman.door.BagDialog;
import com.calbeza.labyrinth.labman.door.ItemSlots;
import com.calbeza.labyrinth.labman.u.device.Device;

import java.util.Arrays;

import org.junit.Test;

public class StoreScreenTest {
	/**
	 * The Donut and Radio buy buttons share the row at y 344.
	 */
	private static final int BUY_DONUT_X = 249, BUY_RADIO_X = 609, BUY_Y = 344;

	/**
	 * Coins are added after the fresh save, so each test starts with exactly the given amount; the
	 * tap at (785, 208) opens the store.
	 */
	private GameScreen openStore(int coins) {
		Play.freshSave();
		SaveData.getInstance().addCoins(coins);
		GameScreen game = Play.toMap();
		Play.tap(game, 785, 208);
		return game;
	}

	/**
	 * first() throws when no StoreScreen is on the "childGroup" stage, so the test fails early.
	 */
	private static StoreScreen store(GameScreen game) {
		return Play.actors(Play.stage(game.getScreen(), "childGroup"), StoreScreen.class).first();
	}

	/**
	 * Searches depth first into nested groups and matches whole text, so "15" does not match
	 * "150".
	 */
	private static boolean shows(Group group, String text) {
		for (Actor a : group.getChildren()) {
			if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return true;
			if (a instanceof Group && shows((Group) a, text)) return true;
		}
		return false;
	}

	@Test
	public void buyingTakesCoinsPutsTheDeviceInTheBagAndClosingSaves() {
		GameScreen game = openStore(25);
		StoreScreen store = store(game);
		assertTrue(shows(store, "25"));
		assertTrue(shows(store, "Donut") && shows(store, "Underpants") && shows(store, "Radio"));
		// The Donut costs 10 here: 25 coins drop to 15.
		Play.tap(game, BUY_DONUT_X, BUY_Y);
		assertEquals(15, SaveData.getInstance().getCoins());
		assertEquals(1, ItemSlots.getInstance().getSlots().size);
		assertTrue(shows(store, "15"));

		Play.tap(game, 115, 158);
		BagDialog bag = bagOf(store);
		// the bag fills one slot a device, named by its place
		assertTrue(bag.findActor("0") != null);
		assertTrue(bag.findActor("1") == null);

		// These taps must close the store; Play.reload then shows that the 15 coins and the Donut,
		// saved as 2, outlived it.
		Play.tap(game, 592, 72);
		Play.tap(game, 725, 72);
		assertEquals(0, Play.actors(Play.stage(game.getScreen(), "childGroup"), StoreScreen.class).size);
		Play.reload();
		assertEquals(15, SaveData.getInstance().getCoins());
		assertEquals("[2]", Arrays.toString(SaveData.getInstance().getBagItems()));
	}

	@Test
	public void tooFewCoinsBuyNothing() {
		GameScreen game = openStore(15);
		Play.tap(game, BUY_RADIO_X, BUY_Y);
		assertEquals(15, SaveData.getInstance().getCoins());
		assertEquals(0, ItemSlots.getInstance().getSlots().size);
	}

	@Test
	public void aFullBagBuysNothingAndSaysSo() {
		GameScreen game = openStore(30);
		for (int i = 0; i < 9; i++) ItemSlots.getInstance().addItem(Device.create(1));
		Play.tap(game, BUY_DONUT_X, BUY_Y);
		assertEquals(30, SaveData.getInstance().getCoins());
		assertEquals(9, ItemSlots.getInstance().getSlots().size);
		assertTrue(shows(store(game), "Bag is full"));
	}

	/**
	 * Looks only at the store's direct children.
	 */
	private static BagDialog bagOf(Group store) {
		for (Actor a : store.getChildren()) if (a instanceof BagDialog) return (BagDialog) a;
		throw new AssertionError("no bag shown");
	}
}
