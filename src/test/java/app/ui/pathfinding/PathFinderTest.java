/*
 * Checks that PathFinder finds 8-connected paths on an integer grid where negative cells are
 * walls. The paths never cut a wall's corner, and a walled-off or blocked goal gives null. A path
 * comes back as a flat x,y array of steps that leaves out the start and ends on the goal.
 */
package app.ui.pathfinding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PathFinderTest {

    // rows from y = 0 up; -1 is a wall
    private static PathFinder finder(int[][] grid) {
        PathFinder finder = new PathFinder();
        // The iteration cap is set before the grid, as every test here needs.
        finder.setMaxIterations(4000);
        finder.setGrid(grid);
        return finder;
    }

    @Test
    public void pathGoesAroundWallsWithoutCuttingCorners() {
        int[][] grid = {
                {1, 1, 1, 1},
                {1, -1, -1, 1},
                {1, 1, -1, 1},
                {1, 1, 1, 1},
        };
        PathFinder finder = finder(grid);

        // From (1,2) to (3,2) the straight cell (2,2) is a wall, and so are (1,1) and (2,1), so
        // the path has to loop through row 3 or row 0.
        int[] path = finder.findPath(1, 2, 3, 2);

        assertTrue(path.length > 0);
        int x = 1, y = 2;
        // The walk starts from the start cell, so the first pair in the array is already one step
        // away from it.
        for (int i = 0; i < path.length; i += 2) {
            int nx = path[i], ny = path[i + 1];
            assertTrue(Math.abs(nx - x) <= 1 && Math.abs(ny - y) <= 1);
            assertTrue(grid[ny][nx] > 0);
            // A diagonal move is allowed only when both orthogonal neighbours it passes between
            // are open.
            assertTrue("no corner cut", grid[y][nx] > 0 && grid[ny][x] > 0);
            x = nx;
            y = ny;
        }
        assertArrayEquals(new int[] {3, 2}, new int[] {x, y});
    }

    @Test
    public void blockedOrUnreachableGoalGivesNoPath() {
        PathFinder finder = finder(new int[][] {
                {1, -1, 1},
                {1, -1, 1},
                {1, -1, -1},
        });
        // Column x = 1 is all wall, which makes (2,0) unreachable, and (2,2) is itself a wall.
        assertNull(finder.findPath(0, 0, 2, 0));
        assertNull(finder.findPath(0, 0, 2, 2));

        finder.setGrid(new int[][] {
                {1, 1, 1},
                {1, -1, 1},
                {1, 1, 1},
        });
        // On the open ring the two-step path is (1,0) then (2,0), which shows that the start is
        // excluded and the goal included.
        assertArrayEquals(new int[] {1, 0, 2, 0}, finder.findPath(0, 0, 2, 0));
    }
}
