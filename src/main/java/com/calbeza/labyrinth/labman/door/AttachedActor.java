package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.scene.graph.BufferedActor;

/**
 * An actor that will attach an image at it's bottom. The attached
 * image will follow the actor
 *
 *
 */

public class AttachedActor extends BufferedActor {

    /* The attached object */

    private Image attached;

    /* Should the attached object follow the actor? */

    protected boolean followEnabled = true;

    public AttachedActor() {
    }

    public Image getAttached() {
        return attached;
    }

    /**
     * Returns the bottom edge; subclasses may override.
     */

    public float getDepth() {
        return getBottom();
    }

    /**
     * Attach an image so that it will follow this actor
     *
     * @param attached The image to attach
     */

    public void attach(Image attached) {
        // With following disabled, nothing is stored and getAttached() stays null.
        if (!followEnabled) return;

        this.attached = attached;

        // Centres the image on x and on the bottom edge, raised 3. Example: bottom 100 and height
        // 20 give y = 100 - 10 + 3 = 93.
        attached.setY(getBottom() - attached.getHeight() / 2 + 3);
        attached.setX(getX() - (attached.getWidth()) / 2);

    }

    /**
     * Tick method, which controls the movement of the attached object based
     * on its follow rule.
     */

    @Override
    public void onTick(float delta) {
        super.onTick(delta);

        // This runs after super.onTick(), so the image follows the position from this tick.
        if (attached != null && followEnabled) {
            /* Position attached object based on bottom center point */
            attached.setY(getBottom() - attached.getHeight() / 2 + 3);
            attached.setX(getX() - (attached.getWidth()) / 2);
        }

    }
}
