/*
 * A map layer that draws map tiles through an alpha mask cut by light sprites. draw first renders
 * maskLayers normally, then renders them again into the alpha channel only. Light images then
 * lower that alpha, and finally sceneLayers are blended by the destination alpha. Each light entry
 * follows a target actor and can jitter or expire. Entries without a target draw at posX/posY.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import com.calbeza.labyrinth.labman.Atlases;

import app.sprite.AssetResolver;
import app.scene.graph.CachedActor;
import app.engine.core.sprite.layer.MapLayerActor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LightEffectLayer extends MapLayerActor {
    /**
     * Drawn in list order each frame. addLightWithOptions keeps at most one entry per target.
     */
    private final Array<LightEntry> lights = new Array<>();

    /**
     * The fields are public so callers can adjust a returned entry. offsetX/offsetY shift the
     * light from its target, and posX/posY are used only when target is null.
     */
    public class LightEntry {
        public CachedActor target;
        public float timeLeft;
        public Image image;
        public boolean pulsing;
        public float offsetY;
        public float offsetX;
        public float posX;
        public float posY;
    }


    public LightEffectLayer(Batch batch,
                            TiledMap map,
                            TiledMapTileLayer layer,
                            OrthographicCamera camera) {
        super(batch, map, layer, camera);
    }

    /**
     * No expiry, no pulsing, and the default scaled "light" image.
     */
    public LightEntry addLight(CachedActor target) {
        return addLightWithOptions(target, null, 0, false);
    }


    /**
     * Targets are matched by identity, and only the first match is removed.
     */
    public void removeLight(CachedActor target) {
        for (LightEntry entry : lights) {
            if (entry.target == target) {
                lights.removeValue(entry, true);
                break;
            }
        }
    }

    /**
     * A null target adds nothing and returns null. Without an image, a fresh "light" region with
     * setScale(2f) is used. A duration of 0 or less never expires.
     */
    public LightEntry addLightWithOptions(CachedActor target, Image image, float duration, boolean pulsing) {
        if (target == null) return null;

        // Kalau udah ada light untuk target ini, yang lama dihapus dulu
        for (LightEntry e : lights) {
            if (e.target == target) {
                removeLight(target);
                break;
            }
        }

        LightEntry entry = new LightEntry();
        entry.target = target;
        if (image == null) {
            image = AssetResolver.findRegion(Atlases.gameAtlas, "light");
            // Scale 2 doubles the drawn size, and renderLights centres the image using width times
            // scaleX.
            image.setScale(2f);
        }
        entry.image = image;
        entry.timeLeft = duration;
        entry.pulsing = pulsing;
        lights.add(entry);
        return entry;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        mapRenderer.render(maskLayers);
        batch.setColor(Color.WHITE);

        // libGDX's SpriteBatch flushes on disableBlending, so pending sprites are drawn under the
        // old GL state before glColorMask changes it.
        batch.disableBlending();
        batch.enableBlending();

        // write the mask layers into the alpha channel only
        Gdx.gl.glColorMask(false, false, false, true);
        // With only alpha writable, the destination alpha becomes the source alpha squared: an
        // opaque tile gives 1 and an empty pixel gives 0.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ZERO);
        mapRenderer.render(maskLayers);
        batch.flush();

        // lights lower the alpha of the mask
        batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // The destination alpha is scaled by (1 - light alpha), so a light pixel of 0.75 over a
        // mask of 1 leaves 0.25.
        renderLights(batch);

        batch.disableBlending();
        batch.enableBlending();

        // draw the layers weighted by the alpha mask
        Gdx.gl.glColorMask(true, true, true, true);
        // Each pixel becomes scene times dstAlpha plus the first-pass colour times (1 - dstAlpha).
        // At 0.25 that is 25% scene and 75% first-pass colour.
        batch.setBlendFunction(GL20.GL_DST_ALPHA, GL20.GL_ONE_MINUS_DST_ALPHA);
        mapRenderer.render(sceneLayers);

        batch.disableBlending();
        batch.enableBlending();

        // Makes every channel writable again and leaves normal alpha blending set for whatever draws
        // after this layer.
        Gdx.gl.glColorMask(true, true, true, true);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    private void renderLights(Batch batch) {
        // Read here, so expiry advances once per draw call rather than per update.
        float tick = Gdx.graphics.getDeltaTime();

        // Backwards, so that dropping an expired entry skips none of the others.
        for (int i = lights.size - 1; i >= 0; i--) {
            LightEntry entry = lights.get(i);
            if (entry.target == null) {
                entry.image.setX(entry.posX - entry.image.getWidth() * entry.image.getScaleX() / 2);
                entry.image.setY(entry.posY - entry.image.getHeight() * entry.image.getScaleY() / 2);

                entry.image.draw(batch, 1f);
            } else {
                entry.target.updatePosition();

                float offsetX = 0;
                float offsetY = 0;
                float originalScale = 1f;

                if (entry.pulsing) {
                    // A random whole-pixel jitter from -2 to 2 on each axis every frame.
                    offsetX = MathUtils.random(-2, 2);
                    offsetY = MathUtils.random(-2, 2);
                    // The scale is saved and restored after drawing, so the random factor of 1 to
                    // 1.1 does not compound across frames.
                    originalScale = entry.image.getScaleX();
                    entry.image.setScale(originalScale * MathUtils.random(1f, 1.1f));
                }

                // Centres the scaled image on the target: width 64 at scale 2 starts 64 px left of
                // target.getX().
                entry.image.setX(offsetX + entry.target.getX() - entry.image.getWidth() * entry.image.getScaleX() / 2 + entry.offsetX);
                entry.image.setY(offsetY + entry.target.getY() - entry.image.getHeight() * entry.image.getScaleY() / 2 + entry.offsetY);

                entry.image.draw(batch, 1f);

                if (entry.pulsing) {
                    entry.image.setScale(originalScale); // reset skala setiap frame
                }

                // Expiry is checked after drawing, so the light still shows on its last frame.
                // Entries without a target never reach this countdown.
                if (entry.timeLeft > 0) {
                    entry.timeLeft -= tick;
                    if (entry.timeLeft <= 0) {
                        lights.removeIndex(i);
                    }
                }
            }
        }
    }


}
