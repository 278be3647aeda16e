/*
 * Places a non-solid exit marker with a radius-10 collision circle and draws the exit image
 * centred on it.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calbeza.labyrinth.labman.Atlases;

import app.sprite.AssetResolver;
import app.scene.graph.CachedActor;

public class ExitDoor extends CachedActor {

    public ExitDoor()
    {
        setSolid(false);
        setCircle(10);

        Actor exit = AssetResolver.findRegion(Atlases.gameAtlas, "exit");
        // Offsets by half the size to centre the image.
        exit.setX(- exit.getWidth() / 2);
        exit.setY(- exit.getHeight() / 2);

        addActor(exit);
        activeMargin = 200;
    }
}
