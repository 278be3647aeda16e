/*
 * Drives the game's screen flow. create queues atlases and fonts, and render polls the
 * AssetManager until they finish. Once loading is done, it either starts a named level directly or
 * runs splash, menu, level map and level screens in turn. Each screen reports choices through an
 * integer id listener, which this class answers by swapping screens, changing music, saving
 * progress and calling the static Navigator. Atlases and fonts are stored in Atlases and Theme
 * before start runs, so the first screen can use them.
 */
package com.calbeza.labyrinth.labman;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.calbeza.labyrinth.labman.door.LevelScreen;
import com.calbeza.labyrinth.labman.door.MusicManager;
import com.calbeza.labyrinth.labman.door.SoundManager;
import com.calbeza.labyrinth.labman.door.TitledMenu;
import com.calbeza.labyrinth.labman.screen.LevelMapScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import app.storage.LocalizedText;
import app.sprite.AssetResolver;
import app.sprite.BaseScreen;
import app.sprite.StageScreen;
import app.sprite.StageScreen.IntBox;
import app.scene.graph.PhysicsWorld;

public class GameScreen extends BaseScreen {
	private LevelMapScreen stage;
	private LevelScreen level;
	/**
	 * Set by the constructor and create; render clears it once the AssetManager reports that every
	 * queued asset is loaded.
	 */
	private boolean loadPending;
	/**
	 * Static, so setNavigator affects every instance; create calls navigate(0) on it, so it must
	 * be set before create runs.
	 */
	public static Navigator navigator;
	private AssetManager assetManager;
	/**
	 * Map name from the constructor; a non-empty value skips splash and menu and starts that level
	 * with index -1.
	 */
	private String startTarget;

	public void closeLevel() {
		// Does nothing when no level is showing.
		if (level != null) {
			level.continueAfterResult();
		}
	}

	private void start() {
		if (!startTarget.isEmpty()) {
			startLevel(startTarget, -1);
		} else {
			showSplash();
		}
	}

	private void showMenu() {
		final StageScreen menu = new MenuScreen();
		setScreen(menu);
		// Listener id 1 opens the level map; other ids are ignored.
		menu.setListener((final int id, final IntBox val) -> {
			if (id == 1) {
				showStage();
			}
		});
		MusicManager.getInstance().playLooping("menu");
	}

	private void showSplash() {
		final StageScreen splash = new SplashScreen();
		setScreen(splash);
		// The splash sends id 1 when its timer ends, which opens the menu.
		splash.setListener((final int id, final IntBox val) -> {
			if (id == 1) {
				showMenu();
			}
		});
	}

