/*
 * Simulates moving bodies against static ones on a stage, one frame at a time in beforeAct. Each
 * frame clamps the delta, applies removals queued during the previous frame, and every 0.5 s
 * rebuilds the lists of bodies near the camera; only those lists are simulated, collided and
 * ticked. Collision work uses either brute-force pair loops or, once initTrees has run, quad-tree
 * queries. collides prefilters by bounding boxes and then picks a shape-pair test by the type
 * codes 0 to 3. Solid bodies touching static bodies are pushed back along their velocity, and
 * resolveSlide then decides per axis whether they bounced, slid, landed or hit a ceiling, and
 * calls the body's callbacks in a fixed order. sweepPoints and isFreeAt give point and line checks
 * against the nearby static bodies.
 */
package app.scene.graph;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import app.sprite.StageScreen;

import java.util.Iterator;

/**
 * Stage that keeps dynamic and static bodies, culls them around the camera
 * and resolves the collisions between them.
 */
public class PhysicsWorld extends StageScreen {
    
    public static boolean debugEnabled = false;

    // Master list of all registered physics bodies.
    protected Array<CachedActor> bodies = new Array<>();
    // Subset of bodies currently active for simulation (within or near view).
    protected Array<CachedActor> activeBodies = new Array<>();
    // Bodies removed this frame; processed in flushRemovals().
    private final Array<CachedActor> pendingRemovals = new Array<>();
    /**
     * Every static body registered through addStaticBody; hasBodyAt scans this full list when not
     * playing.
     */
    protected Array<CachedActor> staticBodies = new Array<>();
    /**
     * Static bodies within viewRange + 100 of the camera view, rebuilt by refreshVisibleBodies;
     * used for brute-force static collisions, isFreeAt and the static onTick pass.
     */
    protected Array<CachedActor> nearbyStaticBodies = new Array<>();

    // Quad trees (null until initTrees() is called).
    private QuadNode movingTree;
    /**
     * Rebuilt from nearbyStaticBodies on the same schedule as movingTree, so it holds only static
     * bodies near the view.
     */
    private QuadNode staticTree;
    // Static bodies removed this frame; processed in flushStaticRemovals().
    private final Array<CachedActor> pendingStaticRemovals = new Array<>();
    /**
     * Margin in world units around the zoomed viewport; moving bodies farther out than this drop
     * out of activeBodies at the next refresh.
     */
    protected float viewRange = 800f;
    /**
     * Created in setupActors and updated in every beforeAct, so beforeAct depends on setupActors
     * having run first.
     */
    protected CameraFollower cameraFollower;

    /**
     * Seconds until the next refreshVisibleBodies; beforeAct sets it to 0.5 after each refresh,
     * and setting it to 0 forces a refresh on the next frame.
     */
    private float refreshTimer = 0f;
    private float elapsedTime; // Total simulated time.
    private int treeRebuildInterval; // Frames between tree rebuilds.
    /**
     * Set to 0 by resetRefreshTimer and refreshVisibleBodies, so the next beforeAct decrements it
     * below zero and rebuilds both trees at once.
     */
    private int treeRebuildCounter; // Countdown to next tree rebuild.
    /**
     * Reused rectangle holding the zoomed viewport centered on the camera; after setCenter, x and
     * y are its lower-left corner.
     */
    private final Rectangle viewBounds = new Rectangle();
    /**
     * Colliders that touched the body in the current resolveCollisions call; resolveSlide and the
     * body callbacks receive this same list, so its contents are valid only until the next
     * resolution.
     */
    private final Array<CachedActor> contactBuffer = new Array<>();
    /**
     * Shared scratch list for tree queries; collideStaticTree hands it to resolveCollisions, which
     * copies the hits into contactBuffer before the list is reused.
     */
    private Array<CachedActor> queryResults = new Array<>();
    private final Vector2 tmpVecA = new Vector2();
    private final Vector2 tmpVecB = new Vector2();
    /**
     * Step of length stepSize pointing against the body's velocity, used by pushOut to back a body
     * out of overlap.
     */
    private final Vector2 slideVec = new Vector2();
    /**
     * Holds the displacement pushOut applied, post-position minus pre-position.
     */
    private final Vector2 contactNormal = new Vector2();
    /**
     * Base step in world units for every push-out and slide loop; at 0.05 a body buried 1 unit
     * deep takes 20 iterations, each calling overlapsAny over all colliders.
     */
    private float stepSize = 0.05f;
    /**
     * Velocity direction scaled to the requested step length in the speedMul overloads of
     * trySlide.
     */
    private Vector2 stepVec = new Vector2();
    protected float frameDelta; // Elapsed seconds since last physics update.
    private final Vector2 fromPos = new Vector2();
    private final Vector2 stepDelta = new Vector2();
    private final Vector2 probePos = new Vector2();
    private final Vector2 targetPos = new Vector2();

    public PhysicsWorld() {
        new CachedActor();
        new Vector2();
    }

    /**
     * Tests each unordered pair once, because j starts at i + 1; bodies that are not interactive,
     * not attached to a world or not visible are skipped on both sides. With 100 active bodies
     * this makes 4950 collides calls.
     */
    private void collideDynamicPairs() {
        for (int i = 0; i < activeBodies.size; i++) {
            CachedActor a = activeBodies.get(i);
            if (!a.isInteractive() || a.getWorld() == null || !a.isVisible()) continue;
            for (int j = i + 1; j < activeBodies.size; j++) {
                CachedActor b = activeBodies.get(j);
                if (!b.isInteractive() || b.getWorld() == null || !b.isVisible()) continue;

                if (collides(a, b)) {
                    notifyContact(a, b);
                }
            }
        }
    }

