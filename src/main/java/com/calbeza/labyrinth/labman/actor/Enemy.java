/*
 * An abstract maze enemy driven by a small state machine: onTick runs the handler for the current
 * State, and each handler counts timers down and raises events such as EVENT_SEARCH, EVENT_LOOK or
 * EVENT_DONUT_SEARCH through notifyDefault. Paths arrive in applyData as flat x,y float pairs, and
 * updatePath turns the next point into steering input until the last point is reached. Sightings
 * go from lookForPlayer into acquireTarget, which picks a target by distance and view cone and
 * switches between patrol and chase. A lure set by lureTo takes priority over the seen target in
 * getTarget, and delayTimer schedules the timed returns to patrol after eating or dizziness.
 */
package com.calbeza.labyrinth.labman.actor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.Atlases;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.storage.IdGenerator;
import app.sprite.AssetResolver;
import app.sprite.TimerQueue;
import app.scene.graph.CachedActor;

public abstract class Enemy extends SteeringActor {

	public static final int EVENT_LOOK = IdGenerator.nextId();
	public static final int EVENT_DONUT_SEARCH = IdGenerator.nextId();
	public static final int EVENT_SEARCH = IdGenerator.nextId();
	public static final int EVENT_TARGET_SEARCH = IdGenerator.nextId();
	public static final int EVENT_ALERT = IdGenerator.nextId();
	public static final int EVENT_LOST = IdGenerator.nextId();
	public static final int EVENT_YAWN = IdGenerator.nextId();
	public static final int EVENT_HIT_WALL = IdGenerator.nextId();

	private CachedActor target;

	private float[] path;
	private int pathIndex;

	private float yawnTimer;
	private float trapTimer;

	private CachedActor lureTarget;
	private float danceTimer;
	private Image effect;

	protected final State patrolState = new State("patrol");
	protected final State chaseState = new State("chase");
	protected final State trappedState = new State("trapped");
	protected final State attackState = new State("attack");
	protected final State sleepState = new State("sleep");
	protected final State eatState = new State("eat");
	protected final State blindState = new State("blind");
	protected final State dizzyState = new State("dizzy");
	protected final State danceState = new State("dance");

	private float lookTimer = 0;

	private float searchTimer = 0;
	private float donutTimer = 0;

	protected float wanderRange = 400;
	protected float viewAngle = 90;
	protected float sightRange = 1000;
	protected float patrolSpeed = 150;
	protected float chaseSpeed = 200;

	private final TimerQueue delayTimer = new TimerQueue();
	private final Vector2 wanderCenter = new Vector2();

	private final Vector2 homePosition = new Vector2();
	private Vector2 pathPoint = new Vector2();

	private float soundTimer;

	protected abstract void playIdleSound();

	/**
	 * Only patrol, chase and trapped get neighbor links for State.canTransitionTo; the other
	 * states are entered through the setState calls that pass true. random(int, int) returns a
	 * whole number from 0 to 5 inclusive, so enemies start their idle sounds at different times.
	 */
	public Enemy() {
		setCollisionGroup(5);
		setCircle(24);
		patrolState.addNeighbor(chaseState);
		patrolState.addNeighbor(trappedState);

		chaseState.addNeighbor(patrolState);
		chaseState.addNeighbor(trappedState);

		trappedState.addNeighbor(patrolState);
		trappedState.addNeighbor(chaseState);

		maxSpeed = patrolSpeed;

		soundTimer = MathUtils.random(0, 5);
	}

	/**
	 * Sums the straight segment lengths between consecutive points; for example, [0,0, 3,4, 3,10]
	 * gives 5 + 6 = 11, and a path with one point gives 0.
	 */
	private float pathLength(float[] aPath) {
		float pathLength = 0;
		for (int i = 0; i < aPath.length / 2 - 1; i++) {

			float dx = aPath[(i * 2) + 2] - aPath[i * 2];
			float dy = aPath[(i * 2) + 3] - aPath[(i * 2) + 1];

			pathLength += Math.sqrt(dx * dx + dy * dy);
		}
		return pathLength;
	}

