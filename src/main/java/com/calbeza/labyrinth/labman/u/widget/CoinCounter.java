package com.calbeza.labyrinth.labman.u.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.Theme;
import app.storage.ObfuscatedInt;
import app.sprite.AssetResolver;
import app.sprite.WidgetFactory;

public class CoinCounter extends Group
{
	private ObfuscatedInt counter=new ObfuscatedInt(0);
	private Label label;
	
	public CoinCounter()
	{
		setTransform(false);
		Actor bg=new Image(new NinePatch(Atlases.gameAtlas.findRegion("key_ind_bg"), 5, 5, 5, 5));
		bg.setSize(70, 26);
		addActor(bg);
		// The group copies the background's width and height; the label and icon below are placed
		// against these.
		setSize(bg.getWidth(),bg.getHeight());
		
		label=WidgetFactory.createLabel("0", Theme.fontBody, Color.BLACK);
		addActor(label);
		
		Actor icon=AssetResolver.findRegion(Atlases.uiAtlas, "coin");
		addActor(icon);
		icon.setX(4);
		icon.setY(getHeight()/2-icon.getHeight()/2);
		// Runs setCoins once so the label is packed and positioned before first use.
		setCoins(0);
	}
	
	public void addCoins(int value)
	{
		// Every change goes through setCoins, so the label text always matches the stored count.
		counter.add(value);
		counter.getInt();
		setCoins(counter.getInt());
	}
	
	
	/**
	 * Stores the value, then repacks the label so its new width right-aligns it 6 units in from
	 * the edge; the 2 nudges it above centre.
	 */
	public void setCoins(int value)
	{
		counter.set(value);
		label.setText(value);
		label.pack();
		label.setX(getWidth()-label.getWidth()-6);
		label.setY(getHeight()/2-label.getHeight()/2+2);
	}
	
	public void incrementCoins()
	{
		counter.add(1);
		setCoins(counter.getInt());
	}
	
	public int getCoins()
	{
		return counter.getInt();
	}
	
	
	
	@Override
	public void act(float delta) 
	{
		super.act(delta);
	}
}
