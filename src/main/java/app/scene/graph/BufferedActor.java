package app.scene.graph;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;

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
        sharedFbo = new FrameBuffer(Pixmap.Format.RGBA4444, width, height, false);
    }

    private void renderToBuffer(Batch batch, float alpha) {
        com.badlogic.gdx.graphics.Camera camera = getWorld().getCamera(); // stage camera
        // The batch draws in buffer pixels until the camera projection is put back; it is ended
        // before the buffer is bound.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, sharedFbo.getWidth(), sharedFbo.getHeight()); // set to fbo dimensions
        batch.end();

        sharedFbo.begin();
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); // clear the color buffer

        batch.begin();

        // separate blend function: src alpha / one minus src alpha, one / one; set on the batch,
        // which applies its own blend function at each flush
        batch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);

        batch.setColor(1, 1, 1, 1);

        super.drawActor(batch, 1);

        batch.end();
        sharedFbo.end();

        batch.begin();
        batch.setColor(getColor().r, getColor().g, getColor().b, savedAlpha * alpha);
        batch.setProjectionMatrix(camera.combined); // global projection matrix

        bufferSprite.setTexture(sharedFbo.getColorBufferTexture());
        // Offsetting by half the buffer puts its centre, where the actor was placed, back on the
        // saved position.
        batch.draw(bufferSprite, savedX-sharedFbo.getWidth()/2, savedY-sharedFbo.getHeight()/2);

        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        bufferSprite.setTexture(null);
    }

    @Override
    protected void drawActor(Batch batch, float alpha) {
        savedAlpha = getColor().a;
        // At alpha 0 nothing is drawn and at alpha 1 the actor is drawn directly. Only partial
        // alpha goes through the buffer, where the actor is drawn opaque and then faded once as a
        // whole.
        if (savedAlpha * alpha == 0) return;
        else if (savedAlpha * alpha == 1) super.drawActor(batch, alpha);

        else if (useBuffer && sharedFbo != null) {
            savedX = getX();
            savedY = getY();

            // center the actor inside the buffer
            setPosition(sharedFbo.getWidth()/2, sharedFbo.getHeight()/2);

            // Alpha and position are restored right after the buffered draw, because setPosition() moved the
            // actor.
            getColor().a = 1;
            renderToBuffer(batch, alpha);
            getColor().a = savedAlpha;

            setX(savedX);
            setY(savedY);
        }
        else super.drawActor(batch, alpha);
    }
}
