/*
 * Runs PathFinder on a hand-made 3 by 3 grid of 32 px tiles, with a callback that records each
 * delivered actor and path. Paths are requested, then handed back by repeated update calls. A grid
 * change made while a search runs must not change that search's result, but it does apply to the
 * next request. A second test checks that PolylineSimplifier cuts a straight line down to its two
 * ends.
 */
package com.calbeza.labyrinth.labman.door;

import static org.junit.Assert.*;

import app.scene.graph.CachedActor;
import app.simplify.PolylineSimplifier;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class PathFinderTest {
	@Test
	public void pathsComeBackThroughUpdateAsTileCentresAndAGridChangeWaitsForTheRunningSearch() throws InterruptedException {
		// rows from y = 0 up; -1 is a wall
		int[][] open = {
				{1, 1, 1},
				{-1, -1, 1},
				{1, 1, 1},
		};
		List<Object[]> delivered = new ArrayList<>();
		PathFinder finder = new PathFinder(open, 32, 32, (actor, path) -> delivered.add(new Object[] {actor, path}));
		CachedActor enemy = new CachedActor();
		enemy.setPosition(16, 16);
		// The enemy at (16, 16) is the centre of tile (0, 0). The target (20, 70) falls in tile
		// (0, 2), whose centre (16, 80) must end the path.
		finder.requestPath(enemy, 20, 70);
		finder.update();
		// The new grid walls off the whole middle row. The first search keeps its route by the
		// right column, while the second request must come back null.
		finder.setGrid(new int[][] {{1, 1, 1}, {-1, -1, -1}, {1, 1, 1}});
		finder.requestPath(enemy, 20, 70);
		// Polls up to 200 times, 5 ms apart, calling update until both paths have arrived.
		for (int i = 0; i < 200 && delivered.size() < 2; i++) {
			Thread.sleep(5);
			finder.update();
		}
		assertEquals(2, delivered.size());
		assertSame(enemy, delivered.get(0)[0]);
		float[] around = (float[]) delivered.get(0)[1];
		assertEquals(16, around[around.length - 2], 0);
		assertEquals(80, around[around.length - 1], 0);
		assertTrue("round the wall by the right column", around.length > 4);
		assertNull("walled off", delivered.get(1)[1]);
	}

	@Test
	public void aStraightPathComesDownToItsEndsEvenAtZeroTolerance() {
		assertArrayEquals(new int[] {0, 0, 3, 0}, PolylineSimplifier.simplify(new int[] {0, 0, 1, 0, 2, 0, 3, 0}, 0));
	}
}
