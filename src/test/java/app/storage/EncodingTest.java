/*
 * Checks that Compression turns text into Base64 from which it can be read back, and that
 * malformed input raises IOException. Also checks that the int wrapper keeps its value through set
 * and add, including negative results.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

public class EncodingTest {
	@Test
	public void compressionRoundTripsAndHidesTheText() throws Exception {
		String json = "{\"int\":[\"level:3\"],\"string\":[\"name:ana\"]}";
		String packed = Compression.compressToString(json);
		// Only Base64 characters appear, and the plain key "level" no longer shows.
		assertTrue(packed.matches("[A-Za-z0-9+/=]+"));
		assertFalse(packed.contains("level"));
		assertEquals(json, Compression.decompressString(packed));
		// Base64 that is no deflate stream fails as an IOException, which DataStore reports.
		assertThrows(IOException.class, () -> Compression.decompressString("AAAA"));
	}

	@Test
	public void obfuscatedIntKeepsItsValue() {
		ObfuscatedInt coins = new ObfuscatedInt(305);
		assertEquals(305, coins.getInt());
		// 305 - 400 = -95, so add accepts a negative amount and crosses below zero.
		coins.add(-400);
		assertEquals(-95, coins.getInt());
		coins.set(0);
		assertEquals(0, coins.getInt());
	}
}
