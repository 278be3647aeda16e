/*
 * Splash screen that fades a centered logo in over five seconds, fades it out between six and
 * seven seconds, then notifies listener index 1; beforeAct advances the TimerQueue each frame.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.sprite.AssetResolver;
import app.sprite.StageScreen;
import app.sprite.TimerQueue;
import com.calbeza.labyrinth.labman.door.SoundManager;

public class SplashScreen extends StageScreen {
	private TimerQueue timer;

	public SplashScreen() {
		timer = new TimerQueue();
	}

	@Override
	protected void setupActors() {
		final Image logo = AssetResolver.resolve("images/logo.png");
		addToRoot(logo);
		centerActor(logo);
		// Alpha starts at zero so fadeIn has something to raise.
		logo.getColor().a = 0.0F;
		logo.addAction(Actions.fadeIn(5.0F));
		timer.schedule(6.0f, () -> logo.addAction(Actions.fadeOut(1.0F)));
		timer.schedule(7.0f, () -> notifyIndex(1));
		SoundManager.getInstance().play("splash");
	}

	@Override
	protected void beforeAct(final float delta) {
		super.beforeAct(delta);
		timer.update(delta);
	}
}