    /**
     * Each active body queries movingTree as it stood at the last rebuild, which may be several
     * frames old. If the queries of two bodies each return the other, notifyContact runs for the
     * pair from both sides.
     */
    private void collideTreeNeighbors() {
        for (int i = 0; i < activeBodies.size; i++) {
            CachedActor a = activeBodies.get(i);
            if (!a.isInteractive() || a.getWorld() == null || !a.isVisible()) continue;

            // The same list is reused for every body, so it is emptied before each query.
            queryResults.clear();
            movingTree.query(queryResults, a);

            for (int j = 0; j < queryResults.size; j++) {
                CachedActor b = queryResults.get(j);
                if (!b.isInteractive() || b.getWorld() == null || !b.isVisible()) continue;
                // The tree also holds a itself, so its own entry has to be skipped.
                if (a == b) continue;

                if (collides(a, b)) {
                    notifyContact(a, b);
                }
            }
        }
    }
    
    /**
     * Delivers the contact to both bodies, a first; subclasses can override it to change the
     * notification.
     */
    protected void notifyContact(CachedActor a, CachedActor b) {
        a.onHit(b);
        b.onHit(a);
    }

    /**
     * Compares squared distances to avoid a square root, and the test is strict, so circles that
     * only touch do not count. Example: centers 3 and 4 apart give 25, and radii 2 and 3 give 25,
     * so the result is false.
     */
    private boolean circlesOverlap(CachedActor a, CachedActor b) {
        float dx = a.getX() - b.getX();
        float dy = a.getY() - b.getY();
        float rad = a.getRadius() + b.getRadius();
        return dx * dx + dy * dy < rad * rad;
    }

    /**
     * Collision test for a box body (shape type 0) against a body of shape type 3.
     */
    private boolean collidesBoxPivoted(CachedActor box, CachedActor pivoted) {
        // Only reached from collides after the bounding boxes overlap. A box reaching above
        // baseSize over the pivoted body's bottom counts as a hit at once; the rest test the two
        // foot points at x ± footOffset, the box's top corners, and finally edge crossings.
        float top = pivoted.getBottom() + pivoted.getBaseSize();

        if (box.getTop() > top) return true;
        if (box.containsPoint(pivoted.getX() - pivoted.getFootOffset(), pivoted.getBottom())) return true;
        if (box.containsPoint(pivoted.getX() + pivoted.getFootOffset(), pivoted.getBottom())) return true;
        if (pivoted.containsPoint(box.getLeft(), box.getTop())) return true;
        if (pivoted.containsPoint(box.getRight(), box.getTop())) return true;

        float[] boxVertices = box.getVertices();
        float[] pivotedVertices = pivoted.getVertices();
        if (polygonsCollide(pivoted.getX(), pivoted.getY(), pivotedVertices, box.getX(), box.getY(), boxVertices))
            return true;
        return false;
    }

    /**
     * Collision test for a polygon body against an axis-aligned box.
     */
    private boolean collidesBoxPolygon(CachedActor box, CachedActor polygon) {
        // Cheap point tests come first: box corners and center inside the polygon, polygon
        // vertices strictly inside the box, then the polygon origin inside the box. These catch
        // containment, where no edges cross, before the full edge-pair test.
        if (polygon.containsPoint(box.getLeft(), box.getTop())) return true;
        if (polygon.containsPoint(box.getRight(), box.getTop())) return true;
        if (polygon.containsPoint(box.getLeft(), box.getBottom())) return true;
        if (polygon.containsPoint(box.getRight(), box.getBottom())) return true;
        if (polygon.containsPoint(box.getX(), box.getY())) return true;
        float[] vertices = polygon.getVertices();
        // Vertices are flat x,y pairs relative to the polygon's position, so each pair is offset
        // by getX and getY.
        for (int i = 0; i < vertices.length / 2; i++) {
            float vx = vertices[i * 2] + polygon.getX();
            float vy = vertices[i * 2 + 1] + polygon.getY();
            if (vx > box.getLeft() && vx < box.getRight() && vy > box.getBottom() && vy < box.getTop()) return true;
        }
        if (polygon.getX() > box.getLeft() && polygon.getX() < box.getRight() && polygon.getY() > box.getBottom()
                && polygon.getY() < box.getTop()) return true;
        if (polygonsCollide(polygon.getX(), polygon.getY(), polygon.getVertices(), box.getX(), box.getY(),
                box.getVertices())) return true;

        return false;
    }

    /**
     * Collision test for two polygon bodies.
     */
    private boolean collidesPolygons(CachedActor polygon, CachedActor block) {
        // Origin containment in either direction catches one body sitting inside the other;
        // otherwise edge crossings decide.
        if (polygon.containsPoint(block.getX(), block.getY())) return true;
        if (block.containsPoint(polygon.getX(), polygon.getY())) return true;
        if (polygonsCollide(polygon.getX(), polygon.getY(), polygon.getVertices(), block.getX(), block.getY(),
                block.getVertices())) return true;

        return false;
    }

    /**
     * Collision test for a polygon body against a body of shape type 3, by edge intersection.
     */
    private boolean collidesPolygonPivoted(CachedActor polygon, CachedActor pivoted) {
        if (polygonsCollide(polygon.getX(), polygon.getY(), polygon.getVertices(), pivoted.getX(), pivoted.getY(),
                pivoted.getVertices())) return true;
        return false;
    }

    /**
     * Collision test for a circular body against a body of shape type 3.
     */
    private boolean circleHitsBoxSide(CachedActor circle, CachedActor box) {
        // Clamps the circle center onto the rectangle from left to left + width and from bottom +
        // baseSize up by height, then compares the squared distance with the squared radius.
        // Example: left 0, width 10, bottom 0, baseSize 2 and height 5 give y from 2 to 7; a
        // circle at (12,3) with radius 3 clamps to (10,3), and 4 < 9 gives true.
        float top = box.getBottom() + box.getBaseSize();
        float intersectX = circle.getX();
        float intersectY = circle.getY();
        if (circle.getX() < box.getLeft()) intersectX = box.getLeft();
        else if (circle.getX() > box.getLeft() + box.getWidth()) intersectX = box.getLeft() + box.getWidth();
        if (circle.getY() > top + box.getHeight()) intersectY = top + box.getHeight();
        else if (circle.getY() < top) intersectY = top;
        float distX = circle.getX() - intersectX;
        float distY = circle.getY() - intersectY;
        if (distX * distX + distY * distY < circle.getRadius() * circle.getRadius()) return true;

        // Fallback probes one unit either side of the body's x on its bottom edge.
        if (circle.containsPoint(box.getX() - 1, box.getBottom())) return true;

        if (circle.containsPoint(box.getX() + 1, box.getBottom())) return true;
        return false;
    }

