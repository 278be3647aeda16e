/*
 * Chooses the background track: chase music while any enemy chases, a second fixed track while the
 * player is stunned, and otherwise the playlist. update forwards frame time to the shared
 * MusicManager and reruns the choice at most every 0.3. switchTrack pauses the previous track and
 * plays the new one, skipping when paused or when the name is unchanged. With several tracks, each
 * finished track starts the next through its finish callback.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.actor.Enemy;
import com.calbeza.labyrinth.labman.actor.Player;

import app.scene.graph.CachedActor;

public class MusicPlaylist {

    private final Array<String> playlist;
    private int index;
    private String currentTrack;
    private boolean paused;
    private float timer;

    public MusicPlaylist(Array<String> tracks) {

        currentTrack = "";
        playlist = new Array<>();
        playlist.addAll(tracks);

        // MusicManager.getInstance stays null until this or another reset has run.
        MusicManager.reset();
        playCurrent();

    }

    public void stop() {
        MusicManager.getInstance().stopAll();
    }

    public void update(float delta, Player player, Array<CachedActor> actors) {

        MusicManager.getInstance().update(delta);

        timer -= delta;

        // Track choice runs at most once per 0.3 of elapsed time. timer starts at 0, so the first update
        // chooses at once.
        if (timer < 0) {
            timer = 0.3f;
            selectTrack(player, actors);
        }

    }

    public void playCurrent() {

        // A single track loops; several tracks play unlooped in order.
        if (playlist.size == 1) {
            switchTrack(playlist.first(), true);
        } else if (playlist.size > 1) {
            com.calbeza.labyrinth.labman.MusicManager.Track track = switchTrack(playlist.get(index), false);
            // switchTrack returns null when nothing new started, so the finish callback is
            // attached only once per started track, even though selectTrack calls this every 0.3.
            if (track != null && !track.player.isLooping()) {
                track.setOnFinish(new com.calbeza.labyrinth.labman.MusicManager.OnFinish() {
                    @Override
                    public void call() {
                        // Wraps to the start: with 3 tracks, finishing index 2 makes index 3,
                        // which resets to 0.
                        index++;
                        if (index == playlist.size) {
                            index = 0;
                        }
                        playCurrent();
                    }
                });
            }
        }

    }

    public void setPaused(boolean value) {
        paused = value;
    }

    public com.calbeza.labyrinth.labman.MusicManager.Track switchTrack(String name,
                                         boolean isLooping) {

        // Paused only blocks switching. It stops nothing, and currentTrack stays unchanged.
        if (paused) {
            return null;
        }

        if (currentTrack.equals(name)) {
            return null;
        }

        MusicManager.getInstance().pauseTrack(currentTrack);
        currentTrack = name;
        return MusicManager.getInstance().playTrack(currentTrack, isLooping);

    }

    private void selectTrack(Player player, Array<CachedActor> actors) {

        boolean chasing = false;
        for (CachedActor actor : actors) {
            if (actor instanceof Enemy) {
                if (((Enemy) actor).isChasing()) {
                    chasing = true;
                    break;
                }
            }
        }

        // Chase takes priority over stun, and both override the playlist until the state ends,
        // when playCurrent restores playlist[index].
        if (chasing) {
            switchTrack("dikejar", true);
        } else if (player.isStunned()) {
            switchTrack("kamar", true);
        } else {
            playCurrent();
        }

    }


}
