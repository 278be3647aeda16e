/*
 * Plays Spine animations inside a scene2d actor. Skeleton data is read once per skel file path
 * into a static cache, and each actor gets its own Skeleton and AnimationState built on that data.
 * act advances and applies the animation unless it is disabled. draw copies the actor's position,
 * scale and alpha onto the skeleton, updates its world transform, and renders it with a shared
 * SkeletonRenderer. Spine events reach the registered Listeners by event name.
 */
package com.framework.core.scene.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Draws a Spine skeleton read from a texture atlas and a binary .skel file, and plays one named
 * animation at a time.
 */
public class SpineActor extends Actor {

    public interface AnimationListener {
        void onComplete();
    }

    public interface Listener {
        void onEvent(String name);
    }

    /**
     * One renderer is shared by all actors.
     */
    private static final SkeletonRenderer renderer = new SkeletonRenderer();
    /**
     * The cache key is the skel path alone. A later actor using a cached path gets the first
     * atlas, whatever atlas file it passes, and entries are never removed here.
     */
    private static final ObjectMap<String, SkeletonData> loaded = new ObjectMap<>();

    private final Skeleton skeleton;
    private final AnimationState state;
    private final Array<Listener> listeners = new Array<>();
    /**
     * When false, the animation freezes on its last pose but is still drawn.
     */
    private boolean enabled = true;

    public SpineActor(FileHandle atlasFile, FileHandle skelFile) {
        // Each skeleton file is read once; its atlas textures are shared by every actor using it.
        SkeletonData data = loaded.get(skelFile.path());
        if (data == null) {
            data = new SkeletonBinary(new TextureAtlas(atlasFile)).readSkeletonData(skelFile);
            loaded.put(skelFile.path(), data);
        }
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(skeleton.getData()));
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                // Every registered listener receives every event fired on any track, by the
                // event's data name.
                for (Listener listener : listeners)
                    listener.onEvent(event.getData().getName());
            }
        });
    }

    public void setAnimation(String name, boolean loop, float timeScale) {
        setAnimation(name, loop, timeScale, null);
    }

    public void setAnimation(String name, boolean loop, float timeScale, final AnimationListener listener) {
        // Track 0 holds the only animation, so each call replaces whatever was playing.
        AnimationState.TrackEntry entry = state.setAnimation(0, name, loop);
        // This speed applies to this entry only and multiplies with the state-wide scale set
        // through setTimeScale.
        entry.setTimeScale(timeScale);
        if (listener != null) {
            // Complete fires at the end of each pass, so on a looping animation the listener runs
            // once per loop.
            entry.setListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    listener.onComplete();
                }
            });
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimeScale(float timeScale) {
        state.setTimeScale(timeScale);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void act(float delta) {
        // super.act runs first, so actions such as moves keep working while the animation is
        // disabled.
        super.act(delta);
        if (!enabled) return;
        state.update(delta);
        state.apply(skeleton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        skeleton.setPosition(getX(), getY());
        skeleton.setScale(getScaleX(), getScaleY());
        // Only alpha comes from the actor, and the skeleton's own RGB is left as it is.
        skeleton.getColor().a = getColor().a * parentAlpha;
        // This must follow the position and scale changes, or the bones would be drawn where they
        // were on the previous frame.
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);
    }
}