    /**
     * Circle-to-polygon edge overlap for circle-polygon collision.
     */
    private boolean overlapsPolygonEdges(CachedActor circle, CachedActor polygon) {
        // Three stages: distance from the center to each edge, with the last edge wrapping back to
        // vertex 0; any vertex inside the circle; the center inside the polygon.
        // distanceSqToSegment returns Float.MAX_VALUE when the center projects outside an edge,
        // which is why corners need the vertex loop.
        float polyX = polygon.getX();
        float polyY = polygon.getY();
        float[] verts = polygon.getVertices();
        for (int i = 0; i < verts.length / 2; i++) {
            float distSq;
            if (i == verts.length / 2 - 1) {
                distSq = distanceSqToSegment(circle.getX(), circle.getY(), verts[i * 2] + polyX,
                        verts[i * 2 + 1] + polyY, verts[0] + polyX, verts[1] + polyY);
            } else {
                distSq = distanceSqToSegment(circle.getX(), circle.getY(), verts[i * 2] + polyX,
                        verts[i * 2 + 1] + polyY, verts[i * 2 + 2] + polyX, verts[i * 2 + 3] + polyY);
            }
            if (distSq < circle.getRadius() * circle.getRadius()) return true;
        }
        for (int i = 0; i < verts.length / 2; i++) {
            if (circle.containsPoint(verts[i * 2] + polyX, verts[i * 2 + 1] + polyY)) return true;
        }
        if (polygon.containsPoint(circle.getX(), circle.getY())) return true;
        return false;
    }

    private void collideStaticBodies() {
        for (int i = 0; i < activeBodies.size; i++) {
            CachedActor a = activeBodies.get(i);
            // Only solid bodies are resolved against static bodies, and beforeStaticCollisions runs before each
            // resolution.
            if (a.isSolid()) {
                // The hook runs even when no static body ends up touching.
                a.beforeStaticCollisions();
                resolveCollisions(a, nearbyStaticBodies);
            }
        }
    }

    private void collideStaticTree() {
        for (int i = 0; i < activeBodies.size; i++) {
            CachedActor a = activeBodies.get(i);
            if (a.isSolid()) {
                a.beforeStaticCollisions();
                queryResults.clear();
                // The query returns static bodies near a; resolveCollisions still runs the exact
                // collides test on each of them.
                staticTree.query(queryResults, a);
                resolveCollisions(a, queryResults);
            }
        }
    }

    /**
     * Clamps the circle center to the box and compares the squared distance with the squared
     * radius. Example: box at (0,0) of size 10×10 and circle at (13,5) with radius 4 clamp to
     * (10,5), and 9 < 16 gives true.
     */
    private boolean circleTouchesBox(CachedActor circle, CachedActor box) {
        float distX = circle.getX();
        float distY = circle.getY();
        if (circle.getX() < box.getLeft()) {
            distX = box.getLeft();
        } else if (circle.getX() > box.getLeft() + box.getWidth()) {
            distX = box.getLeft() + box.getWidth();
        }
        if (circle.getY() > box.getBottom() + box.getHeight()) {
            distY = box.getBottom() + box.getHeight();
        } else if (circle.getY() < box.getBottom()) {
            distY = box.getBottom();
        }
        distX = circle.getX() - distX;
        distY = circle.getY() - distY;
        return distX * distX + distY * distY < circle.getRadius() * circle.getRadius();
    }

    /**
     * Squared distance from a point to the line through a segment, or Float.MAX_VALUE
     * if the point does not project onto the segment.
     */
    private float distanceSqToSegment(float centerX, float centerY, float lineX1, float lineY1, float lineX2, float lineY2) {
        // Gives the squared perpendicular distance as cross product squared over segment length
        // squared. Example: segment (0,0)-(4,0) and point (2,3) give a cross of 12, and 144 / 16 =
        // 9, that is 3².
        if (!projectsOntoSegment(centerX, centerY, lineX1, lineY1, lineX2, lineY2)) {
            return Float.MAX_VALUE;
        }
        float segDx = lineX2 - lineX1;
        float segDy = -(lineY2 - lineY1);
        float perpDist = (centerX - lineX1) * segDy + (centerY - lineY1) * segDx;
        return (perpDist * perpDist) / (segDy * segDy + segDx * segDx);
    }

    /**
     * Bodies are inserted at their positions at rebuild time, so queries between rebuilds find
     * moving bodies where they were then.
     */
    private void rebuildTrees() {
        movingTree.clear();
        for (int i = 0; i < activeBodies.size; i++) {
            movingTree.insert(activeBodies.get(i));
        }
        staticTree.clear();
        for (int i = 0; i < nearbyStaticBodies.size; i++) {
            staticTree.insert(nearbyStaticBodies.get(i));
        }
    }
    protected void initTrees(float mapW, float mapH, int rebuildInterval) {
        // Maps at least twice as wide as tall, or the reverse, get SplitNode roots, and other maps
        // get QuadNode roots. Example: 4000×1000 gives 4, so SplitNode; 2000×1500 gives 1.33, so
        // QuadNode. Once the trees exist, beforeAct switches to the tree collision path.
        float ratio = mapW / mapH;
        if (ratio >= 2f || ratio <= 0.5f) {
            movingTree = new SplitNode(0, 0f, 0f, mapW, mapH);
            staticTree = new SplitNode(0, 0f, 0f, mapW, mapH);
        } else {
            movingTree = new QuadNode(0, 0f, 0f, mapW, mapH);
            staticTree = new QuadNode(0, 0f, 0f, mapW, mapH);
        }
        treeRebuildInterval = rebuildInterval;
    }

