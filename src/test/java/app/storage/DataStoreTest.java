/*
 * Round-trips a DataStore profile through libGDX Preferences while counting the listener's save
 * and invalid callbacks. Each test gets a uniquely named profile, which is cleared and whose file
 * is deleted afterwards.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.calbeza.labyrinth.labman.TestGdx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataStoreTest {
	/**
	 * nanoTime makes the name unique to each instance, so one run never reads data left by
	 * another.
	 */
	private final String profile = "datastore-test-" + System.nanoTime();
	private int saved, invalid;
	private final DataStore.Listener listener = new DataStore.Listener() {
		@Override
		public void onInvalid() {
			invalid++;
		}

		@Override
		public void onSaved() {
			saved++;
		}
	};

	@Before
	public void startGdx() {
		TestGdx.start();
	}

	@After
	public void dropProfile() {
		Gdx.app.getPreferences(profile).clear();
		// Also deletes the file the desktop backend keeps under .prefs, so no profile remains on
		// disk.
		Gdx.files.external(".prefs/" + profile).delete();
	}

	private DataStore storeWithProgress() {
		DataStore store = new DataStore(profile, listener, null);
		store.setInt("level", 3);
		store.setBool("sound", true);
		store.setString("name", "ana");
		store.setArray("stars", new int[] {1, 20, 3});
		store.setDigit("coins", 305);
		return store;
	}

	@Test
	public void savedProgressLoadsIntoTheNextSession() {
		DataStore store = storeWithProgress();
		store.save();
		store.save();
		// The second save has nothing new and writes nothing.
		assertEquals(1, saved);

		// A second store on the same profile stands for the next session. No invalid callback
		// means the data passed its check.
		DataStore loaded = new DataStore(profile, listener, null);
		assertEquals(0, invalid);
		assertEquals(3, loaded.getInt("level", 0));
		assertArrayEquals(new int[] {1, 20, 3}, loaded.getArray("stars"));
		assertEquals(store.serialize(), loaded.serialize());
	}

	@Test
	public void valuesHoldingSeparatorsAndLongDigitRunsSaveAndLoadBack() {
		DataStore store = storeWithProgress();
		// The string holds a colon, a comma and a long run of digits. The arrays hold negative
		// values and nothing at all.
		store.setString("note", "met at 10:30, ticket 12345678901");
		store.setArray("moves", new int[] {-1, 20, -3});
		store.setArray("none", new int[0]);
		assertArrayEquals(new int[0], store.getArray("none"));
		store.save();

		DataStore loaded = new DataStore(profile, listener, null);
		assertEquals(0, invalid);
		assertArrayEquals(new int[] {-1, 20, -3}, loaded.getArray("moves"));
		assertArrayEquals(new int[0], loaded.getArray("none"));
		store.setArray("none", new int[] {0});
		loaded.setArray("none", new int[] {0});
		assertEquals(store.serialize(), loaded.serialize());
	}

	@Test
	public void anEditedSaveIsRejectedAndNothingLoads() throws Exception {
		DataStore store = storeWithProgress();
		store.save();
		Preferences prefs = Gdx.app.getPreferences(profile);
		// The saved text is changed and compressed again, then written straight to the "data" key
		// without going through DataStore.
		prefs.putString("data", Compression.compressToString(store.serialize().replace("level:3", "level:9")));
		prefs.flush();

		DataStore loaded = new DataStore(profile, listener, null);
		assertEquals(1, invalid);
		// An invalid save loads nothing, so every getter falls back to its default.
		assertEquals(-1, loaded.getInt("level", -1));
		assertArrayEquals(new int[0], loaded.getArray("stars"));
	}
}
