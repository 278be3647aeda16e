package com.calbeza.labyrinth.labman.door;

import com.calbeza.labyrinth.labman.Atlases;

import app.sprite.AssetResolver;
import d.a.a.y.a.b_2;

public class Bullet extends Projectile {
	public Bullet() {	
		b_2 image = AssetResolver.findRegion(Atlases.gameAtlas, "bullet");
		
		b(image);
		
		// Minus half its own measures, centring it on Projectile's circle.
		image.k(-image.Y()/2);
		image.l(-image.M()/2);
	}
}
