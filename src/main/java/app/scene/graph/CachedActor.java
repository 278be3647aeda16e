package app.scene.graph;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import app.sprite.StageScreen;
import d.a.a.v.b_2;
import d.a.a.v.l;
import d.a.a.v.n;
import d.a.a.y.a.i;

public class CachedActor extends d.a.a.y.a.e_2 {

    // when PhysicsWorld.debugEnabled is set, refreshCacheIfEnabled() renders
    // the actor's shape into a texture that is drawn over the actor

    public interface Listener {
        void onEvent(CachedActor source, int eventIndex, StageScreen.IntBox payload);
    }


    public void onTick(float delta) {}

    protected void onDeactivated() {}

    public void onAttach() {}

    protected void onDetach() {}

    public void onDispose() {}

    // 0 rectangle, 1 polygon, 2 circle, 3 polygon pivoted at its center
    protected int shapeType = 0;
    private final Vector2 velocity = new Vector2();
    private final Rectangle localBounds = new Rectangle();
    private int collisionGroup = -1;
    private Polygon hitPolygon;
    private float[] vertices; // shape outline in local space
    private Vector2 contentOffset; // offset added to content
    private float radius;
    private float maxFallSpeed; // caps downward speed, 0 to disable
    private boolean interactive = true;
    private boolean solid = true;
    private float angularVelocity;
    protected n cache;
    private float angle = 0;
    protected float damping = .05f;
    protected float minSpeed = 0;
    private final Vector2 previousVelocity = new Vector2();
    private boolean movable = true;
    protected b_2 color = b_2.x;
    private StageScreen.IntBox defaultEvent = new StageScreen.IntBox();
    /**
     * The pending and attached lists are parallel pairs: entry i of each index list belongs with
     * entry i of its payload list.
     */
    private final com.badlogic.gdx.utils.Array<Integer> pendingIndices = new com.badlogic.gdx.utils.Array<>();
    private final com.badlogic.gdx.utils.Array<StageScreen.IntBox> pendingPayloads = new com.badlogic.gdx.utils.Array<>();
    private final com.badlogic.gdx.utils.Array<Integer> attachedIndices = new com.badlogic.gdx.utils.Array<>();
    private final com.badlogic.gdx.utils.Array<StageScreen.IntBox> attachedPayloads = new com.badlogic.gdx.utils.Array<>();
    protected float smoothing = .05f;
    protected float maxCacheSize = 64;
    private boolean active = true;
    private boolean updatable = true;

    private PhysicsWorld spatialIndex;
    private Listener listener;
    private float baseSize;

    public CachedActor() {
        a(i.disabled);
        e(false);
        setSize(32f, 32f); // default 32x32 rectangle
    }

    // getters
    public float getAngle() {
        return angle;
    }

    public int getShapeType() {
        return shapeType;
    }

    public int getCollisionGroup() {
        return collisionGroup;
    }

    public Vector2 getVelocity() {
        return velocity;
    }

    public float getVelocityX() {
        return velocity.x;
    }

    public float getVelocityY() {
        return velocity.y;
    }

