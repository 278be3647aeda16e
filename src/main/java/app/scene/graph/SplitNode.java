/*
 * Two-way node for a QuadNode tree that halves its area along the longer side. prepareChildren
 * picks the child type from the aspect ratio: from 4:1 (or 1:4) the children are SplitNode,
 * otherwise plain QuadNode. split fills the array prepareChildren allocated, so prepareChildren
 * has to run first. locate returns 0 or 1 for an actor lying wholly in one half, and -1 for one
 * that crosses the split line or when the node is not divided.
 */
package app.scene.graph;

public class SplitNode extends QuadNode {

    /**
     * True means the split line is vertical at mid x, giving left and right halves.
     */
    public boolean splitHorizontal;
    private boolean plainChildren;

    public SplitNode(int depth, float x, float y, float width, float height) {
        super(depth, x, y, width, height);
    }

    @Override
    protected int locate(CachedActor actor) {
        if (!divided) return -1;
        int index = -1;

        if (splitHorizontal) { // split vertically (left/right)
            float splitX = bounds.x + (bounds.width / 2f);
            // Comparisons are strict: with bounds x 0 and width 200 the line is at 100, so right
            // 99 gives 0, left 101 gives 1, and an actor spanning 90 to 110 gives -1.
            if (actor.getRight() < splitX) {
                index = 0;
            } else if (actor.getLeft() > splitX) {
                index = 1;
            }
        } else { // split horizontally (top/bottom)
            float splitY = bounds.y + (bounds.height / 2f);
            // Child 0 is the lower half, starting at bounds.y.
            if (actor.getTop() < splitY) {
                index = 0;
            } else if (actor.getBottom() > splitY) {
                index = 1;
            }
        }

        return index;
    }

    @Override
    protected void prepareChildren() {
        float aspectRatio = bounds.width / bounds.height;
        // 400 x 100 has ratio 4 and gets SplitNode children; 200 x 100 has ratio 2 and gets
        // QuadNode children.
        if (aspectRatio >= 4f || aspectRatio <= 0.25f) {
            children = new SplitNode[2];
            plainChildren = false;
        } else {
            children = new QuadNode[2];
            plainChildren = true;
        }
    }

    @Override
    protected void split() {
        // Children are created only once; later calls just mark the node divided again.
        if (children[0] == null) {
            if (!plainChildren) {
                // The longer side is halved, so 400 x 100 gives two 200 x 100 halves; square
                // bounds take the top/bottom branch.
                if (bounds.width > bounds.height) {
                    splitHorizontal = true;
                    this.children[0] = new SplitNode(depth + 1, bounds.x, bounds.y, bounds.width / 2f, bounds.height);
                    this.children[1] = new SplitNode(depth + 1, bounds.x + bounds.width / 2f, bounds.y, bounds.width / 2f, bounds.height);
                } else {
                    splitHorizontal = false;
                    this.children[0] = new SplitNode(depth + 1, bounds.x, bounds.y, bounds.width, bounds.height / 2f);
                    this.children[1] = new SplitNode(depth + 1, bounds.x, bounds.y + bounds.height / 2f, bounds.width, bounds.height / 2f);
                }
            } else {
                if (bounds.width > bounds.height) {
                    splitHorizontal = true;
                    this.children[0] = new QuadNode(depth + 1, bounds.x, bounds.y, bounds.width / 2f, bounds.height);
                    this.children[1] = new QuadNode(depth + 1, bounds.x + bounds.width / 2f, bounds.y, bounds.width / 2f, bounds.height);
                } else {
                    splitHorizontal = false;
                    this.children[0] = new QuadNode(depth + 1, bounds.x, bounds.y, bounds.width, bounds.height / 2f);
                    this.children[1] = new QuadNode(depth + 1, bounds.x, bounds.y + bounds.height / 2f, bounds.width, bounds.height / 2f);
                }
            }
        }
        divided = true;
    }
}
