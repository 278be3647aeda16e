/*
 * A process-wide sound registry created by init with an AssetManager. The constructor reads
 * sounds.csv, maps each key in the first column to a file name in the second, and queues any file
 * that exists under sounds/. play and playByKey look a key up, while playWithVolume and loadSound
 * take a file name directly. getInstance returns null until init has run.
 */
package com.calbeza.labyrinth.labman.door;

import app.storage.CsvParser;
import app.sprite.ResourceLoader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    private static SoundManager instance;
    private ResourceLoader soundPlayer;
    private final Map<String, String> soundKeys = new HashMap<>();
    private String soundDir = "sounds";
    private AssetManager assets;

    private SoundManager(AssetManager assets) {
        this.assets = assets;
        soundPlayer = new ResourceLoader(assets, soundDir);
        // Load sounds.csv
        FileHandle csvFile = Gdx.files.internal("sounds.csv");
        CsvParser csv = new CsvParser(csvFile.readString());
        // Starts at 1 to skip the header row.
        for (int row = 1; row < csv.getRowCount(); row++) {
            String key = csv.getCell(row, 0);
            String file = csv.getCell(row, 1);
            // Keys with an empty file are still stored, so playByKey can tell them apart from
            // unknown keys.
            soundKeys.put(key, file);
            if (!file.isEmpty() && Gdx.files.internal(soundDir + "/" + file).exists()) {
                // AssetManager.load only queues the file; it is not loaded yet.
                assets.load(soundDir + "/" + file, Sound.class);

            }
        }
    }
    public static SoundManager getInstance() {
        return instance;
    }
    public void play(String key) {
        playByKey(key, 1f);
    }

    public static void init(AssetManager assets) {
        if(instance != null) {
            instance = null;
        }

        // Each call replaces the instance and rereads sounds.csv.
        instance = new SoundManager(assets);
    }

    public void playWithVolume(String fileName, float volume) {
        soundPlayer.playSound(fileName, 0f, volume, false);
    }

    public void loadSound(String fileName) {
        if(Gdx.files.internal(soundDir + "/" + fileName).exists()) {
            assets.load(soundDir + "/" +fileName, Sound.class);
            // Blocks until this one sound is loaded, so it can play right away.
            assets.finishLoadingAsset(soundDir + "/" +fileName);
        }


    }

    public void playByKey(String key, float volume) {
        String file = soundKeys.get(key);
        if (file != null && !file.isEmpty()) {
            soundPlayer.playSound(file, 0f, volume, false);
        }

        // An empty mapping prints the key instead of playing. An unknown key does nothing.
        if(file != null && file.isEmpty()) {
            System.out.println("play sound => "+key);
        }
    }
}