    /**
     * Returns true if the two actors physically collide.
     */
    public boolean collides(CachedActor a, CachedActor b) {
        // Bounding-box rejection with strict comparisons, so boxes that share an edge go on to the
        // shape test.
        if (a.getRight() < b.getLeft()) return false;
        if (a.getLeft() > b.getRight()) return false;
        if (a.getTop() < b.getBottom()) return false;
        if (a.getBottom() > b.getTop()) return false;

        // Type pairs not listed below, including any code outside 0 to 3, reach the final return
        // true and collide on bounding-box overlap alone. The helpers take the box or circle
        // first, so each mirrored branch swaps its arguments.
        int t1 = a.getShapeType();
        int t2 = b.getShapeType();

        // Dispatch on the shape types of both bodies.
        if (t1 == 0 && t2 == 0) return true;

        if (t1 == 0 && t2 == 1) return collidesBoxPolygon(a, b);
        if (t2 == 0 && t1 == 1) return collidesBoxPolygon(b, a);

        if (t1 == 0 && t2 == 2) return circleTouchesBox(b, a);
        if (t2 == 0 && t1 == 2) return circleTouchesBox(a, b);

        if (t1 == 0 && t2 == 3) return collidesBoxPivoted(a, b);
        if (t2 == 0 && t1 == 3) return collidesBoxPivoted(b, a);

        if (t1 == 2 && t2 == 2) return circlesOverlap(a, b);

        if (t1 == 2 && t2 == 1) return overlapsPolygonEdges(a, b);
        if (t2 == 2 && t1 == 1) return overlapsPolygonEdges(b, a);

        if (t1 == 2 && t2 == 3) return circleHitsBoxSide(a, b);
        if (t2 == 2 && t1 == 3) return circleHitsBoxSide(b, a);

        if (t1 == 1 && t2 == 1) return collidesPolygons(a, b);

        if (t1 == 1 && t2 == 3) return collidesPolygonPivoted(a, b);
        if (t2 == 1 && t1 == 3) return collidesPolygonPivoted(b, a);

        if (t1 == 3 && t2 == 3) return alwaysTrue(a, b);

        return true;
    }

    private boolean alwaysTrue(CachedActor a, CachedActor b) {
        return true;
    }

    /**
     * Pushes the body back against its velocity until it is free of the colliders.
     */
    private void pushOut(CachedActor body, Array<CachedActor> colliders) {
        // Needs a non-zero velocity for the backing direction; resolveSlide makes sure of this
        // before calling. The loop backs off in stepSize increments until nothing overlaps.
        slideVec.set(-body.getVelocityX(), -body.getVelocityY());
        slideVec.setLength(stepSize);
        while (overlapsAny(body, colliders)) {
            body.setX(body.getX() + slideVec.x);
            body.setY(body.getY() + slideVec.y);
        }
        // Creeps forward along the velocity in steps of stepSize/10, stopping one step before
        // contact; a second pass at stepSize/100 runs only if the first found contact, leaving the
        // body within 0.0005 of the surface.
        if (trySlide(body, colliders, stepSize / 10))
            trySlide(body, colliders, stepSize / 100);
    }

    private void resolveCollisions(CachedActor body, Array<CachedActor> colliders) {
        contactBuffer.clear();
        for (int i = 0; i < colliders.size; i++) {
            CachedActor other = colliders.get(i);
            if (collides(body, other))
                contactBuffer.add(other);
        }
        // A body touching nothing is marked movable again, which lets the next contact count as a
        // landing in resolveSlide.
        if (contactBuffer.size > 0)
            resolveSlide(body, contactBuffer);
        else
            body.setMovable(true);
    }

    /**
     * Returns true if any candidate body overlaps the given actor.
     */
    private boolean overlapsAny(CachedActor p, Array<CachedActor> candidates) {
        // Stops at the first overlap, so its cost depends on where in the list the hit lies.
        Iterator<CachedActor> it = candidates.iterator();
        while (it.hasNext()) {
            if (collides(p, it.next()))
                return true;
        }
        return false;
    }

    /**
     * Checks that the foot of the perpendicular from the point lies on the segment. The angle from
     * each end toward the point must be within 90° of the direction to the other end. Example:
     * segment (0,0)-(4,0) and point (5,1) pass at the first end, but at the second end (1,1)
     * against (-4,0) is 135°, so the result is false.
     */
    private boolean projectsOntoSegment(float px, float py, float x1, float y1, float x2, float y2) {
        tmpVecA.set(px - x1, py - y1);
        tmpVecB.set(x2 - x1, y2 - y1);
        float angle = tmpVecA.angle(tmpVecB);
        // Normalises the angle into the range -180 to 180 before comparing its magnitude.
        if (angle > 180f) {
            angle -= 360f;
        }
        if (angle < -180f) {
            angle += 360f;
        }
        if (Math.abs(angle) > 90f) {
            return false;
        }
        // Same check from the other end of the segment.
        tmpVecA.set(px - x2, py - y2);
        tmpVecB.set(x1 - x2, y1 - y2);
        float angle2 = tmpVecA.angle(tmpVecB);
        if (angle2 > 180f) {
            angle2 -= 360f;
        }
        if (angle2 < -180f) {
            angle2 += 360f;
        }
        return !(Math.abs(angle2) > 90f);
    }

    private boolean segmentsIntersect(float ax1, float ay1, float ax2, float ay2, float bx1, float by1, float bx2, float by2) {
        float dx1 = ax2 - ax1;
        float dy1 = ay2 - ay1;
        float dx2 = bx2 - bx1;
        float dy2 = by2 - by1;
        // s is the parameter along segment b and t the one along segment a, and both must lie in
        // [0,1], so shared endpoints count as crossing. For parallel segments denom is 0, s and t
        // become infinite or NaN, and every comparison fails, giving false.
        float denom = -dx2 * dy1 + dx1 * dy2;
        float s = (-dy1 * (ax1 - bx1) + dx1 * (ay1 - by1)) / denom;
        float t = (dx2 * (ay1 - by1) - dy2 * (ax1 - bx1)) / denom;
        return s >= 0 && s <= 1 && t >= 0 && t <= 1;
    }

