package com.calbeza.labyrinth.labman.u.widget;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calbeza.labyrinth.labman.Atlases;
import app.sprite.AssetResolver;

public class Joystick extends Group
{

	/**
	 * The knob offset is limited to 60 from the centre.
	 */
	private float maxRadius=60;
	private Image knob;
	private Vector2 knobPos=new Vector2();
	
	public Joystick()
	{
		e(false);
		Actor base=AssetResolver.findRegion(Atlases.uiAtlas, "js1");
		b(base);
		base.k(-base.Y()/2);
		base.l(-base.M()/2);
		
		knob=AssetResolver.findRegion(Atlases.uiAtlas, "js2");
		b(knob);

		moveKnob(0,0);
	}
	
	private void moveKnob(float localX,float localY)
    {
            knobPos.a(localX, localY);
            // Compares against the squared limit, 60*60 = 3600, so no square root is needed.
            if(knobPos.d()>maxRadius*maxRadius)
            {
                    knobPos.f(maxRadius);
            }
            knob.k(knobPos.a-knob.Y()/2);
            knob.l(knobPos.b-knob.M()/2);
    }
    
    public void dragTo(float screenX,float screenY)
    {
            // Screen coordinates become local by subtracting the stick's Z() and a0().
            moveKnob(screenX-Z(), screenY-a0());
    }
    
    public float getKnobX()
    {
            return knobPos.a;
    }
    
    public float getKnobY()
    {
            return knobPos.b;
    }
    
    public void resetKnob()
    {
            moveKnob(0, 0);
    }
    
    public void recenterKnob()
    {
            moveKnob(0,0);
    }
	
}
