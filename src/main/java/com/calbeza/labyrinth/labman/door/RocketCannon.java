package com.calbeza.labyrinth.labman.door;

import com.calbeza.labyrinth.labman.Atlases;

import app.sprite.AssetResolver;

public class RocketCannon extends EnemyCannon {
	public RocketCannon() {
		// Drops the image the base constructor added; getRotation reads whichever cannonImage is
		// current.
		cannonImage.f0();
		cannonImage = AssetResolver.findRegion(Atlases.gameAtlas, "enemy_cannon_rocket");
		b(cannonImage);
		
		cannonImage.k(-9f);
		cannonImage.l(-cannonImage.M()/2);		
		cannonImage.b(9f, cannonImage.M()/2);
		
		// 192+96 = 288, shorter than the base 320.
		range = 192+96;
	}
}
