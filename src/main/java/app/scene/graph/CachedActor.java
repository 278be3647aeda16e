/*
 * Gives a scene2d Group the body state a physics world works with: velocity, a shape kind (0
 * rectangle, 1 polygon, 2 circle, 3 centre-pivoted polygon), an outline with its bounds, and flags
 * for solid, movable, interactive, active and updatable. updatePhysics turns velocity into
 * position and rotation, while containsPoint and getLeft/getRight/getTop/getBottom answer geometry
 * from the current shape kind. Events reach one Listener through notifyListener; queued pairs of
 * event index and payload are delivered by flushPending, or by setListener once a listener is set.
 * When PhysicsWorld.debugEnabled is on, refreshCacheIfEnabled draws the shape into a texture that
 * draw() paints after the actor's content.
 */
package app.scene.graph;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import app.sprite.StageScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class CachedActor extends com.badlogic.gdx.scenes.scene2d.Group {

    // when PhysicsWorld.debugEnabled is set, refreshCacheIfEnabled() renders
    // the actor's shape into a texture that is drawn over the actor

    public interface Listener {
        /**
         * Receives the actor that raised the event, its event index and the payload box; it is
         * only called while a listener is set.
         */
        void onEvent(CachedActor source, int eventIndex, StageScreen.IntBox payload);
    }


    /**
     * No-op hooks for subclasses to override.
     */
    public void onTick(float delta) {}

    protected void onDeactivated() {}

    public void beforeStaticCollisions() {}

    protected void onDetach() {}

    public void onHitCeiling() {}

    // 0 rectangle, 1 polygon, 2 circle, 3 polygon pivoted at its center
    protected int shapeType = 0;
    /**
     * Velocity in units per second; updatePhysics adds velocity times delta to the position.
     * getVelocity hands out this same object, so changing the returned vector changes the actor's
     * velocity.
     */
    private final Vector2 velocity = new Vector2();
    /**
     * Box around the setBodySize outline in local space; getLeft and the other edges read it only
     * for shape 1, and rebuildCache uses it to shift polygons into the texture.
     */
    private final Rectangle localBounds = new Rectangle();
    private int collisionGroup = -1;
    /**
     * Built from the vertices array in setBodySize and tested in containsPoint for shapes 1 and 3.
     */
    private Polygon hitPolygon;
    private float[] vertices; // shape outline in local space
    private final Vector2 contentOffset = new Vector2(); // offset added to content
    private float radius;
    private float maxFallSpeed; // caps downward speed, 0 to disable
    private boolean interactive = true;
    private boolean solid = true;
    private float angularVelocity;
    /**
     * Debug outline texture, null until rebuildCache runs; this actor disposes it in rebuildCache
     * and disposeCache.
     */
    protected Texture cache;
    private float angle = 0;
    protected float damping = .05f;
    protected float minSpeed = 0;
    /**
     * Copy of velocity taken at the end of each updatePhysics call, after the fall-speed clamp.
     */
    private final Vector2 previousVelocity = new Vector2();
    private boolean movable = true;
    /**
     * Outline colour for rebuildCache; setDebugColor swaps the reference, and the texture only
     * changes when it is rebuilt.
     */
    protected Color color = Color.YELLOW;
    /**
     * The same box is passed as payload on every notifyDefault call.
     */
    private StageScreen.IntBox defaultEvent = new StageScreen.IntBox();
    /**
     * pendingIndices and pendingPayloads are parallel: entry i of one pairs with entry i of the
     * other, and flushPending delivers and clears both together.
     */
    private final com.badlogic.gdx.utils.Array<Integer> pendingIndices = new com.badlogic.gdx.utils.Array<>();
    private final com.badlogic.gdx.utils.Array<StageScreen.IntBox> pendingPayloads = new com.badlogic.gdx.utils.Array<>();
    /**
     * Parallel pair like the pending arrays, but delivered when setListener is called.
     */
    private final com.badlogic.gdx.utils.Array<Integer> attachedIndices = new com.badlogic.gdx.utils.Array<>();
    private final com.badlogic.gdx.utils.Array<StageScreen.IntBox> attachedPayloads = new com.badlogic.gdx.utils.Array<>();
    protected float smoothing = .05f;
    protected float activeMargin = 64;
    private boolean active = true;
    private boolean updatable = true;

    private PhysicsWorld world;
    private Listener listener;
    private float baseSize;
    private float bounciness;
    private boolean rotationEnabled;

    /**
     * Not touchable, and without transform the group draws children without its rotation or scale
     * until setRotationEnabled(true); the body starts as a 32 x 32 rectangle.
     */
    public CachedActor() {
        setTouchable(Touchable.disabled);
        setTransform(false);
        setBodySize(32f, 32f); // default 32x32 rectangle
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

    public PhysicsWorld getWorld() {
        return world;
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
     * Takes the actor out of its world; a body that is not a dynamic one is queued as static.
     */
    public void removeFromWorld() {
        if (world != null) {
            if (!world.removeBody(this)) {
                world.queueStaticRemoval(this);
            }
        }
    }

    protected void notifyListener(int eventIndex, StageScreen.IntBox payload) {
        // With no listener set the event is dropped.
        if (listener != null) {
            listener.onEvent(this, eventIndex, payload);
        }
    }

    public void flushPending(float delta) {
        // Events go out in the order they were queued, then both arrays are cleared together so
        // their indices stay paired.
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
        float fromX = getX(), fromY = getY();

        // With maxFallSpeed 300 a velocity.y of -450 becomes -300; upward speed and a cap of 0
        // leave velocity untouched.
        if (maxFallSpeed > 0f) {
            if (velocity.y < 0f && velocity.y < -maxFallSpeed) velocity.y = -maxFallSpeed;
        }

        // Explicit Euler step: velocity.x 120 at delta 0.5 moves the actor 60 units.
        setX(getX() + velocity.x * delta);
        setY(getY() + velocity.y * delta);

        // Rotation advances even while rotationEnabled is false; it only shows in drawing once the
        // group transform is on.
        setRotation(getRotation() + angularVelocity * delta);

        previousVelocity.set(getVelocity());
    }

    /**
     * Drops the previous texture first so each rebuild replaces it instead of holding two.
     */
    protected void rebuildCache() {
        if (cache != null) {
            cache.dispose();
            cache = null;
        }

        // The pixmap is the actor's size truncated to whole pixels.
        Pixmap pixmap = new Pixmap((int) getWidth(), (int) getHeight(), Pixmap.Format.RGBA8888);
        pixmap.setColor(color);

        // An unknown shape kind leaves an empty transparent texture.
        switch (shapeType) {
            default:
                break;

            case 0: {
                pixmap.drawRectangle(0, 0, (int) getWidth(), (int) getHeight());
                break;
            }

            case 1:
            case 3: {
                // buffer holds the outline in pixel coordinates, same length as vertices.
                float[] buffer = new float[vertices.length];
                // Shifts the outline by -localBounds so its lowest corner lands on pixel 0. It
                // also mirrors y against getHeight(), so a larger local y gets a smaller row index.
                contentOffset.y = -localBounds.y;
                contentOffset.x = -localBounds.x;
                // For a 32 x 32 body localBounds starts at (-16, -16), so the offset is (16, 16)
                // and the local corner (-16, 16) maps to pixel (0, 32 - 32) = (0, 0), the top-left
                // of the pixmap.
                for (int i = 0; i < buffer.length/2; i++) {
                    buffer[i*2] = vertices[i*2] + contentOffset.x;
                    buffer[(i*2)+1] = getHeight() - (vertices[(i*2)+1] + contentOffset.y);
                }
                // Edge i joins vertex i to vertex i + 1; the last vertex joins back to vertex 0 to
                // close the outline.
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
                    pixmap.drawLine(x1, y1, x2, y2);
                }

                // pivot marker
                if (shapeType == 3) { // pivot in the middle
                    pixmap.drawCircle((int) (getWidth()/2f), (int) (getHeight()/2f), 3);
                }
                else { // pivot in actor local space
                    // The local origin lands at (contentOffset.x, getHeight() - contentOffset.y),
                    // which is (16, 16) for a 32 x 32 body.
                    pixmap.drawCircle((int) (contentOffset.x), (int) (getHeight() - contentOffset.y), 3);
                }

                break;
            }
            case 2: {
                // Circle drawn centred in the pixmap, matching the centre-based placement in
                // drawCache.
                pixmap.drawCircle((int) (getWidth()/2f), (int) (getHeight()/2f), (int) radius);
                break;
            }
        }

        // The texture is created from the pixmap's pixels, so the pixmap can be disposed right
        // after.
        cache = new Texture(pixmap);
        pixmap.dispose();

        // set texture filters
        cache.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    // setters

    public void setAngle(float angle) {
        // The angle is stored even while rotation is off; turning rotation on later does not apply
        // it until setAngle is called again.
        this.angle = angle;
        if (rotationEnabled) setRotation(angle);
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
        // Couples drawing of rotation to the flag, since the group transform is what applies
        // rotation to children.
        setTransform(rotationEnabled);
    }

    public void updatePosition() {
    }

    public void setDebugColor(Color color) {
        this.color = color;
    }

    public void setVelocity(Vector2 velocity) {
        // Copies the components, so later changes to the caller's vector do not reach the actor.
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
     * at ±16. The outline, its bounds and the hit polygon serve shapes 1 and 3 as well.
     */
    public void setBodySize(float width, float height) {
        shapeType = 0;
        setSize(width, height);

        // Corners run bottom-left, top-left, top-right, bottom-right: (-w/2, -h/2), (-w/2, h/2),
        // (w/2, h/2), (w/2, -h/2).
        vertices = new float[8];
        vertices[0] = vertices[2] = -width / 2;
        vertices[4] = vertices[6] = width / 2;
        vertices[1] = vertices[7] = -height / 2;
        vertices[3] = vertices[5] = height / 2;
        localBounds.set(-width / 2, -height / 2, width, height);
        hitPolygon = new Polygon(vertices);
    }

    /**
     * Vertices from the last setBodySize stay in place; only shapeType, radius and size change.
     */
    public void setCircle(float radius) {
        shapeType = 2;
        this.radius = radius;
        // Size becomes the diameter, so the default edge getters give centre ± radius; radius 10
        // gives a 20 x 20 box.
        setSize(radius * 2, radius * 2);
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

    /**
     * elapsedTime recorded at the last switch to not updatable.
     */
    private float deactivatedAt = 0;
    // on reactivation, passes the difference to the value stored at deactivation
    public void setUpdatable(boolean updatable, float elapsedTime) {
        // Setting the current value again does nothing, so deactivatedAt is kept and each hook
        // fires once per change.
        if (this.updatable == updatable) return;
        this.updatable = updatable;
        if (updatable) {
            // Switched off at 12.0 and back on at 15.5, the hook receives 3.5.
            onReactivated(elapsedTime - deactivatedAt);
        }
        else {
            deactivatedAt = elapsedTime;
            onDeactivated();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setWorld(PhysicsWorld world) {
        this.world = world;
    }

    public boolean containsPoint(float x, float y) {
        // Bounding-box test first, edges inclusive; only points inside it reach the shape test.
        if (x < getLeft()) return false;
        if (x > getRight()) return false;
        if (y > getTop()) return false;
        if (y < getBottom()) return false;

        switch (shapeType) {
            case 0: {
                return true;
            }
            case 2: {
                // Circle test from the centre at getX(), getY(); a point exactly radius away
                // counts as inside.
                float tx = x - getX(), ty = y - getY();
                return tx * tx + ty * ty <= radius * radius;
            }
            case 1:
            case 3: {
                // Polygons are tested relative to getX(), getY() against the outline from
                // setBodySize.
                float tx = x - getX(), ty = y - getY();
                return hitPolygon.contains(tx, ty);
            }

            default: return true;
        }
    }

    @Override
    public void draw(Batch batch, float alpha) {
        // Inactive actors draw neither their content nor the debug texture.
        if (!active) return;
        drawActor(batch, alpha);
        // The debug texture is drawn after the content so it sits on top.
        if (cache != null) drawCache(batch);
    }

    /**
     * Subclasses override this to change how content is drawn; draw() still adds the debug texture
     * afterwards.
     */
    protected void drawActor(Batch batch, float alpha) {
        super.draw(batch, alpha);
    }

    protected void drawCache(Batch batch) {
        Color c = getColor();
        // Tints the batch with the actor's colour, and the tint stays set on the batch after this
        // returns.
        batch.setColor(c.r, c.g, c.b, c.a * 1);

        // Rectangles and circles are centred on getX(), getY(). Polygons are offset by contentOffset,
        // matching the shift applied in rebuildCache.
        if (shapeType == 0) {
            // A 32 x 32 body at (100, 100) draws its texture from (84, 84).
            batch.draw(cache, getX() - getWidth() / 2, getY() - getHeight() / 2);
        }

        if (shapeType == 3) {
            batch.draw(cache, getX() - contentOffset.x, getY() - contentOffset.y);
        }
        else if (shapeType == 1) {
            batch.draw(cache, getX() - contentOffset.x, getY() - contentOffset.y);
        }

        else if (shapeType == 2) {
            batch.draw(cache, getX() - getWidth()/2f, getY() - getHeight()/2f);
        }
    }

    @Override
    public void act(float delta) {
        // While not updatable, actions on this group and act on its children stop.
        if (updatable) super.act(delta);
    }

    public float getBottom() {
        // Only shape 1 reads localBounds. Rectangles, circles and shape 3 extend half of getWidth() and
        // getHeight() either side of getX(), getY().
        switch (shapeType) {
            case 0:
            case 2:
            default:
                return getY() - getHeight()/2f;
            case 1:
                // With localBounds.y -16 and getY() 100 the bottom is 84.
                return getY() + localBounds.y;
        }
    }

    public float getLeft() {
        switch (shapeType) {
            case 0:
            case 2:
            default:
                return getX() - getWidth()/2f;
            case 1:
                return getX() + localBounds.x;
        }
    }

    @Override
    public float getRight() {
        switch (shapeType) {
            case 0:
            case 2:
            default:
                return getX() + getWidth()/2f;
            case 1:
                return getX() + localBounds.x + localBounds.width;
        }
    }

    @Override
    public float getTop() {
        switch (shapeType) {
            case 0:
            case 2:
            default:
                return getY() + getHeight()/2f;
            case 1:
                return getY() + localBounds.y + localBounds.height;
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

    public float getActiveMargin() {
        return activeMargin;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public float getDamping() {
        return damping;
    }

    public void setListener(Listener listener) {
        // Queued attached events are delivered at once to the new listener in order, then cleared;
        // if the listener is null they are dropped and still cleared.
        this.listener = listener;
        if (attachedIndices.size > 0) {
            for (int i = 0; i < attachedIndices.size; i++) {
                notifyListener(attachedIndices.get(i), attachedPayloads.get(i));
            }
            attachedIndices.clear();
            attachedPayloads.clear();
        }
    }

    public void refreshCacheIfEnabled() {
        // With debugging off, an existing texture is kept as it is.
        if (!PhysicsWorld.debugEnabled) return;
        rebuildCache();
    }

    public void disposeCache() {
        // Nulling cache makes a second call do nothing.
        if (cache != null) {
            cache.dispose();
            cache = null;
        }
    }

    protected void onReactivated(float elapsed) {}

    public float getBounciness() {
        return bounciness;
    }

    public float getBaseSize() {
        return baseSize;
    }

    public float getFootOffset() {
        // Fixed 3 units for every actor of this class.
        return 3.0f;
    }

    public void onCollisionStart(com.badlogic.gdx.utils.Array<CachedActor> colliders) {
    }

    public void onHit(CachedActor target) {
    }

    public void onLanded(com.badlogic.gdx.utils.Array<CachedActor> colliders) {
    }

    public void onCollisionStay(com.badlogic.gdx.utils.Array<CachedActor> colliders) {
    }

    public Vector2 getPreviousVelocity() {
        // Returns the live vector, not a copy.
        return previousVelocity;
    }
}