	private void updatePath() {
		if (path == null)
			return;

		// The index moves on only once the enemy is within 6 units of the current point; after the
		// last pair, the path is dropped and the state timers are reset.
		if (isNearPathPoint()) {
			pathIndex++;
			if (pathIndex >= path.length / 2) {
				// End of the path, nothing to follow anymore
				path = null;
				resetStateTimer();
			}
		}

		if (path != null) {

			pathPoint.x = path[pathIndex * 2];
			pathPoint.y = path[pathIndex * 2 + 1];

			// The input is the raw offset to the point, not a unit vector.
			addInput(pathPoint.x - getX(), pathPoint.y - getY());
		}
	}

	private boolean isNearPathPoint() {
		float deltaX = pathPoint.x - getX();
		float deltaY = pathPoint.y - getY();
		// Squared distance is compared with 6 squared, which avoids a square root.
		return deltaX * deltaX + deltaY * deltaY < 6 * 6;
	}

	@Override
	public void refreshCacheIfEnabled() {
		super.refreshCacheIfEnabled();

		setState(patrolState);

	}

	// Applies speed and notifications for the state that was just entered
	@Override
	protected void onStateChanged() {
		// Patrol clears the target, and acquireTarget(null) fires EVENT_LOST only if a target was
		// set.
		if (state == patrolState) {
			notifyDefault(EVENT_SEARCH);
			maxSpeed = patrolSpeed;
			acquireTarget(null);
		} else if (state == chaseState) {
			notifyDefault(EVENT_TARGET_SEARCH);
			maxSpeed = chaseSpeed;
		} else if (state == trappedState) {
			addInput(0, 0);
		}
	}

	private void resetStateTimer() {
		if (state == patrolState) {
			searchTimer = 0;
			addInput(0, 0);
			if (!homePosition.isZero())
				rememberHome();
		} else if (state == chaseState) {
			searchTimer = 0;
		}
	}

	private void clearPathAndReset() {
		path = null;
		resetStateTimer();
	}

	/**
	 * While chasing, the target search repeats every 0.2 and the donut search every 0.3 to 0.4,
	 * much more often than on patrol.
	 */
	private void updateChase(float aDelta) {
		searchTimer -= aDelta;
		if (searchTimer < 0) {
			searchTimer = 0.2f;

			notifyDefault(EVENT_TARGET_SEARCH);
		}

		updatePath();
		donutTimer -= aDelta;
		if (donutTimer < 0) {
			donutTimer = MathUtils.random(0.3f, 0.4f);
			notifyDefault(EVENT_DONUT_SEARCH);
		}
	}

	private void updatePatrol(float aDelta) {
		// With no path, a search is requested once every 1; with a path, the enemy follows it and
		// raises look and donut events instead.
		if (path == null) {
			searchTimer -= aDelta;
			if (searchTimer < 0) {
				searchTimer = 1;
				notifyDefault(EVENT_SEARCH);
			}
		} else {
			updatePath();
			lookTimer -= aDelta;
			if (lookTimer < 0) {
				lookTimer = MathUtils.random(0.2f, 0.3f);
				notifyDefault(EVENT_LOOK);
			}

			donutTimer -= aDelta;
			if (donutTimer < 0) {
				donutTimer = MathUtils.random(0.9f, 1.0f);
				notifyDefault(EVENT_DONUT_SEARCH);
			}
		}
	}

	private void updateSleep(float aDelta) {
		lookTimer -= aDelta;
		if (lookTimer < 0) {
			lookTimer = MathUtils.random(0.6f, 1);
			notifyDefault(EVENT_LOOK);
		}
		yawnTimer -= aDelta;
		if (yawnTimer < 0) {
			yawnTimer = MathUtils.random(2, 2.7f);
			notifyDefault(EVENT_YAWN);
		}
	}

	public boolean isNotDancing() {
		return state != danceState;
	}

	/**
	 * Returns true only when a non-sleeping enemy sees the player and acquireTarget accepts it. A
	 * sleeping enemy that senses the player switches to chase but still returns false, and a
	 * stunned player clears the target.
	 */
	public boolean lookForPlayer(Player aPlayer) {
		boolean playerSeen = false;
		float baseRange = getSightRange();

		if (!aPlayer.isStunned()) {

			if (aPlayer.isSneaking())
				baseRange *= 0.33f;

			if (state == sleepState) {

				// Because the value is squared again below, a sleeping enemy notices the player
				// within 256 units, or within 1 unit when the player sneaks.
				float sleepRange = 16 * 16;
				if (aPlayer.isSneaking())
					sleepRange = 1;
				float distanceSquared = (aPlayer.getX() - getX()) * (aPlayer.getX() - getX()) + (aPlayer.getY() - getY()) * (aPlayer.getY() - getY());
				if (distanceSquared < sleepRange * sleepRange) {
					// so close that we smell it
					boolean visible = getWorld().sweepHits(aPlayer, this, 10, sleepRange);
					if (visible) {
						target = aPlayer;
						setState(chaseState, true);
						notifyDefault(Enemy.EVENT_ALERT);
					}

				}

			} else if (getWorld().sweepHits(aPlayer, this, 10, baseRange)) {
				if (acquireTarget(aPlayer)) {

					playerSeen = true;
				}
			}
		} else {
			acquireTarget(null);
		}

		return playerSeen;
	}

