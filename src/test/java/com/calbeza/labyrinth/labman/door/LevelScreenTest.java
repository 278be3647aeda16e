/*
 * Opens the levels that ship with the game headlessly and drives them frame by frame, with helpers
 * the other tests in the package import statically. open builds a GameScreen, waits for its
 * LevelScreen, seeds MathUtils.random and renders one frame. step and frame then advance the level
 * at 1/60 s and wait for the background path search, so every result arrives at the same point
 * each run. Private state is reached by reflection through get and set. Input is faked by calling
 * ClickListener methods or the screen's key handlers. The static game and navigated fields are
 * shared by all tests, and each open replaces game.
 */
package com.calbeza.labyrinth.labman.door;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.GameScreen;
import com.calbeza.labyrinth.labman.SaveData;
import com.calbeza.labyrinth.labman.TestGdx;
import com.calbeza.labyrinth.labman.actor.Enemy;
import com.calbeza.labyrinth.labman.actor.Player;
import com.calbeza.labyrinth.labman.screen.LevelMapScreen;
import com.calbeza.labyrinth.labman.u.device.Device;
import com.calbeza.labyrinth.labman.u.device.DeviceSlot;
import com.calbeza.labyrinth.labman.u.device.TimedDeviceSlot;
import com.calbeza.labyrinth.labman.u.item.CoinItem;
import com.calbeza.labyrinth.labman.u.item.NumberedItem;
import com.calbeza.labyrinth.labman.u.widget.CoinCounter;
import com.calbeza.labyrinth.labman.u.widget.CountdownDialog;
import com.calbeza.labyrinth.labman.u.widget.Joystick;
import com.calbeza.labyrinth.labman.u.widget.ResultPanel;

import app.engine.core.sprite.layer.MapLayerActor;
import app.scene.graph.CachedActor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The level as the game opens it: one test per job, on the levels that ship with the game. */
public class LevelScreenTest {
	/**
	 * The GameScreen from the latest open. level() reads its current screen, so after a retry or
	 * restart it returns the new LevelScreen.
	 */
	static GameScreen game;
	/**
	 * Every value the game passed to its navigator, in order. It is never cleared by open, so
	 * tests clear it themselves and read its last entry.
	 */
	static final List<Integer> navigated = new ArrayList<>();

	static LevelScreen open(String name) {
		TestGdx.start();
		GameScreen g = new GameScreen(name, false);
		g.setNavigator(navigated::add);
		game = g;
		TestGdx.show(g);
		// Polls for up to 1200 frames until the screen shown is a LevelScreen.
		for (int i = 0; i < 1200 && !(g.getScreen() instanceof LevelScreen); i++) TestGdx.frames(1);
		TestGdx.still();
		// Seeding after loading makes random choices from this point on the same in every run.
		MathUtils.random.setSeed(1);
		// Renders one frame on the loop's thread, so the level has drawn and any first path search
		// has finished before the test looks at it.
		TestGdx.run(() -> frame(level()));
		return level();
	}

	/** One frame of the level, after which any path search it started has delivered its result. */
	static void frame(LevelScreen l) {
		// A fixed 1/60 s step keeps timings independent of the real clock.
		l.render(1 / 60f);
		// The finder's private busy flag is read again by reflection on each pass, and the loop
		// spins until a search started in this frame has finished.
		Object finder = get(l, "pathFinder");
		while (LevelScreenTest.<Boolean>get(finder, "busy")) Thread.onSpinWait();
	}

	static LevelScreen level() {
		// The cast assumes the current screen is a level; after a return to the map this helper
		// would fail.
		return (LevelScreen) game.getScreen();
	}

