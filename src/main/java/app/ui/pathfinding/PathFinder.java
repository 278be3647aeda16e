package app.ui.pathfinding;

import com.badlogic.gdx.utils.Array;

public class PathFinder
{

	/**
	 * Indexed [row][column]. Bounds checks use grid[0].length, so all rows must have the same
	 * length.
	 */
	private PathNode[][] grid; // two dimentional

	/**
	 * Keyed by a pair of tile costs, not coordinates. Only costs under 10 are cached, and 0 means
	 * not cached yet.
	 */
	private float[][] costs; // cached distances between assumable nodes

	private int[][] walls;

	private boolean diagonal;

	/**
	 * Set of open nodes. These need to be evaluated.
	 */

	private final Array<PathNode> openSet = new Array<PathNode>();

	protected final Array<PathNode> changedNodes = new Array<PathNode>();

	/**
	 * Set of closed nodes. These have been evaluated but we need to save them to
	 * keep track of the descendants.
	 */

	private final Array<PathNode> closedSet = new Array<PathNode>();

	private final Array<PathNode> cameFrom = new Array<PathNode>();

	private int maxIterations = 10_000;

	public PathFinder()

	{

		setDiagonal(true);

	}

	/**
	 * checks cache, and if the distance between two points isn't yet cached, it
	 * gets computed and returned.
	 */

	private float cachedDistance(int x, int y)

	{

		// The lookup is symmetric, so costs 3 and 4 give 5 in either order. A pair with a cost of
		// 10 or above is recomputed every time.
		if (x >= costs.length || y >= costs.length)

			return (float) Math.sqrt(x * x + y * y);

		if (costs[x][y] != 0)

			return costs[x][y];

		if (costs[y][x] != 0)

			return costs[y][x];

		costs[x][y] = (float) Math.sqrt(x * x + y * y);

		return costs[x][y];

	}

	public void setDiagonal(boolean diagonal)

	{

		this.diagonal = diagonal;

	}

	/**
	 * -1 comes back both for out-of-range coordinates and for a tile whose cost is -1.
	 */
	public int getTileCost(int x, int y)

	{

		if (y < 0 || y >= grid.length || x < 0 || x >= grid[0].length)

			return -1;

		PathNode node = grid[y][x];

		if (node == null)

			return -1;

		return node.tileCost;

	}

	public void setGrid(int[][] grid)

	{

		// Only the first call sizes the grid. Later calls reuse it and copy costs in place, so the
		// new array must not be larger than the first. The cost cache survives too.
		if (this.grid == null)

		{

			this.grid = new PathNode[grid.length][grid[0].length];

			for (int i = 0; i < grid.length; i++)

				for (int j = 0; j < grid[i].length; j++)

					this.grid[i][j] = new PathNode(j, i, grid[i][j]);

			costs = new float[10][10];

			for (int i = 0; i < costs.length; i++)

				for (int j = 0; j < costs[0].length; j++)

					costs[i][j] = 0;

		} else

		{

			resetNodes();

			for (int i = 0; i < grid.length; i++)

				for (int j = 0; j < grid[i].length; j++)

					this.grid[i][j].tileCost = grid[i][j];

		}

	}

	protected void expandNeighbors(PathNode node, int endX, int endY)

	{

		// changedNodes holds only this expansion's new nodes, so findPath must merge them before
		// the next call.
		changedNodes.clear();

		// mark node as checked

		closeNode(node);

		// N

		PathNode north = getNode(node.column, node.row + 1);

		if (north != null)

			relax(node, north, endX, endY);

		// E

		PathNode east = getNode(node.column + 1, node.row);

		if (east != null)

			relax(node, east, endX, endY);

		// Diagonals need both orthogonal neighbors passable, so paths never cut a corner. The step
		// costs the square root of the two side tiles' squared costs, not the diagonal tile's own
		// cost.
		if (diagonal && north != null && east != null)

		{

			// NE

			PathNode northEast = getNode(node.column + 1, node.row + 1);

			if (northEast != null)

				relaxWithCost(node, northEast, endX, endY,

						cachedDistance(north.tileCost, east.tileCost));

		}

		// S

		PathNode south = getNode(node.column, node.row - 1);

		if (south != null)

			relax(node, south, endX, endY);

		if (diagonal && south != null && east != null)

		{

			// SE

			PathNode southEast = getNode(node.column + 1, node.row - 1);

			if (southEast != null)

				relaxWithCost(node, southEast, endX, endY,

						cachedDistance(south.tileCost, east.tileCost));

		}

		// W

		PathNode west = getNode(node.column - 1, node.row);

		if (west != null)

			relax(node, west, endX, endY);

		if (diagonal && north != null && west != null)

		{

			// NW

			PathNode northWest = getNode(node.column - 1, node.row + 1);

			if (northWest != null)

				relaxWithCost(node, northWest, endX, endY, cachedDistance(north.tileCost, west.tileCost));

		}

		if (diagonal && south != null && west != null)

		{

			// SW

			PathNode southWest = getNode(node.column - 1, node.row - 1);

			if (southWest != null)

				relaxWithCost(node, southWest, endX, endY, cachedDistance(south.tileCost, west.tileCost));

		}

	}

	public void setMaxIterations(int maxIterations)

	{

		this.maxIterations = maxIterations;

	}

	public int[] findPath(int sX, int sY, int eX, int eY)

