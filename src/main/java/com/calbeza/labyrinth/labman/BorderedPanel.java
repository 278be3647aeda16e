/*
 * Draws a solid rectangle by stretching one shared 1x1 white texture over the actor's bounds,
 * tinted by the actor's colour.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A tinted backdrop of the given size behind dialogs; being touchable, it takes the touches meant
 * for what lies under it.
 */
public class BorderedPanel extends Actor {
	/**
	 * Created by the first panel that is constructed and shared by every panel after it.
	 */
	private static Texture pixel;

	public BorderedPanel(final float width, final float height, final Color color) {
		setSize(width, height);
		setColor(color);
		if (pixel == null) {
			final Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			pixel = new Texture(pixmap);
			// The pixmap can be freed once its pixels have been uploaded into the texture.
			pixmap.dispose();
		}
	}

	@Override
	public void draw(final Batch batch, final float parentAlpha) {
		final Color color = getColor();
		// Multiplying by parentAlpha lets the panel fade together with its group.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(pixel, getX(), getY(), getWidth(), getHeight());
		// Resets the batch so that actors drawn later are not tinted.
		batch.setColor(Color.WHITE);
	}
}
