/*
 * Draws a fixed list of x, y points as connected red line segments with its own ShapeRenderer,
 * which dispose releases.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

public class PathRenderer {

    private ShapeRenderer shapeRenderer;
    private float[] pathPoints;

    public PathRenderer(float[] points) {
        shapeRenderer = new ShapeRenderer();
        this.pathPoints = points;
    }

    public void dispose() {
        shapeRenderer.dispose();
    }

    public void render(Matrix4 matrix) {


        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.RED);
        shapeRenderer.setProjectionMatrix(matrix);
        // n points give n - 1 segments; fewer than 2 points draw nothing.
        for (int i = 0; i < pathPoints.length / 2 - 1; i++) {
            shapeRenderer.line(
                    pathPoints[i * 2],
                    pathPoints[i * 2 + 1],
                    pathPoints[i * 2 + 2],
                    pathPoints[i * 2 + 3]);
        }
        shapeRenderer.end();

    }


}
