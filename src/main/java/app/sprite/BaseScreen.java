package app.sprite;

import com.badlogic.gdx.graphics.g2d.n;

import d.a.a.i;
import d.a.a.q;

public abstract class BaseScreen extends d.a.a.h
{
	/**
	 * These fields are shared by every screen, and the most recently constructed screen's size
	 * wins.
	 */
	public static float designWidth, designHeight;
	protected boolean debugDraw;
	protected boolean debugTimer;
	protected n batch;
	private d.a.a.v.f_2 frameProfiler;
	private d.a.a.v.u.e_2 drawCallCounter;

	public static void setDesignSize(float width, float height)
	{
	}

	public BaseScreen(float width, float height)
	{
		BaseScreen.designWidth = width;
		BaseScreen.designHeight = height;
	}

	@Override
	public void a(q screen)
	{
		// batch is created in g(), so a StageScreen set before g() receives null.
		if (screen instanceof StageScreen)
		{
			StageScreen stageScreen = (StageScreen) screen;
			stageScreen.initialize(batch);
			i.d.a(stageScreen);
		}

		super.a(screen);
	}

	@Override
	public void d()
	{
		super.d();
		// The null check lets d() run before g() or run twice.
		if (batch != null)
		{
			batch.d();
			batch = null;
		}
	}

	@Override
	public void g()
	{
		batch = new n(2000, null);
		if (this.debugTimer)
			this.frameProfiler = new d.a.a.v.f_2();
		// Both debug flags are read only here, so they must be set before g() runs.
		if (this.debugDraw)
		{
			this.drawCallCounter = new d.a.a.v.u.e_2(i.b);
			this.drawCallCounter.a();
		}
	}

	@Override
	public void h()
	{
		if (this.debugDraw)
		{
			// e() runs before super.h() and b() runs after it, so the logged count covers what
			// super.h() draws.
			this.drawCallCounter.e();
		}

		super.h();

		if (this.debugTimer)
		{
			this.frameProfiler.a();
		}

		if (this.debugDraw)
		{
			int calls = drawCallCounter.b();
			drawCallCounter.d();
			i.a.b("GdxGame", "drawcall = " + calls);
		}
	}

}