    /**
     * Collision test for two polygon bodies by edge-edge segment intersection.
     */
    private boolean polygonsCollide(float aX, float aY, float[] aVerts, float bX, float bY, float[] bVerts) {
        // Tests every edge of a against every edge of b, with each closing edge wrapping back to
        // vertex 0; a 4-sided box against a triangle makes 12 segment tests.
        for (int i = 0; i < aVerts.length / 2; i++) {
            float ax1 = aX + aVerts[i * 2];
            float ay1 = aY + aVerts[i * 2 + 1];
            float ax2, ay2;
            if (i == aVerts.length / 2 - 1) {
                ax2 = aX + aVerts[0];
                ay2 = aY + aVerts[1];
            } else {
                ax2 = aX + aVerts[i * 2 + 2];
                ay2 = aY + aVerts[i * 2 + 3];
            }
            for (int j = 0; j < bVerts.length / 2; j++) {
                float bx1 = bX + bVerts[j * 2];
                float by1 = bY + bVerts[j * 2 + 1];
                float bx2, by2;
                if (j == bVerts.length / 2 - 1) {
                    bx2 = bX + bVerts[0];
                    by2 = bY + bVerts[1];
                } else {
                    bx2 = bX + bVerts[j * 2 + 2];
                    by2 = bY + bVerts[j * 2 + 3];
                }
                if (segmentsIntersect(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2))
                    return true;
            }
        }
        return false;
    }

    /**
     * Slide-based collision resolution: back off to contact, then slide along the wall.
     */
    private void resolveSlide(CachedActor body, Array<CachedActor> colliders) {
        // justLanded starts as the movable flag from before this contact, set when the previous
        // frame ended free rather than resting; the branches below narrow it.
        boolean justLanded = body.isMovable();
        boolean landedOnPolygon = true;
        body.setMovable(true);

        // A body at rest is given (0,-1) so pushOut has a direction, which pushes it straight up.
        if (body.getVelocityY() == 0 && body.getVelocityX() == 0)
            body.setVelocityXY(0, -1);

        // Capture position and vertical velocity before pushing out.
        float preX = body.getX();
        float preY = body.getY();
        body.getVelocityX();
        float preVy = body.getVelocityY();

        pushOut(body, colliders);
        float postX = body.getX();
        float postY = body.getY();
        contactNormal.x = postX - preX;
        contactNormal.y = postY - preY;
        // Each axis is tried alone. xBlocked means the pushed X with the original Y still
        // overlaps, so the vertical correction was needed. yBlocked is the mirror case, with the
        // original X and the pushed Y.
        body.setY(preY);
        boolean xBlocked = overlapsAny(body, colliders);
        body.setY(postY);
        body.setX(preX);
        boolean yBlocked = overlapsAny(body, colliders);
        body.setX(postX);

        boolean landedOnBlock = false;
        // Type 3 bodies get a separate landing test made from the original, unpushed position.
        if (body.getShapeType() == 3) {
            CachedActor first = colliders.first();
            body.setX(preX);
            body.setY(preY);
            if (colliders.size == 1 && first.getShapeType() == 1) {
                if (first.containsPoint(body.getX() + body.getFootOffset(), body.getBottom())) {
                    landedOnBlock = true;
                } else if (first.containsPoint(body.getX() - body.getFootOffset(), body.getBottom())) {
                    landedOnBlock = true;
                }
            } else if (colliders.size == 2) {
                boolean hitBox = false;
                boolean hitEdge = false;
                for (CachedActor other : colliders) {
                    if (other.getShapeType() == 1) {
                        if (other.getBottom() < body.getBottom() + 3) {
                            hitEdge = true;
                        }
                    } else if (other.getShapeType() == 0 && other.getTop() < body.getBottom() + 6) {
                        hitBox = true;
                    }
                }
                if (hitBox && hitEdge) {
                    landedOnBlock = true;
                }
            }
        }

        boolean hitCeiling = false;
        if (landedOnBlock) {
            body.setX(preX);
            body.setY(preY);
            // Rises in stepSize increments from the original position, and after each rise settles
            // downward in 0.005 then 0.0005 steps, until nothing overlaps.
            while (overlapsAny(body, colliders)) {
                body.setY(body.getY() + stepSize);
                if (trySlide(body, colliders, 0f, -stepSize / 10f)) {
                    trySlide(body, colliders, 0f, -stepSize / 100f);
                }
            }
            // Falling speed is reflected and scaled. Example: vy -10 with bounciness 0.2 becomes
            // 2, while upward speed is zeroed.
            if (body.getVelocityY() < 0)
                body.setVelocityY(-body.getVelocityY() * body.getBounciness());
            else if (body.getVelocityY() > 0)
                body.setVelocityY(0);
            body.setMovable(false);
            dampVelocity(body, true);
            landedOnPolygon = false;
        } else {
            body.setX(postX);
            body.setY(postY);
            // Both corrections were needed, so the push-out position is kept and both components
            // are reflected; the landing stays only if the body was falling.
            if (xBlocked && yBlocked) {
                body.setVelocityX(-body.getVelocityX() * body.getBounciness());
                body.setVelocityY(-body.getVelocityY() * body.getBounciness());
                justLanded = preVy < 0f && justLanded;
            } else if (xBlocked) {
                // Keeps the pushed Y and nudges X against the horizontal velocity until clear,
                // then reflects vy and damps vx.
                body.setX(preX);
                body.setY(postY);
                float sign = body.getVelocityX() > 0 ? -stepSize : stepSize;
                while (overlapsAny(body, colliders)) {
                    body.setX(body.getX() + sign);
                }
                body.setVelocityY(-body.getVelocityY() * body.getBounciness());
                dampVelocity(body, true);
                // A body that was flagged as landed but was not falling when it hit vertically is
                // treated as hitting a ceiling, which leads to onHitCeiling below.
                if (justLanded && !(preVy < 0f)) {
                    hitCeiling = true;
                    justLanded = false;
                }
                landedOnPolygon = false;
            } else {
                if (yBlocked) {
                    // Keeps the pushed X, nudges Y against the vertical velocity until clear,
                    // reflects vx and damps vy; landedOnPolygon stays true, so onCollisionStay
                    // fires below.
                    body.setX(postX);
                    body.setY(preY);
                    float sign = body.getVelocityY() > 0 ? -stepSize : stepSize;
                    while (overlapsAny(body, colliders)) {
                        body.setY(body.getY() + sign);
                    }
                    body.setVelocityX(-body.getVelocityX() * body.getBounciness());
                    dampVelocity(body, false);
                } else {
                    landedOnPolygon = false;
                }
                justLanded = false;
            }
        }

        // Callback order is fixed: onCollisionStart on every resolution, then onLanded,
        // onCollisionStay and onHitCeiling as flagged, all receiving the same contact list.
        body.onCollisionStart(colliders);
        if (xBlocked && body.getPreviousVelocity().y < 0)
            body.setMovable(false);
        if (justLanded) {
            body.setMovable(false);
            // Settles the body 0.1 at a time downward until contact and then backs off one step,
            // so it rests just above the surface.
            trySlide(body, colliders, 0f, -0.1f);
            body.onLanded(colliders);
        }
        if (landedOnPolygon)
            body.onCollisionStay(colliders);
        if (hitCeiling)
            body.onHitCeiling();
    }

