/*
 * Keeps CachedActors in a quadtree so that a search returns only nearby candidates. insert pushes
 * each actor down into the child quarter that wholly holds it and keeps actors that straddle a
 * split line at the current node. A leaf splits once it holds more than MAX_OBJECTS and is
 * shallower than MAX_DEPTH. query collects actors along the same path a matching insert would
 * take. clear empties the nodes but keeps the child objects for reuse.
 */
package app.scene.graph;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

public class QuadNode {

    /**
     * A leaf splits when a ninth actor arrives.
     */
    private static final int MAX_OBJECTS = 8;
    /**
     * Nodes at depth 6 never split, so their object lists can grow without limit.
     */
    private static final int MAX_DEPTH = 6;

    protected int depth;
    protected Rectangle bounds;
    /**
     * After clear, children can still exist while divided is false. For that reason locate tests
     * divided rather than testing for null.
     */
    protected boolean divided;
    protected QuadNode[] children;
    private final Array<CachedActor> objects = new Array<>();

    public QuadNode(int depth, float x, float y, float width, float height) {
        this.depth = depth;
        bounds = new Rectangle(x, y, width, height);
        prepareChildren();
    }

    protected void prepareChildren() {
        children = new QuadNode[4];
    }

    protected void split() {
        // Children left from before a clear are reused instead of allocated again.
        if (children[0] == null) {
            float halfWidth = bounds.width / 2f;
            float halfHeight = bounds.height / 2f;
            // The layout matches locate's row * 2 + column: 0 is low x and low y, 1 is high x, 2
            // is high y, and 3 is high in both.
            children[0] = new QuadNode(depth + 1, bounds.x, bounds.y, halfWidth, halfHeight);
            children[1] = new QuadNode(depth + 1, bounds.x + halfWidth, bounds.y, halfWidth, halfHeight);
            children[2] = new QuadNode(depth + 1, bounds.x, bounds.y + halfHeight, halfWidth, halfHeight);
            children[3] = new QuadNode(depth + 1, bounds.x + halfWidth, bounds.y + halfHeight, halfWidth, halfHeight);
        }
        divided = true;
    }

    // -1 when the actor crosses or touches a split line
    protected int locate(CachedActor actor) {
        if (!divided) return -1;
        float splitX = bounds.x + bounds.width / 2f;
        float splitY = bounds.y + bounds.height / 2f;
        int column = -1, row = -1;
        // In a node spanning x 0 to 1000 and y 0 to 1000, an actor from 510 to 540 across and 260
        // to 300 up gets column 1 and row 0, so it goes to child 1.
        if (actor.getRight() < splitX) column = 0;
        else if (actor.getLeft() > splitX) column = 1;
        if (actor.getTop() < splitY) row = 0;
        else if (actor.getBottom() > splitY) row = 1;
        if (column == -1 || row == -1) return -1;
        return row * 2 + column;
    }

    public void insert(CachedActor actor) {
        int index = locate(actor);
        if (index != -1) {
            children[index].insert(actor);
            return;
        }
        objects.add(actor);
        // Only a leaf that is still undivided splits. Later overflow at a divided node stays in
        // its own list.
        if (!divided && objects.size > MAX_OBJECTS && depth < MAX_DEPTH) {
            split();
            // The loop walks backwards because removeIndex shifts the later elements. Actors that
            // straddle the split stay here.
            for (int i = objects.size - 1; i >= 0; i--) {
                index = locate(objects.get(i));
                if (index != -1) children[index].insert(objects.removeIndex(i));
            }
        }
    }

    public void query(Array<CachedActor> out, CachedActor actor) {
        // Actors at this node may straddle and overlap anything below, so they are always added.
        // Only then does the search go down.
        out.addAll(objects);
        if (!divided) return;
        int index = locate(actor);
        if (index != -1) {
            children[index].query(out, actor);
        } else {
            // A query actor that straddles a split line can touch every quarter, so all four
            // children are searched.
            for (QuadNode child : children) child.query(out, actor);
        }
    }

    public void clear() {
        objects.clear();
        // Clearing divided makes locate return -1, so the kept children are ignored until the node
        // splits again.
        divided = false;
        for (QuadNode child : children) {
            if (child != null) child.clear();
        }
    }
}
