/*
 * Builds a small PhysicsWorld for actor tests, run on TestGdx's loop thread. run() performs a
 * one-time setup of the libGDX globals the actors read: audio, sounds, localization, the game
 * atlas, the shared buffer and the design size. It then hands the test a new world. Audio is
 * wrapped so every sound played is recorded by file name in played, which run() clears each time.
 * Bodies are placed through add() and wall(), and time advances only through step() in fixed 1/60
 * s frames.
 */
package com.calbeza.labyrinth.labman.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.GameConfig;
import com.calbeza.labyrinth.labman.TestGdx;
import com.calbeza.labyrinth.labman.door.SoundManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.scene.graph.BufferedActor;
import app.scene.graph.CachedActor;
import app.scene.graph.PhysicsWorld;
import app.sprite.AssetResolver;
import app.sprite.BaseScreen;
import app.storage.LocalizedText;

/** A bare physics world with the sounds, atlas and buffer the actors need; run it on TestGdx's thread. */
public class TestWorld extends PhysicsWorld {
    /** Sound files played since the last clear, in order. */
    public static final List<String> played = new ArrayList<>();
    /**
     * Those globals are static and stay in place for the JVM's lifetime, so setup runs only once
     * for all tests.
     */
    private static boolean prepared;

    public static void run(java.util.function.Consumer<TestWorld> test) {
        // prepare() and the test both run on the loop thread, where GL and asset calls are made.
        TestGdx.run(() -> {
            prepare();
            test.accept(new TestWorld());
        });
    }

    private static void prepare() {
        if (!prepared) {
            prepared = true;
            Audio audio = Gdx.audio;
            // Every Audio call except newSound goes to the original audio object. newSound instead
            // returns a Sound proxy that records the file name on each play call.
            Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class[] {Audio.class}, (p, m, a) ->
                !m.getName().equals("newSound") ? m.invoke(audio, a) : Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class[] {Sound.class}, (s, sm, sa) -> {
                    if (sm.getName().equals("play")) played.add(((com.badlogic.gdx.files.FileHandle) a[0]).name());
                    // Methods that return long, such as play, give 0 as the sound id, and the rest
                    // return null.
                    return sm.getReturnType() == long.class ? (Object) 0L : null;
                }));
            // Sounds are queued through SoundManager with an identity path resolver, and
            // finishLoading blocks until they are made through the proxy above.
            AssetManager assets = new AssetManager();
            SoundManager.init(assets);
            AssetResolver.init(assets, path -> path);
            assets.finishLoading();
            // Localization and the atlas are loaded only when no earlier code has set them
            // already.
            if (GameConfig.localization == null) GameConfig.localization = new LocalizedText(Gdx.files.internal("lang.csv"));
            if (Atlases.gameAtlas == null) Atlases.gameAtlas = new TextureAtlas("atlas/level.atlas");
            BufferedActor.createBuffer(256, 256);
            BaseScreen.designWidth = 800;
            // A design size of 800x480 matches the screen size TestGdx reports.
            BaseScreen.designHeight = 480;
        }
        played.clear();
    }

    public TestWorld() {
        // Each test gets a world with its own SpriteBatch, trees sized 2000x2000 and the camera at
        // (500,500), the area where the tests place bodies.
        initialize(new SpriteBatch());
        initTrees(2000, 2000, 3);
        getCamera().position.set(500, 500, 0);
    }

    @Override
    protected void onVisibleRefresh() {
    }

    public <T extends CachedActor> T add(T body, float x, float y) {
        // The position is set before addBody so the body enters the world at its spot.
        body.setPosition(x, y);
        addBody(body);
        return body;
    }

    /**
     * Makes a static body of size w by h at (x, y), which blocks movement and sight.
     */
    public CachedActor wall(float x, float y, float w, float h) {
        CachedActor wall = new CachedActor();
        wall.setBodySize(w, h);
        wall.setPosition(x, y);
        addStaticBody(wall);
        return wall;
    }

    public void step(float seconds) {
        // The fixed 1/60 s frames keep movement predictable. step(1) renders about 60 frames, one
        // more or less depending on float rounding.
        for (float t = 0; t < seconds; t += 1 / 60f) render(1 / 60f);
    }
}
