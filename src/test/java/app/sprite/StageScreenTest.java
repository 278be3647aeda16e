/*
 * Checks StageScreen through a Screen subclass that adds a fitted background, a world Clock on the
 * root with a touch counter, and a hud Clock among the children. Frame time given to the world is
 * clamped and pausing stops only the world. Disabling root input shuts the world off from touches,
 * and AssetResolver finds art under mapped names.
 */
package app.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.calbeza.labyrinth.labman.TestGdx;

import org.junit.Test;

public class StageScreenTest {
	/**
	 * Sums the deltas it is given, so a test can read how much time an actor received.
	 */
	private static class Clock extends Actor {
		float time;

		@Override
		public void act(float delta) {
			time += delta;
		}
	}

	private static class Screen extends StageScreen {
		final Clock world = new Clock(), hud = new Clock();
		final Actor background = new Actor();
		int worldTouches;

		@Override
		protected void setupActors() {
			background.setSize(400, 100);
			// 400x100 scaled by min(800 / 400, 480 / 100) = 2 gives 800x200. Centring gives y (480
			// - 200) / 2 = 140.
			addFitted(background, true, true);
			world.setSize(800, 480);
			world.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					worldTouches++;
					return true;
				}
			});
			addToRoot(world);
			addToChildren(hud);
		}
	}

	private static Screen newScreen() {
		// GameScreen's constructor sets the design size before any screen exists.
		BaseScreen.designWidth = 800;
		BaseScreen.designHeight = 480;
		Screen screen = new Screen();
		screen.initialize(new SpriteBatch());
		return screen;
	}

	@Test
	public void framesClampAndPauseOnlyTheWorldAndDrawTheOpaqueBackground() {
		TestGdx.run(() -> {
			Screen screen = newScreen();
			// The background fits inside the 800x480 stage, keeping its aspect and centred.
			assertEquals(800, screen.background.getWidth(), 0.01f);
			assertEquals(200, screen.background.getHeight(), 0.01f);
			assertEquals(0, screen.background.getX(), 0.01f);
			assertEquals(140, screen.background.getY(), 0.01f);

			screen.render(0.1f);
			// The world got 0.03 of the 0.1 frame, while the hud got all of it.
			assertEquals(0.03f, screen.world.time, 1e-6f);
			assertEquals(0.1f, screen.hud.time, 1e-6f);

			screen.paused = true;
			screen.render(0.1f);
			// Paused, the world's time stays at 0.03 while the hud advances to 0.2.
			assertEquals(0.03f, screen.world.time, 1e-6f);
			assertEquals(0.2f, screen.hud.time, 1e-6f);
		});
	}

	@Test
	public void anOpenDialogKeepsTouchesFromTheWorld() {
		TestGdx.run(() -> {
			Screen screen = newScreen();
			// The centre of the 800x480 screen falls inside the full-screen world actor.
			screen.touchDown(400, 240, 0, 0);
			screen.touchUp(400, 240, 0, 0);
			assertEquals(1, screen.worldTouches);

			// Turned off as while a dialog is open, so the same touch no longer reaches the world.
			screen.setRootInputEnabled(false);
			screen.touchDown(400, 240, 0, 0);
			screen.touchUp(400, 240, 0, 0);
			assertEquals(1, screen.worldTouches);

			screen.setRootInputEnabled(true);
			screen.touchDown(400, 240, 0, 0);
			// Only touchDown is counted, so no touchUp is needed here.
			assertEquals(2, screen.worldTouches);
		});
	}

	@Test
	public void artIsLookedUpUnderTheNameTheKeyMapperGives() {
		TestGdx.run(() -> {
			AssetManager assets = new AssetManager();
			// The mapper sends "renamed" to "back_btn", so the lookup can succeed only through the
			// mapped name.
			AssetResolver.init(assets, name -> name.equals("renamed") ? "back_btn" : name);
			try {
				assertNotNull(AssetResolver.resolve("images/renamed.png"));
			} finally {
				// An identity mapper is put back so that other tests resolve names unchanged.
				AssetResolver.init(assets, name -> name);
			}
		});
	}
}
