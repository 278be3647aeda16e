package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.math.q;
import com.calbeza.labyrinth.labman.Atlases;

import d.a.a.y.a.b_2;
import app.sprite.AnimatedActor;
import app.sprite.Animation;
import app.sprite.AssetResolver;
import app.scene.graph.CachedActor;

public class HomingRocket extends Projectile {

    private final q targetOffset;
    private CachedActor target;

    public HomingRocket(CachedActor sprite) {

        targetOffset = new q();
        setRotationEnabled(true);

        target = sprite;

        AnimatedActor animThruster = new AnimatedActor(
                new Animation(Atlases.gameAtlas.b("thruster"), 16, 8));
        b(animThruster);
        animThruster.getAnimation().setFrameDuration(12);
        animThruster.getAnimation().playAll(true);

        b_2 object = AssetResolver.findRegion(Atlases.gameAtlas, "rocket");
        b(object);
        object.k(-object.Y() / 2);
        object.l(-object.M() / 2);

        animThruster.k(-14);
        animThruster.l(0);

    }

    @Override
    public void onTick(float accum) {

        super.onTick(accum);

        // Without a spatial index no steering happens, but super.onTick has already run.
        if (getSpatialIndex() == null) {
            return;
        }

        // sweepHits is given a range of 600 and a recursion of 5. Steering happens only while it
        // returns true.
        float size = 600;
        int recursion = 5;
        boolean hasTarget = getSpatialIndex().sweepHits(
                this, target, recursion, size);

        if (hasTarget) {
            targetOffset.a = target.Z() - Z();
            targetOffset.b = target.a0() - a0();

            // The angle is folded to at most 180, scaled by 5 and clamped to plus or minus 50. For
            // example, 20 becomes 100 and is clamped to 50, while 350 becomes -10 and then -50.
            float a = getVelocity().a(targetOffset);
            if (a > 180) a -= 360;
            a *= 5;
            float torque = 50;
            if (a > torque) a = torque;
            if (a < -torque) a = -torque;

            q v = getVelocity();
            // The turn is scaled by accum, so the amount turned follows the frame time.
            v.a(-a * accum);
            setVelocity(v);

        }

        // The angle follows the velocity every tick, even when there is no target.
        setAngle(getVelocity().a());

    }

}