    /**
     * Steps the body by (stepX, stepY) until it touches a collider, then backs off one step;
     * restores the start position if nothing is touched within 1000 steps.
     */
    private boolean trySlide(CachedActor p, Array<CachedActor> colliders, float stepX, float stepY) {
        // Checks overlap before each step, so a body already overlapping stops at once and is
        // still moved back by one step. Otherwise it makes up to 1001 steps; at stepY -0.005 that
        // searches 5 units downward before restoring the start.
        float startY = p.getY();
        float startX = p.getX();
        int tries = 0;
        boolean blocked = false;
        do {
            if (overlapsAny(p, colliders)) {
                blocked = true;
                break;
            }
            p.setX(p.getX() + stepX);
            p.setY(p.getY() + stepY);
            tries++;
        } while (tries <= 1000);

        if (blocked) {
            p.setX(p.getX() - stepX);
            p.setY(p.getY() - stepY);
        } else {
            p.setX(startX);
            p.setY(startY);
        }
        return blocked;
    }

    /**
     * Steps along the velocity scaled by speedMul until a collider is touched (at most 500 steps).
     */
    private boolean trySlide(CachedActor p, Array<CachedActor> colliders, float speedMul) {
        // With the speedMul of stepSize/10 used by pushOut, 500 tries cover about 2.5 world units.
        return trySlide(p, colliders, speedMul, 500);
    }

    /**
     * Steps along the velocity scaled by speedMul until a collider is touched, then backs off one step
     * and returns true; returns false and restores the start position if none is touched within maxTries.
     */
    private boolean trySlide(CachedActor p, Array<CachedActor> colliders, float speedMul, int maxTries) {
        float startX = p.getX();
        float startY = p.getY();
        // A zero velocity gives a zero step, so the walk stays in place and ends exhausted unless
        // the body already overlaps.
        stepVec.set(p.getVelocity());
        stepVec.setLength(speedMul);
        int tries = 0;
        boolean exhausted;

        while (true) {
            if (overlapsAny(p, colliders)) {
                exhausted = false;
                break;
            }
            p.setX(p.getX() + stepVec.x);
            p.setY(p.getY() + stepVec.y);
            // Up to maxTries + 2 steps are taken before giving up, and the last position reached
            // is not tested.
            if (tries > maxTries) {
                exhausted = true;
                break;
            }
            tries++;
        }

        if (exhausted) {
            p.setPosition(startX, startY);
            return false;
        }

        p.setX(p.getX() - stepVec.x);
        p.setY(p.getY() - stepVec.y);
        return true;
    }

    /**
     * Applies friction damping to the body's X or Y velocity.
     */
    protected void dampVelocity(CachedActor p, boolean horizontal) {
        // Scales damping to a 16 ms reference frame. Example: vel 10, damping 0.1 and delta 0.016
        // give 9. Speeds at or below 0.05 become 0, and a step that would flip the sign also gives
        // 0; damping 0.8 at delta 0.03 gives factor -0.5, so 0.
        float vel = horizontal ? p.getVelocityX() : p.getVelocityY();
        float damped = 0;
        if (vel == 0) {
            return;
        }
        if (Math.abs(vel) > 0.05) {
            float next = vel - p.getDamping() * vel * frameDelta / 0.016f;
            if (!(vel * next < 0)) damped = next;
        }
        if (horizontal) p.setVelocityX(damped);
        else p.setVelocityY(damped);
    }

    /**
     * Walks from a toward b; returns true if b is reached with no static body in the way.
     */
    public boolean sweepHits(CachedActor a, CachedActor b, int stepLength, float maxDistance) {
        // Passing -1 as the group lets every nearby static body block.
        return sweepHitsFiltered(a, b, stepLength, maxDistance, -1);
    }

    /**
     * Walks from a toward b; returns true if b is reached with no static body of the group in the way.
     */
    public boolean sweepHitsFiltered(CachedActor a, CachedActor b, int stepLength, float maxDistance, int collisionGroup) {
        // Uses the two bodies' positions as the end points.
        return sweepPoints(a.getX(), a.getY(), b.getX(), b.getY(), stepLength, maxDistance, collisionGroup);
    }

    /**
     * Steps from point (x1,y1) toward (x2,y2); returns true if the target is reached before
     * a blocking static body or the distance limit.
     */
    public boolean sweepPoints(float x1, float y1, float x2, float y2, int stepLength, float maxDistance, int collisionGroup) {
        // If start equals target, nor leaves a zero step, and the first distance test returns true
        // after one isFreeAt check.
        fromPos.set(x1, y1);
        targetPos.set(x2, y2);
        probePos.set(fromPos);
        // stepDelta starts as the target minus the start point and is scaled to one step of
        // stepLength.
        stepDelta.x = targetPos.x - fromPos.x;
        stepDelta.y = targetPos.y - fromPos.y;
        stepDelta.nor();
        stepDelta.scl(stepLength);

        // Example: from (0,0) to (100,0) with stepLength 10, points 0 to 80 are checked and the
        // move to 90 returns true. With maxDistance 50, false comes back after checking 60.
        float traveled = 0;
        while (true) {
            if (!isFreeAt(probePos.x, probePos.y, collisionGroup))
                return false;
            probePos.x += stepDelta.x;
            probePos.y += stepDelta.y;
            // The result is compared with 1.2 times stepLength squared, 120 for stepLength 10. The point
            // that meets this test returns true without being checked by isFreeAt.
            if (Vector2.dst2(probePos.x, probePos.y, targetPos.x, targetPos.y) < stepLength * stepLength * 1.2f)
                return true;
            if (traveled > maxDistance)
                return false;
            traveled += stepLength;
        }
    }