    public PhysicsWorld getSpatialIndex() {
        return spatialIndex;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isMovable() {
        return movable;
    }

    public boolean isActive() {
        return active;
    }

    protected void notifyDefault(int eventIndex) {
        notifyListener(eventIndex, defaultEvent);
    }

    /**
     * The insert is skipped when the actor is already contained, so repeated calls add it once.
     */
    public void reinsert() {
        if (spatialIndex != null) {
            if (!spatialIndex.contains(this)) {
                spatialIndex.insert(this);
            }
        }
    }

    /**
     * Without a listener the event is dropped, not queued.
     */
    protected void notifyListener(int eventIndex, StageScreen.IntBox payload) {
        if (listener != null) {
            listener.onEvent(this, eventIndex, payload);
        }
    }

    /**
     * Delivers queued events in order, then empties both lists so each is sent once.
     */
    public void flushPending(float buffer) {
        if (pendingIndices.size > 0) {
            for (int i = 0; i < pendingIndices.size; i++) {
                notifyListener(pendingIndices.get(i), pendingPayloads.get(i));
            }
            pendingIndices.clear();
            pendingPayloads.clear();
        }
    }

    // physics update (fall speed clamping -> movement -> rotation)
    public void updatePhysics(float delta) {
        float fromX = Z(), fromY = a0();

        // Clamps only downward speed. With maxFallSpeed 300, a velocity.y of -450 becomes -300;
        // upward speed is untouched.
        if (maxFallSpeed > 0f) {
            if (velocity.y < 0f && velocity.y < -maxFallSpeed) velocity.y = -maxFallSpeed;
        }

        k(Z() + velocity.x * delta);
        l(a0() + velocity.y * delta);

        g(S() + angularVelocity * delta);

        // Copied after the move, so it keeps the velocity this step used even if velocity is
        // changed later.
        previousVelocity.set(getVelocity());
    }

    protected void rebuildCache() {
        // The previous texture is freed first, so each actor holds at most one cache.
        if (cache != null) {
            cache.d();
            cache = null;
        }

        // Sizes are cast to int, so an actor 32.7 wide gets a 32 pixel wide image.
        l pixmap = new l((int) Y(), (int) M(), l.c_2.RGBA8888);
        pixmap.a(color);

        switch (shapeType) {
            default:
                break;

            case 0: {
                pixmap.c(0, 0, (int) Y(), (int) M());
                break;
            }

            case 1:
            case 3: {
                float[] buffer = new float[vertices.length];
                // Shifts the outline by -localBounds so its lowest corner lands on pixel 0. It
                // also mirrors y against M(), so a larger local y gets a smaller row index.
                contentOffset.y = -localBounds.y;
                contentOffset.x = -localBounds.x;
                for (int i = 0; i < buffer.length/2; i++) {
                    buffer[i*2] = vertices[i*2] + contentOffset.x;
                    buffer[(i*2)+1] = M() - (vertices[(i*2)+1] + contentOffset.y);
                }
                // Each edge runs to the next vertex and the last wraps back to the first, closing
                // the outline. 4 vertices give edges 0-1, 1-2, 2-3, 3-0.
                for (int i = 0; i < buffer.length/2; i++) {
                    int x1 = (int) buffer[i*2], y1 = (int) buffer[(i*2)+1],
                        x2, y2;
                    if (i == buffer.length/2-1) {
                        x2 = (int) buffer[0];
                        y2 = (int) buffer[1];
                    }
                    else {
                        x2 = (int) buffer[(i*2)+2];
                        y2 = (int) buffer[(i*2)+3];
                    }
                    pixmap.b(x1, y1, x2, y2);
                }

                // pivot marker
                if (shapeType == 3) { // pivot in the middle
                    pixmap.a((int) (Y()/2f), (int) (M()/2f), 3);
                }
                else { // pivot in actor local space
                    pixmap.a((int) (contentOffset.x), (int) (M() - contentOffset.y), 3);
                }

                break;
            }
            case 2: {
                pixmap.a((int) (Y()/2f), (int) (M()/2f), (int) radius);
                break;
            }
        }

        cache = new n(pixmap);
        pixmap.d();

        // set texture filters
        cache.a(n.b_2.Linear, n.b_2.Linear);
    }

    // setters

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setColor(b_2 color) {
        this.color = color;
    }

    public void setVelocity(Vector2 velocity) {
        this.velocity.set(velocity);
    }

    public void setVelocityX(float velocityX) {
        this.velocity.x = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocity.y = velocityY;
    }

    public void setVelocityXY(float velocityX, float velocityY) {
        this.velocity.set(velocityX, velocityY);
    }

    public void setCollisionGroup(int collisionGroup) {
        this.collisionGroup = collisionGroup;
    }

    /**
     * Resets shapeType to 0 and rebuilds an outline centred on the origin; 32 x 32 gives corners
     * at ±16.
     */
    public void setSize(float width, float height) {
        shapeType = 0;
        d(width, height);

        vertices = new float[8];
        vertices[0] = vertices[2] = -width / 2;
        vertices[4] = vertices[6] = width / 2;
        vertices[1] = vertices[7] = -height / 2;
        vertices[3] = vertices[5] = height / 2;
    }

    /**
     * Vertices from the last setSize stay in place; only shapeType, radius and size change.
     */
    public void setCircle(float radius) {
        shapeType = 2;
        this.radius = radius;
        d(radius * 2, radius * 2);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    private float savedValue = 0;
    // on reactivation, passes the difference to the value stored at deactivation
    public void setUpdatable(boolean updatable, float savedValue) {
        // Repeated calls with the same state do nothing, so the value from the first deactivation
        // is kept. Deactivating with 10 and reactivating with 25 calls onReactivated(15).
        if (this.updatable == updatable) return;
        this.updatable = updatable;
        if (updatable) {
            onReactivated(savedValue - this.savedValue);
        }
        else {
            this.savedValue = savedValue;
            onDeactivated();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSpatialIndex(PhysicsWorld spatialIndex) {
        this.spatialIndex = spatialIndex;
    }

    public boolean containsPoint(float x, float y) {
        if (x < getLeft()) return false;
        if (x > R()) return false;
        if (y > W()) return false;
        if (y < getBottom()) return false;

        // The edge test above runs first, so rectangles need nothing more.
        switch (shapeType) {
            case 0: {
                return true;
            }
            case 2: {
                // circle falls back to its bounding box
                float tx = x - Z(), ty = y - a0();
                float r = radius;
                return true;
            }
            case 1:
            case 3: {
                // Polygons are tested relative to Z(), a0(); hitPolygon must be set for shapes 1
                // and 3.
                float tx = x - Z(), ty = y - a0();
                return hitPolygon.contains(tx, ty);
            }

            default: return true;
        }
    }

    @Override
    public void a(Batch batch, float alpha) {
        // An inactive actor draws nothing, not even its cache. The cache is drawn on top of the
        // actor.
        if (!active) return;
        drawActor(batch, alpha);
        if (cache != null) drawCache(batch);
    }

    protected void drawActor(Batch batch, float alpha) {
        super.a(batch, alpha);
    }

    protected void drawCache(Batch batch) {
        b_2 c = r();
        batch.setColor(c.a, c.b, c.c, c.d * 1);

        // Rectangles and circles are centred on Z(), a0(). Polygons are offset by contentOffset,
        // matching the shift applied in rebuildCache.
        if (shapeType == 0) {
            batch.draw(cache, Z() - Y() / 2, a0() - M() / 2);
        }

        if (shapeType == 3) {
            batch.draw(cache, Z() - contentOffset.x, a0() - contentOffset.y);
        }
        else if (shapeType == 1) {
            batch.draw(cache, Z() - contentOffset.x, a0() - contentOffset.y);
        }

        else if (shapeType == 2) {
            batch.draw(cache, Z() - Y()/2f, a0() - M()/2f);
        }
    }

    @Override
    public void d(float delta) {
        // While not updatable, the superclass step is skipped.
        if (updatable) super.d(delta);
    }

    public float getBottom() {
        // Only shape 1 reads localBounds. Rectangles, circles and shape 3 extend half of Y() and
        // M() either side of Z(), a0().
        switch (shapeType) {
            case 0:
            case 2:
            default:
                return a0() - M()/2f;
            case 1:
                return a0() + localBounds.y;
        }
    }

    public float getLeft() {
        switch (shapeType) {
            case 0:
            case 2:
            default:
                return Z() - Y()/2f;
            case 1:
                return Z() + localBounds.x;
        }
    }

    @Override
    public float R() {
        switch (shapeType) {
            case 0:
            case 2:
            default:
                return Z() + Y()/2f;
            case 1:
                return Z() + localBounds.x + localBounds.width;
        }
    }

    @Override
    public float W() {
        switch (shapeType) {
            case 0:
            case 2:
            default:
                return a0() + M()/2f;
            case 1:
                return a0() + localBounds.y + localBounds.height;
        }
    }

    public float[] getVertices() {
        return vertices;
    }

    public float getSmoothing() {
        return smoothing;
    }

    public float getRadius() {
        return radius;
    }

    public float getMaxCacheSize() {
        return maxCacheSize;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public float getDamping() {
        return damping;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // Events queued before a listener existed are replayed to it once, in order, then cleared.
        if (attachedIndices.size > 0) {
            for (int i = 0; i < attachedIndices.size; i++) {
                notifyListener(attachedIndices.get(i), attachedPayloads.get(i));
            }
            attachedIndices.clear();
            attachedPayloads.clear();
        }
    }

    public void refreshCacheIfEnabled() {
        if (!PhysicsWorld.debugEnabled) return;
        rebuildCache();
    }

    public void disposeCache() {
        if (cache != null) {
            cache.d();
            cache = null;
        }
    }

    protected void onReactivated(float elapsed) {}

    public float getBaseSize() {
        return baseSize;
    }

    public float getDefaultWeight() {
        return 3.0f;
    }

    public void onCollisionStart(com.badlogic.gdx.utils.Array<CachedActor> colliders) {
    }

    public void onHit(CachedActor target) {
    }

    public void onCollisionEnd(com.badlogic.gdx.utils.Array<CachedActor> colliders) {
    }

    public void onCollisionStay(com.badlogic.gdx.utils.Array<CachedActor> colliders) {
    }

    public Vector2 getPreviousVelocity() {
        return previousVelocity;
    }
}
