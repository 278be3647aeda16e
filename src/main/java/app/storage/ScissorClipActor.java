package app.storage;

import com.badlogic.gdx.math.o;

import d.a.a.y.a.l.j;

public class ScissorClipActor extends d.a.a.y.a.e_2 {
    private final o viewport;
    private final o clipArea = new o();
    private d.a.a.v.a stage;

    public ScissorClipActor(d.a.a.v.a stage, float width, float height) {
        d(width, height);
        this.stage = stage;
        viewport = new o(0f, 0f,
            width,
            height);
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
        j.a(this.stage, batch.n(), viewport, clipArea);

        // Children draw only when j.b accepts clipArea, and each such draw is followed by exactly
        // one j.a() call.
        if (j.b(clipArea)) {
            super.a(batch, parentAlpha);
            j.a();
        }
    }
}
