package app.scene.graph;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import d.a.a.i;
import d.a.a.v.l;
import d.a.a.v.n;

public class BufferedActor extends CachedActor {

    /**
     * One buffer is shared by every instance. createBuffer must run before any BufferedActor is
     * constructed, because bufferSprite reads its texture then.
     */
    private static FrameBuffer sharedFbo;
    private float savedX, savedY;
    private float savedAlpha;

    protected boolean useBuffer = true;

    private final Sprite bufferSprite = new Sprite(sharedFbo.getColorBufferTexture());

    public BufferedActor() {
        // flip the texture so it's rendered correctly
        bufferSprite.flip(false, true);
    }

    public static void disposeBuffer() {
        if (sharedFbo != null) sharedFbo.dispose();
    }

    public static void createBuffer(int width, int height) {
        disposeBuffer();
        sharedFbo = new FrameBuffer(l.c_2.RGBA4444, width, height, false);
    }

    private void renderToBuffer(Batch batch, float alpha) {
        d.a.a.v.a camera = getSpatialIndex().getCamera(); // stage camera
        // The batch draws in buffer pixels until the camera projection is put back; it is ended
        // before the buffer is bound.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, sharedFbo.getWidth(), sharedFbo.getHeight()); // set to fbo dimensions
        batch.end();

        sharedFbo.begin();
        i.g.a(0f, 0f, 0f, 0f);
        i.g.s(16384); // clear the color buffer

        batch.begin();

        // separate blend function: src alpha / one minus src alpha, one / one
        i.h.d(770, 771, 1, 1);

        batch.setColor(1, 1, 1, 1);

        super.drawActor(batch, 1);

        batch.end();
        sharedFbo.end();

        batch.begin();
        batch.setColor(r().a, r().b, r().c, savedAlpha * alpha);
        batch.setProjectionMatrix(camera.f); // global projection matrix

        bufferSprite.setTexture(sharedFbo.getColorBufferTexture());
        // Offsetting by half the buffer puts its centre, where the actor was placed, back on the
        // saved position.
        batch.draw(bufferSprite, savedX-sharedFbo.getWidth()/2, savedY-sharedFbo.getHeight()/2);

        batch.setBlendFunction(770, 771);
        bufferSprite.setTexture((n)null);
    }

    @Override
    protected void drawActor(Batch batch, float alpha) {
        savedAlpha = r().d;
        // At alpha 0 nothing is drawn and at alpha 1 the actor is drawn directly. Only partial
        // alpha goes through the buffer, where the actor is drawn opaque and then faded once as a
        // whole.
        if (savedAlpha * alpha == 0) return;
        else if (savedAlpha * alpha == 1) super.drawActor(batch, alpha);

        else if (useBuffer && sharedFbo != null) {
            savedX = Z();
            savedY = a0();

            // center the actor inside the buffer
            c(sharedFbo.getWidth()/2, sharedFbo.getHeight()/2);

            // Alpha and position are restored right after the buffered draw, because c() moved the
            // actor.
            r().d = 1;
            renderToBuffer(batch, alpha);
            r().d = savedAlpha;

            k(savedX);
            l(savedY);
        }
        else super.drawActor(batch, alpha);
    }
}
