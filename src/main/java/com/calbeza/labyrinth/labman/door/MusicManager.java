/*
 * Front for the game's music player that maps logical track names to player names read from
 * music.csv. reset builds the shared instance, disposing the previous player first, and
 * getInstance returns null until reset has run once. Every call that takes a name passes it
 * through resolveTrackName, so names missing from the table are used as given.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import app.storage.CsvParser;

import java.util.HashMap;
import java.util.Map;

public class MusicManager {

    private static MusicManager instance;

    private final com.calbeza.labyrinth.labman.MusicManager player;
    private final Map<String, String> trackNames;

    public MusicManager() {

        trackNames = new HashMap<>();
        FileHandle file = Gdx.files.internal("music.csv");
        CsvParser parser = new CsvParser(file.readString());

        // Starts at row 1, skipping the first row. Column 0 is the logical name and column 1 the
        // name passed to the player; a repeated name keeps the later row.
        for (int i = 1; i < parser.getRowCount(); i++) {
            trackNames.put(
                    parser.getCell(i, 0),
                    parser.getCell(i, 1));
        }

        // Initialised on every construction, so each reset works on a freshly initialised player.
        com.calbeza.labyrinth.labman.MusicManager.initialize("musics");
        player = com.calbeza.labyrinth.labman.MusicManager.getInstance();

    }

    public static MusicManager getInstance() {
        return instance;
    }

    public static void reset() {
        if (instance != null) {
            instance.stopAll();
        }
        instance = new MusicManager();
    }

    private String resolveTrackName(String track) {
        String resolved = trackNames.get(track);
        return resolved != null ? resolved : track;
    }

    public com.calbeza.labyrinth.labman.MusicManager.Track playTrack(String name,
                                       boolean loop) {

        // An empty name plays nothing and returns null; MusicPlaylist starts with an empty current
        // track.
        if (name.isEmpty()) {
            return null;
        }

        return player.play(resolveTrackName(name), 1, loop);

    }

    public com.calbeza.labyrinth.labman.MusicManager.Track playLooping(String name) {
        System.out.println("1play = " + name);
        return playTrack(name, true);
    }

    public void pauseTrack(String name) {
        player.pause(resolveTrackName(name));
    }

    public void stopAndRemove(String name) {
        player.stopAndRemove(resolveTrackName(name));
    }

    public void stopAll() {
        // Disposes the whole player rather than stopping tracks one by one; reset calls this
        // before replacing the instance.
        player.dispose();
    }

    public void fadeOut(String name) {
        player.fadeOut(resolveTrackName(name), 0.2f);
    }

    public void update(float delta) {
        player.update(delta);
    }
}
