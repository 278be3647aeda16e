/*
 * Shows a whole number of seconds as MM:SS, centered on a 65 by 26 nine-patch badge. setSeconds
 * formats the text and re-centers the label each time it is called.
 */
package com.calbeza.labyrinth.labman.u.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.Theme;

import app.sprite.WidgetFactory;

public class TimerWidget extends Group {
	private Label timeLabel;

	public TimerWidget() {
		setTransform(false);
		Actor background = new Image(new NinePatch(Atlases.gameAtlas.findRegion("key_ind_bg"), 5, 5, 5, 5));
		background.setSize(65f, 26f);
		addActor(background);
		setSize(background.getWidth(), background.getHeight());
		timeLabel = WidgetFactory.createLabel("00:00", Theme.fontBody, Color.BLACK);
		addActor(timeLabel);
		setSeconds(0);
	}

	/**
	 * 125 gives 02:05; minutes are not capped, so 6000 gives 100:00.
	 */
	public void setSeconds(int time) {
		int minute = time / 60;
		int second = time % 60;
		String minuteText = minute < 10 ? "0" + minute : String.valueOf(minute);
		String secondText = second < 10 ? "0" + second : String.valueOf(second);
		timeLabel.setText(minuteText + ":" + secondText);
		// pack resizes the label to the new text before centering; the +2 raises it slightly above
		// center.
		timeLabel.pack();
		timeLabel.setX(getWidth() / 2f - timeLabel.getWidth() / 2f);
		timeLabel.setY(getHeight() / 2f - timeLabel.getHeight() / 2f + 2);
	}
}
