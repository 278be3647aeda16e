/*
 * A fixed-size window made of a nine-patch background stretched to the given size, with a close
 * button in its top-right corner. Clicking the button only reports ACTION_CLOSE through
 * notifyChanged. Hiding or removing the window is left to the listener.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.calbeza.labyrinth.labman.Atlases;

import app.storage.ChangeNotifyingActor;
import app.storage.IdGenerator;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class DialogWindow extends ChangeNotifyingActor {
	public final static int ACTION_CLOSE = IdGenerator.nextId();
	private final ImageButton closeButton;

	public DialogWindow(String title, float width, float height) {
		setSize(width, height);

		// The 14 px borders keep their size while the middle of the patch stretches to the window
		// size.
		Actor background = new Image(new NinePatch(Atlases.uiAtlas.findRegion("dialog_bg"),  14, 14, 14, 14));
		background.setSize(width, height);
		addActor(background);

		closeButton = new ImageButton(
				new TextureRegionDrawable(Atlases.uiAtlas.findRegion("close_btn")),
				new TextureRegionDrawable(Atlases.uiAtlas.findRegion("close_btn_down")));
		addActor(closeButton);

		// Placed 28 back from background.getRight() and background.getTop().
		setCloseButtonPosition(background.getRight()-28, background.getTop()-28);

		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent e, float x, float y) {
				notifyChanged(ACTION_CLOSE);
			}
		});
	}

	/**
	 * The coordinates are in the window's local space, so this overrides the default corner
	 * placement.
	 */
	public void setCloseButtonPosition(float x, float y) {
	    closeButton.setX(x);
	    closeButton.setY(y);
    }

	/**
	 * A hidden button is skipped by scene2d hit testing, so disabling it also stops clicks.
	 */
	public void setCloseButtonEnabled(boolean enabled) {
        closeButton.setVisible(enabled);
    }


}
