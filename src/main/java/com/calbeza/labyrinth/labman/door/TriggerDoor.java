package com.calbeza.labyrinth.labman.door;

import app.storage.IdGenerator;
import app.scene.graph.CachedActor;

/**
 * A door that stops responding after its first close() call. The call locks it even if the door
 * was never opened.
 */
public class TriggerDoor extends Door {

    /* Event ids notified when the door closes or opens */

    public static final int  triggerCloseEvent = IdGenerator.nextId();
    public static final int   triggerOpenEvent = IdGenerator.nextId();

    /* Actor associated with this door */

    private CachedActor trigger;

    /* Set once the door has closed; it then stays closed */

    private boolean triggered;

    public TriggerDoor(boolean horizontal, float width, CachedActor trigger)
    {
        super(horizontal, width);
        this.trigger = trigger;
        triggered = false;
    }

    @Override
    public void close() {
        // triggered is set and triggerCloseEvent is sent even when super.close() returned early because
        // the door was already closed.
        if (triggered) return;
        super.close();

        triggered = true;

        notifyDefault(triggerCloseEvent);


    }

    @Override
    public void open() {
        if (triggered) return;
        super.open();

        // triggerOpenEvent is sent on every call, including when the door was already open.
        notifyDefault(triggerOpenEvent);

    }

    public CachedActor getTrigger() {
        return trigger;
    }

    public boolean isTriggered() {
        return triggered;
    }
}