	public void startAttack() {
		setState(attackState, true);
	}

	public void onBlinded() {

		acquireTarget(null);
		setState(blindState, true);
		clearPathAndReset();
		if (effect == null) {
			effect = AssetResolver.findRegion(Atlases.gameAtlas, "sempak");
			addActor(effect);
			effect.setPosition(7, 10);
		}

	}

	/**
	 * The view cone widens as the target gets closer: beyond 320 units it is viewAngle; under 320
	 * it is 1.5 times that, under 256 twice that, and under 192 a full circle. With viewAngle 90
	 * and a distance of 300, the cone is 135, so the target must lie within 67.5 degrees of the
	 * velocity direction. Passing null, or a target outside the cone, results in patrol and
	 * returns false.
	 */
	public boolean acquireTarget(CachedActor aTarget) {
		if (aTarget != null) {
			Vector2 delta = new Vector2();
			delta.x = aTarget.getX() - getX();
			delta.y = aTarget.getY() - getY();

			float fieldOfView = getViewAngle();
			if (delta.len2() < (320 * 320)) {
				fieldOfView = getViewAngle() * 1.5f;
			}
			if (delta.len2() < (256 * 256)) {
				fieldOfView = getViewAngle() * 2.0f;
			}
			if (delta.len2() < (192 * 192)) {
				fieldOfView = 360;
			}
			// The radians are turned into degrees before they are compared with half the cone.
			if (Math.abs((180 * delta.angleRad(getVelocity())) / 3.14f) < fieldOfView / 2) {
				target = aTarget;
			} else {
				target = null;
			}
		} else {
			if (target != null)
				notifyDefault(EVENT_LOST);
			target = null;
		}

		if (target != null) {
			setState(chaseState);
			notifyDefault(EVENT_ALERT);
			return true;
		} else {
			setState(patrolState);
			return false;
		}
	}

	public void startDance() {
		// Each call refreshes the timer to 0.3, so the dance lasts as long as the calls keep
		// coming, and only the first call enters the state.
		danceTimer = 0.3f;
		if (state == danceState)
			return;
		addInput(0, 0);

		setState(danceState, true);

	}

	public void startEating() {

		lureTarget = null;
		addInput(0, 0);
		setState(eatState, true);

		acquireTarget(null);
		// After 5 time units of eating, the enemy is forced back into patrol.
		delayTimer.schedule(5, () -> setState(patrolState, true));

	}

	public float getViewAngle() {

		return viewAngle;
	}

	public float getSightRange() {

		return sightRange;
	}

	public Vector2 getWanderCenter() {
		return wanderCenter;
	}

	public float getWanderRange() {
		return wanderRange;
	}

	public Vector2 getHomePosition() {
		return homePosition;
	}

	public void setWanderCenter(float aCenterX, float aCenterY) {
		wanderCenter.set(aCenterX, aCenterY);
	}

	public CachedActor getTarget() {
		// A lure takes priority over the seen target for as long as it is set.
		if (lureTarget != null)
			return lureTarget;
		return target;
	}

	public boolean isChasing() {
		return state == chaseState;
	}

	@Override
	protected void onReactivated(float aDelta) {
		// Only a trapped enemy is ticked here, so its trap countdown keeps running.
		if (state == trappedState)
			onTick(aDelta);
	}

	public void rememberHome() {
		homePosition.set(getX(), getY());
	}

