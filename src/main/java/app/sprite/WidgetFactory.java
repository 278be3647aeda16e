package app.sprite;

import d.a.a.y.a.i;
import d.a.a.y.a.k.h;

public class WidgetFactory
{

	/***
	 * creates a non-touchable label without a fixed width.
	 */
	public static h createLabel(String text, com.badlogic.gdx.graphics.g2d.b_2 font, d.a.a.v.b_2 color)

	{

		return createLabel(text, font, color, 0);

	}

	public static h createLabel(String text, com.badlogic.gdx.graphics.g2d.b_2 font, d.a.a.v.b_2 color, float padding)

	{

		h.a style = new h.a();

		style.a = font;

		style.b = color;

		h label = new h(text, style);

		label.a(i.disabled);

		// Only a positive padding makes these three calls. The short overload passes 0 and skips
		// them.
		if (padding > 0)

		{

			label.d(true);

			label.j(padding);

			label.f(label.A());

		}

		return label;

	}

}
