/*
 * Checks Player movement and feedback inside a TestWorld: run speed, sneak speed at half, being
 * stopped by static walls, frozen movement after death, footstep sounds and facing. Distances are
 * measured after world.step advances fixed 1/60 s frames. Sounds are read from the file names
 * TestWorld records when a sound plays.
 */
package com.calbeza.labyrinth.labman.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerTest {

    @Test
    public void runsAtRunSpeedWalksAtHalfAndStopsAtWalls() {
        TestWorld.run(world -> {
            Player player = world.add(new Player(), 300, 500);
            player.addInput(1, 0);
            world.step(1);
            // About 285 units in one second of input to the right, with 15 either way allowed.
            float run = player.getX() - 300;
            assertEquals(285, run, 15);

            player.setSneakMode();
            float x = player.getX();
            world.step(1);
            // Sneaking covers half the running distance in the same time.
            assertEquals(run / 2, player.getX() - x, 10);

            world.wall(800, 500, 40, 400);
            player.setRunMode();
            world.step(2);
            // A 40-wide wall centred at x = 800 stops the player at 760. That is 800 less half the
            // wall width, 20, and another 20 the test expects from the player's side.
            assertEquals(800 - 20 - 20, player.getX(), 2);
        });
    }

    @Test
    public void diesWithoutMovingAgain() {
        TestWorld.run(world -> {
            Player player = world.add(new Player(), 300, 500);
            player.addInput(0, 1);
            world.step(0.5f);
            player.die();
            float y = player.getY();
            player.addInput(0, 1);
            world.step(0.5f);
            // After die() new input no longer changes y.
            assertEquals(y, player.getY(), 0.01f);
        });
    }

    @Test
    public void footstepsFollowTheAnimationAndAreQuieterWhileSneaking() {
        TestWorld.run(world -> {
            Player player = world.add(new Player(), 300, 500);
            world.step(1);
            // Standing still for a second plays no footsteps.
            assertTrue(TestWorld.played.isEmpty());

            player.addInput(1, 0);
            world.step(1);
            // While running the two step sounds both play, in time with the walk animation.
            assertTrue(TestWorld.played.contains("step1.ogg"));
            assertTrue(TestWorld.played.contains("step2.ogg"));

            TestWorld.played.clear();
            player.setSneakMode();
            world.step(1);
            // Sneaking plays the _b variants of the step sounds and none of the running ones.
            assertTrue(TestWorld.played.contains("step1_b.ogg"));
            assertTrue(TestWorld.played.contains("step2_b.ogg"));
            assertTrue(!TestWorld.played.contains("step1.ogg"));
        });
    }

    @Test
    public void facesTheWayItMoves() {
        TestWorld.run(world -> {
            Player player = world.add(new Player(), 300, 500);
            player.addInput(-1, 0);
            world.step(0.2f);
            // Moving left mirrors the sprite with scaleX -1. Vertical movement keeps the last
            // facing, and moving right sets it back to 1.
            assertEquals(-1, player.getScaleX(), 0);
            player.addInput(0, 1);
            world.step(0.2f);
            assertEquals(-1, player.getScaleX(), 0);
            player.addInput(1, 0);
            world.step(0.2f);
            assertEquals(1, player.getScaleX(), 0);
        });
    }
}
