package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.graphics.glutils.t;
import com.badlogic.gdx.math.Matrix4;

/**
 * Draws a path as connected lines. Call dispose when done.
 */
public class PathRenderer {

    private t shapeRenderer;
    private float[] pathPoints;

    public PathRenderer(float[] points) {
        shapeRenderer = new t();
        this.pathPoints = points;
    }

    public void dispose() {
        shapeRenderer.d();
    }

    public void render(Matrix4 matrix) {

        final t.a DRAW_TYPE
                = t.a.Line;


        shapeRenderer.a(DRAW_TYPE);
        shapeRenderer.a(1, 0, 0, 1);
        shapeRenderer.b(matrix);
        // points are x,y pairs joined one after another. Fewer than two points draw nothing.
        for (int i = 0; i < pathPoints.length / 2 - 1; i++) {
            shapeRenderer.b(
                    pathPoints[i * 2],
                    pathPoints[i * 2 + 1],
                    pathPoints[i * 2 + 2],
                    pathPoints[i * 2 + 3]);
        }
        shapeRenderer.g();

    }


}