	@Override
	public void onTick(float aDelta) {

		if (state == patrolState) {
			updatePatrol(aDelta);
		} else if (state == chaseState) {
			updateChase(aDelta);
		} else if (state == trappedState) {
			trapTimer -= aDelta;
			if (trapTimer < 0) {
				setState(patrolState);

			}

		} else if (state == sleepState) {

			updateSleep(aDelta);

		} else if (state == danceState) {
			danceTimer -= aDelta;
			if (danceTimer < 0) {
				if (!homePosition.isZero())
					rememberHome();
				else
					setState(patrolState, true);
			}
		}
		super.onTick(aDelta);
		delayTimer.update(aDelta);

		// random(3, 7) uses ints, so the idle sounds come 3 to 7 whole units apart.
		if (isActive()) {

			soundTimer -= aDelta;
			if (soundTimer < 0) {
				soundTimer = MathUtils.random(3, 7);
				playIdleSound();
			}

		}
	}

	/**
	 * Returns false if the enemy is already trapped, and otherwise reports whether the switch took
	 * place. acquireTarget(null) moves the enemy to patrol first.
	 */
	public boolean trap(float aDuration) {
		if (state == trappedState)
			return false;

		trapTimer = aDuration;
		acquireTarget(null);
		setState(trappedState);
		// Only patrol and chase lead to trapped, so an enemy in another state is not caught.
		return state == trappedState;
	}

	public void lureTo(CachedActor aLure) {

		// The lure is ignored when the current target is strictly closer; at equal distance, the
		// lure wins.
		if (target != null) {

			float targetDistanceSqr = (target.getX() - getX()) * (target.getX() - getX()) + (target.getY() - getY()) * (target.getY() - getY());
			float lureDistanceSqr = (aLure.getX() - getX()) * (aLure.getX() - getX()) + (aLure.getY() - getY()) * (aLure.getY() - getY());
			if (targetDistanceSqr < lureDistanceSqr)
				aLure = null;

		}

		if (aLure != null) {
			lureTarget = aLure;
			setState(chaseState, true);
			notifyDefault(EVENT_ALERT);

		}
	}

	@Override
	public void onCollisionStart(Array<CachedActor> aItems) {
		super.onCollisionStart(aItems);

		// A blinded enemy that bumps into anything stops, turns dizzy, goes back to patrol after
		// 5, and loses its blindfold image.
		if (state == blindState) {
			notifyDefault(EVENT_HIT_WALL);
			setVelocityXY(0, 0);
			addInput(0, 0);
			setState(dizzyState, true);

			delayTimer.schedule(5, () -> setState(patrolState, true));

			if (effect != null) {
				effect.remove();
				effect = null;
			}
		}

	}

	@Override
	public void applyData(float[] aData) {
		// Null data means there is no route: a patrolling enemy asks for a new search, and a
		// chasing one gives up and patrols.
		if (aData == null) {
			if (state == patrolState) {
				notifyDefault(EVENT_SEARCH);
			} else if (state == chaseState) {
				setState(patrolState);
			}
			return;
		}

		path = aData;
		pathIndex = 0;

		// The first point is loaded here so that isNearPathPoint measures against the new path and
		// not the old one.
		pathPoint.x = aData[0];
		pathPoint.y = aData[1];

		float pathLength = pathLength(aData);

		// A chase path longer than 500 drops the enemy back to patrol. A patrol path over 1000 is
		// kept, but another search is requested.
		if (state == chaseState) {
			countTurns(aData);
			if (pathLength > 500) {
				setState(patrolState);
			}
		} else if (state == patrolState) {
			if (pathLength > 1000) {
				notifyDefault(EVENT_SEARCH);
			}
		}
	}

	/**
	 * Counts the corners where two consecutive segments meet at exactly 90 or 270 degrees; for
	 * example, (0,0), (10,0), (10,10) gives one turn. Paths with at most two points have no
	 * corners.
	 */
	private int countTurns(float[] aData) {
		if (aData.length <= 4)
			return 0;

		int result = 0;
		Vector2 v1 = new Vector2();
		Vector2 v2 = new Vector2();

		for (int i = 0; i < aData.length / 2 - 2; i++) {

			v1.x = (aData[i * 2 + 2] - aData[i * 2]);
			v1.y = (aData[i * 2 + 3] - aData[i * 2 + 1]);

			v2.x = (aData[i * 2 + 4] - aData[i * 2 + 2]);
			v2.y = (aData[i * 2 + 5] - aData[i * 2 + 3]);
			float angle = v2.angleDeg(v1);
			if (angle == 90 || angle == 270) {
				result++;
			}
		}
		return result;
	}
}
