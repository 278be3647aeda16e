/*
 * Non-solid pickup in collision group 4 that shows the atlas image "key" plus its index and
 * reports that index through getIndex().
 */
package com.calbeza.labyrinth.labman.u.item;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.door.BaseBody;
import app.sprite.AssetResolver;

public class KeyItem extends BaseBody 
{
	private int keyIndex;
	public KeyItem(int keyIndex)
	{
		setSolid(false);
		setCollisionGroup(4);
		this.keyIndex=keyIndex;
		// Index 2 selects region "key2".
		String texName="key"+keyIndex;
		Actor image=AssetResolver.findRegion(Atlases.gameAtlas, texName);
		addActor(image);
		image.setX(-image.getWidth()/2);
		image.setY(-image.getHeight()/2);
	}
	
	public int getIndex()
	{
		return keyIndex;
	}
}
