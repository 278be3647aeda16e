package app.sprite;

import com.badlogic.gdx.graphics.g2d.n;
import com.badlogic.gdx.math.o;

import d.a.a.m;
import d.a.a.q;
import d.a.a.v.k;
import d.a.a.y.a.b_2;
import d.a.a.y.a.h;
import d.a.a.y.a.i;

public abstract class StageScreen implements q, m

{

	protected h root, childGroup, disabledGroup;

	protected k content;

	/**
	 * Reused by every updateClipRect call, so no rectangle is allocated per frame.
	 */
	private final o clipRect = new o();

	protected d.a.a.v.b_2 clearColor = new d.a.a.v.b_2(d.a.a.v.b_2.i);

	private Listener listener;

	protected n batch;

	protected boolean ownsBatch, blocking, boundsDirty, paused;

	/**
	 * Margin added on each side of the clip rectangle, so 100 widens it by 200 in both directions.
	 */
	protected float padding = 100;

	private boolean rootInputEnabled = true;

	protected com.badlogic.gdx.utils.x0.b_2 rootBackground = new com.badlogic.gdx.utils.x0.a(BaseScreen.designWidth, BaseScreen.designHeight), childBackground = new com.badlogic.gdx.utils.x0.a(BaseScreen.designWidth, BaseScreen.designHeight);

	private void findMapActor()

	{

		content = (k) root.C();

	}

	/**
	 * The rectangle is centered on content.a. With content.j 10, content.m 32 and padding 100, the
	 * width is 520 and x is content.a.a minus 260.
	 */
	private void updateClipRect()

	{

		float width = content.j * content.m + 2 * padding, height = content.k * content.m + 2 * padding;

		clipRect.a = content.a.a - width / 2;

		clipRect.b = content.a.b - height / 2;

		clipRect.c = width;

		clipRect.d = height;

		root.G().a(clipRect);

	}

	protected void initialize(n batch)

	{

		// Runs only once. Later calls are ignored while a batch is set, whatever batch they pass.
		if (this.batch != null)

			return;

		this.batch = batch;

		root = new h(rootBackground, batch);

		childGroup = new h(childBackground, batch);

		childGroup.G().a(i.childrenOnly);

		disabledGroup = new h(childBackground, batch);

		disabledGroup.G().a(i.disabled);

		// content must be found before setupActors so subclasses can use getContent there.
		findMapActor();

		BaseScreen.setDesignSize(getRootHeight(), getRootWidth());

		setupActors();

	}

	protected void actStage(float delta)

	{

		// Only root gets the clamped step, so a 0.1 s frame advances it by 0.03 s. disabledGroup
		// and childGroup still get the raw delta in a(float).
		float act = delta > 0.03f ? 0.03f : delta;

		root.d(act);

	}

	protected void notifyIndex(int mi)

	{

		if (listener == null)

			return;

		// Listeners get a fresh IntBox holding 0.
		listener.onChange(mi, new IntBox());

	}

	protected void centerActor(b_2 a)

	{

		centerActorX(a);

		centerActorY(a);

	}

	protected void centerActorY(b_2 a)

	{

		a.l((getRootWidth() - a.M()) / 2);

	}

	public void clearActor(b_2 a)

	{

		a.f0();

	}

	protected abstract void setupActors();

	protected void beforeAct(float delta)

	{

	}

	protected void drawStage()

	{

		if (batch == null)

			return;

		d.a.a.i.g.a(clearColor.a, clearColor.b, clearColor.c, clearColor.d);

		// color buffer bit
		d.a.a.i.g.s(16384);

		// Drawing order is disabledGroup, root, childGroup, then content.a(). disabledGroup and
		// childGroup are skipped while their B().b is zero.
		if (disabledGroup.B().b > 0)

			if (!ownsBatch)

			{

				batch.a();

				disabledGroup.z();

				batch.b();

			} else

				disabledGroup.z();

		drawRoot();

		if (childGroup.B().b > 0)

			childGroup.z();

		content.a();

	}

	protected void drawRoot()

	{

		root.z();

	}

	public k getContent()

	{

		return content;

	}

	public float getRootWidth()

	{

		return root.E();

	}

	public float getRootHeight()

	{

		return root.H();

	}

	public void dispatchToChildren(b_2 a)

	{

		childGroup.a(a);

	}

	protected void centerActorX(b_2 a)

	{

		a.k((getRootHeight() - a.Y()) / 2);

	}

	@Override

	public void a()

	{

	}

