/*
 * Exercises level_02's doors through direct contact calls rather than physics. It covers a locked
 * door that needs the key of its index, an entrance that opens once, a sound zone and a bullet
 * meeting a wall. The sound tests call TestWorld.run first and then read TestWorld.played, the
 * list of played file names. They clear that list right before acting, so only the action's own
 * sounds are counted.
 */
package com.calbeza.labyrinth.labman.door;

import static com.calbeza.labyrinth.labman.door.LevelScreenTest.*;
import static org.junit.Assert.*;

import com.calbeza.labyrinth.labman.TestGdx;
import com.calbeza.labyrinth.labman.actor.Player;
import com.calbeza.labyrinth.labman.actor.TestWorld;
import com.calbeza.labyrinth.labman.u.item.KeyItem;

import java.util.Collections;
import java.util.function.Predicate;
import org.junit.Test;

/** Doors of level_02 as the player meets them. */
public class DoorTest {
	/** The first body of that type the test accepts, looked up on the loop's thread. */
	static <T> T find(LevelScreen l, Class<T> type, Predicate<T> which) {
		// A one-element array carries the body out of the lambda. next() throws if no body
		// matches, which fails the test.
		Object[] found = new Object[1];
		TestGdx.run(() -> found[0] = bodies(l, type).select(which::test).iterator().next());
		return type.cast(found[0]);
	}

	private static KeyItem key(LevelScreen l, int index) {
		// Keys are told apart by getIndex, the same number LockedDoor.getIndex is matched against.
		return find(l, KeyItem.class, k -> k.getIndex() == index);
	}

	@Test
	public void onlyTheKeyOfItsColourOpensALockedDoor() {
		LevelScreen l = open("level_02");
		Player p = player(l);
		LockedDoor red = find(l, LockedDoor.class, d -> d.getIndex() == 1);
		// Touching the door with no key in hand leaves it closed.
		contact(l, p, red);
		assertTrue(red.isClosed());
		contact(l, p, key(l, 2));
		contact(l, p, red);
		assertTrue("a key of another colour", red.isClosed());
		contact(l, p, key(l, 1));
		contact(l, p, red);
		assertFalse(red.isClosed());
		// An open locked door's trigger has left the world, so nothing blocks the player.
		assertNull("its barrier is gone", red.getTrigger().getWorld());
		// Half a second without contact is enough for the door to shut again.
		step(l, 0.5f);
		assertTrue("it shuts when left", red.isClosed());
		contact(l, p, red);
		assertFalse("and opens again on contact", red.isClosed());
	}

	@Test
	public void entranceDoorLetsThePlayerInOnceThenStaysShut() {
		TestWorld.run(w -> { });
		LevelScreen l = open("level_02");
		TriggerDoor entrance = find(l, TriggerDoor.class, d -> true);
		TestWorld.played.clear();
		contact(l, player(l), entrance);
		assertFalse(entrance.isClosed());
		assertTrue(TestWorld.played.contains("pintu_buka.ogg"));
		// One second lets the entrance shut, and its trigger returns to this level as a barrier.
		step(l, 1f);
		assertTrue(entrance.isClosed());
		assertTrue(TestWorld.played.contains("pintu_tutup.ogg"));
		assertSame("its barrier blocks the way back", l, entrance.getTrigger().getWorld());
		// A second contact no longer opens it, so the open sound has played only once.
		contact(l, player(l), entrance);
		assertTrue(entrance.isClosed());
		assertEquals(1, Collections.frequency(TestWorld.played, "pintu_buka.ogg"));
	}

	@Test
	public void soundZonePlaysItsFileOnceWhenThePlayerWalksIn() {
		TestWorld.run(w -> { });
		LevelScreen l = open("level_02");
		SoundTrigger zone = find(l, SoundTrigger.class, z -> true);
		TestWorld.played.clear();
		// Placing the player at the zone's own position and letting physics run makes the zone
		// detect him.
		teleport(l, player(l), zone.getX(), zone.getY());
		step(l, 0.5f);
		assertEquals(1, Collections.frequency(TestWorld.played, "seram.ogg"));
	}

	@Test
	public void bulletVanishesAtAWallWithoutEndingTheLevel() {
		LevelScreen l = open("level_02");
		Bullet bullet = new Bullet();
		TestGdx.run(() -> {
			// The bullet starts at (200, 810) moving at -200 along x, so it heads left and meets a
			// wall before x 64.
			bullet.setPosition(200, 810);
			l.addBody(bullet);
			bullet.launch(-200, 0);
		});
		step(l, 1f);
		assertNull(bullet.getWorld());
		assertTrue(bullet.getX() > 64);
		// State 1 means the level is still running after the wall hit.
		assertEquals(1, state(l));
	}
}
