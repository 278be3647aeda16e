/*
 * Builds a single centred button labelled with localized string 15. A click plays the "tombol"
 * sound, then passes index 1 to the screen's listener.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.calbeza.labyrinth.labman.door.SoundManager;
import com.calbeza.labyrinth.labman.u.widget.ButtonFactory;

import app.sprite.StageScreen;

/**
 * The title menu: its play button reports index 1, which opens the stage map.
 */
public class MenuScreen extends StageScreen {
	@Override
	protected void setupActors() {
		final Button playButton = ButtonFactory.createButton(GameConfig.localization.getLocalized(15));
		addToRoot(playButton);
		centerActor(playButton);
		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				SoundManager.getInstance().play("tombol");
				notifyIndex(1);
			}
		});
	}
}
