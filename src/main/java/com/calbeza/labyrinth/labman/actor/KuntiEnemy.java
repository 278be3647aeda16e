/*
 * Builds an enemy drawn by a Spine skeleton and ties each state of the inherited state machine to
 * an animation through State.Listener callbacks. SteeringActor.setState notifies the new state's
 * listener first and then calls onStateChanged. Because of that order, the sleep image added on
 * entering sleep is kept, and it is removed again once any other state takes over. The enemy does
 * not rotate toward its movement; onTick mirrors it left or right from the sign of its horizontal
 * velocity.
 */
package com.calbeza.labyrinth.labman.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.door.SoundManager;

import app.sprite.AssetResolver;
import com.framework.core.scene.spine.SpineActor;
import com.framework.core.scene.spine.SpineActor.AnimationListener;

public class KuntiEnemy extends Enemy {

    private Image sleepEffect;
    private SpineActor animation;

    {
        // Instance initializers run before the constructor body, so the skeleton already exists
        // when the listeners below capture it.
        animation = new SpineActor(Gdx.files.internal("anim/kunti.atlas"), Gdx.files.internal("anim/kunti.skel"));
    }

    public KuntiEnemy()
    {
        addActor(animation);
        animation.setY(10);

        // Sets the alpha of this group's colour, so the whole enemy draws at 60% opacity.
        getColor().a = 0.6f;

        // This stops SteeringActor from rotating the actor toward its velocity; facing is set
        // through scaleX in onTick instead.
        turnEnabled = false;

        patrolState.setListener(new State.Listener() {
            @Override
            public void onStateEntered(int id) {
                animation.setAnimation("patrol", true, 1.0f);
            }
        });

        chaseState.setListener(new State.Listener() {
            @Override
            public void onStateEntered(int id) {
                animation.setAnimation("chase", true, 1.0f);
                SoundManager.getInstance().play("dikejar_kunti");
            }
        });

        attackState.setListener(new State.Listener() {
            @Override
            public void onStateEntered(int id) {
                animation.setAnimation("attack", false, 1.0f);
            }
        });

        sleepState.setListener(new State.Listener() {
            @Override
            public void onStateEntered(int id) {
                // The skeleton stays frozen until onStateChanged re-enables it on leaving sleep.
                animation.setEnabled(false);

                // Removes any earlier sleep image so that at most one is attached.
                if (sleepEffect != null) sleepEffect.remove();

                sleepEffect = AssetResolver.findRegion(Atlases.gameAtlas, "e1_sleep");
                addActor(sleepEffect);
                // Centres the image on the enemy's origin.
                sleepEffect.setX(-sleepEffect.getWidth() / 2);
                sleepEffect.setY(-sleepEffect.getHeight() / 2);
            }
        });

        eatState.setListener(new State.Listener() {
            @Override
            public void onStateEntered(int id) {
                // eat1 plays once, and its completion callback then loops eat2.
                animation.setAnimation("eat1", false, 1.0f, new AnimationListener() {
                    @Override
                    public void onComplete() {
                        animation.setAnimation("eat2", true, 1.0f);
                    }
                });
            }
        });

        blindState.setListener(new State.Listener() {
            @Override
            public void onStateEntered(int id) {
                animation.setAnimation("blind", true, 1.0f);
            }
        });

        dizzyState.setListener(new State.Listener() {
            @Override
            public void onStateEntered(int id) {

                // The wall-hit animation plays once before the dizzy loop starts.
                animation.setAnimation("hit_wall", false, 1.0f, new AnimationListener() {
                    @Override
                    public void onComplete() {
                        animation.setAnimation("dizzy", true, 1.0f);
                    }
                });
            }
        });


        danceState.setListener(new State.Listener() {
            @Override
            public void onStateEntered(int id) {
                animation.setAnimation("dance", true, 1.0f);
            }
        });

    }

    @Override
    protected void onStateChanged() {

        // For the sleep state the listener has already run, so the fresh image is left in place.
        if (state != sleepState && sleepEffect != null) {
            sleepEffect.remove();
            animation.setEnabled(true);
        }

        super.onStateChanged();
    }

    @Override
    protected void playIdleSound() {

        // No idle sound plays while the enemy sleeps or eats.
        if (state == sleepState) return;
        if (state == eatState) return;

        SoundManager.getInstance().play("kunti");
    }

    @Override
    public void rememberHome() {
        super.rememberHome();
        // force skips the canTransitionTo check, but setState still returns early if the enemy is
        // already asleep.
        setState(sleepState, true);
    }

    @Override
    public void onTick(float delta) {
        // The parent tick runs first, so facing follows the velocity it leaves; zero velocity
        // keeps the last facing.
        super.onTick(delta);

        /* If velocity goes right, then turn right */

        if (getVelocityX() > 0)
        {
            setFacing(1.0f);
        }
        else if (getVelocityX() < 0)
        {
            setFacing(-1.0f);
        }
    }
}
