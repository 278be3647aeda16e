package app.sprite;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

public abstract class BaseScreen extends com.badlogic.gdx.Game
{
	/**
	 * These fields are shared by every screen, and the most recently constructed screen's size
	 * wins.
	 */
	public static float designWidth, designHeight;
	protected boolean debugDraw;
	protected boolean debugTimer;
	protected SpriteBatch batch;
	private com.badlogic.gdx.graphics.FPSLogger frameProfiler;
	private com.badlogic.gdx.graphics.profiling.GLProfiler drawCallCounter;

	public static void setDesignSize(float width, float height)
	{
	}

	public BaseScreen(float width, float height)
	{
		BaseScreen.designWidth = width;
		BaseScreen.designHeight = height;
	}

	@Override
	public void setScreen(Screen screen)
	{
		// batch is created in create(), so a StageScreen set before create() receives null.
		if (screen instanceof StageScreen)
		{
			StageScreen stageScreen = (StageScreen) screen;
			stageScreen.initialize(batch);
			Gdx.input.setInputProcessor(stageScreen);
		}

		super.setScreen(screen);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// The null check lets dispose() run before create() or run twice.
		if (batch != null)
		{
			batch.dispose();
			batch = null;
		}
	}

	@Override
	public void create()
	{
		batch = new SpriteBatch(2000, null);
		if (this.debugTimer)
			this.frameProfiler = new com.badlogic.gdx.graphics.FPSLogger();
		// Both debug flags are read only here, so they must be set before create() runs.
		if (this.debugDraw)
		{
			this.drawCallCounter = new com.badlogic.gdx.graphics.profiling.GLProfiler(Gdx.graphics);
			this.drawCallCounter.enable();
		}
	}

	@Override
	public void render()
	{
		if (this.debugDraw)
		{
			// reset() runs before super.render() and getDrawCalls() runs after it, so the logged count covers what
			// super.render() draws.
			this.drawCallCounter.reset();
		}

		super.render();

		if (this.debugTimer)
		{
			this.frameProfiler.log();
		}

		if (this.debugDraw)
		{
			int calls = drawCallCounter.getDrawCalls();
			drawCallCounter.disable();
			Gdx.app.log("GdxGame", "drawcall = " + calls);
		}
	}

}
