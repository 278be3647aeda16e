/*
 * An EnemyCannon variant that swaps the barrel image for the "enemy_cannon_rocket" region,
 * repeating the base pivot setup, and shortens range from 320 to 288.
 */
package com.calbeza.labyrinth.labman.door;

import com.calbeza.labyrinth.labman.Atlases;

import app.sprite.AssetResolver;

public class RocketCannon extends EnemyCannon {
	public RocketCannon() {
		cannonImage.remove();
		cannonImage = AssetResolver.findRegion(Atlases.gameAtlas, "enemy_cannon_rocket");
		addActor(cannonImage);
		
		cannonImage.setX(-9f);
		cannonImage.setY(-cannonImage.getHeight()/2);		
		cannonImage.setOrigin(9f, cannonImage.getHeight()/2);
		
		range = 192+96;
	}
}
