/*
 * Set of actors kept by identity, with a lookup of key items by their index.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.u.item.KeyItem;

import app.scene.graph.CachedActor;

public class ItemList {

    private final Array<CachedActor> items;

    public ItemList() {

        items = new Array<>();

    }

    public void addUnique(CachedActor item) {
        // contains with identity set to true compares references, so an equal but distinct actor
        // is still added.
        if (!items.contains(item, true)) {
            items.add(item);
        }
    }

    public CachedActor findById(int id) {

        for (CachedActor item : items) {

            // 4 marks a key item
            if (item.getCollisionGroup() != 4) {
                continue;
            }
            // The cast relies on every group-4 actor being a KeyItem. The first match wins, and
            // null means no match.
            if (((KeyItem) item).getIndex() == id) {
                return item;
            }
        }
        return null;
    }
}
