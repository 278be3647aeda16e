/*
 * Abstract base for collectible devices: a factory maps type codes to subclasses, and the stored
 * type also serves as the collision group.
 */
package com.calbeza.labyrinth.labman.u.device;

import com.calbeza.labyrinth.labman.GameConfig;
import app.scene.graph.CachedActor;

public abstract class Device extends CachedActor 
{
	protected int type;
	
	protected Device(int type)
	{
		this.type=type;
	}
	
	public static Device create(int type)
	{
		if(type==1)return new SempakDevice(type);
		else if(type==2)return new DonatDevice(type);
		else if(type==3)return new RadioDevice(type);
		
		// Any code other than 1, 2 or 3 yields null, so callers must check the result.
		return null;
	}
	
	@Override
	public int getCollisionGroup()
	{
		return type;
	}
	
	public String getDescription()
	{
		return GameConfig.localization.getLocalized(3);
	}
	
	public abstract String getIconName();
	
	public abstract String getTypeName();
}
