/*
 * Runs a TimedDeviceSlot holding Device.create(3) in a TestWorld and counts its events. It expects
 * about ten blinks in the first second and no expiry yet. Once twenty seconds have passed, it
 * expects expiry and removal from both stage and world.
 */
package com.calbeza.labyrinth.labman.u.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.IntArray;
import com.calbeza.labyrinth.labman.actor.TestWorld;

import org.junit.Test;

public class TimedDeviceSlotTest {

    @Test
    public void radioCallsTenTimesASecondAndLeavesTheWorldAfterTwentySeconds() {
        TestWorld.run(world -> {
            IntArray events = new IntArray();
            TimedDeviceSlot slot = world.add(new TimedDeviceSlot(Device.create(3)), 300, 500);
            slot.setListener((source, event, payload) -> events.add(event));
            world.step(1);
            int blinks = 0;
            for (int i = 0; i < events.size; i++) if (events.get(i) == TimedDeviceSlot.blinkEvent) blinks++;
            // A delta of 1 accepts 9 to 11 blinks.
            assertEquals(10, blinks, 1);
            assertFalse(events.contains(TimedDeviceSlot.expireEvent));

            // 1 + 19.1 = 20.1 s, just past the limit.
            world.step(19.1f);
            assertTrue(events.contains(TimedDeviceSlot.expireEvent));
            assertNull(slot.getStage());
            assertNull(slot.getWorld());
        });
    }
}
