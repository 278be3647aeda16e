package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.utils.Array;

import app.storage.IdGenerator;
import app.scene.graph.CachedActor;

public abstract class Projectile extends CachedActor {
	public final static int ACTION_REMOVE = IdGenerator.nextId();
	
	public Projectile() {	
		setCollisionGroup(6);
		
		setCircle(2f);

		// Without this the world's friction stops a shot about 60 px from the muzzle.
		smoothing = 0;
	}
	
	@Override
	public void onCollisionStart(Array<CachedActor> others) {
		// Base handling runs first, then removeFromWorld, then the ACTION_REMOVE notice.
		super.onCollisionStart(others);
				
		removeFromWorld();
		notifyDefault(ACTION_REMOVE);
	}
	
	/**
	 * The velocity goes to setVelocityXY, then one tick runs with zero delta, so no time passes.
	 */
	public void launch(float velocityX, float velocityY) {
		setVelocityXY(velocityX,velocityY);
		onTick(0f);
	}
}
