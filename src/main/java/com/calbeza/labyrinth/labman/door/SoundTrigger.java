/*
 * A non-solid area that reacts when a Player hits it: it turns off its own interaction and plays
 * its sound, which was loaded at construction. super.onHit runs for every hit, whether from a
 * Player or not.
 */
package com.calbeza.labyrinth.labman.door;

import app.scene.graph.CachedActor;

import com.calbeza.labyrinth.labman.actor.Player;

public class SoundTrigger extends CachedActor {
	private String soundName;
	public SoundTrigger(float width, float height, String soundName) {
		setSize(width, height);
		
		setSolid(false);
		
		this.soundName = soundName;
		
		SoundManager.getInstance().loadSound(soundName);
	}
	
	@Override
	public void onHit(CachedActor other) {
		if(other instanceof Player) {
			setInteractive(false);
			
			System.out.println("play : "+soundName);
			
			SoundManager.getInstance().playWithVolume(soundName, 1f);
		}
		super.onHit(other);
	}
}
