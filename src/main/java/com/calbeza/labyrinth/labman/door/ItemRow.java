/*
 * Group that lays its children out in one row centred on y 0: left to right from x 0 when
 * horizontal, otherwise right to left ending at x 0. items holds the row order, kept apart from
 * the group's own child order, and every insertion relays the whole row.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ItemRow extends Group {

    private Array<Actor> items;
    private boolean horizontal;

    public ItemRow(boolean horizontal) {

        items = new Array<>();
        this.horizontal = horizontal;

    }

    /**
     * Each step moves by the child's width plus a gap of 6. With widths 20 and 30, horizontal
     * gives setX(0) and setX(26); otherwise it gives setX(-20) and setX(-56).
     */
    private void layoutChildren() {

        float x = 0;
        for (Actor actor : items) {

            if (horizontal) {
                actor.setX(x);
                x += actor.getWidth() + 6;
            } else {
                actor.setX(x - actor.getWidth());
                x -= actor.getWidth() + 6;
            }

        }

    }

    public void insertChild(Actor actor, boolean topLayer) {
        addActor(actor);

        // topLayer puts the actor first in the row order, so it takes the position at x 0. Its
        // draw order among children is still last, from addActor.
        if (topLayer) {
            Array<Actor> copy = new Array<>();
            copy.addAll(items);
            items.clear();
            items.add(actor);
            items.addAll(copy);
        } else {
            items.add(actor);
        }

        // Centres the actor vertically on the row's y of 0.
        actor.setY(-(actor.getHeight() / 2));

        layoutChildren();

    }

    public void addChild(Actor actor) {
        insertChild(actor, false);
    }

}
