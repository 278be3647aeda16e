package com.calbeza.labyrinth.labman.u.item;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.door.BaseBody;
import app.sprite.AssetResolver;

public class ClockItem extends BaseBody 
{
	public int index;
	public ClockItem(int index)
	{
		
		this.index=index;
		Actor image=AssetResolver.findRegion(Atlases.gameAtlas, "clock");
		b(image);
		// The offsets are minus half of Y() and M(); a Y() of 32 gives -16.
		image.k(-image.Y()/2);
		image.l(-image.M()/2);
	}

}
