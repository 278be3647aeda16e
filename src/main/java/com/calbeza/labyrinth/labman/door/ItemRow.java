package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.utils.a;

import d.a.a.y.a.b_2;
import d.a.a.y.a.e_2;

public class ItemRow extends e_2 {

    private a<b_2> items;
    private boolean horizontal;

    public ItemRow(boolean horizontal) {

        items = new a<>();
        this.horizontal = horizontal;

    }

    /**
     * Each step moves by the child's Y() plus a gap of 6. With Y() values 20 and 30, horizontal
     * gives k(0) and k(26); otherwise it gives k(-20) and k(-56).
     */
    private void layoutChildren() {

        float y = 0;
        for (b_2 actor : items) {

            if (horizontal) {
                actor.k(y);
                y += actor.Y() + 6;
            } else {
                actor.k(y - actor.Y());
                y -= actor.Y() + 6;
            }

        }

    }

    /**
     * topLayer puts the child first in layout order, so it is placed at 0 and every other child
     * shifts along.
     */
    public void insertChild(b_2 actor, boolean topLayer) {
        b(actor);

        if (topLayer) {
            a<b_2> copy = new a<>();
            copy.a(items);
            items.clear();
            items.add(actor);
            items.a(copy);
        } else {
            items.add(actor);
        }

        actor.l(-(actor.M() / 2));

        layoutChildren();

    }

    public void addChild(b_2 actor) {
        insertChild(actor, false);
    }

}
