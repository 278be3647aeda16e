/*
 * On-screen stick whose knob follows a drag point relative to the stick centre, clamped to a
 * 60-unit radius, with the offset read back through getKnobX and getKnobY.
 */
package com.calbeza.labyrinth.labman.u.widget;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calbeza.labyrinth.labman.Atlases;
import app.sprite.AssetResolver;

public class Joystick extends Group
{

	private float maxRadius=60;
	private Image knob;
	private Vector2 knobPos=new Vector2();
	
	public Joystick()
	{
		setTransform(false);
		Actor base=AssetResolver.findRegion(Atlases.uiAtlas, "js1");
		addActor(base);
		base.setX(-base.getWidth()/2);
		base.setY(-base.getHeight()/2);
		
		knob=AssetResolver.findRegion(Atlases.uiAtlas, "js2");
		addActor(knob);

		// Centres the knob at construction so the read-back offset starts at zero.
		moveKnob(0,0);
	}
	
	private void moveKnob(float localX,float localY)
    {
            knobPos.set(localX, localY);
            // Comparing squared lengths avoids a square root; a drag to (80, 60), length 100, is
            // scaled to (48, 36).
            if(knobPos.len2()>maxRadius*maxRadius)
            {
                    knobPos.setLength(maxRadius);
            }
            // knobPos is the knob centre, so the image is shifted by half its size.
            knob.setX(knobPos.x-knob.getWidth()/2);
            knob.setY(knobPos.y-knob.getHeight()/2);
    }
    
    public void dragTo(float screenX,float screenY)
    {
            // Screen coordinates become local by subtracting the stick's x and y.
            moveKnob(screenX-getX(), screenY-getY());
    }
    
    public float getKnobX()
    {
            return knobPos.x;
    }
    
    public float getKnobY()
    {
            return knobPos.y;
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
