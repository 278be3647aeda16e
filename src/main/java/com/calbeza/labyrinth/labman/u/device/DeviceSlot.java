/*
 * Non-solid 2x2 holder that shows its device's atlas image, centred horizontally with its bottom
 * at the origin.
 */
package com.calbeza.labyrinth.labman.u.device;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.door.AttachedActor;
import app.sprite.AssetResolver;

public class DeviceSlot extends AttachedActor
{

	private Device device;
	
	protected Image icon;
	
	public DeviceSlot(Device device)
	{
		this.device=device;
		setSolid(false);
		setBodySize(2,2);
		// The region is found by getTypeName(), so the atlas needs a region named like "radio".
		icon=AssetResolver.findRegion(Atlases.gameAtlas, device.getTypeName());
		addActor(icon);
		icon.setX(-icon.getWidth()/2);
		icon.setY(0);
	}
	
	public Device getDevice()
	{
		return device;
	}
}
