package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.calbeza.labyrinth.labman.Atlases;

import app.storage.ChangeNotifyingActor;
import app.storage.IdGenerator;

import d.a.a.y.a.b_2;
import d.a.a.y.a.k.e_2;
import d.a.a.y.a.k.f_2;
import d.a.a.y.a.l.c_2;
import d.a.a.y.a.l.l;

/**
 * Fixed-size window with a nine-patch background and a close button. Closing only sends
 * ACTION_CLOSE, so the listener must hide or remove the window.
 */
public class DialogWindow extends ChangeNotifyingActor {
	public final static int ACTION_CLOSE = IdGenerator.nextId();
	private final f_2 closeButton;

	public DialogWindow(String title, float sx, float sy) {
		d(sx, sy);

		// The 14 units on every side stay unstretched.
		b_2 background = new e_2(new NinePatch(Atlases.uiAtlas.b("dialog_bg"),  14, 14, 14, 14));
		background.d(sx, sy);
		b(background);

		closeButton = new f_2(
				new l(Atlases.uiAtlas.b("close_btn")),
				new l(Atlases.uiAtlas.b("close_btn_down")));
		b(closeButton);

		// Placed 28 back from background.R() and background.W().
		setCloseButtonPosition(background.R()-28, background.W()-28);

		closeButton.b(new c_2() {
			@Override
			public void b(d.a.a.y.a.f_2 e, float x, float y) {
				notifyChanged(ACTION_CLOSE);
			}
		});
	}

	public void setCloseButtonPosition(float x, float y) {
	    closeButton.k(x);
	    closeButton.l(y);
    }

	public void setCloseButtonEnabled(boolean enabled) {
        closeButton.c(enabled);
    }


}