	/**
	 * Fits to the root size plus padding on each side, so a 480 by 800 root with padding 10 gives
	 * 500 by 820.
	 */
	protected void fitWithPadding(b_2 a, boolean centerX, boolean centerY, float padding)

	{

		fitToSize(a, getRootHeight() + 2 * padding, getRootWidth() + 2 * padding, centerX, centerY);

		if (!centerX)

			a.a(-padding, 0);

		if (!centerY)

			a.a(0, -padding);

	}

	@Override

	public void e()

	{

	}

	@Override

	public void f()

	{

	}

	@Override

	public void a(int width, int height)

	{

	}

	@Override

	public void b()

	{

	}

	@Override

	public boolean a(int keycode)

	{

		// Both groups always get key events, and the event is always reported as handled.
		childGroup.a(keycode);

		root.a(keycode);

		return true;

	}

	@Override

	public boolean b(int keycode)

	{

		childGroup.b(keycode);

		root.b(keycode);

		return true;

	}

	@Override

	public boolean a(char character)

	{

		return false;

	}

	@Override

	public boolean b(int x, int y, int pointer, int button)

	{

		// childGroup sees the event first. root still gets it when childGroup didn't take it or
		// when blocking is set. rootInputEnabled gates only this event.
		if (childGroup.b(x, y, pointer, button) && !blocking)

			return true;

		if (rootInputEnabled)

			root.b(x, y, pointer, button);

		return false;

	}

	@Override

	public boolean c(int x, int y, int pointer, int button)

	{

		if (childGroup.c(x, y, pointer, button) && !blocking)

			return true;

		root.c(x, y, pointer, button);

		return false;

	}

	@Override

	public boolean a(int x, int y, int pointer)

	{

		if (childGroup.a(x, y, pointer) && !blocking)

			return true;

		root.a(x, y, pointer);

		return false;

	}

	@Override

	public boolean b(int x, int y)

	{

		return false;

	}

	@Override

	public boolean a(float amountX, float amountY)

	{

		return false;

	}

	@Override

	public void a(float delta)

	{

		// beforeAct runs even while paused, and paused stops only root, not disabledGroup or
		// childGroup. updateClipRect repeats every frame while boundsDirty stays set.
		beforeAct(delta);

		if (!paused)

			actStage(delta);

		disabledGroup.d(delta);

		childGroup.d(delta);

		if (boundsDirty)

			updateClipRect();

		drawStage();

	}

	public void resetActor(b_2 a)

	{

		a.f0();

		if (a instanceof com.badlogic.gdx.utils.k)

		{

			com.badlogic.gdx.utils.k l = (com.badlogic.gdx.utils.k) a;

			l.d();

		}

	}

	public void addToRoot(b_2 a)

	{

		root.a(a);

	}

	protected void setRootInputEnabled(boolean rootInputEnabled)

	{

		this.rootInputEnabled = rootInputEnabled;

	}

	public void clearListener()

	{

		listener = null;

	}

	protected void addFitted(b_2 a, boolean centerX, boolean centerY)

	{

		addFittedWithPadding(a, centerX, centerY, 0);

	}

	protected void addFittedWithPadding(b_2 a, boolean centerX, boolean centerY, float padding)

	{

		// Added to disabledGroup, yet fitted against root's size.
		disabledGroup.a(a);

		fitWithPadding(a, centerX, centerY, padding);

	}

	public static interface Listener

	{

		public void onChange(int a, IntBox data);

	}

	public void setListener(Listener listener)

	{

		this.listener = listener;

	}

	protected void notifyListener(int a, IntBox data)

	{

		if (listener == null)

			return;

		listener.onChange(a, data);

	}

	/**
	 * Mutable int holder. The no-argument constructor leaves the value at 0.
	 */
	public static class IntBox

	{

		private int value;

		public IntBox()

		{

		}

		public void setValue(int value)

		{

			this.value = value;

		}

		public IntBox(int value)

		{

			setValue(value);

		}

		public int getValue()

		{

			return value;

		}

	}

	protected void fitToSize(b_2 a, float height, float width, boolean centerX, boolean centerY)

	{

		// scale the actor uniformly so that it fits inside the given size, keeping its aspect ratio.

		float ratio = a.Y() / a.M() > height / width ? width / a.M() : height / a.Y();

		a.j(a.Y() * ratio);

		a.f(a.M() * ratio);

		if (centerX)

			a.k((getRootHeight() - a.Y()) / 2);

		if (centerY)

			a.l((getRootWidth() - a.M()) / 2);

	}

}
