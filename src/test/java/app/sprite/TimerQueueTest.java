/*
 * Checks that TimerQueue runs tasks in expiry order, at most one per update, and each only once.
 */
package app.sprite;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TimerQueueTest {
	@Test
	public void tasksRunInOrderOfExpiryAtMostOnePerUpdate() {
		TimerQueue queue = new TimerQueue();
		List<String> ran = new ArrayList<>();
		queue.schedule(0.5f, () -> ran.add("late"));
		queue.schedule(0.25f, () -> ran.add("early"));
		queue.schedule(0.25f, () -> ran.add("early2"));

		// After 0.125 s nothing is due. After 0.25 s, early is due and runs.
		queue.update(0.125f);
		assertEquals(List.of(), ran);
		queue.update(0.125f);
		assertEquals(List.of("early"), ran);
		// early2 was due with early, but the update stops at the first expiry, so early2 is not
		// advanced in it and runs one step later.
		queue.update(0.125f);
		assertEquals(List.of("early", "early2"), ran);
		// The fourth update brings the total to 0.5 s, the expiry of late.
		queue.update(0.125f);
		assertEquals(List.of("early", "early2", "late"), ran);
		// A large step runs nothing more, since every task has already run once.
		queue.update(1f);
		assertEquals(3, ran.size());
	}
}
