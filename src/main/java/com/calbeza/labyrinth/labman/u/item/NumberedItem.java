/*
 * Items numbered 1 to 5, built only through createItem, each shown in the world as its centred
 * atlas image; createImage gives a half-size copy for display elsewhere.
 */
package com.calbeza.labyrinth.labman.u.item;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.door.BaseBody;
import app.sprite.AssetResolver;

public class NumberedItem extends BaseBody 
{
	private String imageName;
	private NumberedItem(String name,String imageName)
	{
		this.imageName=imageName;
		Actor image=AssetResolver.findRegion(Atlases.gameAtlas, imageName);
		addActor(image);
		image.setX(-image.getWidth()/2);
		image.setY(-image.getHeight()/2);
	}
	
	public static NumberedItem createItem(int index)
	{
		// Index 3 maps to region "item3"; any index outside 1 to 5 returns null.
		if(index==1)return new NumberedItem("item 1", "item1");
		else if(index==2)return new NumberedItem("item 2", "item2");
		else if(index==3)return new NumberedItem("item 3", "item3");
		else if(index==4)return new NumberedItem("item 4", "item4");
		else if(index==5)return new NumberedItem("item 5", "item5");
		
		return null;
	}
	
	public Image createImage()
	{
		Image image=AssetResolver.findRegion(Atlases.gameAtlas, imageName);
		// Halves both dimensions, so a 40x40 region becomes 20x20.
		image.setSize(image.getWidth()/2, image.getHeight()/2);
		return image;
	}
}
