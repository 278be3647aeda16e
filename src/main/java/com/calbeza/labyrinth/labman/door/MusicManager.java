package com.calbeza.labyrinth.labman.door;

import com.calbeza.labyrinth.labman.MusicPlayer;

import d.a.a.i;
import d.a.a.u.a;
import app.storage.CsvParser;

import java.util.HashMap;
import java.util.Map;

/**
 * instance stays null until reset is called. getInstance never creates one.
 */
public class MusicManager {

    private static MusicManager instance;

    private final MusicPlayer player;
    private final Map<String, String> trackNames;

    public MusicManager() {

        trackNames = new HashMap<>();
        a file = i.e.b("music.csv");
        CsvParser parser = new CsvParser(file.m());

        // Row 0 of music.csv is skipped as a header. Column 0 is the name callers use and column 1
        // is the track actually played.
        for (int i = 1; i < parser.getRowCount(); i++) {
            trackNames.put(
                    parser.getCell(i, 0),
                    parser.getCell(i, 1));
        }

        MusicPlayer.initialize("musics");
        player = MusicPlayer.getInstance();

    }

    public static MusicManager getInstance() {
        return instance;
    }

    public static void reset() {
        if (instance != null) {
            instance.stopAll();
        }
        // Stops everything on the old player before replacing the instance.
        instance = new MusicManager();
    }

    /**
     * Names missing from the table pass through unchanged, so raw track names also work.
     */
    private String resolveTrackName(String track) {
        String resolved = trackNames.get(track);
        return resolved != null ? resolved : track;
    }

    public MusicPlayer.Track playTrack(String name,
                                       boolean loop) {

        // An empty name plays nothing. MusicPlaylist starts with currentTrack set to "".
        if (name.isEmpty()) {
            return null;
        }

        MusicPlayer.Track entry = player.play(resolveTrackName(name), 1, loop);
        if (entry == null) {
            return null;
        }

        return entry;

    }

    public MusicPlayer.Track playLooping(String name) {
        System.out.println("1play = " + name);
        return playTrack(name, true);
    }

    public void stopTrack(String name) {
        player.pause(resolveTrackName(name));
    }

    public void stopAll() {
        player.dispose();
    }

    public void playAtLowVolume(String name) {
        player.fadeOut(resolveTrackName(name), 0.2f);
    }

    public void setVolume(float value) {
        player.update(value);
    }
}
