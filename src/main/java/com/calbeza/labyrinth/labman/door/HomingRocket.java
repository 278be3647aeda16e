/*
 * Projectile that turns its velocity toward a target each tick and points its sprite along that
 * velocity. The constructor builds a looping thruster animation and a rocket image centred on the
 * actor's origin. onTick steers only while the world's sweep check toward the target passes.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.math.Vector2;
import com.calbeza.labyrinth.labman.Atlases;

import com.badlogic.gdx.scenes.scene2d.Actor;
import app.sprite.AnimatedActor;
import app.sprite.Animation;
import app.sprite.AssetResolver;
import app.scene.graph.CachedActor;

public class HomingRocket extends Projectile {

    private final Vector2 targetOffset;
    private CachedActor target;

    public HomingRocket(CachedActor target) {

        targetOffset = new Vector2();
        setRotationEnabled(true);

        this.target = target;

        AnimatedActor animThruster = new AnimatedActor(
                new Animation(Atlases.gameAtlas.findRegion("thruster"), 16, 8));
        addActor(animThruster);
        animThruster.getAnimation().setFrameRate(12);
        animThruster.getAnimation().playAll(true);

        Actor rocket = AssetResolver.findRegion(Atlases.gameAtlas, "rocket");
        addActor(rocket);
        rocket.setX(-rocket.getWidth() / 2);
        rocket.setY(-rocket.getHeight() / 2);

        animThruster.setX(-14);
        animThruster.setY(0);

    }

    @Override
    public void onTick(float delta) {

        super.onTick(delta);

        if (getWorld() == null) {
            return;
        }

        // sweepHits is given a range of 600 and a step of 5. Steering happens only while it
        // returns true.
        float range = 600;
        int step = 5;
        boolean hasTarget = getWorld().sweepHits(
                this, target, step, range);

        if (hasTarget) {
            targetOffset.x = target.getX() - getX();
            targetOffset.y = target.getY() - getY();

            // angleDeg gives a value in [0, 360); the next line folds it into (-180, 180] so the
            // turn takes the short way.
            float a = getVelocity().angleDeg(targetOffset);
            if (a > 180) a -= 360;
            // Uses a gain of 5, capped at 50. An offset of 6 gives 30, while one of 30 gives 150
            // and is clamped to 50. At a delta of 0.02, the velocity then turns by 1 degree this
            // tick.
            a *= 5;
            float torque = 50;
            if (a > torque) a = torque;
            if (a < -torque) a = -torque;

            Vector2 v = getVelocity();
            // The turn is scaled by delta, so the amount turned follows the frame time.
            v.rotateDeg(-a * delta);
            setVelocity(v);

        }

        // Runs with or without a target, so the sprite always faces its direction of travel.
        setAngle(getVelocity().angleDeg());

    }

}
