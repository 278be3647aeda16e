/*
 * Bar of key icons, one per given value, that rebuilds all icons when a key is added, so collected
 * values show their numbered icon and the rest a blank one.
 */
package com.calbeza.labyrinth.labman.u.widget;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.Atlases;
import app.sprite.AssetResolver;

public class KeyListBar extends Group
{
	private float gap=2,itemWidth=18,padding=5;
	private Array<Integer> collectedKeys=new Array<Integer>();
	
	private Array<Image> icons=new Array<Image>();
	
	private int[] values;
	
	public KeyListBar(int[] values)
	{
		this.values=values;
		
		Actor bg=new Image(new NinePatch(Atlases.gameAtlas.findRegion("key_ind_bg"), 5, 5, 5, 5));
		// Width fits the icons plus gaps and padding: three values give 2*2+18*3+5*2 = 68.
		bg.setSize(gap*(values.length-1)+itemWidth*values.length+padding*2, 26);
		addActor(bg);
		setSize(bg.getWidth(),bg.getHeight());
		
		refreshIcons();
	}

	private void refreshIcons() 
	{
		for(Image icon:icons)
		{
			// Icons from the previous pass are detached so only the fresh set is drawn.
			icon.remove();
		}
		
		float posX=padding;
		for(int v:values)
		{
			// The texture is "icon_key" plus v when collectedKeys.contains(v, false) is true, otherwise
			// "icon_key_none".
			String texName="icon_key"+(collectedKeys.contains(v, false)?""+v:"_none");
			Image icon=AssetResolver.findRegion(Atlases.gameAtlas, texName);
			icons.add(icon);
			addActor(icon);
		    icon.setX(posX);
		    icon.setY(3);
		    posX+=gap+itemWidth;
		}
	}
	
	public void addKey(int index)
	{
		// Adding a value not in values changes no icon.
		collectedKeys.add(index);
		refreshIcons();
	}
}
