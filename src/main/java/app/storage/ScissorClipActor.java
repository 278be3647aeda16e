/*
 * A scene2d Group that clips its children to a width-by-height rectangle at its own origin using
 * GL scissoring. Each draw projects that rectangle through the camera and the batch transform into
 * the screen-space clipArea, then draws the children inside it.
 */
package app.storage;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

public class ScissorClipActor extends com.badlogic.gdx.scenes.scene2d.Group {
    private final Rectangle viewport;
    private final Rectangle clipArea = new Rectangle();
    private com.badlogic.gdx.graphics.Camera camera;

    public ScissorClipActor(com.badlogic.gdx.graphics.Camera camera, float width, float height) {
        setSize(width, height);
        this.camera = camera;
        // viewport is fixed in local coordinates here, so later size changes to the actor do not
        // change the clip.
        viewport = new Rectangle(0f, 0f,
            width,
            height);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // Recomputing on every draw keeps the clip in step with camera and transform changes;
        // clipArea is reused to avoid allocating a rectangle per frame.
        ScissorStack.calculateScissors(this.camera, batch.getTransformMatrix(), viewport, clipArea);

        // Children draw only when pushScissors accepts clipArea, and each such draw is followed by exactly
        // one popScissors() call.
        if (ScissorStack.pushScissors(clipArea)) {
            super.draw(batch, parentAlpha);
            ScissorStack.popScissors();
        }
    }
}
