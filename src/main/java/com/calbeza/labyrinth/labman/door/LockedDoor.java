package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calbeza.labyrinth.labman.Atlases;

import app.sprite.AssetResolver;
import app.scene.graph.CachedActor;

public class LockedDoor extends  Door {

	/* Actor associated with this door */
	
	private CachedActor trigger;

	/* Whether the door is still locked */
	
	private boolean locked;
	private Image lockImage;
	private int index;
	
	/**
	 * texturePrefix is set after the Door constructor, and createPanels() reads it. The door
	 * therefore uses the "n_door" + index textures as long as createPanels() runs after
	 * construction.
	 */
	public LockedDoor(boolean horizontal, float width, CachedActor trigger, int index) {
		super(horizontal, width);
		
		this.trigger = trigger;
		this.index = index;
		
		/* Use the texture matching the lock index */
				
		texturePrefix = "n_door" + index;
	}

	
	private void createLock()
	{
		// The door only becomes locked here. Before createPanels() it can still be opened.
		locked = true;
		
        String lockName = "lock" + index;
        
        /*
         * Center the lock on the door
         */
				
        lockImage = AssetResolver.findRegion(Atlases.gameAtlas, lockName);
        // The lock is added after the panels, so it draws on top of them.
        addActor(lockImage);

        lockImage.setX(- (lockImage.getWidth() / 2));
        lockImage.setY(-(lockImage.getHeight() / 2));
	}
	
    @Override
    public void createPanels() {
    	super.createPanels();
    	createLock();
    }
    
    @Override
    public void open() {

        // A locked door ignores open(), so the auto-close timer is not refreshed either.
        if (locked) return;

        super.open();
    }

    
    public int getIndex()
    {
    	return index;
    }
    
	public CachedActor getTrigger() {
		return trigger;
	}
	
	
	/**
	 * Remove the lock so the door can open again
	 */
	
	public void removeLock()
	{
		// Requires createPanels() to have run first, otherwise lockImage is null.
		lockImage.remove();
		locked = false;
	}
}