	/** Renders the level frame by frame on the loop's thread, so timing does not depend on the clock. */
	static void step(LevelScreen l, float seconds) {
		// Counts t up from 0 in steps of 1/60 while it is below seconds. For example, 0.5 s gives
		// about 30 frames, and float rounding can add one more.
		TestGdx.run(() -> {
			for (float t = 0; t < seconds; t += 1 / 60f) frame(l);
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		// Walks from the object's class up through its superclasses and returns the first declared
		// field with that name, so inherited private fields are found. Primitive values come back
		// boxed, which lets state unbox gameState to an int. The cast to T is unchecked, so a
		// wrong type only fails where the value is used.
		try {
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return (T) f.get(o);
					}
				}
			}
		} catch (IllegalAccessException e) {
			// Turns a reflection failure into a test failure.
			throw new AssertionError(e);
		}
		throw new AssertionError("no field " + name);
	}

	static void set(Object o, String name, Object value) {
		try {
			// Looks only at fields declared in LevelScreen itself, so it works only for
			// LevelScreen's own fields, whatever o is.
			Field f = LevelScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs r on the loop's thread, also when called from it. */
	static void onLoop(Runnable r) {
		// Compares against the name the headless backend gives its loop thread. That lets bodies
		// and hud be called both from test code and from inside TestGdx.run blocks.
		if (Thread.currentThread().getName().equals("HeadlessApplication")) r.run();
		else TestGdx.run(r);
	}

	static <T> Array<T> bodies(LevelScreen l, Class<T> type) {
		Array<T> found = new Array<>();
		onLoop(() -> {
			// Copies the matches into a new Array, so callers may remove bodies from the level
			// while iterating over the result.
			for (CachedActor b : LevelScreenTest.<Array<CachedActor>>get(l, "bodies")) {
				if (type.isInstance(b)) found.add(type.cast(b));
			}
		});
		return found;
	}

	static Player player(LevelScreen l) {
		return get(l, "player");
	}

	static int state(LevelScreen l) {
		// The tests expect 1 while the level runs, 2 after a win, 3 after a loss and 4 while
		// paused or showing the tutorial or bag.
		return get(l, "gameState");
	}

	static void contact(LevelScreen l, CachedActor a, CachedActor b) {
		// Calls the level's contact handler directly on the loop's thread, so no physics overlap
		// is needed.
		TestGdx.run(() -> l.notifyContact(a, b));
	}

	static void click(Actor a) {
		TestGdx.run(() -> {
			for (EventListener e : a.getListeners()) {
				// Calls clicked on every ClickListener with a blank event at (0, 0), skipping
				// input hit testing.
				if (e instanceof ClickListener) ((ClickListener) e).clicked(new InputEvent(), 0, 0);
			}
		});
	}

	static void press(Actor a, boolean down) {
		TestGdx.run(() -> {
			InputEvent e = new InputEvent();
			// ClickListener's touchUp checks whether the point is still over the event's listener
			// actor, so the event carries that actor and uses the point (1, 1).
			e.setListenerActor(a);
			for (EventListener l : a.getListeners()) {
				if (!(l instanceof ClickListener)) continue;
				if (down) ((ClickListener) l).touchDown(e, 1, 1, 0, 0);
				else ((ClickListener) l).touchUp(e, 1, 1, 0, 0);
			}
		});
	}

	/** The n-th button (from 0) found in the actor's tree. */
	static Actor button(Group g, int n) {
		// Buttons are collected depth-first in child order. found.get(n) throws if fewer than n +
		// 1 buttons exist.
		Array<Actor> found = new Array<>();
		collect(g, found);
		return found.get(n);
	}

	private static void collect(Group g, Array<Actor> out) {
		for (Actor a : g.getChildren()) {
			// A button's own children are not searched, so buttons nested inside a button are
			// never counted.
			if (a instanceof Button) out.add(a);
			else if (a instanceof Group) collect((Group) a, out);
		}
	}

	static <T> T hud(LevelScreen l, Class<T> type) {
		Array<T> found = new Array<>();
		onLoop(() -> {
			for (Actor a : LevelScreenTest.<Stage>get(l, "childGroup").getActors()) {
				if (type.isInstance(a)) found.add(type.cast(a));
			}
		});
		// Returns the first matching top-level actor of the HUD stage, or null when there is none.
		return found.isEmpty() ? null : found.first();
	}

	static void teleport(LevelScreen l, CachedActor a, float x, float y) {
		TestGdx.run(() -> {
			a.setPosition(x, y);
			// Zeroing the velocity keeps earlier motion from carrying the actor away from the new
			// spot.
			a.setVelocityXY(0, 0);
		});
	}

	@Test
	public void levelOpensFromTheStartArgumentWithMapPlayerAndHud() {
		LevelScreen l = open("level_01");
		assertEquals(1, state(l));
		assertEquals(96f, player(l).getX(), 0.01f);
		// The map is drawn by a MapLayerActor on the root stage, separate from the HUD stage
		// childGroup.
		TestGdx.run(() -> assertTrue(LevelScreenTest.<Stage>get(l, "root").getActors().select(a -> a instanceof MapLayerActor).iterator().hasNext()));
		assertEquals(0, ((CoinCounter) get(l, "coinCounter")).getCoins());
		assertNotNull(get(l, "timeBar"));
		assertEquals(2, (int) get(get(l, "starCounter"), "capacity"));
		assertNotNull(get(l, "joystick"));
		// The exit stays hidden until every star is collected, as the star test below shows.
		assertFalse(LevelScreenTest.<ExitDoor>get(l, "exitDoor").isVisible());
	}

	@Test
	public void arrowKeysRunThePlayerThroughTheDoorAndPickUpOnTheWay() {
		LevelScreen l = open("level_01");
		Door door = bodies(l, Door.class).first();
		float cameraX = l.getCamera().position.x;
		TestGdx.run(() -> l.keyDown(Keys.RIGHT));
		step(l, 1.5f);
		// Running with the arrow keys reaches 300 px/s, while walking, further down, reaches 150.
		assertEquals(300f, player(l).getVelocity().len(), 1f);
		assertFalse("the door opens on contact", door.isClosed());
		step(l, 2.5f);
		TestGdx.run(() -> l.keyUp(Keys.RIGHT));
		// 940 is where level_01's east wall stops the player.
		assertEquals("stopped by the east wall", 940f, player(l).getX(), 1f);
		assertTrue(l.getCamera().position.x > cameraX);
		assertTrue("closed behind the player", door.isClosed());
		assertEquals(3, ((CoinCounter) get(l, "coinCounter")).getCoins());
		assertEquals(1, LevelScreenTest.<Array<?>>get(get(l, "starCounter"), "slots").size);
	}

	@Test
	public void joystickAndWalkButtonWalkInsteadOfRunningAndZoomButtonZoomsOut() {
		LevelScreen l = open("level_01");
		// Dragging the joystick 30 px right of x 110 makes the player sneak at 150 px/s, and 60 px
		// makes him run.
		TestGdx.run(() -> ((Joystick) get(l, "joystick")).dragTo(110 + 30, 90));
		step(l, 1f);
		assertTrue(player(l).isSneaking());
		assertEquals(150f, player(l).getVelocity().len(), 1f);
		TestGdx.run(() -> ((Joystick) get(l, "joystick")).dragTo(110 + 60, 90));
		step(l, 0.5f);
		assertFalse(player(l).isSneaking());
		Group hud = LevelScreenTest.<Stage>get(l, "childGroup").getRoot();
		// The HUD buttons, in tree order: 0 opens the bag, 1 zooms out while held, 2 walks and 3
		// shows the help.
		press(button(hud, 2), true);
		step(l, 0.2f);
		assertTrue("walk button", player(l).isSneaking());
		press(button(hud, 1), true);
		step(l, 0.5f);
		// Holding the zoom button gives zoom 1.4, and releasing it returns to 1.
		assertEquals(1.4f, l.getCamera().zoom, 0.01f);
		press(button(hud, 1), false);
		step(l, 0.5f);
		assertEquals(1f, l.getCamera().zoom, 0.01f);
	}

	@Test
	public void collectingEveryStarShowsTheExitAndReachingItSavesCoinsAndUnlocksTheNextLevel() {
		open("level_01");
		SaveData.getInstance().setProgress(1);
		TestGdx.run(() -> {
			try {
				// showLevel is private, so reflection calls it with 1 to open level 1 the way the
				// game does. level() then returns the new screen.
				java.lang.reflect.Method show = GameScreen.class.getDeclaredMethod("showLevel", int.class);
				show.setAccessible(true);
				show.invoke(game, 1);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		LevelScreen l = level();
		TutorialDialog help = hud(l, TutorialDialog.class);
		// The tutorial holds the level in state 4 until it is closed.
		assertEquals("level 1 opens with the tutorial", 4, state(l));
		click(get(help, "closeButton"));
		assertEquals(1, state(l));
		int saved = SaveData.getInstance().getCoins();
		for (NumberedItem star : bodies(l, NumberedItem.class)) contact(l, player(l), star);
		ExitDoor exit = get(l, "exitDoor");
		assertTrue(exit.isVisible());
		contact(l, player(l), bodies(l, CoinItem.class).first());
		contact(l, player(l), exit);
		assertEquals(2, state(l));
		step(l, 1.2f);
		CountdownDialog won = hud(l, CountdownDialog.class);
		// Button 1 of the win dialog leads to the level map, saving one coin and raising progress
		// to 2.
		click(button(won, 1));
		assertTrue(game.getScreen() instanceof LevelMapScreen);
		assertEquals(saved + 1, SaveData.getInstance().getCoins());
		assertEquals(2, SaveData.getInstance().getProgress());
	}

	@Test
	public void enemySeesThePlayerChasesHimByPathAndCatchesHim() {
		LevelScreen l = open("level_02");
		// Enemies are picked by their start x. next() throws if the level no longer places one
		// there.
		Enemy kunti = bodies(l, Enemy.class).select(e -> e.getX() == 480).iterator().next();
		// The spot (580, 544) is where this enemy sees the player, and it is also used for the
		// chase music in SoundTest.
		teleport(l, player(l), 580, 544);
		navigated.clear();
		TestGdx.run(() -> {
			// Gives the chase up to 600 frames, or 10 s, stopping as soon as the state leaves 1.
			for (int i = 0; i < 600 && state(l) == 1; i++) frame(l);
		});
		assertEquals("caught", 3, state(l));
		assertNotNull("chased by path", get(kunti, "path"));
		assertTrue(kunti.getX() > 500);
		step(l, 1.5f);
		ResultPanel lost = hud(l, ResultPanel.class);
		// Button 1 of the loss panel retries. The retry builds a new LevelScreen, and the last
		// navigator value must be 2.
		click(button(lost, 1));
		assertNotSame("retry restarts the level", l, level());
		assertEquals(Integer.valueOf(2), navigated.get(navigated.size() - 1));
	}

	@Test
	public void aSleepingEnemyWakesWhenThePlayerComesClose() {
		LevelScreen l = open("level_02");
		Enemy sleeper = bodies(l, Enemy.class).select(e -> e.getX() == 864).iterator().next();
		// The enemy's private state is checked through its toString text.
		assertTrue(get(sleeper, "state").toString().contains("sleep"));
		teleport(l, player(l), 864, 202);
		TestGdx.run(() -> {
			for (int i = 0; i < 120 && !sleeper.isChasing(); i++) frame(l);
		});
		assertTrue(sleeper.isChasing());
	}

	@Test
	public void hidingInASafeRoomMakesEnemiesLoseThePlayer() {
		LevelScreen l = open("level_02");
		Enemy kunti = bodies(l, Enemy.class).select(e -> e.getX() == 480).iterator().next();
		teleport(l, player(l), 580, 544);
		TestGdx.run(() -> {
			for (int i = 0; i < 300 && !kunti.isChasing(); i++) frame(l);
		});
		assertTrue(kunti.isChasing());
		teleport(l, player(l), 1120, 576);
		// The first body in collision group 2 is used as the safe room.
		CachedActor safe = bodies(l, CachedActor.class).select(b -> b.getCollisionGroup() == 2).iterator().next();
		TestGdx.run(() -> {
			for (int i = 0; i < 120; i++) {
				// The contact is repeated every frame for 2 s, as if the player stays inside.
				l.notifyContact(player(l), safe);
				frame(l);
			}
		});
		assertTrue(player(l).isStunned());
		assertFalse(kunti.isChasing());
		assertEquals("kamar", get(get(l, "musicPlaylist"), "currentTrack"));
	}

	@Test
	public void cannonAimsAtAVisiblePlayerAndItsBulletEndsTheLevel() {
		LevelScreen l = open("level_02");
		EnemyCannon cannon = bodies(l, EnemyCannon.class).select(c -> !(c instanceof RocketCannon)).iterator().next();
		// The player is placed 70 px to the left, where the cannon has to turn to face him.
		teleport(l, player(l), cannon.getX() - 70, cannon.getY());
		TestGdx.run(() -> {
			for (int i = 0; i < 600 && state(l) == 1; i++) frame(l);
		});
		assertSame(player(l), cannon.getTarget());
		assertEquals("a bullet hit the player", 3, state(l));
	}

	@Test
	public void radioFromTheBagMakesNearbyEnemiesDanceAndLeavesTheBag() {
		LevelScreen l = open("level_02");
		Enemy kunti = bodies(l, Enemy.class).select(e -> e.getX() == 480).iterator().next();
		teleport(l, player(l), 480, 194);
		step(l, 0.5f);
		// Device.create(3) is the device the test name calls a radio. owned is taken right after
		// adding it.
		ItemSlots.getInstance().addItem(Device.create(3));
		int owned = ItemSlots.getInstance().getSlots().size;
		TestGdx.run(() -> l.keyDown(Keys.UP));
		click(button(LevelScreenTest.<Stage>get(l, "childGroup").getRoot(), 0));
		BagDialog bag = get(l, "bagDialog");
		assertEquals(4, state(l));
		// Bag slots are named by their index, so owned - 1 is the radio just added.
		click(bag.findActor(String.valueOf(owned - 1)));
		// In the detail group, button 1 uses the item, while button 0 closes the group as in
		// BagDialogTest.
		click(button((Group) bag.getChildren().peek(), 1));
		assertEquals(1, state(l));
		assertEquals(owned - 1, ItemSlots.getInstance().getSlots().size);
		// Using the radio leaves the bag, places one TimedDeviceSlot in the level and returns the
		// state to 1.
		assertEquals(1, bodies(l, TimedDeviceSlot.class).size);
		step(l, 0.5f);
		assertFalse("dancing", kunti.isNotDancing());
		assertEquals("radio", get(get(l, "musicPlaylist"), "currentTrack"));
	}

	@Test
	public void donutFeedsAndSempakBlindsTheEnemyThatTouchesIt() {
		LevelScreen l = open("level_02");
		Enemy kunti = bodies(l, Enemy.class).select(e -> e.getX() == 480).iterator().next();
		DeviceSlot donut = bodies(l, DeviceSlot.class).first();
		// The level's first DeviceSlot is the one the test name calls a donut.
		contact(l, kunti, donut);
		step(l, 0.1f);
		assertTrue(get(kunti, "state").toString().contains("eat"));
		assertFalse(bodies(l, DeviceSlot.class).contains(donut, true));
		// Device.create(1) is the device the test name calls a sempak, added by hand.
		DeviceSlot sempak = new DeviceSlot(Device.create(1));
		TestGdx.run(() -> l.addBody(sempak));
		contact(l, kunti, sempak);
		assertTrue(get(kunti, "state").toString().contains("blind"));
	}

	@Test
	public void darkLevelLightsEveryActorAndLamp() {
		assertNull(get(open("level_01"), "darknessLayer"));
		LevelScreen l = open("level_02");
		LightEffectLayer dark = get(l, "darknessLayer");
		// level_02's darkness layer keeps its light value of 0.9, while level_01 has no such layer
		// at all.
		assertEquals(0.9f, (float) get(dark, "light"), 0.001f);
		// the player, three enemies and one lamp
		assertEquals(5, LevelScreenTest.<Array<?>>get(dark, "lights").size);
	}

	@Test
	public void timeRunningOutLosesTheLevelAndQuitReturnsToTheMap() {
		LevelScreen l = open("level_01");
		set(l, "remainingTime", 0.5f);
		step(l, 2.2f);
		assertEquals(3, state(l));
		ResultPanel lost = hud(l, ResultPanel.class);
		// Button 2 of the loss panel quits to the level map.
		click(button(lost, 2));
		assertTrue(game.getScreen() instanceof LevelMapScreen);
	}

	@Test
	public void escapePausesAndContinueResumesAndRRestarts() {
		LevelScreen l = open("level_01");
		TestGdx.run(() -> l.keyDown(Keys.ESCAPE));
		assertEquals(4, state(l));
		assertTrue((boolean) get(l, "paused"));
		DialogWindow window = hud(l, DialogWindow.class);
		// Button 2 of the pause window continues, so the state is back to 1 and paused is false.
		click(button(window, 2));
		assertEquals(1, state(l));
		assertFalse((boolean) get(l, "paused"));
		click(button(LevelScreenTest.<Stage>get(l, "childGroup").getRoot(), 3));
		assertNotNull("the help button shows the tutorial", hud(l, TutorialDialog.class));
		// Releasing R, not pressing it, restarts the level with a new LevelScreen.
		TestGdx.run(() -> l.keyUp(Keys.R));
		assertNotSame(l, level());
	}

	@Test
	public void levelPlaysItsPlaylistFromTheXml() {
		LevelScreen l = open("level_02");
		assertEquals("level1", get(get(l, "musicPlaylist"), "currentTrack"));
		// The single queued sound matches the one ambient entry that SoundTest reads from
		// level_02.xml.
		assertEquals(1, LevelScreenTest.<Array<?>>get(get(l, "soundPlayer"), "queue").size);
	}
}
