package com.calbeza.labyrinth.labman.u.device;

import com.calbeza.labyrinth.labman.GameConfig;

public class DonatDevice extends Device 
{

	/**
	 * Device.create passes 2 for this class; localization entry 1 goes to setName().
	 */
	protected DonatDevice(int type) 
	{
		super(type);
		setName(GameConfig.localization.getLocalized(1));
	}

	@Override
	public String getIconName() 
	{
		return "donat_icon";
	}
	
	@Override
	public String getTypeName() 
	{
		return "donat";
	}

}
