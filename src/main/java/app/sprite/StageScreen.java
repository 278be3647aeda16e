/*
 * Runs a screen made of three scene2d Stages that share one SpriteBatch: root on rootViewport, and
 * childGroup and disabledGroup both on childViewport. initialize builds them once, takes the root
 * camera, records the design size and only then calls the subclass's setupActors. Each render
 * calls beforeAct, advances the stages, refreshes the culling rectangle when boundsDirty is set,
 * and then clears and draws. Touch input goes to childGroup first and reaches root unless
 * childGroup handles it and passTouchesToRoot is false. A Listener receives indexed change events
 * that carry an IntBox.
 */
package app.sprite;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public abstract class StageScreen implements Screen, InputProcessor

{

	/**
	 * childGroup's root passes touches only to its children, and disabledGroup's root ignores
	 * touches. addFitted places actors in disabledGroup.
	 */
	protected Stage root, childGroup, disabledGroup;

	protected OrthographicCamera camera;

	private final Rectangle clipRect = new Rectangle();

	protected com.badlogic.gdx.graphics.Color clearColor = new com.badlogic.gdx.graphics.Color(com.badlogic.gdx.graphics.Color.BLACK);

	private Listener listener;

	protected SpriteBatch batch;

	/**
	 * ownsBatch chooses whether blending stays on while disabledGroup draws. passTouchesToRoot
	 * lets root see touches that childGroup took. While boundsDirty is true, every render
	 * recomputes the culling rectangle. paused stops only root from acting.
	 */
	protected boolean ownsBatch, passTouchesToRoot, boundsDirty, paused;

	/**
	 * World units added on each side of the culling rectangle. The padding parameter of
	 * fitWithPadding shadows this field.
	 */
	protected float padding = 100;

	private boolean rootInputEnabled = true;

	protected com.badlogic.gdx.utils.viewport.Viewport rootViewport = new com.badlogic.gdx.utils.viewport.ExtendViewport(BaseScreen.designWidth, BaseScreen.designHeight), childViewport = new com.badlogic.gdx.utils.viewport.ExtendViewport(BaseScreen.designWidth, BaseScreen.designHeight);

	private void findCamera()

	{

		// The cast holds because an ExtendViewport built from a width and height creates an
		// OrthographicCamera.
		camera = (OrthographicCamera) root.getCamera();

	}

	/**
	 * The rectangle is centered on camera.position. With camera.viewportWidth 10, camera.zoom 32 and padding 100, the
	 * width is 520 and x is camera.position.x minus 260.
	 */
	private void updateClipRect()

	{

		float width = camera.viewportWidth * camera.zoom + 2 * padding, height = camera.viewportHeight * camera.zoom + 2 * padding;

		clipRect.x = camera.position.x - width / 2;

		clipRect.y = camera.position.y - height / 2;

		clipRect.width = width;

		clipRect.height = height;

		// The root group then skips drawing any child whose bounds fall outside clipRect.
		root.getRoot().setCullingArea(clipRect);

	}

	protected void initialize(SpriteBatch batch)

	{

		// initialize runs once. A later call with a different batch is ignored.
		if (this.batch != null)

			return;

		this.batch = batch;

		root = new Stage(rootViewport, batch);

		childGroup = new Stage(childViewport, batch);

		childGroup.getRoot().setTouchable(Touchable.childrenOnly);

		// This stage shares childViewport with childGroup, so both use the same camera and
		// coordinates.
		disabledGroup = new Stage(childViewport, batch);

		disabledGroup.getRoot().setTouchable(Touchable.disabled);

		// camera must be found before setupActors so subclasses can use getCamera there.
		findCamera();

		BaseScreen.setDesignSize(getRootWidth(), getRootHeight());

		setupActors();

	}

	protected void actStage(float delta)

	{

		// Only root gets the clamped step, so a 0.1 s frame advances it by 0.03 s. disabledGroup
		// and childGroup still get the raw delta in render(float).
		root.act(delta > 0.03f ? 0.03f : delta);

	}

	protected void notifyIndex(int eventIndex)

	{

		if (listener == null)

			return;

		// The listener gets a new IntBox, so its value is 0.
		listener.onChange(eventIndex, new IntBox());

	}

	protected void centerActor(Actor a)

	{

		centerActorX(a);

		centerActorY(a);

	}

	protected void centerActorY(Actor a)

	{

		// A root height of 480 and an actor height of 100 give y = 190.
		a.setY((getRootHeight() - a.getHeight()) / 2);

	}

	public void removeActor(Actor a)

	{

		a.remove();

	}

	protected abstract void setupActors();

	protected void beforeAct(float delta)

	{

	}

	protected void drawStage()

	{

		if (batch == null)

			return;

		com.badlogic.gdx.Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);

		com.badlogic.gdx.Gdx.gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);

		// Drawing order is disabledGroup, root, childGroup, then camera.update(). disabledGroup and
		// childGroup are skipped while their getActors().size is zero.
		if (disabledGroup.getActors().size > 0)

			if (!ownsBatch)

			{

				// Blending is off only while disabledGroup draws. With ownsBatch set, it draws
				// with whatever blending the batch already has.
				batch.disableBlending();

				disabledGroup.draw();

				batch.enableBlending();

			} else

				disabledGroup.draw();

		drawRoot();

		if (childGroup.getActors().size > 0)

			childGroup.draw();

		camera.update();

	}

	protected void drawRoot()

	{

		root.draw();

	}

	public OrthographicCamera getCamera()

	{

		return camera;

	}

	public float getRootHeight()

	{

		return root.getHeight();

	}

	public float getRootWidth()

	{

		return root.getWidth();

	}

	public void addToChildren(Actor a)

	{

		childGroup.addActor(a);

	}

	protected void centerActorX(Actor a)

	{

		a.setX((getRootWidth() - a.getWidth()) / 2);

	}

	@Override

	public void show()

	{

	}

	protected void fitWithPadding(Actor a, boolean centerX, boolean centerY, float padding)

	{

		// With a root of 800x480 and padding 20, the actor fits into 840x520. An axis that is not
		// centered is shifted by -20 from its current position, so the actor spreads past both
		// edges.
		fitToSize(a, getRootWidth() + 2 * padding, getRootHeight() + 2 * padding, centerX, centerY);

		if (!centerX)

			a.moveBy(-padding, 0);

		if (!centerY)

			a.moveBy(0, -padding);

	}

	@Override

	public void resume()

	{

	}

	@Override

	public void hide()

	{

	}

	@Override

	public void dispose()

	{

		root.dispose();

		childGroup.dispose();

		disabledGroup.dispose();

	}

	@Override

	public void resize(int width, int height)

	{

	}

	@Override

	public void pause()

	{

	}

	@Override

	public boolean keyUp(int keycode)

	{

		// Both stages always get the key, whatever childGroup returns, and the screen always
		// reports the key as handled.
		childGroup.keyUp(keycode);

		root.keyUp(keycode);

		return true;

	}

	@Override

	public boolean keyDown(int keycode)

	{

		childGroup.keyDown(keycode);

		root.keyDown(keycode);

		return true;

	}

	@Override

	public boolean keyTyped(char character)

	{

		// Typed characters are not forwarded to either stage.
		return false;

	}

	@Override

	public boolean touchDown(int x, int y, int pointer, int button)

	{

		// childGroup sees the event first. root still gets it when childGroup didn't take it or
		// when passTouchesToRoot is set. rootInputEnabled gates only this event.
		if (childGroup.touchDown(x, y, pointer, button) && !passTouchesToRoot)

			return true;

		if (rootInputEnabled)

			root.touchDown(x, y, pointer, button);

		// false is returned even when root handled the touch.
		return false;

	}

	@Override

	public boolean touchUp(int x, int y, int pointer, int button)

	{

		if (childGroup.touchUp(x, y, pointer, button) && !passTouchesToRoot)

			return true;

		root.touchUp(x, y, pointer, button);

		return false;

	}

	@Override

	public boolean touchCancelled(int x, int y, int pointer, int button)

	{

		if (childGroup.touchCancelled(x, y, pointer, button) && !passTouchesToRoot)

			return true;

		root.touchCancelled(x, y, pointer, button);

		return false;

	}

	@Override

	public boolean touchDragged(int x, int y, int pointer)

	{

		if (childGroup.touchDragged(x, y, pointer) && !passTouchesToRoot)

			return true;

		root.touchDragged(x, y, pointer);

		return false;

	}

	@Override

	public boolean mouseMoved(int x, int y)

	{

		return false;

	}

	@Override

	public boolean scrolled(float amountX, float amountY)

	{

		return false;

	}

	@Override

	public void render(float delta)

	{

		// beforeAct and the other two stages keep running while paused.
		beforeAct(delta);

		if (!paused)

			actStage(delta);

		disabledGroup.act(delta);

		childGroup.act(delta);

		if (boundsDirty)

			updateClipRect();

		drawStage();

	}

	public void disposeActor(Actor a)

	{

		a.remove();

		// The actor leaves its stage first. Only Disposable actors are disposed.
		if (a instanceof com.badlogic.gdx.utils.Disposable)

		{

			((com.badlogic.gdx.utils.Disposable) a).dispose();

		}

	}

	public void addToRoot(Actor a)

	{

		root.addActor(a);

	}

	protected void setRootInputEnabled(boolean rootInputEnabled)

	{

		this.rootInputEnabled = rootInputEnabled;

	}

	public void clearListener()

	{

		listener = null;

	}

	protected void addFitted(Actor a, boolean centerX, boolean centerY)

	{

		// With zero padding, the actor is fitted to exactly the root size.
		addFittedWithPadding(a, centerX, centerY, 0);

	}

	protected void addFittedWithPadding(Actor a, boolean centerX, boolean centerY, float padding)

	{

		// The actor lands in disabledGroup, so it draws beneath root and childGroup and gets no
		// touches.
		disabledGroup.addActor(a);

		fitWithPadding(a, centerX, centerY, padding);

	}

	public static interface Listener

	{

		/**
		 * eventIndex identifies the change, and data holds its integer payload.
		 */
		public void onChange(int eventIndex, IntBox data);

	}

	public void setListener(Listener listener)

	{

		this.listener = listener;

	}

	protected void notifyListener(int eventIndex, IntBox data)

	{

		if (listener == null)

			return;

		listener.onChange(eventIndex, data);

	}

	public static class IntBox

	{

		/**
		 * A mutable int holder. It is 0 unless it is set.
		 */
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

	protected void fitToSize(Actor a, float width, float height, boolean centerX, boolean centerY)

	{

		// scale the actor uniformly so that it fits inside the given size, keeping its aspect ratio.

		float ratio = a.getWidth() / a.getHeight() > width / height ? width / a.getWidth() : height / a.getHeight();

		// The actor's width and height change, not its scale. A 200x100 actor fitted to 800x480
		// has the wider aspect (2 > 1.67), so ratio = 800/200 = 4 and the result is 800x400.
		a.setWidth(a.getWidth() * ratio);

		a.setHeight(a.getHeight() * ratio);

		if (centerX)

			a.setX((getRootWidth() - a.getWidth()) / 2);

		if (centerY)

			a.setY((getRootHeight() - a.getHeight()) / 2);

	}

}