	private void showStage() {
		MusicManager.getInstance().stopAll();
		MusicManager.getInstance().playLooping("stage");
		stage = new LevelMapScreen();
		setScreen(stage);
		// Id 1 carries the chosen level number in val, and id 2 returns to the menu. The listener
		// is cleared and the field nulled first, so the old map screen sends no further events.
		stage.setListener((final int id, final IntBox val) -> {
			if (id == 1) {
				stage.clearListener();
				stage = null;
				showLevel(val.getValue());
			} else if (id == 2) {
				stage.clearListener();
				stage = null;
				MusicManager.getInstance().stopAll();
				showMenu();
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Order matters: loaders are configured before AssetResolver is set up, and loadPending makes
	 * render() finish loading later.
	 */
	@Override
	public void create() {
		super.create();
		SaveData.getInstance();
		SaveData.getInstance().getCoins();
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		GameConfig.localization = new LocalizedText(Gdx.files.internal("lang.csv"));
		GameConfig.localization.setLanguage(1);
		assetManager = new AssetManager();
		// Only queued here; the atlases can be fetched once update() returns true in render.
		assetManager.load("atlas/level.atlas", TextureAtlas.class);
		assetManager.load("atlas/gui.atlas", TextureAtlas.class);
		SoundManager.init(assetManager);
		configureLoaders();
		AssetResolver.init(assetManager, (final String path) -> path);
		loadPending = true;
		MusicManager.reset();
		navigator.navigate(0);
	}

	@Override
	public void render() {
		super.render();
		// update() loads a slice per call and returns true when the queue is empty; checking
		// loadPending first stops polling after loading ends.
		if (loadPending && assetManager.update()) {
			loadPending = false;
			Atlases.gameAtlas = assetManager.get("atlas/level.atlas");
			Atlases.uiAtlas = assetManager.get("atlas/gui.atlas");
			Theme.fontBody = assetManager.get("font1.ttf", BitmapFont.class);
			Theme.fontTitle = assetManager.get("font2.ttf", BitmapFont.class);
			Theme.fontHeading = assetManager.get("font3.ttf", BitmapFont.class);
			start();
		}
	}

	private void showLevel(final int levelNumber) {
		// Pads to two digits: 7 gives level_07 and 12 gives level_12, while 100 stays level_100.
		startLevel("level_" + (levelNumber < 10 ? "0" + levelNumber : String.valueOf(levelNumber)), levelNumber);
	}

	public GameScreen(final String startMap, final boolean debugMode) {
		super(800.0F, 480.0F);
		loadPending = true;
		startTarget = startMap;
		// Stored on a static field of PhysicsWorld, so the flag applies globally.
		PhysicsWorld.debugEnabled = debugMode;
	}

	/**
	 * The generator loader is registered so the FreeType font loader can load its generator
	 * dependency, and the BitmapFont loader is bound only to the .ttf suffix. Fonts are queued
	 * after both loaders are set.
	 */
	private void configureLoaders() {
		final InternalFileHandleResolver resolver = new InternalFileHandleResolver();
		assetManager.setLoader(FreeTypeFontGenerator.class,
				new FreeTypeFontGeneratorLoader(resolver));
		assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
		assetManager.load("font1.ttf", BitmapFont.class, createFontParameter(20));
		assetManager.load("font2.ttf", BitmapFont.class, createFontParameter(32));
		assetManager.load("font3.ttf", BitmapFont.class, createFontParameter(24));
	}

	public void setNavigator(final Navigator nav) {
		GameScreen.navigator = nav;
	}

	private void clearLevel() {
		// Expects level to be non-null; detaching the listener first stops the old level from
		// firing further actions.
		level.clearListener();
		level = null;
	}

	private FreetypeFontLoader.FreeTypeFontLoaderParameter createFontParameter(final int size) {
		final FreetypeFontLoader.FreeTypeFontLoaderParameter param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		// Every font key points to this one file, so the three fonts differ only in pixel size.
		param.fontFileName = "fonts/" + "MoGa-ReZeKi-DuA.ttf";
		param.fontParameters.size = size;
		param.fontParameters.genMipMaps = true;
		param.fontParameters.minFilter = Texture.TextureFilter.MipMapLinearNearest;
		param.fontParameters.magFilter = Texture.TextureFilter.Linear;
		return param;
	}

	private void startLevel(final String lvlName, final int lvlIndex) {
		// The menu track is stopped and freed before the level screen is shown.
		MusicManager.getInstance().stopAndRemove("menu");
		level = createLevel(lvlName);
		level.setLevelIndex(lvlIndex);
		setScreen(level);
		// Event names carry the index, e.g. level_3_start; a direct start from startTarget logs
		// level_-1_start.
		EventTracker.getInstance().track("level_" + lvlIndex + "_start");
		level.setListener((final int action, final IntBox value) -> {
			// Read from the screen, so a restart keeps whatever index the current level holds.
			final int levelIndex = level.getLevelIndex();
			if (action == LevelScreen.ACTION_RESTART) {
				clearLevel();
				startLevel(lvlName, levelIndex);
			} else if (action == LevelScreen.ACTION_RETRY) {
				clearLevel();
				startLevel(lvlName, levelIndex);
				navigator.navigate(2);
			} else if (action == LevelScreen.ACTION_QUIT) {
				clearLevel();
				showStage();
				navigator.navigate(2);
			} else if (action == LevelScreen.ACTION_LEVEL_END) {
				// Only records the failure; the level stays on screen until another action
				// arrives.
				EventTracker.getInstance().track("level_" + lvlIndex + "_failed");
			} else if (action == LevelScreen.ACTION_CONTINUE) {
				// Unlock the next level only when the highest unlocked one was cleared
				if (levelIndex > 0 && SaveData.getInstance().getProgress() == levelIndex) {
					SaveData.getInstance().setProgress(levelIndex + 1);
				}
				// Saved even when progress did not change.
				SaveData.getInstance().save();
				clearLevel();
				showStage();
				EventTracker.getInstance().track("level_" + lvlIndex + "_success");
			}
		});
	}

	private LevelScreen createLevel(final String levelName) {
		// Every level name is handed to a TitledMenu, which serves as the LevelScreen.
		return new TitledMenu(levelName);
	}

	public interface Navigator {
		void navigate(int adType);
	}
}
