/*
 * Plain body that displays the "item_glue" atlas image centred on its origin, with no collision
 * settings of its own.
 */
package com.calbeza.labyrinth.labman.u.item;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.door.BaseBody;
import app.sprite.AssetResolver;

public class ItemGlue extends BaseBody 
{

	public ItemGlue()
	{
		Actor image=AssetResolver.findRegion(Atlases.gameAtlas, "item_glue");
		addActor(image);
		image.setX(-image.getWidth()/2);
		image.setY(-image.getHeight()/2);
	}
	
}
