/*
 * Body showing the "coin" animation, played in a loop at 12 frames per second with its bottom at
 * the body's origin.
 */
package com.calbeza.labyrinth.labman.u.item;

import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.door.BaseBody;
import app.sprite.AnimatedActor;
import app.sprite.Animation;

public class CoinItem extends BaseBody 
{

	public CoinItem()
	{
		AnimatedActor coin=new AnimatedActor(new Animation(Atlases.gameAtlas.findRegion("coin"), 40, 40));
		addActor(coin);
		coin.getAnimation().setFrameRate(12);
		coin.getAnimation().playAll(true);
		coin.setY(0);
	}	
	
}
