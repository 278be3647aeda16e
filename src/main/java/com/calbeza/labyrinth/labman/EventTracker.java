/*
 * A lazily created single instance whose track method writes each event to the libGDX log under
 * the EventTracker tag.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.Gdx;

/**
 * Records game events such as level_1_start; on the desktop they go to the log.
 */
public class EventTracker {
	private static EventTracker instance;

	public static EventTracker getInstance() {
		if (instance == null) {
			instance = new EventTracker();
		}
		return instance;
	}

	public void track(final String event) {
		Gdx.app.log("EventTracker", event);
	}
}
