/*
 * Fixed-capacity tray that shows one dot per slot and fills slots left to right with half-size
 * images of collected numbered items.
 */
package com.calbeza.labyrinth.labman.u.widget;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.u.item.NumberedItem;
import app.sprite.AssetResolver;

public class ItemTray extends Group
{

	private int capacity;
	private Array<NumberedItem> slots=new Array<NumberedItem>();
	
	public ItemTray(int capacity)
	{
		setTransform(false);
		
		this.capacity=capacity;
		Actor bg=new Image(new NinePatch(Atlases.gameAtlas.findRegion("key_ind_bg"), 5, 5, 5, 5));
		// Slots are 30 apart with 20 of margin at each end, so capacity 3 gives 40+60 = 100 wide.
		bg.setSize(40+30*(capacity-1), 26);
		addActor(bg);
		setSize(bg.getWidth(),bg.getHeight());
		
		for(int i=0;i<capacity;i++)
		{
			Actor dot=AssetResolver.findRegion(Atlases.uiAtlas, "dot");
			addActor(dot);
			dot.setY(getHeight()/2-dot.getHeight()/2);
			dot.setX(20+i*30-dot.getWidth()/2);
		}
	}
	
	public void addItem(NumberedItem item)
	{
		Image imageItem=item.createImage();
		addActor(imageItem);
		imageItem.setY(getHeight()/2-imageItem.getHeight()/2);
		// The next slot's centre comes from the current count: with 2 items held, the third lands
		// at 20+60 = 80.
		imageItem.setX(20+slots.size*30-imageItem.getWidth()/2);
		slots.add(item);
	}
	
	public boolean isFull()
	{
		return slots.size==capacity;
	}
	
}
