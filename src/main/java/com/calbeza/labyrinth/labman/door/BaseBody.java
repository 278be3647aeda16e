/*
 * Attached actor that is non-solid with a 20 by 40 body from construction.
 */
package com.calbeza.labyrinth.labman.door;

public abstract class BaseBody extends AttachedActor {

    public BaseBody() {
        setSolid(false);
        setBodySize(20, 40);
    }

}
