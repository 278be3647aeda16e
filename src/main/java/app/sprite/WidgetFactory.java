package app.sprite;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class WidgetFactory
{

	/***
	 * creates a non-touchable label without a fixed width.
	 */
	public static Label createLabel(String text, com.badlogic.gdx.graphics.g2d.BitmapFont font, com.badlogic.gdx.graphics.Color color)

	{

		return createLabel(text, font, color, 0);

	}

	public static Label createLabel(String text, com.badlogic.gdx.graphics.g2d.BitmapFont font, com.badlogic.gdx.graphics.Color color, float wrapWidth)

	{

		Label.LabelStyle style = new Label.LabelStyle();

		style.font = font;

		style.fontColor = color;

		Label label = new Label(text, style);

		label.setTouchable(Touchable.disabled);

		// Only a positive wrapWidth makes these three calls. The short overload passes 0 and skips
		// them.
		if (wrapWidth > 0)

		{

			label.setWrap(true);

			label.setWidth(wrapWidth);

			label.setHeight(label.getPrefHeight());

		}

		return label;

	}

}
