package com.calbeza.labyrinth.labman.u.widget;

import com.calbeza.labyrinth.labman.BorderedPanel;
import com.calbeza.labyrinth.labman.GameConfig;
import com.calbeza.labyrinth.labman.Theme;
import com.calbeza.labyrinth.labman.door.DialogWindow;
import com.calbeza.labyrinth.labman.platform.PlatformBridge;

import app.storage.ChangeNotifyingActor;
import app.sprite.WidgetFactory;

/**
 * Overlay that shows a coin count with one OK button. Pressing OK reports change id 1 to the
 * listener.
 */
public class CountdownDialog extends ChangeNotifyingActor {
	private final BorderedPanel background;
	private CoinCounter coinCounter;
	private d.a.a.y.a.e_2 tutorialGroup;

	public CountdownDialog(float width, float height, int coins) {
		e(false);
		d(width, height);
		background = new BorderedPanel(width, height, new d.a.a.v.b_2(0x88));
		b(background);

		DialogWindow dialog = new DialogWindow("", 400f, 350f);
		dialog.f(false);
		b(dialog);
		dialog.k(Y() / 2f - dialog.Y() / 2f);
		dialog.l(M() / 2f - dialog.M() / 2f);

		d.a.a.y.a.b_2 titleLabel = WidgetFactory.createLabel(GameConfig.localization.get(10), Theme.fontTitle, Theme.defaultColor);
		dialog.b(titleLabel);
		titleLabel.k(dialog.Y() / 2f - titleLabel.Y() / 2f);
		titleLabel.l(dialog.M() - titleLabel.M() - 20f);

		d.a.a.y.a.b_2 okButton = ButtonFactory.createButton(GameConfig.localization.get(11));
		dialog.b(okButton);
		okButton.k(dialog.Y() / 2f - okButton.Y() / 2f);
		okButton.l(20f);
		okButton.b(new d.a.a.y.a.l.c_2() {
			@Override
			public void b(d.a.a.y.a.f_2 event, float x, float y) {
				notifyChanged(1);
			}
		});

		coinCounter = new CoinCounter();
		// The tutorial block below places its hint against coinCounter, so the counter has to be
		// placed first.
		coinCounter.setCoins(coins);
		dialog.b(coinCounter);
		coinCounter.k(dialog.Y() / 2f - coinCounter.Y() / 2f);
		coinCounter.l(dialog.M() / 2f);

		// The tutorial group, hint and video button exist only when sound is muted and coins is
		// above zero.
		if (GameConfig.soundMuted && coins > 0) {
			// This 60 is taken back by the -60 move in slideOut.
			coinCounter.a(0f, 60f);
			tutorialGroup = new d.a.a.y.a.e_2();
			dialog.b(tutorialGroup);

			d.a.a.y.a.b_2 hintLabel = WidgetFactory.createLabel(GameConfig.localization.get(12), Theme.fontHeading, Theme.defaultColor);
			tutorialGroup.b(hintLabel);
			hintLabel.k(dialog.Y() / 2f - hintLabel.Y() / 2f);
			hintLabel.l(coinCounter.a0() - 50f);

			final d.a.a.y.a.k.a videoButton = ButtonFactory.createVideoButton();
			tutorialGroup.b(videoButton);
			videoButton.k(dialog.Y() / 2f - videoButton.Y() / 2f);
			videoButton.l(hintLabel.a0() - videoButton.M());
			videoButton.b(new d.a.a.y.a.l.c_2() {
				@Override
				public void b(d.a.a.y.a.f_2 event, float x, float y) {
					PlatformBridge.showVideo(1);
					// After one tap the button is set to disabled, so repeated taps cannot request
					// the video again.
					videoButton.a(d.a.a.y.a.i.disabled);
				}
			});
		}
	}

	/**
	 * Call only when the constructor built tutorialGroup (sound muted and coins above zero), since
	 * it is used here without a null check.
	 */
	public void slideOut() {
		tutorialGroup.c(false);
		// Adds the current count to itself, so a counter at 15 ends at 30.
		coinCounter.addCoins(coinCounter.getCoins());
		coinCounter.a(d.a.a.y.a.j.a.a(0f, -60f, 0.5f, com.badlogic.gdx.math.g.g));
	}
}
