/*
 * A turret that runs one of two behaviours each tick. While idle (state 1), it swings its barrel
 * image by random angles and signals ACTION_FIRE about every 0.5 s. While tracking (state 2), it
 * turns toward its target, signals ACTION_FIRE about every 0.1 s, and signals ACTION_AIMED when
 * within tolerance. setTarget chooses the state and accepts a target only inside a field of view
 * that widens as the target gets closer. The cannon only raises events, and listeners act on them.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.calbeza.labyrinth.labman.Atlases;

import app.storage.IdGenerator;
import app.sprite.AssetResolver;
import app.scene.graph.CachedActor;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class EnemyCannon extends CachedActor {
	public final static int ACTION_FIRE = IdGenerator.nextId();
	public final static int ACTION_AIMED = IdGenerator.nextId();
	
	/**
	 * Null while idle, and set only through setTarget.
	 */
	private CachedActor target;
	
	private float idleTimer;
	private float retargetTimer;
	/**
	 * Full width in degrees, centred on the barrel's rotation.
	 */
	private float fieldOfView = 120;
	/**
	 * Degrees either side of the exact bearing.
	 */
	private float aimTolerance = 3;
	/**
	 * The turn last queued on cannonImage. A new turn starts only after it has finished, so turns
	 * never stack.
	 */
	private Action aimAction;
	private float fireTimer;
	protected float range = 320;
	protected Image cannonImage;
	
	private int state;
	
	public EnemyCannon() {
		setCircle(10f);
		
	    cannonImage = AssetResolver.findRegion(Atlases.gameAtlas, "enemy_cannon");
		addActor(cannonImage);
		
		// The pivot sits 9 px into the image, which is placed so that the pivot falls on the
		// actor's position.
		cannonImage.setX(-9f);
		cannonImage.setY(-cannonImage.getHeight()/2);		
		cannonImage.setOrigin(9f, cannonImage.getHeight()/2);
		
		state = 1;
	}
	
	private boolean checkAimed() {
		if(Math.abs(getAimError()) < aimTolerance) {
			notifyDefault(ACTION_AIMED);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Needs a non-null target. The angle is wrapped into (-180, 180] to give the short way round:
	 * a bearing of 170 with rotation -170 gives 340, which wraps to -20.
	 */
	private float getAimError() {
		Vector2 diff = new Vector2();
		
		diff.x = target.getX() - getX();
		diff.y = target.getY() - getY();
		
		float error = diff.angleDeg() - getRotation();
		
		while(error > 180) error -= 360;
		while(error < -180) error += 360;
		
		return error;
	}
	
	private void updateTracking(float delta) {
		fireTimer -= delta;
		if(fireTimer < 0) {
			fireTimer = 0.1f;
			
			notifyDefault(ACTION_FIRE);
		}
		
		if(target != null) {
			if(aimAction == null || !cannonImage.getActions().contains(aimAction, true)) {
				// The turn uses the error at the moment it is queued. If the target moves during
				// the 0.3 s turn, the correction waits until this turn finishes.
				aimAction = Actions.rotateBy(getAimError(), 0.3f, Interpolation.smoother);
				
				cannonImage.addAction(aimAction);
			}
			
			retargetTimer -= delta;
			if(retargetTimer < 0) {
				retargetTimer = 0.1f;
				
				// Once aimed, the next check waits MathUtils.random(1f, 2f) instead of 0.1.
				if(checkAimed()) {
					retargetTimer = MathUtils.random(1f, 2f);
				}
			}
		}
	}
	
	private void updateIdle(float delta) {
		idleTimer -= delta;
		if(idleTimer < 0) {
			idleTimer = MathUtils.random(1f, 2f);
			
			if(aimAction == null || !cannonImage.getActions().contains(aimAction, true)) {
				// A random whole number of degrees between -150 and 150, spread over one second.
				aimAction = Actions.rotateBy(MathUtils.random(-150, 150), 1f, Interpolation.smoother);
				
				cannonImage.addAction(aimAction);
			}
		}
		
		fireTimer -= delta;
		if(fireTimer < 0) {
			fireTimer = 0.5f;
			
			notifyDefault(ACTION_FIRE);
		}
	}
	
	public float getFieldOfView() {
		return fieldOfView;
	}
	
	public float getRange() {
		return range;
	}
	
	public CachedActor getTarget() {
		return target;		
	}
	
	public float getRotation() {
		return cannonImage.getRotation();
	}
	
	/**
	 * Returns true when the target is accepted and tracking begins. Example with fieldOfView 120:
	 * a target 100 px away (len2 10000 is below 16384 but above 9216) gets a fov of 180, so it is
	 * accepted within 90 degrees of the barrel.
	 */
	public boolean setTarget(CachedActor target) {
		if(target != null) {
			Vector2 diff = new Vector2();
			
			diff.x = target.getX() - getX();
			diff.y = target.getY() - getY();
			
			float fov = getFieldOfView();
			
			// the closer the target, the wider the cannon can see
			if(diff.len2() < 128*128) fov = getFieldOfView() * 1.5f;
			if(diff.len2() < 96*96) fov = getFieldOfView() * 2;
			if(diff.len2() < 64*64) fov = 360;
			
			// Wrapped the same way as getAimError, so a target just across the 180 degree seam
			// still counts as close.
			float deviation = getRotation() - diff.angleDeg();
			
			while(deviation > 180) deviation -= 360;
			while(deviation < -180) deviation += 360;
			
			if(Math.abs(deviation) < fov / 2) {
				this.target = target;	
			}
			else {
				this.target = null;
			}
		}
		else {
			this.target = null;
		}

		if(this.target != null) {
			state = 2;
			
			return true;
		}
		else {
			state = 1;
			
			return false;
		}
	}

	@Override
	public void onTick(float delta) {
		// state changes only in setTarget, so at most one branch runs per tick.
		if(state == 1) updateIdle(delta);
		if(state == 2) updateTracking(delta);
		
		super.onTick(delta);
	}
}
