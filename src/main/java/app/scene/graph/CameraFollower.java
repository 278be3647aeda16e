/*
 * Moves an OrthographicCamera toward a target actor on each update(dt) call, faster the farther it
 * is beyond a small dead zone, and keeps the view inside an optional bounds rectangle. Zoom can
 * follow distance when adaptiveZoom is on. Zoom tweens run through a hidden Actor whose x
 * coordinate carries the zoom value; update advances it and feeds it to setZoom, which also raises
 * or lowers minZoom. Every position or zoom change goes through clampToBounds before the frame
 * ends.
 */
package app.scene.graph;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class CameraFollower {

    public OrthographicCamera camera;
    /**
     * Scratch vector for the step direction, overwritten on each update.
     */
    private Vector2 velocity;
    private Actor target;
    private float offsetX = 0;
    private float offsetY = 0;
    private Rectangle bounds;
    /**
     * Cap on the step per update call; speed already includes dt, so this is in units per call.
     */
    private float maxSpeed;
    /**
     * Dead-zone radius: the camera does not move while the target is within 5 units.
     */
    private float minDistance;
    /**
     * locked stops following but tweens still run; paused makes update return before anything.
     */
    private boolean locked = false;
    private boolean paused;

    // zoom in while close to the target
    private float maxDistance = 100;
    private boolean adaptiveZoom = false;
    /**
     * Multiplier on the distance when computing each step.
     */
    private float sensitivity = 6.0f;

    // zoom level set by setZoom
    private float minZoom = 1.0f;

    /**
     * Never placed on a stage; only update() advances its actions.
     */
    private Actor tween = new Actor();
    private boolean tweening = false;

    public CameraFollower(OrthographicCamera camera) {
        this.camera = camera;
        velocity = new Vector2(1.0f, 1.0f);
        maxSpeed = 1000f;
        minDistance = 5;
    }

    /**
     * Works on squared distances. Within maxDistance (100), camera.zoom eases down 20% per second to
     * minZoom. Farther out it grows by zoomRate per second. At 300 away and camera.zoom 1 that is 0.4 *
     * 90000 / 10000 = 3.6, capped at 5.
     */
    private void adjustZoom(float dt) {
        // Distance is measured to the target itself, without the follow offset used in update.
        float distanceSquared = distanceSquared(camera.position.x, camera.position.y, target.getX(), target.getY());

        if (distanceSquared < (maxDistance * maxDistance)) {
            if (camera.zoom > minZoom) {
                // Zoom 2 at dt 0.5 becomes 2 - 0.2 = 1.8, stopping at minZoom.
                camera.zoom -= (camera.zoom * 0.2 * dt);
                if (camera.zoom <= minZoom) camera.zoom = minZoom;
            }
            return;
        }

        float zoomRate = .4f * distanceSquared / (maxDistance * camera.zoom * maxDistance * camera.zoom);
        if (zoomRate > 5) zoomRate = 5;

        // Zoom grows only while the target is farther than maxDistance * zoom, and is capped at
        // 100.
        if (distanceSquared > maxDistance * maxDistance * camera.zoom * camera.zoom) {
            camera.zoom += zoomRate * dt;
            if (camera.zoom > 100f) camera.zoom = 100f;
        }

        // Shrinks again once the distance is under 0.7 * maxDistance * camera.zoom.
        if (distanceSquared < maxDistance * (0.7 * 0.7) * maxDistance * camera.zoom * camera.zoom)
            camera.zoom -= zoomRate * dt;
    }

    public void setZoom(float zoom) {
        // minZoom follows every call, so a tweened zoom also becomes the new floor for adaptive
        // zoom.
        camera.zoom = zoom;
        minZoom = zoom;
    }

    public void update(float dt) {
        if (paused) return;

        if (tweening) {
            // Advances the move action, which moves tween's x toward the target zoom.
            tween.act(dt);
            // Only tween.getX() is read, so the y given to tweenTo has no effect on the camera.
            setZoom(tween.getX());
            // The visible area changed with the zoom, so edges are rechecked against bounds.
            clampToBounds();

            // The tween ends when its action list is empty.
            if (tween.getActions().size == 0)
                tweening = false;
        }

        if (target == null) return;
        if (locked) return;

        float camX = camera.position.x;
        float camY = camera.position.y;
        float xTar = target.getX() + offsetX;
        float yTar = target.getY() + offsetY;

        float distanceSquared = distanceSquared(camX, camY, xTar, yTar);

        // Negative inside the dead zone, where the camera stays put.
        float factor = distanceSquared - (minDistance * minDistance);

        if (factor < 0) return;

        // Target 105 units away with minDistance 5: factor 11025 - 25 = 11000, sqrt ≈ 104.9, times
        // 6 and dt 1/60 gives a step of about 10.5.
        float speed = sensitivity * (float) (Math.sqrt(factor) * dt);

        velocity.x = (xTar - camX);
        velocity.y = (yTar - camY);

        if (speed > maxSpeed) speed = maxSpeed;

        // Steps shorter than 0.1 units are skipped.
        if (speed > 0 && speed < .1) return;

        if (speed < 0 && speed > -.1) return;

        // Direction from camera to target scaled to the step length.
        velocity.nor();
        velocity.scl(speed);

        camera.position.x += velocity.x;
        camera.position.y += velocity.y;

        if (adaptiveZoom) {
            // Zoom first relaxes toward minZoom by half its value per second, then adjustZoom
            // corrects it for the distance.
            if (camera.zoom > minZoom) {
                camera.zoom -= (camera.zoom * 0.5 * dt);
                if (camera.zoom < minZoom) camera.zoom = minZoom;
            }
            adjustZoom(dt);
        }

        clampToBounds();
    }

    public void setTargetWithOffset(Actor actor, float ox, float oy) {
        target = actor;
        offsetX = ox;
        offsetY = oy;
    }

    public void setTarget(Actor actor) {
        setTargetWithOffset(actor, 0, 0);
    }

    public void tweenTo(float x, float y, Interpolation interpolation, boolean replace) {
        // Without replace the new action is added alongside those already running on tween.
        if (replace) tween.clearActions();
        // the tween actor's x position carries the zoom value
        tween.setX(camera.zoom);
        // Actions.moveTo takes (x, y, duration, interpolation), so tween's x heads to the given x
        // while tweenTo's y argument becomes the duration in seconds.
        tween.addAction(Actions.moveTo(x, 0f, y, interpolation));
        tweening = true;
    }

    /**
     * Half the visible extent is zoom * viewport / 2 on each axis. With viewport width 800, zoom
     * 1, bounds x 0 to 2000 and camera x 300, the left edge -100 is out, so x becomes 400. Returns
     * true only when an edge was pushed back; centring does not count.
     */
    public boolean clampToBounds() {
        if (bounds == null) return false;

        boolean result = false;

        float leftMost = camera.position.x - camera.zoom * camera.viewportWidth / 2;
        float rightMost = camera.position.x + camera.viewportWidth * camera.zoom / 2;
        float highest = camera.position.y + camera.zoom * camera.viewportHeight / 2;
        float lowest = camera.position.y - camera.zoom * camera.viewportHeight / 2;

        boolean checkX = true;
        boolean checkY = true;

        // A view wider than the bounds cannot fit, so it is centred on the bounds and the edge
        // checks for that axis are skipped.
        if (rightMost - leftMost > bounds.width) {
            camera.position.x = bounds.x + bounds.width / 2;
            checkX = false;
        }

        if (highest - lowest > bounds.height) {
            camera.position.y = bounds.y + bounds.height / 2;
            checkY = false;
        }

        if (checkX) {
            // Both edge checks use the edges computed before any adjustment.
            if (leftMost < bounds.x) {
                result = true;
                camera.position.x = bounds.x + camera.zoom * camera.viewportWidth / 2;
            }
            if (rightMost > bounds.x + bounds.width) {
                result = true;
                camera.position.x = bounds.x + bounds.width - camera.zoom * camera.viewportWidth / 2;
            }
        }

        if (checkY) {
            if (lowest < bounds.y) {
                result = true;
                camera.position.y = bounds.y + camera.zoom * camera.viewportHeight / 2;
            }
            if (highest > bounds.y + bounds.height) {
                result = true;
                camera.position.y = bounds.y + bounds.height - camera.zoom * camera.viewportHeight / 2;
            }
        }

        return result;
    }

    public void setPosition(float x, float y) {
        // The new position is clamped at once.
        camera.position.x = x;
        camera.position.y = y;
        clampToBounds();
    }

    public void centerOn(CachedActor actor) {
        // Uses the actor's position without any follow offset.
        setPosition(actor.getX(), actor.getY());
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
        clampToBounds();
    }

    private static float distanceSquared(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;
        return (x * x) + (y * y);
    }
}
