/*
 * A player actor whose animation and footstep sounds follow its movement. onTick counts down the
 * stun timer and then picks idle, run or walk from the speed and sneak mode; each of these states
 * starts its Spine animation through its State listener. Spine step events play footstep sounds,
 * using the quieter "_b" variants while sneaking. die and exitLevel disable interaction and force
 * the one-shot fall and success animations.
 */
package com.calbeza.labyrinth.labman.actor;

import com.badlogic.gdx.Gdx;
import com.calbeza.labyrinth.labman.door.SoundManager;

import app.storage.IdGenerator;
import com.framework.core.scene.spine.SpineActor;

public class Player extends SteeringActor {

	public static final int EVENT_SPAWN = IdGenerator.nextId();
	public static final int EVENT_STUN = IdGenerator.nextId();
	public static final int EVENT_STUN_END = IdGenerator.nextId();
	private float stunTimer;

	private int score;
	private final State idleState = new State("idle");
	private final State runState = new State("run");
	private final State walkState = new State("walk");
	private final State fallState = new State("fall");
	private final State exitState = new State("exit");

	private boolean sneaking = false;

	private SpineActor animation;

	public void exitLevel() {
		setInteractive(false);
		setState(exitState, true);
	}

	public void die() {
		arrived = true;
		setInteractive(false);
		setState(fallState, true);
		stopMoving();
	}

	public boolean isStunned() {
		return stunTimer > 0;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setRunMode() {
		maxSpeed = 300;
		sneaking = false;
	}

	public void setSneakMode() {
		maxSpeed = 150;
		sneaking = true;
	}

	public void addScore(int aScore) {
		score += aScore;
	}

	public Player() {

		setCollisionGroup(1);

		// The listener below maps the "step1" and "step2" animation events to sounds, so footsteps
		// stay in step with the animation.
		animation = new SpineActor(Gdx.files.internal("anim/player.atlas"), Gdx.files.internal("anim/player.skel"));
		addActor(animation);

		animation.setScale(8);
		animation.setTimeScale(1);
		animation.addListener(new SpineActor.Listener() {

			@Override
			public void onEvent(String aName) {
				if (aName.equals("step1")) {
					if (sneaking) {
						SoundManager.getInstance().play("step1_b");
					} else {
						SoundManager.getInstance().play("step1");
					}
				} else if (aName.equals("step2")) {
					if (sneaking) {
						SoundManager.getInstance().play("step2_b");
					} else {
						SoundManager.getInstance().play("step2");
					}
				}

			}
		});
		turnEnabled = false;

		// Idle, run and walk are all linked to one another. Fall and exit get no links and are
		// entered only from die and exitLevel.
		idleState.addNeighbor(runState);
		runState.addNeighbor(idleState);

		idleState.addNeighbor(walkState);
		runState.addNeighbor(walkState);
		walkState.addNeighbor(runState);
		walkState.addNeighbor(idleState);

		idleState.setListener(new State.Listener() {

			@Override
			public void onStateEntered(int aEventId) {
				animation.setAnimation("idle", true, 1);

			}
		});

		runState.setListener(new State.Listener() {

			@Override
			public void onStateEntered(int aEventId) {
				animation.setAnimation("run", true, 2.5f);

			}
		});

		walkState.setListener(new State.Listener() {

			@Override
			public void onStateEntered(int aEventId) {
				animation.setAnimation("walk", true, 1.6f);

			}
		});

		fallState.setListener(new State.Listener() {

			@Override
			public void onStateEntered(int aEventId) {
				animation.setAnimation("fall", false, 1);

			}
		});

		exitState.setListener(new State.Listener() {

			@Override
			public void onStateEntered(int aEventId) {
				animation.setAnimation("success", false, 1);

			}
		});

		// setRunMode makes the player start at a top speed of 300, not sneaking.
		setState(idleState);
		setRunMode();

	}

	@Override
	public void onTick(float aDelta) {

		if (stunTimer > 0) {
			stunTimer -= aDelta;
			// The end event fires only when the timer drops below zero; a timer that lands exactly
			// on 0 ends the stun without it.
			if (stunTimer < 0) {
				notifyDefault(Player.EVENT_STUN_END);
			}
		}
		super.onTick(aDelta);

		// Any getVelocity().len2() above 60 counts as moving, and sneak mode picks walk over run.
		if (getVelocity().len2() > 60) {
			if (!sneaking) {
				setState(runState);
			} else {
				setState(walkState);
			}
		} else {

			setState(idleState);
		}

		if (getVelocityX() > 0) {
			// Facing changes only when there is horizontal velocity, so moving straight up or down
			// keeps the last facing.
			setFacing(1);
		} else if (getVelocityX() < 0) {
			setFacing(-1);
		}

	}

	/**
	 * EVENT_STUN is raised only when the player is not already stunned. A new call replaces the
	 * remaining time instead of adding to it.
	 */
	public void stun(float aDuration) {
		if (stunTimer <= 0)
			notifyDefault(EVENT_STUN);
		stunTimer = aDuration;
	}

}
