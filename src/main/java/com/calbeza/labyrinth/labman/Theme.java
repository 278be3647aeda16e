/*
 * Static fonts that stay null until GameScreen fills them.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Fonts filled by GameScreen once loading ends (sizes 20, 32 and 24), and the text colour of
 * dialogs and buttons.
 */
public class Theme {
	public static BitmapFont fontBody;
	public static BitmapFont fontTitle;
	public static BitmapFont fontHeading;
	/**
	 * A copy of white, so changing defaultColor never alters Color.WHITE itself.
	 */
	public static Color defaultColor = new Color(Color.WHITE);
}
