package com.calbeza.labyrinth.labman.door;

import app.storage.CsvParser;
import app.sprite.ResourceLoader;

import d.a.a.i;
import d.a.a.r.e_2;
import d.a.a.s.b_2;
import d.a.a.u.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton: getInstance returns null until init has run, and each init builds a fresh instance
 * that replaces the previous one.
 */
public class SoundManager {
    private static SoundManager instance;
    private ResourceLoader soundPlayer;
    private final Map<String, String> soundKeys = new HashMap<>();
    private String soundDir = "sounds";
    private e_2 assets;

    private SoundManager(e_2 assets) {
        this.assets = assets;
        soundPlayer = new ResourceLoader(assets, soundDir);
        // Load sounds.csv
        a csvFile = i.e.b("sounds.csv");
        CsvParser csv = new CsvParser(csvFile.m());
        // Row 0 is the header. Column 0 is the key and column 1 a file under sounds; a repeated
        // key keeps the later row.
        for (int row = 1; row < csv.getRowCount(); row++) {
            String key = csv.getCell(row, 0);
            String file = csv.getCell(row, 1);
            soundKeys.put(key, file);
            // A key is mapped even when its file is empty or missing; only files that exist are
            // queued for loading.
            if (!file.isEmpty() && i.e.b(soundDir + "/" + file).a()) {
                assets.c(soundDir + "/" + file, b_2.class);

            }
        }
    }
    public static SoundManager getInstance() {
        return instance;
    }
    public void play(String key) {
        playByKey(key, 1f);
    }

    public static void init(e_2 assets) {
        if(instance != null) {
            instance = null;
        }

        instance = new SoundManager(assets);
    }

    /**
     * Takes a file name directly and bypasses the sounds.csv keys.
     */
    public void playWithVolume(String key, float volume) {
        soundPlayer.loadSprite(key, 0f, volume, false);
    }

    public void loadSound(String key) {
        if(i.e.b(soundDir + "/" + key).a()) {
            assets.c(soundDir + "/" +key, b_2.class);
            assets.b(soundDir + "/" +key);
        }


    }

    /**
     * An unknown key plays nothing; a key mapped to an empty file only prints its name.
     */
    public void playByKey(String key, float volume) {
        String file = soundKeys.get(key);
        if (file != null && !file.isEmpty()) {
            soundPlayer.loadSprite(file, 0f, volume, false);
        }

        if(file != null && file.isEmpty()) {
            System.out.println("play sound => "+key);
        }
    }
}
