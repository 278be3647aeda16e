/*
 * Shows a result dialog over a dimmed backdrop, with a title, a coin counter and an OK button that
 * sends event 1. When a video is ready and coins is above zero, the counter moves up 60 units to
 * make room for a hint and a video button. The video button navigates with 1 and then disables
 * itself. slideOut later hides that group, doubles the counter and slides it back down by the same
 * 60 units.
 */
package com.calbeza.labyrinth.labman.u.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.calbeza.labyrinth.labman.BorderedPanel;
import com.calbeza.labyrinth.labman.GameConfig;
import com.calbeza.labyrinth.labman.GameScreen;
import com.calbeza.labyrinth.labman.Theme;
import com.calbeza.labyrinth.labman.door.DialogWindow;

import app.storage.ChangeNotifyingActor;
import app.sprite.WidgetFactory;

public class CountdownDialog extends ChangeNotifyingActor {
	private final BorderedPanel background;
	private CoinCounter coinCounter;
	private Group doubleCoinsGroup;

	public CountdownDialog(float width, float height, int coins) {
		setTransform(false);
		setSize(width, height);
		background = new BorderedPanel(width, height, new Color(0x88));
		addActor(background);

		DialogWindow dialog = new DialogWindow("", 400f, 350f);
		// With the close button off, OK is how the dialog is dismissed.
		dialog.setCloseButtonEnabled(false);
		addActor(dialog);
		dialog.setX(getWidth() / 2f - dialog.getWidth() / 2f);
		dialog.setY(getHeight() / 2f - dialog.getHeight() / 2f);

		Actor titleLabel = WidgetFactory.createLabel(GameConfig.localization.getLocalized(10), Theme.fontTitle, Theme.defaultColor);
		dialog.addActor(titleLabel);
		titleLabel.setX(dialog.getWidth() / 2f - titleLabel.getWidth() / 2f);
		titleLabel.setY(dialog.getHeight() - titleLabel.getHeight() - 20f);

		Actor okButton = ButtonFactory.createButton(GameConfig.localization.getLocalized(11));
		dialog.addActor(okButton);
		okButton.setX(dialog.getWidth() / 2f - okButton.getWidth() / 2f);
		okButton.setY(20f);
		okButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				notifyChanged(1);
			}
		});

		coinCounter = new CoinCounter();
		// The double-coins block below places its hint against coinCounter, so the counter has to be
		// placed first.
		coinCounter.setCoins(coins);
		dialog.addActor(coinCounter);
		coinCounter.setX(dialog.getWidth() / 2f - coinCounter.getWidth() / 2f);
		coinCounter.setY(dialog.getHeight() / 2f);

		// The double-coins group, hint and video button exist only when a video is ready and coins is
		// above zero.
		if (GameConfig.videoReady && coins > 0) {
			// Raises the counter 60 units; slideOut moves it down by the same amount.
			coinCounter.moveBy(0f, 60f);
			doubleCoinsGroup = new Group();
			dialog.addActor(doubleCoinsGroup);

			Actor hintLabel = WidgetFactory.createLabel(GameConfig.localization.getLocalized(12), Theme.fontHeading, Theme.defaultColor);
			doubleCoinsGroup.addActor(hintLabel);
			hintLabel.setX(dialog.getWidth() / 2f - hintLabel.getWidth() / 2f);
			// The hint sits 50 units below the raised counter, and the video button sits directly
			// under the hint.
			hintLabel.setY(coinCounter.getY() - 50f);

			final Button videoButton = ButtonFactory.createVideoButton();
			doubleCoinsGroup.addActor(videoButton);
			videoButton.setX(dialog.getWidth() / 2f - videoButton.getWidth() / 2f);
			videoButton.setY(hintLabel.getY() - videoButton.getHeight());
			videoButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					GameScreen.navigator.navigate(1);
					// Disabled after one click so navigate(1) is not triggered twice.
					videoButton.setTouchable(Touchable.disabled);
				}
			});
		}
	}

	/**
	 * Call only when the constructor built doubleCoinsGroup (a video ready and coins above zero), since
	 * it is used here without a null check.
	 */
	public void slideOut() {
		doubleCoinsGroup.setVisible(false);
		// Adding the current value doubles it, so 15 becomes 30.
		coinCounter.addCoins(coinCounter.getCoins());
		coinCounter.addAction(Actions.moveBy(0f, -60f, 0.5f, Interpolation.pow2In));
	}
}
