/*
 * Device slot that lives 20 seconds: each tick it bobs its icon up and back every second and
 * raises a blink event every 0.1 seconds, and it raises an expire event and removes itself when
 * its life runs out.
 */
package com.calbeza.labyrinth.labman.u.device;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.storage.IdGenerator;
import app.sprite.TimerQueue;

public class TimedDeviceSlot extends DeviceSlot 
{
	private float lifeTimer;
	private float blinkTimer;

	public static final int blinkEvent;
	public static final int expireEvent;
	
	static
	{
		blinkEvent=IdGenerator.nextId();
		expireEvent=IdGenerator.nextId();
	}
	
	private float shakeTimer;
	private float shakeInterval=1.0f;
	private TimerQueue actions=new TimerQueue();

	public TimedDeviceSlot(Device device) 
	{
		super(device);
		lifeTimer=20;
	}
	
	@Override
	public void onTick(float delta)
	{
		super.onTick(delta);

		actions.update(delta);

		shakeTimer-=delta;
		if(shakeTimer<0)
		{
			shakeTimer=shakeInterval;
			icon.addAction(Actions.moveBy(0.0f,5.0f,0.2f));
			// The return move is deferred 0.21 s, just after the 0.2 s rise ends, through the
			// queue updated above.
			actions.schedule(0.21f, ()->icon.addAction(Actions.moveBy(0.0f,-5.0f,0.2f)));
		}
		
		lifeTimer-=delta;
		if(lifeTimer<0)
		{
			notifyDefault(expireEvent);
			this.removeFromWorld();
		}
		
		blinkTimer-=delta;
		if(blinkTimer<0)
		{
			blinkTimer=0.1f;
			notifyDefault(blinkEvent);
		}
	}

}
