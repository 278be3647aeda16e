package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calbeza.labyrinth.labman.Atlases;

import app.storage.IdGenerator;
import app.scene.graph.CachedActor;

/**
 * A door whose panels slide apart on open() and back on close(). It closes itself 0.3 s after the
 * last open() call, so calling open() every tick holds it open.
 */
public class Door extends AttachedActor {

    /* Event ids notified when the door opens or closes */

    public static final int  openEvent = IdGenerator.nextId();
    public static final int closeEvent = IdGenerator.nextId();

    /* Visuals */

    private Image bottomPanel;
    private Image topPanel;

    /* Blocking body registered while the door is closed */

    private CachedActor blocker;

    /* Door closing timer (automatic door)*/

    private float closeTimer;
    private boolean opened = false;

    /* Whether this door can be traverse horizontally */

    private boolean horizontal;

    /* Width of a horizontal door and the texture name prefix */

    private float width;
    protected String texturePrefix;

    public Door(boolean horizontal, float width)
    {
        setCollisionGroup(3);
        setSolid(false);

        this.horizontal = horizontal;
        this.width = width;
        activeMargin = 200;

        /* Doors don't carry an attached image */

        followEnabled = false;

        texturePrefix = "n_door";

    }

    /**
     * Does nothing until refreshCacheIfEnabled() has created the blocker. A vertical door's blocker
     * sits 20 below the door position.
     */
    private void attachBlocker(boolean attach)
    {
        if (blocker == null) return;

        if (attach)
        {
            if (horizontal)
                blocker.setPosition(getX(), getY());
            else
                blocker.setPosition(getX(), getY() - 20);

            getWorld().addStaticBody(blocker);
        }
        else
        {
            getWorld().queueStaticRemoval(blocker);
        }

    }

    @Override
    public void refreshCacheIfEnabled() {
        super.refreshCacheIfEnabled();

        // The blocker is built only once, on the first refresh, and is registered at once, so a new
        // door starts out blocking. The horizontal blocker is 10 wider than the door and 60 tall;
        // the vertical one is a fixed 30 by 75.
        if (horizontal)
        {
            if (blocker == null)
            {
                blocker = new CachedActor();
                blocker.setBodySize(getWidth() + 10, 60);
                attachBlocker(true);
            }
        }
        else
        {
            if (blocker == null)
            {
                blocker = new CachedActor();
                blocker.setBodySize(30,  75);
                attachBlocker(true);
            }
        }

    }


    /**
     * Vertical doors report their top edge; horizontal ones keep the bottom edge from
     * AttachedActor.
     */
    @Override
    public float getDepth() {
        if (!horizontal)
            return getTop();

        return super.getDepth();
    }


    /**
     * Must run before open() or close(), which use both panels. The body size is set first because
     * the panels are sized from getWidth() and getHeight().
     */
    public void createPanels()
    {

    	/*
    	 * The body size depends on the door orientation
    	 */

        if (horizontal)
            setBodySize(width, 88);
        else
            setBodySize(32, 124);

        /*
         * Create two panels, one for bottom door and the other one for top
         */
        if (horizontal)
        {
            // Horizontal: two halves, each width/2. The left half starts at -width/2 and the right
            // half at 0, so together they span the body centred on the origin.
            bottomPanel = new Image(new NinePatch(Atlases.gameAtlas.findRegion(texturePrefix), 2, 2, 4, 4));
            topPanel = new Image(new NinePatch(Atlases.gameAtlas.findRegion(texturePrefix), 2, 2, 4, 4));

            bottomPanel.setSize(getWidth() / 2, 88);
            topPanel.setSize(getWidth() / 2, 88);
            bottomPanel.setX(-getWidth() / 2);
            topPanel.setX(0);
            bottomPanel.setY(-getHeight() / 2);
            topPanel.setY(bottomPanel.getY());
        }
        else
        {
            bottomPanel = new Image(new NinePatch(Atlases.gameAtlas.findRegion(texturePrefix + "_bot"), 4, 4, 4, 4));
            topPanel = new Image(new NinePatch(Atlases.gameAtlas.findRegion(texturePrefix + "_top"), 4, 4, 4, 64));

            bottomPanel.setSize(16, getHeight() / 2);
            // The vertical top panel is 60 taller than the bottom one. Its nine-patch keeps 64 px
            // fixed at the bottom edge.
            topPanel.setSize(16, (getHeight() / 2) + 60);
            bottomPanel.setY(- (getHeight() / 2) - 4);
            bottomPanel.setX(- (getWidth() / 2) + (bottomPanel.getWidth() / 2));
            topPanel.setX(- (getWidth() / 2) + (topPanel.getWidth() / 2));
        }

        // The top panel is added first, so the bottom panel draws over it.
        addActor(topPanel);
        addActor(bottomPanel);
    }


    public void close()
    {
        // Closing an already closed door does nothing. Clearing actions lets a close replace an
        // unfinished opening animation.
        if (!opened) return;
        opened = false;

        bottomPanel.clearActions();
        topPanel.clearActions();

        if (horizontal)
        {
            bottomPanel.addAction(Actions.sizeTo(getWidth() / 2, bottomPanel.getHeight(), 0.30f));
            topPanel.addAction(Actions.sizeTo(getWidth() / 2, topPanel.getHeight(), 0.30f));
        }
        else
        {
            bottomPanel.addAction(Actions.sizeTo(bottomPanel.getWidth(), getHeight() / 2, 0.30f));
            topPanel.addAction(Actions.sizeTo(topPanel.getWidth(), (getHeight() / 2) + 60, 0.30f));
        }

        // The blocking body comes back before listeners hear closeEvent.
        attachBlocker(true);

        SoundManager.getInstance().play("pintu_tutup");

        notifyDefault(closeEvent);

    }

    public boolean isClosed()
    {
        return !opened;
    }

    public void open()
    {
        // The timer is reset before the opened check, so open() on a door that is already open
        // still extends its time.
        closeTimer = 0.3f;

        if (opened) return;
        opened = true;

        bottomPanel.clearActions();
        topPanel.clearActions();

        if (horizontal)
        {
            // Opening shrinks the panels over 0.15 s to 10 wide (horizontal) or to 12 and 72 tall
            // (vertical).
            bottomPanel.addAction(Actions.sizeTo(10, bottomPanel.getHeight(), 0.15f));
            topPanel.addAction(Actions.sizeTo(10, topPanel.getHeight(), 0.15f));
        }
        else
        {
            bottomPanel.addAction(Actions.sizeTo(bottomPanel.getWidth(), 12, 0.15f));
            topPanel.addAction(Actions.sizeTo(topPanel.getWidth(), 72, 0.15f));
        }

        // Removing the blocker lets actors pass while the door is open.
        attachBlocker(false);

        SoundManager.getInstance().play("pintu_buka");

        notifyDefault(openEvent);

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Each frame the top panel is pinned to the far edge, so while it shrinks it retracts
        // toward that edge. Example: width 100 and panel width 10 give x = 50 - 10 = 40.
        if (horizontal)
            topPanel.setX((getWidth() / 2) - topPanel.getWidth());
        else
            topPanel.setY((getHeight() / 2) -topPanel.getHeight() - 4);

    }

    @Override
    public void onTick(float delta) {
        super.onTick(delta);

        if (opened)
        {
            // The timer only counts down while open. close() fires on the first tick after it
            // drops below zero.
            closeTimer -= delta;

            if (closeTimer < 0)
            {
                close();
            }
        }
    }
}
