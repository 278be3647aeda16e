package app.scene.graph;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import d.a.a.v.k;
import d.a.a.y.a.b_2;

public class CameraFollower {

    public k camera;
    private Vector2 velocity;
    private b_2 target;
    private float offsetX = 0;
    private float offsetY = 0;
    private Rectangle bounds;
    private float maxSpeed;
    private float minDistance;
    private boolean locked = false;
    private boolean paused;

    // zoom in while close to the target
    private float maxDistance = 100;
    private boolean adaptiveZoom = false;
    private float sensitivity = 6.0f;

    // zoom level set by setZoom
    private float minZoom = 1.0f;

    private b_2 tween = new b_2();
    private boolean tweening = false;

    public CameraFollower(k camera) {
        this.camera = camera;
        velocity = new Vector2(1.0f, 1.0f);
        maxSpeed = 1000f;
        minDistance = 5;
    }

    /**
     * Works on squared distances. Within maxDistance (100), camera.m eases down 20% per second to
     * minZoom. Farther out it grows by zoomIn per second. At 300 away and camera.m 1 that is 0.4 *
     * 90000 / 10000 = 3.6, capped at 5.
     */
    private void adjustZoom(float dt) {
        float distance = distanceSquared(camera.a.x, camera.a.y, target.Z(), target.a0());

        if (distance < (maxDistance * maxDistance)) {
            if (camera.m > minZoom) {
                camera.m -= (camera.m * 0.2 * dt);
                if (camera.m <= minZoom) camera.m = minZoom;
            }
            return;
        }

        float zoomIn = .4f * distance / (maxDistance * camera.m * maxDistance * camera.m);
        if (zoomIn > 5) zoomIn = 5;

        if (distance > maxDistance * maxDistance * camera.m * camera.m) {
            camera.m += zoomIn * dt;
            if (camera.m > 100f) camera.m = 100f;
        }

        // Shrinks again once the distance is under 0.7 * maxDistance * camera.m.
        if (distance < maxDistance * (0.7 * 0.7) * maxDistance * camera.m * camera.m)
            camera.m -= zoomIn * dt;
    }

    public void setZoom(float zoom) {
        camera.m = zoom;
        // The explicit zoom also becomes the floor that adaptive zoom eases back to.
        minZoom = zoom;
    }

    public void update(float dt) {
        if (paused) return;

        if (tweening) {
            tween.d(dt);
            // Only tween.Z() is read, so the y given to tweenTo has no effect on the camera.
            setZoom(tween.Z());
            clampToBounds();

            if (tween.K().size == 0)
                tweening = false;
        }

        if (target == null) return;
        if (locked) return;

        float xDist = camera.a.x;
        float yDist = camera.a.y;
        float xTar = target.Z() + offsetX;
        float yTar = target.a0() + offsetY;

        float distanceSquared = distanceSquared(xDist, yDist, xTar, yTar);

        // Within minDistance (5) of the target the camera stays put.
        float factor = distanceSquared - (minDistance * minDistance);

        if (factor < 0) return;

        // The step grows with distance. At 105 away and dt 1/60 it is 6 * sqrt(11025 - 25) / 60,
        // about 10.5 units. maxSpeed caps the step per call, not per second.
        float speed = sensitivity * (float) (Math.sqrt(factor) * dt);

        velocity.x = (xTar - xDist);
        velocity.y = (yTar - yDist);

        if (speed > maxSpeed) speed = maxSpeed;

        // Steps under 0.1 are dropped, so the camera settles short of the target instead of
        // creeping.
        if (speed > 0 && speed < .1) return;

        if (speed < 0 && speed > -.1) return;

        velocity.nor();
        velocity.scl(speed);

        camera.a.x += velocity.x;
        camera.a.y += velocity.y;

        if (adaptiveZoom) {
            if (camera.m > minZoom) {
                camera.m -= (camera.m * 0.5 * dt);
                if (camera.m < minZoom) camera.m = minZoom;
            }
            adjustZoom(dt);
        }

        clampToBounds();
    }

    public void setTargetWithOffset(b_2 actor, float ox, float oy) {
        target = actor;
        offsetX = ox;
        offsetY = oy;
    }

    public void setTarget(b_2 actor) {
        setTargetWithOffset(actor, 0, 0);
    }

    public void tweenTo(float x, float y, Interpolation interpolation, boolean replace) {
        if (replace) tween.G();
        // the tween actor's x position carries the zoom value
        tween.k(camera.m);
        tween.a(d.a.a.y.a.j.a.b(x, 0f, y, interpolation));
        tweening = true;
    }

    /**
     * Returns true only when an edge was pushed back inside; recentring an axis wider than the
     * bounds does not count. Without bounds nothing changes.
     */
    public boolean clampToBounds() {
        if (bounds == null) return false;

        boolean result = false;

        float leftMost = camera.a.x - camera.m * camera.j / 2;
        float rightMost = camera.a.x + camera.j * camera.m / 2;
        float highest = camera.a.y + camera.m * camera.k / 2;
        float lowest = camera.a.y - camera.m * camera.k / 2;

        boolean checkX = true;
        boolean checkY = true;

        // A view wider than the bounds cannot fit, so it is centred on them.
        if (rightMost - leftMost > bounds.width) {
            camera.a.x = bounds.x + bounds.width / 2;
            checkX = false;
        }

        if (highest - lowest > bounds.height) {
            camera.a.y = bounds.y + bounds.height / 2;
            checkY = false;
        }

        if (checkX) {
            if (leftMost < bounds.x) {
                result = true;
                camera.a.x = bounds.x + camera.m * camera.j / 2;
            }
            if (rightMost > bounds.x + bounds.width) {
                result = true;
                camera.a.x = bounds.x + bounds.width - camera.m * camera.j / 2;
            }
        }

        if (checkY) {
            if (lowest < bounds.y) {
                result = true;
                camera.a.y = bounds.y + camera.m * camera.k / 2;
            }
            if (highest > bounds.y + bounds.height) {
                result = true;
                camera.a.y = bounds.y + bounds.height - camera.m * camera.k / 2;
            }
        }

        return result;
    }

    public void setPosition(float x, float y) {
        camera.a.x = x;
        camera.a.y = y;
        clampToBounds();
    }

    public void centerOn(CachedActor actor) {
        setPosition(actor.Z(), actor.a0());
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
