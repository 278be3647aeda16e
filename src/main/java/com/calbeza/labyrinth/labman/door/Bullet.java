/*
 * A projectile drawn with the "bullet" region from the game atlas, offset by half its size so the
 * sprite is centred on the actor's position.
 */
package com.calbeza.labyrinth.labman.door;

import com.calbeza.labyrinth.labman.Atlases;

import app.sprite.AssetResolver;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Bullet extends Projectile {
	public Bullet() {	
		Actor image = AssetResolver.findRegion(Atlases.gameAtlas, "bullet");
		
		addActor(image);
		
		image.setX(-image.getWidth()/2);
		image.setY(-image.getHeight()/2);
	}
}
