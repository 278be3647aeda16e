/*
 * Replays each scheduled sound again and again at random intervals. schedule queues a sound with a
 * delay drawn between its min and max. update, given the elapsed seconds each frame, counts every
 * delay down, plays any sound whose delay falls below zero and draws a fresh delay for it. Entries
 * are never taken out of the queue.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class DelayedSoundPlayer {


    private final Array<DelayedSound> queue = new Array<>();


    public void schedule(String soundName, float minDelay, float maxDelay, float volume) {
        DelayedSound sound = new DelayedSound(soundName);
        sound.minDelay = minDelay;
        sound.maxDelay = maxDelay;
        sound.volume = volume;
        sound.randomizeDelay();
        queue.add(sound);
    }


    public void update(float delta) {
        for (DelayedSound sound : queue) {
            // Time by which the delay overshoots zero is dropped, because randomizeDelay replaces
            // the delay rather than adding to it.
            sound.delay -= delta;
            if (sound.delay < 0) {
                sound.play();
                sound.randomizeDelay();
            }
        }
    }


    private static class DelayedSound {
        private final String soundName;
        public float minDelay;
        public float maxDelay;
        public float delay;
        public float volume = 1f;

        public DelayedSound(String soundName) {
            this.soundName = soundName;

            // The sound is loaded when it is scheduled, so it is ready before its first play.
            SoundManager.getInstance().loadSound(soundName);
        }

        public void play() {
            SoundManager.getInstance().playWithVolume(soundName, volume);
        }

        public void randomizeDelay() {
            delay = MathUtils.random(minDelay, maxDelay);
        }

    }
}
