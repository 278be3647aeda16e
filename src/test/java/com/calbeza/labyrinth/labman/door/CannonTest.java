/*
 * Drives level_02's cannons directly, all inside TestGdx.run so positions, rotations and frames
 * change on the loop's thread. One test sets the player at chosen offsets from a plain cannon and
 * checks which ones setTarget accepts. The other waits for a rocket cannon to fire, knocks the
 * rocket off course and follows it until the level ends.
 */
package com.calbeza.labyrinth.labman.door;

import static com.calbeza.labyrinth.labman.door.LevelScreenTest.*;
import static org.junit.Assert.*;

import com.calbeza.labyrinth.labman.TestGdx;
import com.calbeza.labyrinth.labman.actor.Enemy;
import com.calbeza.labyrinth.labman.actor.Player;

import org.junit.Test;

public class CannonTest {
	@Test
	public void cannonSeesWiderTheCloserThePlayerAndAtAnyTurnCount() {
		LevelScreen l = open("level_02");
		Player p = player(l);
		TestGdx.run(() -> {
			EnemyCannon cannon = bodies(l, EnemyCannon.class).select(c -> !(c instanceof RocketCannon)).iterator().next();
			float x = cannon.getX(), y = cannon.getY();
			// Clearing actions stops any running turn, so the fixed rotation set next holds during
			// the checks.
			cannon.cannonImage.clearActions();
			cannon.cannonImage.setRotation(0);
			// Offset (200, 100) is about 27 degrees off rotation 0 and about 224 px away, so only
			// the wide view can accept it.
			p.setPosition(x + 200, y + 100);
			assertTrue("inside the 120 degree view", cannon.setTarget(p));
			// Offset (40, 210) is about 79 degrees off and about 214 px away, too far for either
			// near range.
			p.setPosition(x + 40, y + 210);
			assertFalse(cannon.setTarget(p));
			assertNull(cannon.getTarget());
			// Offset (20, 105) has the same bearing but is only about 107 px away.
			p.setPosition(x + 20, y + 105);
			assertTrue("the same bearing within 128 px", cannon.setTarget(p));
			// Offset (-50, 10) is about 51 px away, behind the cannon.
			p.setPosition(x - 50, y + 10);
			assertTrue("all round within 64 px", cannon.setTarget(p));
			p.setPosition(x - 200, y);
			assertFalse(cannon.setTarget(p));
			// 180 plus three full turns points left at the player 200 px away, so the facing is
			// expected to count modulo 360.
			cannon.cannonImage.setRotation(180 + 3 * 360);
			assertTrue("after three idle turns", cannon.setTarget(p));
		});
	}

	@Test
	public void rocketCannonFiresARocketThatTurnsOntoThePlayer() {
		LevelScreen l = open("level_02");
		TestGdx.run(() -> {
			// Removing every enemy leaves no one to catch the player before the rocket arrives.
			for (Enemy e : bodies(l, Enemy.class)) l.removeBody(e);
			RocketCannon cannon = bodies(l, RocketCannon.class).first();
			player(l).setPosition(cannon.getX(), cannon.getY() - 150);
			cannon.cannonImage.clearActions();
			// -90 points straight down, at the player placed 150 px below.
			cannon.cannonImage.setRotation(-90);
			HomingRocket rocket = null;
			for (int i = 0; i < 300 && rocket == null; i++) {
				frame(l);
				if (bodies(l, HomingRocket.class).size > 0) rocket = bodies(l, HomingRocket.class).first();
			}
			assertNotNull(rocket);
			float aimed = rocket.getVelocity().angleDeg();
			// The rocket is turned 20 degrees off its aim. After 12 frames it must be back within
			// 17 degrees of that aim and still at speed 150.
			rocket.setVelocity(rocket.getVelocity().cpy().rotateDeg(-20));
			for (int i = 0; i < 12; i++) frame(l);
			assertTrue("turns back toward the player", rocket.getVelocity().angleDeg() > aimed - 17);
			assertEquals(150, rocket.getVelocity().len(), 0.1f);
			assertEquals("drawn along its flight", rocket.getAngle(), rocket.getRotation(), 0.01f);
			// Runs up to 300 more frames while the state stays 1.
			for (int i = 0; i < 300 && state(l) == 1; i++) frame(l);
		});
		assertEquals("the rocket hit the player", 3, state(l));
	}
}
