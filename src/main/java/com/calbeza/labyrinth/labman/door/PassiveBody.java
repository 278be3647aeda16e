/*
 * Actor constructed as neither interactive nor solid.
 */
package com.calbeza.labyrinth.labman.door;

import app.scene.graph.CachedActor;

public class PassiveBody extends CachedActor {

    public PassiveBody() {
        setInteractive(false);
        setSolid(false);
    }

}
