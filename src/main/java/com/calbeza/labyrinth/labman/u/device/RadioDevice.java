/*
 * Device for type code 3, named by localization entry 14 and described by entry 15 in place of the
 * base entry 3.
 */
package com.calbeza.labyrinth.labman.u.device;

import com.calbeza.labyrinth.labman.GameConfig;

public class RadioDevice extends Device {

	protected RadioDevice(int type) {
		super(type);
		setName(GameConfig.localization.getLocalized(14));
	}
	
	@Override
	public String getDescription() {
		return GameConfig.localization.getLocalized(15);
	}

	@Override
	public String getIconName() {
		return "radio_icon";
	}

	@Override
	public String getTypeName() {
		return "radio";
	}

}
