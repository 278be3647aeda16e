package com.calbeza.labyrinth.labman.actor;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.door.AttachedActor;

import app.scene.graph.CachedActor;

/**
 * Turns stored input into a steering force of length 10000, adds it to velocity, and caps speed
 * at maxSpeed.
 */
public abstract class SteeringActor extends AttachedActor {

    /* current state of the actor (BASE on State Machine Pattern */

    protected State state;

    /* When set, new input is ignored */

    protected boolean arrived;
    private float pauseTimer;
    private Action turnAction;

    /* Whether the actor rotates to face its velocity */

    protected boolean turnEnabled = true;

    /* Is this actor able to steer/control it's body */

    private boolean steerable = true;

    {
        setTransform(true);
        setCircle(20);
    }

    /* The control input. These input will be used to modify the character
     * behavior, by changing the velocity
     */

    private final Vector2 steeringForce = new Vector2();
    private final Vector2 input = new Vector2();

    /* The max speed */

    protected float maxSpeed =300;

    {
        minSpeed = 0.2f;
    }

    /* Bodies this actor has collided with, cleared in beforeStaticCollisions() */

    private final Array<CachedActor> contacts = new Array<CachedActor>();

    {
        activeMargin = 40;
    }

    @Override
    public void beforeStaticCollisions() {
        // Contacts collected before this call are dropped.
        contacts.clear();
    }

    public Vector2 getSteeringForce() {
        return steeringForce;
    }


    public Array<CachedActor> getContacts() {
        return contacts;
    }

    public boolean isArrived() {
        return arrived;
    }


    protected void setState(State next) {
        setState(next, false);
    }

    @Override
    public void onCollisionStart(Array<CachedActor> newContacts) {
        contacts.addAll(newContacts);
    }

    /**
     * Input is kept until replaced, not cleared each tick, so the last direction keeps steering
     * the actor. While paused or arrived, new input is ignored.
     */
    public void addInput(float x, float y) {
        if (isArrived()) return;
        if (!steerable) return;
        input.set(x, y);
    }

    public void steer(float x, float y) {
        // Zero input gives zero steering. Any other input becomes a vector of length 10000, so its
        // magnitude does not matter.
        if (x == 0 && y == 0)
        {
            steeringForce.set(0, 0);
        }
        else
        {

            steeringForce.set(x, y);
            steeringForce.nor();
            steeringForce.scl(10000);

        }
    }

    public void setSteerable(boolean steerable) {
        this.steerable = steerable;
    }

    @Override
    public void onTick(float delta) {

        // Only turns when speed is above 1 (squared length above 1).
        if (getVelocity().len2() > 1.0f) {

            if (turnEnabled) {
                // Wrapping to [-180, 180] makes the turn take the short way. Example: velocity 350
                // and rotation 10 give 340, which wraps to -20.
                float angle = getVelocity().angle() - getRotation();

                while (angle > 180) angle -= 360;
                while (angle < -180) angle += 360;

                // Drops the unfinished turn so only one rotation runs at a time.
                if (turnAction != null) removeAction(turnAction);
                turnAction = Actions.rotateBy(angle, 0.05f, Interpolation.smooth);

                addAction(turnAction);
            }
        }

        steer(input.x, input.y);

        // The steering force scaled by delta is added each tick.
        setVelocityX(getVelocityX() + steeringForce.x * delta);
        setVelocityY(getVelocityY() + steeringForce.y * delta);

        // Squared lengths are compared to avoid a square root.
        if (getVelocity().len2() > maxSpeed * maxSpeed) {
            Vector2 v = getVelocity();
            v.nor();
            v.scl(maxSpeed);
        }

        // A pause only blocks addInput(). steer() still uses the last stored input. Steering input
        // is accepted again once the timer reaches zero.
        if (pauseTimer > 0) {
            pauseTimer -= delta;

            if (pauseTimer <= 0) {
                setSteerable(true);
            }
        }

        // Runs last, so the attached image follows this tick's movement.
        super.onTick(delta);
    }

    public void pause(float duration) {
        pauseTimer = duration;
        setSteerable(false);
    }

    public void stopMoving() {
        setVelocityXY(0, 0);
        input.set(0, 0);
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setFacing(float facing) {
        setScaleX(facing);
    }


    /**
     * Re-entering the current state is always ignored, even when forced. force only skips
     * canTransitionTo(), and the first state is always accepted. The listener hears id 0 before
     * onStateChanged().
     */
    protected void setState(State next, boolean force)
    {
        if (state != null)
        {
            if (state == next)
                return;

            if (!force && !state.canTransitionTo(next))
                return;
        }

        state =next;
        state.notifyListener(0);

        onStateChanged();
    }

    protected void onStateChanged() {
    }

    public void applyData(float[] data) {

    }
}