    /**
     * Returns false if a nearby static body (of the given group, or any for -1) contains the point.
     */
    public boolean isFreeAt(float x, float y, int collisionGroup) {
        // Only bodies near the view at the last refresh are checked, so blockers farther out are
        // not seen.
        for (CachedActor other : nearbyStaticBodies) {
            if (collisionGroup == -1) {
                if (other.containsPoint(x, y)) return false;
            } else {
                if (other.getCollisionGroup() == collisionGroup && other.containsPoint(x, y)) return false;
            }
        }
        return true;
    }

    /**
     * Returns true if a static body contains the point; only nearby ones are checked when isPlaying is set.
     */
    public boolean hasBodyAt(float x, float y, boolean isPlaying) {
        // During play only bodies near the view are scanned; otherwise every registered static
        // body is.
        if (isPlaying) {
            for (CachedActor other : nearbyStaticBodies) {
                if (other.containsPoint(x, y)) return true;
            }
        } else {
            for (CachedActor other : staticBodies) {
                if (other.containsPoint(x, y)) return true;
            }
        }
        return false;
    }

    @Override
    protected void setupActors() {
        cameraFollower = new CameraFollower(getCamera());
    }

    @Override
    public void clearListener() {
        // Disposes every Disposable body in both lists after the stage's own cleanup; the lists
        // themselves keep their entries.
        super.clearListener();
        for (CachedActor b : bodies) {
            if (b instanceof Disposable) ((Disposable) b).dispose();
        }
        for (CachedActor b : staticBodies) {
            if (b instanceof Disposable) ((Disposable) b).dispose();
        }
    }

    public void addBody(CachedActor body) {
        // Identity check, so a duplicate add is ignored; this includes a body queued for removal
        // this frame, which flushRemovals then drops.
        if (bodies.contains(body, true)) return;
        bodies.add(body);
        addToRoot(body);
        body.setWorld(this);
        body.refreshCacheIfEnabled();
        onBodyAdded(body);
        // The new body joins activeBodies only at the refresh this triggers on the next frame.
        resetRefreshTimer();
    }

    public boolean removeBody(CachedActor a) {
        // Disposes the body as well; use removeBodyInternal with false to keep it usable.
        return removeBodyInternal(a, true);
    }

    public void queueStaticRemoval(CachedActor body) {
        // Membership in staticBodies is not checked, only a second queueing of the same body.
        if (pendingStaticRemovals.contains(body, true)) return;
        pendingStaticRemovals.add(body);
        // The body leaves the stage now; the static lists drop it in flushStaticRemovals on the next
        // frame.
        removeActor(body);
        body.setWorld(null);
        resetRefreshTimer();
    }

    public boolean removeBodyInternal(CachedActor a, boolean dispose) {
        // Returns false for a body already queued or not registered, so repeated calls have no
        // effect.
        if (pendingRemovals.contains(a, true)) return false;
        if (!bodies.contains(a, true)) return false;
        // The body leaves bodies and activeBodies only in flushRemovals at the start of the next
        // beforeAct, so lists iterated this frame keep their size.
        pendingRemovals.add(a);
        // The hooks run in this order: onDetach while the body is still on the stage and attached,
        // then removal from the stage, detachment from the world, and onBodyRemoved.
        a.onDetach();
        removeActor(a);
        a.setWorld(null);
        onBodyRemoved(a);
        if (dispose && a instanceof Disposable) {
            ((Disposable) a).dispose();
        }
        resetRefreshTimer();
        return true;
    }

    protected void onBodyAdded(CachedActor body) {
    }

    protected void onBodyRemoved(CachedActor body) {
    }

    /** Called at the end of refreshVisibleBodies(); subclasses override it. */
    protected void onVisibleRefresh() {
        throw null;
    }

    /**
     * Drops the bodies queued for removal from the body lists.
     */
    protected void flushRemovals() {
        // Removes by identity from both moving lists and releases each body's cache.
        if (pendingRemovals.size > 0) {
            for (CachedActor body : pendingRemovals) {
                bodies.removeValue(body, true);
                activeBodies.removeValue(body, true);
                body.disposeCache();
            }
            // beforeAct calls this before decrementing the timer, so the refresh happens within
            // the same frame.
            refreshTimer = 0f;
            pendingRemovals.clear();
        }
    }

    /**
     * Drops the static bodies queued for removal from the stage and the static lists.
     */
    protected void flushStaticRemovals() {
        if (pendingStaticRemovals.size > 0) {
            for (CachedActor body : pendingStaticRemovals) {
                // The body may already have left the stage in queueStaticRemoval; this removes it
                // again before it drops out of both static lists.
                removeActor(body);
                staticBodies.removeValue(body, true);
                nearbyStaticBodies.removeValue(body, true);
                body.disposeCache();
            }
            refreshTimer = 0f;
            pendingStaticRemovals.clear();
        }
    }

    /**
     * Forces a refresh of the visible lists and a tree rebuild on the next frame.
     */
    protected void resetRefreshTimer() {
        // Also zeroes the rebuild counter when trees exist, so both trees are rebuilt on the next
        // frame.
        refreshTimer = 0;
        if (movingTree != null) treeRebuildCounter = 0;
    }

