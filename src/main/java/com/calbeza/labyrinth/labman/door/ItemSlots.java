/*
 * Single shared bag of up to 9 devices. It is filled from SaveData when first requested and
 * written back only when saveSlots is called.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.SaveData;
import com.calbeza.labyrinth.labman.u.device.Device;

public class ItemSlots {

    private static ItemSlots instance;
    private final Array<Device> slots;

    public static ItemSlots getInstance() {
        if (instance == null) {
            instance = new ItemSlots();
        }
        return instance;
    }

    private ItemSlots() {

        slots = new Array<>();
        loadSlots();

    }

    private void loadSlots() {

        int[] itemStates = SaveData.getInstance().getBagItems();
        for (int state : itemStates) {
            // Goes through addItem, so a saved list longer than 9 is cut to its first 9.
            addItem(Device.create(state));
        }

    }

    public void addItem(Device item) {

        // A full bag drops the item without any signal; callers can compare getSlots().size with
        // getMaxSlots first.
        if (slots.size >= getMaxSlots()) {
            return;
        }
        slots.add(item);

    }

    public void removeItem(Device item) {
        slots.removeValue(item, true);
    }

    public void saveSlots() {
        int[] itemStates = new int[slots.size];
        for (int i = 0; i < itemStates.length; i++) {
            // The collision group is stored as the saved state, and loadSlots rebuilds each device
            // from it through Device.create.
            itemStates[i] = slots.get(i).getCollisionGroup();
        }

        SaveData.getInstance().setBagItems(itemStates);
    }

    /**
     * Returns the live array; changes made through it bypass the limit in addItem.
     */
    public Array<Device> getSlots() {
        return slots;
    }

    public int getMaxSlots() {
        return 9;
    }

}
