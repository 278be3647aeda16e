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
		e(false);
		
		this.capacity=capacity;
		Actor bg=new Image(new NinePatch(Atlases.gameAtlas.b("key_ind_bg"), 5, 5, 5, 5));
		// Grows by 30 per extra slot: capacity 3 gives 40+60 = 100.
		bg.d(40+30*(capacity-1), 26);
		b(bg);
		d(bg.Y(),bg.M());
		
		for(int i=0;i<capacity;i++)
		{
			Actor dot=AssetResolver.findRegion(Atlases.uiAtlas, "dot");
			b(dot);
			dot.l(M()/2-dot.M()/2);
			// Slot i sits at 20+30*i, so slots 0, 1 and 2 are at 20, 50 and 80, matching addItem.
			dot.k(20+i*30-dot.Y()/2);
		}
	}
	
	/**
	 * Callers check isFull() first; an item added to a full tray is placed past the last dot.
	 */
	public void addItem(NumberedItem item)
	{
		Image imageItem=item.createImage();
		b(imageItem);
		imageItem.l(M()/2-imageItem.M()/2);
		imageItem.k(20+slots.b*30-imageItem.Y()/2);
		slots.add(item);
	}
	
	public boolean isFull()
	{
		return slots.b==capacity;
	}
	
}