	{

		// end is looked up before the reset and is null for an impassable or out-of-range goal.
		PathNode end = getNode(eX, eY);

		// clean variables

		resetNodes();

		openSet.clear();

		closedSet.clear();

		cameFrom.clear();

		changedNodes.clear();

		// fill neighbor information.

		PathNode start = grid[sY][sX];

		// start comes from grid directly, so out-of-range start coordinates throw rather than
		// return null.
		start.cost = 0;

		start.heuristic = Math.abs(eX - start.column) + Math.abs(eY - start.row);

		start.closed = true;

		// add starting node to open

		addToOpen(start);

		// limit maximal iteration count

		int iterations = maxIterations;

		boolean foundGoal = false;

		while (!foundGoal)

		{

			// get the node with lowest f score

			PathNode best = pollBest();

			// we add a best to closed set

			closedSet.add(best);

			best.closed = true;

			// expand node expand neighbors of the best node

			expandNeighbors(best, eX, eY);

			// update open set

			if (changedNodes.size > 0)

				openSet.addAll(changedNodes);

			// we are done if there are no more open nodes to evaluate.

			if (openSet.size == 0)

				break;

			// set goal as found and collect closed set

			if (openSet.contains(end, true))

			{

				closedSet.add(end);

				foundGoal = true;

			}

			// The check comes before the decrement, so up to maxIterations + 2 nodes are expanded.
			// A limit of 0 still expands two.
			if (iterations < 0)

				break;

			iterations--;

		}

		if (foundGoal)

		{

			// Walks back from end through parents. start has no parent, so the path leaves out
			// start and ends with end.
			PathNode node = closedSet.get(closedSet.size - 1);

			while (node != null && node.parent != null)

			{

				cameFrom.add(node);

				node = node.parent;

			}

		} else

			return null;

		// reverse result to get path from start to end

		cameFrom.reverse();

		// Flat pairs, so a three-step path gives [x0, y0, x1, y1, x2, y2].
		int[] path = new int[cameFrom.size * 2];

		for (int i = 0; i < cameFrom.size; i++)

		{

			int k = i * 2;

			path[k] = cameFrom.get(i).column;

			path[k + 1] = cameFrom.get(i).row;

		}

		return path;

	}

	private void addToOpen(PathNode n)

	{

		n.inOpen = true;

		openSet.add(n);

	}

	/**
	 * Finds the optimal case that has the lowest current total
	 */

	private PathNode pollBest()

	{

		PathNode best = null;

		// An empty open set returns null. Using <= lets a later node in openSet win a tie in
		// total.
		for (PathNode n : openSet)

		{

			if (best == null)

				best = n;

			else if (n.getTotal() <= best.getTotal())

				best = n;

		}

		return best;

	}

	private void resetNodes()

	{

		for (int i = 0; i < grid.length; i++)

			for (int j = 0; j < grid[i].length; j++)

				grid[i][j].reset();

	}

	protected float heuristic(PathNode node, int x, int y)

	{

		return Math.abs(x - node.column) + Math.abs(y - node.row);

	}

	protected void relax(PathNode a, PathNode b, int x, int y)

	{

		relaxWithCost(a, b, x, y, b.tileCost);

	}

	private void relaxWithCost(PathNode a, PathNode b, int x, int y, float distance)

	{

		if (!canMove(a, b))

			return;

		boolean improved = false;

		float newValue = a.cost + distance, hValue = heuristic(b, x, y);

		// Closed nodes are never reopened. A node already open is only updated in place, so
		// improved stays false and it isn't added to changedNodes twice.
		if (!b.closed)

		{

			if (!b.inOpen)

			{

				improved = true;

				b.parent = a;

				b.cost = newValue;

				b.heuristic = hValue;

			} else

			{

				if (b.getTotal() > newValue + hValue)

				{

					b.parent = a;

					b.cost = newValue;

					b.heuristic = hValue;

				}

			}

		}

		if (improved)

		{

			b.inOpen = true;

			changedNodes.add(b);

		}

	}

	/**
	 * walls is indexed [row][column], and each code blocks one direction on both tiles. 4 blocks a
	 * higher column, 2 a lower column, 3 a higher row and 1 a lower row. A diagonal step must pass
	 * both axes, and with walls null every move passes.
	 */
	private boolean canMove(PathNode a, PathNode b)

	{

		if (walls == null)

			return true;

		int aWall = walls[a.row][a.column], bWall = walls[b.row][b.column];

		if (b.column > a.column)

		{

			if (4 == aWall)

				return false;

			if (4 == bWall)

				return false;

		}

		if (b.column < a.column)

		{

			if (2 == aWall)

				return false;

			if (2 == bWall)

				return false;

		}

		if (b.row > a.row)

		{

			if (3 == aWall)

				return false;

			if (3 == bWall)

				return false;

		}

		if (b.row < a.row)

		{

			if (1 == aWall)

				return false;

			if (1 == bWall)

				return false;

		}

		// if all these conditions satisfy, then send true

		return true;

	}

	protected void closeNode(PathNode node)

	{

		node.inOpen = false;

		openSet.removeValue(node, true);

	}

	protected PathNode getNode(int x, int y)

	{

		if (y < 0 || y >= grid.length || x < 0 || x >= grid[0].length)

			return null;

		PathNode n = grid[y][x];

		// not passible

		if (n.tileCost < 0)

			return null;

		return n;

	}

}
