/*
 * Checks the defaults SaveData starts with after an empty save, and that coins, progress and bag
 * items reach the save file only through save(). Play.reload() stands for a restart by forcing the
 * next getInstance() to read the file.
 */
package com.calbeza.labyrinth.labman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveDataTest {
	@Test
	public void aFreshSaveHasLevelOneOpenNoCoinsAndAnEmptyBag() {
		Play.freshSave();
		assertEquals(1, SaveData.getInstance().getProgress());
		assertEquals(0, SaveData.getInstance().getCoins());
		assertArrayEquals(new int[0], SaveData.getInstance().getBagItems());
	}

	@Test
	public void coinsLevelAndBagSurviveARestartOnlyOnceSaved() {
		Play.freshSave();
		SaveData save = SaveData.getInstance();
		save.addCoins(30);
		// A negative amount subtracts, so coins would be 20 here. That value is never saved,
		// though.
		save.addCoins(-10);
		save.setProgress(3);
		save.setBagItems(new int[] {2, 3});
		Play.reload();
		// Coins are back to 0 because nothing was saved before the reload, so changes live in
		// memory only.
		assertEquals(0, SaveData.getInstance().getCoins());

		SaveData.getInstance().addCoins(20);
		SaveData.getInstance().setProgress(3);
		SaveData.getInstance().setBagItems(new int[] {2, 3});
		// After save() the same values come back through a fresh SaveData read from the file.
		SaveData.getInstance().save();
		Play.reload();
		assertEquals(20, SaveData.getInstance().getCoins());
		assertEquals(3, SaveData.getInstance().getProgress());
		assertArrayEquals(new int[] {2, 3}, SaveData.getInstance().getBagItems());
	}
}
