package com.calbeza.labyrinth.labman.u.item;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calbeza.labyrinth.labman.Atlases;
import app.storage.IdGenerator;
import app.sprite.AssetResolver;
import app.scene.graph.CachedActor;

/**
 * Non-solid glue patch with a 20-unit circle and a randomly rotated, centred image; a countdown
 * raises the break event and removes it from the world.
 */
public class GlueItem extends CachedActor
{
	public static final int breakEvent;
	
	static
	{
		breakEvent=IdGenerator.nextId();
	}
	
	private float timer;
	
	public GlueItem()
	{
		setSolid(false);
		setCircle(20);
		Actor glue=AssetResolver.findRegion(Atlases.gameAtlas, "glue");
		addActor(glue);
		glue.setOrigin(glue.getWidth()/2, glue.getHeight()/2);
		glue.setX(-glue.getWidth()/2);
		glue.setY(-glue.getHeight()/2);
		glue.setRotation(MathUtils.random(0, 360));
	}
	
	@Override
	public void refreshCacheIfEnabled()
	{
		super.refreshCacheIfEnabled();
		// Each cache refresh re-arms the countdown to 5 seconds.
		setTimer(5);
	}
	
	@Override
	protected void onReactivated(float delta)
	{
		onTick(delta);
	}
	
	@Override
	public void onTick(float delta)
	{
		// Only a positive timer counts down, so the event fires once per arming; from 5 with delta
		// 2 it goes 3, 1, -1 and fires on the third tick.
		if(timer>0)
		{
			timer-=delta;
			if(timer<0)
			{
				notifyDefault(breakEvent);
				removeFromWorld();
			}
		}
	}
	
	public void setTimer(float timer)
	{
		this.timer=timer;
	}
	
}
