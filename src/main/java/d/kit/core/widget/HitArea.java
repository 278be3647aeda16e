/*
 * An Actor given only a size. It draws nothing and is hit by touches within its bounds.
 */
package d.kit.core.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An invisible touchable area of the given size; debug outlines it when the stage draws debug lines.
 */
public class HitArea extends Actor {
	public HitArea(final float width, final float height, final boolean debug) {
		setSize(width, height);
		setDebug(debug);
	}
}
