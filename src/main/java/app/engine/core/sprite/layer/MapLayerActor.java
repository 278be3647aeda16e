/*
 * Draws one map layer through an OrthogonalTiledMapRenderer that shares the stage batch. The
 * renderer's begin hook advances tile animations and aims the view at the camera on every draw.
 * draw tints the batch by the light level, renders only this layer's index, and then resets the
 * batch colour for the actors drawn after it.
 */
package app.engine.core.sprite.layer;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws one tile layer of a map with the stage's batch, which is already drawing when the
 * stage calls draw, so the renderer neither begins nor ends it.
 */
public class MapLayerActor extends Actor {

    protected final OrthogonalTiledMapRenderer mapRenderer;
    protected int[] maskLayers = new int[0];
    protected int[] sceneLayers;
    /**
     * Brightness factor for the red, green and blue channels. The default of 1 leaves tiles
     * untinted.
     */
    private float light = 1f;

    public MapLayerActor(Batch batch, TiledMap map, TiledMapTileLayer layer, final OrthographicCamera camera) {
        mapRenderer = new OrthogonalTiledMapRenderer(map, batch) {
            @Override
            protected void beginRender() {
                // Called on every render, so animated tiles step to the frame matching the current
                // time.
                AnimatedTiledMapTile.updateAnimationBaseTime();
                // The view is set from the camera on each frame, so the culled area follows the
                // camera as it moves.
                setView(camera);
            }

            @Override
            protected void endRender() {
            }
        };
        // render(int[]) draws only the listed layers, so this actor draws just its own layer out
        // of the shared map.
        sceneLayers = new int[] {map.getLayers().getIndex(layer)};
    }

    public void setLight(float light) {
        this.light = light;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // With light 0.5 every colour channel is halved, while alpha comes from the parent.
        batch.setColor(light, light, light, parentAlpha);
        mapRenderer.render(sceneLayers);
        // Resets the batch to opaque white so this tint does not carry over to later draws.
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
