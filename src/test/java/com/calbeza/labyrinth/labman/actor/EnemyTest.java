/*
 * Checks KuntiEnemy's state machine inside a TestWorld: patrol, sleep, chase, lure and eat, dance,
 * trapped, blind and dizzy. Each test runs on TestGdx's loop thread through TestWorld.run. It
 * reads the listener's event codes and the public state fields, and it pushes the enemy through
 * applyData, lookForPlayer and the item reactions. Time passes only through world.step, in frames
 * of 1/60 s.
 */
package com.calbeza.labyrinth.labman.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.IntArray;

import org.junit.Test;

import app.scene.graph.CachedActor;

public class EnemyTest {

    /**
     * The listener is set before the body is added, so the events raised by adding it are recorded
     * too.
     */
    static KuntiEnemy enemy(TestWorld world, IntArray events, float x, float y) {
        KuntiEnemy enemy = new KuntiEnemy();
        enemy.setListener((source, event, payload) -> events.add(event));
        return world.add(enemy, x, y);
    }

    @Test
    public void patrolAsksForPathsAndWalksThem() {
        TestWorld.run(world -> {
            IntArray events = new IntArray();
            KuntiEnemy enemy = enemy(world, events, 300, 500);
            assertSame(enemy.patrolState, enemy.state);
            // Adding the enemy in patrol already asks for a path.
            assertTrue(events.contains(Enemy.EVENT_SEARCH));

            events.clear();
            world.step(1.1f);
            // With no path applied it asks again after about a second.
            assertTrue(events.contains(Enemy.EVENT_SEARCH));

            // The path is a flat list of x,y points: right 100 then up 100.
            enemy.applyData(new float[] {300, 500, 400, 500, 400, 600});
            events.clear();
            world.step(2);
            // It coasts a little past the last point.
            assertEquals(400, enemy.getX(), 6);
            // The y tolerance of 20 allows for that coasting past the last point.
            assertEquals(620, enemy.getY(), 20);
            // Sight checks and donut searches while walking, a new path at the end.
            assertTrue(events.contains(Enemy.EVENT_LOOK));
            assertTrue(events.contains(Enemy.EVENT_DONUT_SEARCH));
            assertTrue(events.contains(Enemy.EVENT_SEARCH));
        });
    }

    @Test
    public void sleeperWakesOnlyWhenThePlayerComesCloseWithoutSneaking() {
        TestWorld.run(world -> {
            IntArray events = new IntArray();
            KuntiEnemy enemy = new KuntiEnemy();
            enemy.setPosition(300, 500);
            // This enemy is built by hand with rememberHome before it is added, and after 3 s with
            // the player 260 away it is asleep and has yawned.
            enemy.rememberHome();
            enemy.setListener((source, event, payload) -> events.add(event));
            world.addBody(enemy);
            Player player = world.add(new Player(), 560, 500);
            world.step(3);
            assertSame(enemy.sleepState, enemy.state);
            assertTrue(events.contains(Enemy.EVENT_YAWN));

            // At 260 away the sleeper does not see the player.
            assertFalse(enemy.lookForPlayer(player));
            player.setPosition(500, 500);
            // At 200 away while sneaking it stays asleep, and once running at the same spot it
            // wakes into a chase on the player and raises an alert.
            player.setSneakMode();
            enemy.lookForPlayer(player);
            assertSame(enemy.sleepState, enemy.state);

            player.setRunMode();
            enemy.lookForPlayer(player);
            assertSame(enemy.chaseState, enemy.state);
            assertSame(player, enemy.getTarget());
            assertTrue(events.contains(Enemy.EVENT_ALERT));
        });
    }

