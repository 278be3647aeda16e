/*
 * Checks the bag dialog built with false as its third argument, which the test name calls a store
 * bag. Selecting the slot named "0" hides the item grid and shows a detail group. That group must
 * hold exactly one button, and clicking it removes the detail group and shows the grid again.
 */
package com.calbeza.labyrinth.labman.door;

import static com.calbeza.labyrinth.labman.door.LevelScreenTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.calbeza.labyrinth.labman.TestGdx;
import com.calbeza.labyrinth.labman.u.device.Device;

import org.junit.Test;

public class BagDialogTest {
	@Test
	public void storeBagShowsADeviceWithoutAUseButtonAndClosesBackToTheGrid() {
		open("level_01");
		// A one-element array lets the lambda, which runs on the loop's thread, hand the new
		// dialog back to the test.
		BagDialog[] bag = new BagDialog[1];
		TestGdx.run(() -> {
			ItemSlots.getInstance().getSlots().clear();
			ItemSlots.getInstance().addItem(Device.create(2));
			bag[0] = new BagDialog(800, 480, false);
		});
		// Child 1 is taken as the grid, and the detail group is the last child added after a slot
		// is clicked.
		Group grid = (Group) bag[0].getChildren().get(1);
		click(bag[0].findActor("0"));
		Group detail = (Group) bag[0].getChildren().peek();
		assertFalse(grid.isVisible());
		int buttons = 0;
		for (Actor a : detail.getChildren()) if (a instanceof Button) buttons++;
		assertEquals("only the close button", 1, buttons);
		click(button(detail, 0));
		assertNull(detail.getParent());
		assertTrue(grid.isVisible());
	}
}
