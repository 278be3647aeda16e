package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import com.calbeza.labyrinth.labman.Atlases;

import app.sprite.AssetResolver;
import app.scene.graph.CachedActor;
import app.engine.core.sprite.layer.MapLayerActor;

import d.a.a.i;
import d.a.a.v.k;
import d.a.a.w.k.b_2;
import d.a.a.w.k.f_2;
import d.a.a.y.a.k.e_2;

/**
 * Map layer drawn through an alpha mask that lights cut into. Lights with a target follow it every
 * frame.
 */
public class LightEffectLayer extends MapLayerActor {
    private final Array<LightEntry> lights = new Array<>();

    public class LightEntry {
        public CachedActor target;
        public float timeLeft;
        public e_2 image;
        public boolean pulsing;
        public float offsetY;
        public float offsetX;
        public float posX;
        public float posY;
    }


    public LightEffectLayer(Batch batch,
                            b_2 background,
                            f_2 layer,
                            k worldEvents) {
        super(batch, background, layer, worldEvents);
    }

    /**
     * Untimed and not pulsing, with the default image.
     */
    public LightEntry addLight(CachedActor target) {
        return addLightWithOptions(target, null, 0, false);
    }


    /**
     * Matches by identity and removes only the first hit; addLightWithOptions keeps at most one
     * entry per target.
     */
    public void removeLight(CachedActor target) {
        for (LightEntry entry : lights) {
            if (entry.target == target) {
                lights.c(entry, true);
                break;
            }
        }
    }

    /**
     * A null target adds nothing and returns null. Without an image, a fresh "light" region with
     * h(2f) is used. A duration of 0 or less never expires.
     */
    public LightEntry addLightWithOptions(CachedActor target, e_2 image, float duration, boolean pulsing) {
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
            image.h(2f);
        }
        entry.image = image;
        entry.timeLeft = duration;
        entry.pulsing = pulsing;
        lights.add(entry);
        return entry;
    }

    @Override
    public void a(Batch batch, float delta) {
        mapRenderer.a(maskLayers);
        batch.a(1f, 1f, 1f, 1f);

        batch.g();
        batch.p();

        // write the mask layers into the alpha channel only
        i.g.a(false, false, false, true);
        batch.a(770, 0);
        mapRenderer.a(sceneLayers);
        batch.flush();

        // lights lower the alpha of the mask
        batch.a(0, 771);
        renderLights(batch);

        batch.g();
        batch.p();

        // draw the layers weighted by the alpha mask
        i.g.a(true, true, true, true);
        batch.a(772, 773);
        mapRenderer.a(sceneLayers);

        batch.g();
        batch.p();

        // Makes every channel writable again and leaves the 770, 771 pair set for whatever draws
        // after this layer.
        i.g.a(true, true, true, true);
        batch.a(770, 771);
    }

    private void renderLights(Batch batch) {
        // One tick value drives every timed light this frame.
        float tick = i.b.a();

        for (LightEntry entry : lights) {
            // Entries without a target sit at posX/posY and never count down. addLightWithOptions
            // never makes one, so only direct writes to the fields produce them.
            if (entry.target == null) {
                entry.image.k(entry.posX - entry.image.Y() * entry.image.T() / 2);
                entry.image.l(entry.posY - entry.image.M() * entry.image.U() / 2);

                entry.image.a(batch, 1f);
            } else {
                // Position is refreshed before it is read for placement.
                entry.target.updatePosition();

                float offsetX = 0;
                float offsetY = 0;
                float originalScale = 1f;

                // Jitter and scale change for this frame only. originalScale is read before the
                // change so it can be written back after drawing; otherwise the factor would
                // compound every frame.
                if (entry.pulsing) {
                    offsetX = MathUtils.a(-2, 2);
                    offsetY = MathUtils.a(-2, 2);
                    originalScale = entry.image.T();
                    entry.image.h(originalScale * MathUtils.b(1f, 1.1f));
                }

                entry.image.k(offsetX + entry.target.Z() - entry.image.Y() * entry.image.T() / 2 + entry.offsetX);
                entry.image.l(offsetY + entry.target.a0() - entry.image.M() * entry.image.U() / 2 + entry.offsetY);

                entry.image.a(batch, 1f);

                if (entry.pulsing) {
                    entry.image.h(originalScale); // reset skala setiap frame
                }

                // A positive duration counts down and the entry is dropped once it reaches zero.
                // Zero or less keeps the light until removeLight.
                if (entry.timeLeft > 0) {
                    entry.timeLeft -= tick;
                    if (entry.timeLeft <= 0) {
                        lights.c(entry, true);
                    }
                }
            }
        }
    }


}