    @Test
    public void chasesThePlayerInSightAndLosesHimWhenHeHides() {
        TestWorld.run(world -> {
            IntArray events = new IntArray();
            KuntiEnemy enemy = enemy(world, events, 300, 500);
            Player player = world.add(new Player(), 700, 500);
            // A 40x200 static wall at x = 500 stands between the enemy at x = 300 and the player
            // at x = 700, so there is no line of sight.
            CachedActor wall = world.wall(500, 500, 40, 200);
            world.step(0.1f);
            assertFalse(enemy.lookForPlayer(player));

            world.removeBody(wall);
            // The wall is removed from both the dynamic and the static sets, and one step lets the
            // queued static removal take effect before sight is checked again.
            world.queueStaticRemoval(wall);
            world.step(0.1f);
            assertTrue(enemy.lookForPlayer(player));
            assertTrue(enemy.isChasing());

            // A path to the player that runs too long, or none at all, ends the chase.
            enemy.applyData(new float[] {300, 500, 300, 900, 700, 900});
            assertSame(enemy.patrolState, enemy.state);
            enemy.lookForPlayer(player);
            // After a new sighting restarts the chase, a null path also ends it.
            enemy.applyData(null);
            assertSame(enemy.patrolState, enemy.state);

            enemy.lookForPlayer(player);
            events.clear();
            player.stun(0.2f);
            // A stunned player is not seen. The enemy then forgets its target, goes back to patrol
            // and raises EVENT_LOST.
            assertFalse(enemy.lookForPlayer(player));
            assertSame(enemy.patrolState, enemy.state);
            assertNull(enemy.getTarget());
            assertTrue(events.contains(Enemy.EVENT_LOST));
        });
    }

    @Test
    public void radioMakesItDanceAndUnableToCatch() {
        TestWorld.run(world -> {
            KuntiEnemy enemy = enemy(world, new IntArray(), 300, 500);
            enemy.startDance();
            assertFalse(enemy.isNotDancing());
            // trap(5) is refused while dancing and leaves the state unchanged.
            assertFalse("glue does not hold a dancer", enemy.trap(5));
            world.step(0.2f);
            // The second startDance comes 0.2 s after the first. The enemy is still dancing 0.2 s
            // after it and has stopped 0.4 s after it, back in patrol.
            enemy.startDance();
            world.step(0.2f);
            assertFalse(enemy.isNotDancing());
            world.step(0.2f);
            assertTrue(enemy.isNotDancing());
            assertSame(enemy.patrolState, enemy.state);
            // Once it is not dancing, the same trap(5) succeeds and enters trappedState.
            assertTrue(enemy.trap(5));
            assertSame(enemy.trappedState, enemy.state);
        });
    }

    @Test
    public void donutLuresAndFeedsItForFiveSeconds() {
        TestWorld.run(world -> {
            KuntiEnemy enemy = enemy(world, new IntArray(), 300, 500);
            Player player = world.add(new Player(), 450, 500);
            CachedActor far = world.add(new CachedActor(), 600, 500);
            CachedActor near = world.add(new CachedActor(), 350, 500);
            enemy.lookForPlayer(player);
            // The far object is 300 away and the player 150, so the lure does not take the target
            // from the player. The near object is 50 away and does.
            enemy.lureTo(far);
            assertSame(player, enemy.getTarget());
            enemy.lureTo(near);
            assertSame(near, enemy.getTarget());
            assertTrue(enemy.isChasing());

            enemy.startEating();
            assertSame(enemy.eatState, enemy.state);
            // Eating clears the target and lasts about five seconds: it is still eating at 4.9 s
            // and patrolling by 5.1 s.
            assertNull(enemy.getTarget());
            world.step(4.9f);
            assertSame(enemy.eatState, enemy.state);
            world.step(0.2f);
            assertSame(enemy.patrolState, enemy.state);
        });
    }

    @Test
    public void sempakBlindsItUntilItHitsAWallThenItIsDizzyForFiveSeconds() {
        TestWorld.run(world -> {
            IntArray events = new IntArray();
            KuntiEnemy enemy = enemy(world, events, 300, 500);
            world.wall(500, 500, 40, 400);
            // Input to the right walks the enemy into the 40x400 wall 200 ahead while blinded.
            enemy.addInput(1, 0);
            enemy.onBlinded();
            assertSame(enemy.blindState, enemy.state);
            world.step(2);
            assertTrue(events.contains(Enemy.EVENT_HIT_WALL));
            // Hitting the wall raises EVENT_HIT_WALL and turns blind into dizzy.
            assertSame(enemy.dizzyState, enemy.state);
            float x = enemy.getX();
            world.step(4.8f);
            // While dizzy it stays within 0.5 of where it stopped for 4.8 s, and by 5.2 s it is
            // back in patrol.
            assertEquals(x, enemy.getX(), 0.5f);
            world.step(0.4f);
            assertSame(enemy.patrolState, enemy.state);
        });
    }
}