    protected void refreshVisibleBodies() {
        float range = viewRange;
        // Example: an 800×480 viewport at zoom 1 centered on (1000,500) spans x 600 to 1400 and y
        // 260 to 740; with range 800, bodies whose right edge is left of -200 are culled.
        viewBounds.setSize(camera.viewportWidth * camera.zoom, camera.viewportHeight * camera.zoom);
        viewBounds.setCenter(camera.position.x, camera.position.y);
        activeBodies.clear();
        for (CachedActor body : bodies) {
            if (body.getRight() < viewBounds.x - range) {
                // Culled bodies get no physics, collisions or ticks until a later refresh finds
                // them in range, at most about 0.5 s later.
                body.setUpdatable(false, elapsedTime);
                continue;
            }
            if (body.getLeft() > viewBounds.x + viewBounds.width + range) {
                body.setUpdatable(false, elapsedTime);
                continue;
            }
            if (body.getBottom() > viewBounds.y + viewBounds.height + range) {
                body.setUpdatable(false, elapsedTime);
                continue;
            }
            if (body.getTop() < viewBounds.y - range) {
                body.setUpdatable(false, elapsedTime);
                continue;
            }
            activeBodies.add(body);
            body.setUpdatable(true, elapsedTime);
        }
        // Static bodies use a wider margin.
        float staticRange = viewRange + 100f;
        // With the default viewRange of 800 this margin is 900.
        nearbyStaticBodies.clear();
        for (CachedActor body : staticBodies) {
            if (body.getRight() < viewBounds.x - staticRange) continue;
            if (body.getLeft() > viewBounds.x + viewBounds.width + staticRange) continue;
            if (body.getBottom() > viewBounds.y + viewBounds.height + staticRange) continue;
            if (body.getTop() < viewBounds.y - staticRange) continue;
            nearbyStaticBodies.add(body);
        }
        if (movingTree != null) {
            treeRebuildCounter = 0;
        }
        onVisibleRefresh();
    }

    /**
     * Advances one frame: processes pending removals, refreshes the active lists, flags bodies
     * outside the view, applies friction, resolves collisions and ticks all bodies.
     */
    @Override
    protected void beforeAct(float delta) {
        // Caps each step at 0.03 s, so below about 33 frames per second the simulation runs slower
        // than real time rather than taking large steps.
        if (delta > 0.03) delta = 0.03f;
        elapsedTime += delta;
        frameDelta = delta;
        flushRemovals();
        flushStaticRemovals();
        // Counts down real frames; refreshVisibleBodies runs when it reaches zero or was reset.
        refreshTimer -= delta;
        if (refreshTimer <= 0) {
            refreshVisibleBodies();
            refreshTimer = 0.5f;
        }
        cameraFollower.update(delta);
        int count;
        int i;
        CachedActor body;
        // The visible rectangle is computed after the camera moves this frame, so it can differ
        // from viewBounds from the last refresh.
        float visLeft = camera.position.x - camera.viewportWidth * camera.zoom / 2f;
        float visBottom = camera.position.y - camera.viewportHeight * camera.zoom / 2f;
        float visRight = visLeft + camera.viewportWidth * camera.zoom;
        float visTop = visBottom + camera.viewportHeight * camera.zoom;
        count = activeBodies.size;
        for (i = 0; i < count; i++) {
            body = activeBodies.get(i);
            body.setActive(true);
            // Bodies within getActiveMargin of the visible rectangle stay active; the check only
            // flags them and they are still simulated.
            if (body.getRight() + body.getActiveMargin() < visLeft)
                body.setActive(false);
            else if (body.getLeft() > visRight + body.getActiveMargin())
                body.setActive(false);
            else if (body.getBottom() - body.getActiveMargin() > visTop)
                body.setActive(false);
            else if (body.getTop() + body.getActiveMargin() < visBottom)
                body.setActive(false);
            // Friction is applied before updatePhysics, so the body integrates with the damped
            // velocity.
            applyFriction(body);
            body.updatePhysics(delta);
        }

        if (movingTree != null) {
            // Rebuilds when the countdown runs out, then reloads it with the configured interval.
            if (--treeRebuildCounter <= 0) {
                rebuildTrees();
                treeRebuildCounter = treeRebuildInterval;
            }
            // Static resolution runs before the dynamic contacts, so onHit callbacks see positions
            // already pushed out of the static bodies.
            collideStaticTree();
            collideTreeNeighbors();
        } else {
            collideStaticBodies();
            collideDynamicPairs();
        }
        count = activeBodies.size;
        // Runs after all collisions, so each body's pending state and tick reflect this frame's
        // resolution.
        for (i = 0; i < count; i++) {
            body = activeBodies.get(i);
            body.flushPending(delta);
            body.onTick(delta);
        }
        count = nearbyStaticBodies.size;
        // Only static bodies near the view are ticked.
        for (i = 0; i < count; i++) {
            nearbyStaticBodies.get(i).onTick(delta);
        }
    }
    
    private void applyFriction(CachedActor body) {
        // Same 16 ms scaling as dampVelocity, but with getSmoothing and a per-body threshold.
        // Example: smoothing 0.1 at delta 0.016 turns vx 5 into 4.5; with minSpeed 0.5, vx 0.4
        // becomes 0, and a step that would flip the sign also gives 0.
        float smooth = body.getSmoothing();
        float previousVelocityX = body.getVelocityX();
        float minSpeed = body.getMinSpeed();
        if (Math.abs(previousVelocityX) > 0) {
            float vx = 0;
            if (Math.abs(previousVelocityX) > minSpeed) {
                vx = previousVelocityX - previousVelocityX * smooth * frameDelta / 0.016f;
                if (previousVelocityX * vx < 0) vx = 0;
            }
            body.setVelocityX(vx);
        }

        float previousVelocityY = body.getVelocityY();
        if (Math.abs(previousVelocityY) > 0) {
            float vy = 0;
            if (Math.abs(previousVelocityY) > minSpeed) {
                float damped = previousVelocityY - smooth * previousVelocityY * frameDelta / 0.016f;
                if (!(previousVelocityY * damped < 0)) vy = damped;
            }
            body.setVelocityY(vy);
        }
    }

    public void addStaticBody(CachedActor body) {
        // Identity duplicate check; unlike addBody this does not call onBodyAdded, and the body
        // reaches nearbyStaticBodies at the refresh forced on the next frame.
        if (staticBodies.contains(body, true)) return;
        staticBodies.add(body);
        addToRoot(body);
        body.setWorld(this);
        body.refreshCacheIfEnabled();
        resetRefreshTimer();
    }

}
