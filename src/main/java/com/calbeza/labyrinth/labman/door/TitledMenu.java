/*
 * LevelScreen built from a seed string, adding nothing of its own.
 */
package com.calbeza.labyrinth.labman.door;

public class TitledMenu extends LevelScreen {

    public TitledMenu(String seed) {
        super(seed);
    }

}
