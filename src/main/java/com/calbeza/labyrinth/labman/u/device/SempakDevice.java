package com.calbeza.labyrinth.labman.u.device;

import com.calbeza.labyrinth.labman.GameConfig;

public class SempakDevice extends Device 
{

	/**
	 * Device.create passes 1 for this class; localization entry 2 goes to setName().
	 */
	protected SempakDevice(int type) 
	{
		super(type);
		setName(GameConfig.localization.getLocalized(2));
	}

	@Override
	public String getIconName() 
	{
		return "sempak_icon";
	}

	@Override
	public String getTypeName() 
	{
		return "sempak";
	}

	

}
