package com.calbeza.labyrinth.labman.u.item;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.door.BaseBody;
import app.sprite.AssetResolver;

public class ClockItem extends BaseBody 
{
	public int seconds;
	public ClockItem(int seconds)
	{
		
		this.seconds=seconds;
		Actor image=AssetResolver.findRegion(Atlases.gameAtlas, "clock");
		addActor(image);
		// The offsets are minus half of getWidth() and getHeight(); a width of 32 gives -16.
		image.setX(-image.getWidth()/2);
		image.setY(-image.getHeight()/2);
	}

}
