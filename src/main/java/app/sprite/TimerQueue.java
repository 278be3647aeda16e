/*
 * Runs tasks once the dt values passed to update add up to their delay, keeping pooled Timer
 * objects in a list; a positive id lets a new schedule replace an earlier timer or cancel it.
 */
package app.sprite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class TimerQueue
{
	public static class Timer implements Pool.Poolable
	{
		private int id;

		private static final Pool<Timer> POOL = new Pool<Timer>()
		{

			@Override
			protected Timer newObject()
			{
				return new Timer();
			}
		};

		public float remaining;
		public Task task;

		public static Timer obtain(float t, int newId, Task task)
		{
			Timer timer = POOL.obtain();
			timer.init(t, newId, task);
			return timer;
		}

		public void free()
		{
			POOL.free(this);
		}

		public int getId()
		{
			return id;
		}

		private Timer()
		{
		}

		private void init(float t, int newId, Task task)
		{
			this.id = newId;
			remaining = t;
			this.task = task;
		}

		@Override
		public void reset()
		{
			// Pool.free calls reset, so a freed timer reads id -1 and holds no task.
			id = -1;
			task = null;
		}

	}

	@FunctionalInterface
	public interface Task
	{
		public void run();
	}

	private final Array<Timer> timers = new Array<>();

	public void update(float dt)
	{
		// Timers after the first expired one are not decremented in that call, and a second
		// expired timer waits for the next update.
		for (int i = 0; i < timers.size; i++)
		{
			Timer timer = timers.get(i);
			timer.remaining -= dt;

			if (timer.remaining <= 0)
			{
				if (timer.task != null)
					timer.task.run();

				timer.free();
				timers.removeIndex(i);
				// Only the first expired timer is handled per update
				break;
			}
		}
	}

	public Timer schedule(float t, Task task)
	{
		return scheduleWithId(t, -1, task);
	}

	public Timer scheduleWithId(float t, int newId, Task task)
	{
		// Only positive ids replace earlier timers; schedule passes -1, so such timers never
		// replace each other.
		if (newId > 0)
			cancel(newId);

		// The returned Timer goes back to the pool once it fires or is cancelled and may be handed
		// out again.
		Timer timer = Timer.obtain(t, newId, task);
		timers.add(timer);
		return timer;
	}

	public void cancel(int id)
	{
		Timer timer = null;
		for (Timer t : timers)
		{
			if (t.getId() == id)
			{
				timer = t;
				break;
			}
		}
		if (timer != null)
		{
			timers.removeValue(timer, true);
			timer.free();
		}
	}
}
