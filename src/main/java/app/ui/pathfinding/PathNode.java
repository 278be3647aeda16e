package app.ui.pathfinding;

public class PathNode
{

	/**
	 * The estimated distance from this node to the goal.
	 * This value is also commonly known as the "h" value.
	 */

	public float heuristic;

	/** The path cost for this node, or the "g" value. */

	public float cost;

	/** The parent of this node, how we reached it in the search */

	public PathNode parent;

	/** Flag that checks whether this node is in the open set or not */

	public boolean inOpen;

	/** Flag that checks whether this node has been evaluated or not */

	public boolean closed;

	/** The coordinate of the node on the map: its column and row. */

	public int column, row;

	/** The cost of this tile */

	public int tileCost;

	public PathNode(int x, int y, int cost)

	{

		tileCost = cost;

		column = x;

		row = y;

		// x becomes column and y becomes row. reset makes a new node start unvisited and outside
		// both sets.
		reset();

	}

	/**
	 * Initializes and sets the node variables to their default starting values.
	 */

	public void reset()

	{

		parent = null;

		// MAX_VALUE marks a node as unreached. getTotal of a reset node overflows to Infinity.
		heuristic = Float.MAX_VALUE;

		cost = Float.MAX_VALUE;

		inOpen = false;

		closed = false;

	}

	/**
	 * Gets the total cost of the current node.
	 *
	 * @return The total cost.
	 */

	public float getTotal()

	{

		return heuristic + cost;

	}

	@Override

	public String toString()

	{

		return "x:" + column + " ,y:" + row + ", v:" + cost + ", h: " + heuristic + ", total: " + getTotal();

	}

}
