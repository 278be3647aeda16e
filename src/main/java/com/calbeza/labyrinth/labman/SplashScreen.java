package com.calbeza.labyrinth.labman;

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
		final d.a.a.y.a.k.e_2 logo = AssetResolver.resolve("images/logo.png");
		addToRoot(logo);
		centerActor(logo);
		logo.r().d = 0.0F;
		logo.a(d.a.a.y.a.j.a.a(5.0F));
		// Both steps count time only through beforeAct. At 7 seconds, index 1 makes GameScreen
		// open the menu.
		timer.schedule(6.0f, () -> logo.a(d.a.a.y.a.j.a.b(1.0F)));
		timer.schedule(7.0f, () -> notifyIndex(1));
		SoundManager.getInstance().play("splash");
	}

	@Override
	protected void beforeAct(final float delta) {
		super.beforeAct(delta);
		timer.update(delta);
	}
}
