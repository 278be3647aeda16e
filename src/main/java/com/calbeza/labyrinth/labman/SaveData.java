/*
 * Wraps the "labman" DataStore profile with typed accessors for coins, the unlocked level and the
 * bag. Setters change only the store in memory, and nothing is written until save is called.
 */
package com.calbeza.labyrinth.labman;

import app.storage.DataStore;

/**
 * Single shared instance holding the player's progress, coins and bag, kept through DataStore.
 */
public class SaveData {
	private static SaveData instance;
	private final DataStore store;

	public static SaveData getInstance() {
		if (instance == null) {
			instance = new SaveData();
		}
		return instance;
	}

	private SaveData() {
		store = new DataStore("labman", null, null);
	}

	public int getCoins() {
		return store.getInt("coins", 0);
	}

	public void addCoins(final int amount) {
		// Read then write: with 10 coins, addCoins(5) stores 15, and a negative amount subtracts.
		store.setInt("coins", getCoins() + amount);
	}

	/**
	 * The highest unlocked level; level 1 is open on a fresh save.
	 */
	public int getProgress() {
		return store.getInt("level", 1);
	}

	public void setProgress(final int level) {
		store.setInt("level", level);
	}

	public int[] getBagItems() {
		// The bag is read back as the int array last stored under "bag".
		return store.getArray("bag");
	}

	public void setBagItems(final int[] items) {
		store.setArray("bag", items);
	}

	public void save() {
		store.save();
	}
}
