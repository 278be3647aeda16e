/*
 * Singleton that streams named music tracks from search directories, keeping each loaded Music in
 * a list keyed by file name. play looks a name up, opens it from the first search path where the
 * file exists, and restarts it with its own volume scaled by the master volume. update must be
 * called each frame to advance fades and detect loops. Finished fade-outs and completed one-shot
 * tracks are stopped, disposed and dropped from the list. getInstance returns null until
 * initialize has run.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;

public class MusicManager {
	private final Array<Track> tracks = new Array<>();
	private final Array<String> searchPaths = new Array<>();
	private final Array<Track> pooling = new Array<>();
	/**
	 * Master multiplier applied to a track's own volume whenever the player volume is set.
	 */
	private float volume = 1.0F;
	private static MusicManager instance;

	public void addSearchPath(final String path) {
		searchPaths.add(path);
	}

	public void stopAndRemove(final String name) {
		final Track track = findTrack(name);
		if (track != null) {
			track.player.setOnCompletionListener(null);
			track.player.stop();
			// Disposing frees the player, so a later play with this name reopens the file.
			track.player.dispose();
			tracks.removeValue(track, true);
		}
	}

	public Track play(final String name, final float vol, final boolean loop) {
		Track track = findTrack(name);
		if (track == null) {
			boolean found = false;
			String foundPath = "";
			// Paths are tried in the order they were added; if none matches, nothing is created
			// and play returns null.
			for (final String path : searchPaths) {
				foundPath = path + "/" + name;
				if (Gdx.files.internal(foundPath).exists()) {
					found = true;
					break;
				}
			}
			if (found) {
				track = new Track();
				track.player = Gdx.audio.newMusic(Gdx.files.internal(foundPath));
				track.name = name;
				tracks.add(track);
			}
		}
		if (track != null) {
			// Restarting a track cancels any fade in progress.
			track.targetVolume = vol;
			track.startVolume = vol;
			track.fading = false;
			track.player.setLooping(loop);
			track.player.setVolume(vol * volume);
			track.player.play();
			if (!loop) {
				final Track ref = track;
				// One-shot tracks are released once they complete
				track.player.setOnCompletionListener((final Music pl) -> {
					if (ref.onFinish != null) {
						ref.onFinish.call();
					}
					stopAndRemove(name);
				});
			} else {
				track.player.setOnCompletionListener(null);
			}
		}
		return track;
	}

	public void pause(final String name) {
		final Track track = findTrack(name);
		if (track != null) {
			track.player.pause();
		}
	}

	/**
	 * The rate is chosen so the fade reaches zero after duration seconds of update time, e.g. 0.8 / 2
	 * gives -0.4 per second.
	 */
	public void fadeOut(final String name, final float duration) {
		final Track track = findTrack(name);
		if (track != null) {
			track.fading = true;
			track.targetVolume = 0.0F;
			track.fadeSpeed = -track.player.getVolume() / duration;
			track.stopOnFade = true;
		}
	}

	public void dispose() {
		for (final Track track : tracks) {
			track.player.setOnCompletionListener(null);
			track.player.stop();
			track.player.dispose();
		}
		tracks.clear();
	}

	public void update(float dt) {
		// Caps the step at 0.033 s so one long frame cannot skip most of a fade; a 0.1 s frame
		// advances it as if 0.033 s had passed.
		if (dt > 0.033F) {
			dt = 0.033F;
		}
		Track removal = null;
		for (final Track track : tracks) {
			// Advance volume fades; a finished fade-out either removes or pauses the track
			if (track.fading) {
				float vol = track.player.getVolume();
				// Fade-ins clamp at targetVolume and fade-outs clamp at zero.
				if (track.fadeSpeed > 0.0F) {
					vol += track.fadeSpeed * dt;
					if (vol >= track.targetVolume) {
						vol = track.targetVolume;
						track.fading = false;
					}
				} else {
					vol += track.fadeSpeed * dt;
					if (vol <= 0.0F) {
						vol = 0.0F;
						track.fading = false;
						if (track.stopOnFade) {
							// At most one track is removed per call. The loop breaks and removal
							// happens after it, so the list is not changed while iterating; other
							// finished tracks wait for the next update.
							removal = track;
						} else {
							pause(track.name);
						}
					}
				}
				track.player.setVolume(vol * volume);
				if (removal != null) {
					break;
				}
			}
			// A position that jumped back while playing means the track looped
			final float pos = track.player.getPosition();
			if (track.player.isLooping() && pos < track.lastPosition && track.onLoop != null) {
				track.onLoop.call();
			}
			// Kept for the next update's comparison; its start value of -1 means the first frame
			// never looks like a loop.
			track.lastPosition = track.player.getPosition();
		}
		if (removal != null) {
			stopAndRemove(removal.name);
		}
	}

	private Track findTrack(final String name) {
		// Linear search by exact name, and the first match wins.
		for (int i = 0, n = tracks.size; i < n; ++i) {
			final Track track = tracks.get(i);
			if (track.name.equals(name)) {
				return track;
			}
		}
		return null;
	}

	public static MusicManager getInstance() {
		return MusicManager.instance;
	}

	public static void initialize(final String rootPath) {
		instance = new MusicManager(rootPath);
	}

	/**
	 * The root path becomes the first search directory.
	 */
	private MusicManager(final String rootPath) {
		addSearchPath(rootPath);
	}

	/**
	 * Per-track state read by update: the fade target, rate and direction, whether a finished
	 * fade-out removes or pauses the track, the callbacks, and the last playback position.
	 */
	public static class Track {
		public Music player;
		private String name;
		private float targetVolume = 1.0F;
		private float startVolume;
		private float fadeSpeed;
		private boolean fading;
		private boolean stopOnFade = true;
		private OnFinish onFinish;
		private OnLoop onLoop;
		private float lastPosition = -1.0F;

		public void setOnFinish(final OnFinish onFinish) {
			this.onFinish = onFinish;
		}
	}

	public interface OnFinish {
		void call();
	}

	public interface OnLoop {
		void call();
	}
}
