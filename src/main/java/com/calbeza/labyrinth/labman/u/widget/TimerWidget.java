package com.calbeza.labyrinth.labman.u.widget;

import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.Theme;

import app.sprite.WidgetFactory;

public class TimerWidget extends d.a.a.y.a.e_2 {
	private d.a.a.y.a.k.h timeLabel;

	public TimerWidget() {
		e(false);
		d.a.a.y.a.b_2 background = new d.a.a.y.a.k.e_2(new com.badlogic.gdx.graphics.g2d.e_2(Atlases.gameAtlas.b("key_ind_bg"), 5, 5, 5, 5));
		background.d(65f, 26f);
		b(background);
		d(background.Y(), background.M());
		timeLabel = WidgetFactory.createLabel("00:00", Theme.fontBody, d.a.a.v.b_2.i);
		b(timeLabel);
		setSeconds(0);
	}

	/**
	 * Expects a non-negative count of seconds. 125 shows "02:05". Minutes are not capped at 59, so
	 * 6000 shows "100:00".
	 */
	public void setSeconds(int time) {
		int minute = time / 60;
		int second = time % 60;
		String minuteText = minute < 10 ? "0" + minute : String.valueOf(minute);
		String secondText = second < 10 ? "0" + second : String.valueOf(second);
		timeLabel.a((CharSequence) (minuteText + ":" + secondText));
		timeLabel.k0();
		timeLabel.k(Y() / 2f - timeLabel.Y() / 2f);
		timeLabel.l(M() / 2f - timeLabel.M() / 2f + 2);
	}
}
