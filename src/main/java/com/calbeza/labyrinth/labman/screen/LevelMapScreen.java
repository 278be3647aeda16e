/*
 * Shows a horizontally scrolling level map built from a Tiled map. Tile layers become layer
 * actors, and objects in the layer named "object" become level houses or a store entry. Drags on a
 * touch area set scrollVelocity, and beforeAct applies it to the camera each frame, clamps the
 * camera to the map's width and damps the velocity. Clicking an unlocked house notifies listeners
 * with event 1 and the level number, and the back button or back key sends index 2. The store
 * opens as a child StoreScreen that keeps root input disabled until it reports event 1.
 */
package com.calbeza.labyrinth.labman.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.calbeza.labyrinth.labman.CachedTextures;
import com.calbeza.labyrinth.labman.SaveData;
import com.calbeza.labyrinth.labman.Theme;
import com.calbeza.labyrinth.labman.door.SoundManager;

import app.storage.ChangeNotifyingActor;
import app.sprite.AssetResolver;
import app.sprite.StageScreen;
import app.sprite.TimerQueue;
import app.sprite.WidgetFactory;
import app.engine.core.sprite.layer.MapLayerActor;
import d.kit.core.widget.HitArea;

public class LevelMapScreen extends StageScreen {
	private TiledMap tiledMap;
	private float mapWidth;
	private Image arrowImage;
	private float arrowTimer;
	private float scrollVelocity;
	/**
	 * Holds the delayed arrow-bob moves; beforeAct advances it every frame.
	 */
	private TimerQueue timeline = new TimerQueue();
	private StoreScreen storeDialog;

	public LevelMapScreen() {
		passTouchesToRoot = true;
	}

	private void loadMap() {
		tiledMap = CachedTextures.loadMap("tiled/stage1.tmx");
		MapProperties props = tiledMap.getProperties();
		// Map width in pixels is columns times tile width, so 40 tiles of 32 give 1280. The value
		// never drops below getRootWidth().
		mapWidth = props.get("width", Integer.class) * props.get("tilewidth", Integer.class);
		if (mapWidth < getRootWidth()) {
			mapWidth = getRootWidth();
		}
		float mapHeight = props.get("height", Integer.class) * props.get("tileheight", Integer.class);
		// Centers the camera vertically on the map; only x changes after this.
		getCamera().position.y = mapHeight / 2;

		// Layers are handled in map order, so tile layers are added to the root in drawing order.
		// Object layers are read only when they are non-empty and named "object"; any other layer
		// is skipped.
		for (MapLayer layer : tiledMap.getLayers()) {
			if (layer instanceof TiledMapTileLayer) {
				addToRoot(new MapLayerActor(batch, tiledMap, (TiledMapTileLayer) layer, camera));
			} else if (layer.getObjects().getCount() > 0 && layer.getName().equals("object")) {
				for (MapObject object : layer.getObjects()) {
					placeObject(object);
				}
			}
		}
	}

	private void openStore() {
		// A second click while the store is open does nothing, so only one dialog exists at a
		// time.
		if (storeDialog != null) {
			return;
		}
		storeDialog = new StoreScreen(getRootWidth(), getRootHeight());
		addToChildren(storeDialog);
		// Root input stays off while the store covers the screen and is switched back on when the
		// store sends event 1.
		setRootInputEnabled(false);
		storeDialog.setListener(new ChangeNotifyingActor.ChangeListener() {
			@Override
			public void onChange(int evtId, int param) {
				// Event 1 is what StoreScreen sends when its window is closed.
				if (evtId == 1) {
					disposeActor(storeDialog);
					setRootInputEnabled(true);
					storeDialog = null;
					// Writes save data once the store is gone, after any coins spent inside it.
					SaveData.getInstance().save();
				}
			}
		});
	}

	@Override
	protected void setupActors() {
		addFitted(AssetResolver.resolve("bgs/map_bg.png"), true, false);
		loadMap();

		// The drag area spans the full width and all but the top 50 units of height.
		Actor dragArea = new Actor();
		dragArea.setSize(getRootWidth(), getRootHeight() - 50f);
		addToChildren(dragArea);
		dragArea.addListener(new ClickListener() {
			private float lastX;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				lastX = x;
				// A new touch zeroes the velocity, so touching the map stops any glide.
				scrollVelocity = 0f;
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float diffX = x - lastX;
				float frameDelta = Gdx.graphics.getDeltaTime();
				if (frameDelta > 0) {
					// Velocity is in units per second, opposite to the finger. A 10-unit drag
					// right in a 1/60 s frame gives -600, which moves the camera left so the map
					// follows the finger. The delta check avoids dividing by zero.
					scrollVelocity = -diffX / frameDelta;
				}
				lastX = x;
				super.touchDragged(event, x, y, pointer);
			}
		});

		final Button backButton = new ImageButton(AssetResolver.resolve("images/back_btn.png").getDrawable(), AssetResolver.resolve("images/back_btn_down.png").getDrawable());
		addToChildren(backButton);
		backButton.setX(10f);
		backButton.setY(getRootHeight() - 10f, Align.top);
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().play("tombol");
				// Disabling the button after the first click keeps a second click from sending
				// index 2 again.
				backButton.setTouchable(Touchable.disabled);
				notifyIndex(2);
			}
		});
	}

	@Override
	public void dispose() {
		tiledMap.dispose();
		super.dispose();
	}

	private void openLevel(int levelNumber) {
		Gdx.app.log("LevelList", "Click = " + levelNumber);
		SoundManager.getInstance().play("tombol");
		// Event 1 carries the chosen level number to the listener.
		notifyListener(1, new IntBox(levelNumber));
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
			SoundManager.getInstance().play("tombol");
			// Sends the same index 2 as the on-screen back button.
			notifyIndex(2);
		}
		return super.keyUp(keycode);
	}

	/**
	 * Level and store objects must be RectangleMapObject instances, because mapRect is used without a
	 * null check.
	 */
	private void placeObject(MapObject object) {
		String name = object.getName();
		Rectangle mapRect = null;
		if (object instanceof RectangleMapObject) {
			mapRect = ((RectangleMapObject) object).getRectangle();
		}

		// Level objects are named with the number after the first underscore, so "level_3" gives
		// 3; a name without a numeric second part makes parseInt or the index throw.
		if (name.indexOf("level") == 0) {
			final int levelNumber = Integer.parseInt(name.split("_")[1]);
			boolean levelUnlocked = false;
			boolean isCurrent = false;
			int saveLevel = SaveData.getInstance().getProgress();
			// With progress 4, levels 1 to 4 are unlocked and level 4 is the current one.
			if (levelNumber <= saveLevel) {
				levelUnlocked = true;
				if (levelNumber == saveLevel) {
					isCurrent = true;
				}
			}

			Actor house = levelUnlocked ? AssetResolver.resolve("images/house1.png") : AssetResolver.resolve("images/house1_off.png");
			addToRoot(house);
			// Centers the house sprite inside the object's rectangle.
			house.setX(mapRect.x + mapRect.width / 2 - house.getWidth() / 2);
			house.setY(mapRect.y + mapRect.height / 2 - house.getHeight() / 2);

			Actor houseNum = AssetResolver.resolve("images/house_num.png");
			addToRoot(houseNum);
			houseNum.setX(house.getX() - 11f);
			houseNum.setY(house.getY() + 50);

			Actor numLabel = WidgetFactory.createLabel(String.valueOf(levelNumber), Theme.fontBody, Color.WHITE);
			addToRoot(numLabel);
			numLabel.setX(houseNum.getX() + houseNum.getWidth() / 2f, Align.center);
			numLabel.setY(houseNum.getY() + houseNum.getHeight() / 2f, Align.center);
			if (!levelUnlocked) {
				// Locked levels show their number at 40% opacity.
				numLabel.getColor().a = 0.4f;
			}

			if (isCurrent) {
				// Only the current level gets the arrow; if several objects match, arrowImage
				// keeps the last one.
				arrowImage = AssetResolver.resolve("images/arrow.png");
				addToRoot(arrowImage);
				arrowImage.setX(house.getX(Align.center) - arrowImage.getWidth() / 2);
				arrowImage.setY(house.getY() - 35);
			}

			if (levelUnlocked) {
				// Only unlocked levels get a click target, so locked houses do nothing when
				// tapped. The target is a fixed 64 by 64 square at the rectangle's lower-left
				// corner, whatever the rectangle's size.
				Actor hitArea = new HitArea(64f, 64f, false);
				addToRoot(hitArea);
				hitArea.setX(mapRect.x);
				hitArea.setY(mapRect.y);
				hitArea.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						openLevel(levelNumber);
					}
				});
			}
		} else if (name.equals("store")) {
			Actor storeImage = AssetResolver.resolve("images/store.png");
			addToRoot(storeImage);
			storeImage.setX(mapRect.x + mapRect.width / 2 - storeImage.getWidth() / 2);
			storeImage.setY(mapRect.y + mapRect.height / 2 - storeImage.getHeight() / 2);

			Actor hitArea = new HitArea(64f, 64f, false);
			addToRoot(hitArea);
			hitArea.setX(mapRect.x);
			hitArea.setY(mapRect.y);
			hitArea.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					openStore();
				}
			});
		}
	}

	@Override
	protected void beforeAct(float delta) {
		super.beforeAct(delta);

		if (arrowImage != null) {
			// Every 0.2 s the arrow rises 3 units over 0.3 s, and 0.1 s later a matching 3-unit
			// drop is queued. Both are relative moves, so each cycle nets zero.
			arrowTimer -= delta;
			if (arrowTimer < 0) {
				arrowTimer = 0.2f;
				arrowImage.addAction(Actions.moveBy(0, 3, 0.3f, Interpolation.slowFast));
				timeline.schedule(0.1f, () -> {
					arrowImage.addAction(Actions.moveBy(0, -3, 0.3f, Interpolation.slowFast));
				});
			}
		}

		// keep the camera inside the horizontal bounds of the map
		OrthographicCamera cam = camera;
		cam.position.x += scrollVelocity * delta;
		// The camera's half-width in world units is viewportWidth / 2 * zoom. With an 800
		// viewport, zoom 1 and a 1280 map, x stays between 400 and 880.
		float rightX = cam.position.x + cam.viewportWidth / 2 * cam.zoom;
		if ((cam.position.x - cam.viewportWidth / 2 * cam.zoom) < 0) {
			cam.position.x = cam.viewportWidth / 2 * cam.zoom;
		} else if (rightX > mapWidth) {
			cam.position.x = mapWidth - cam.viewportWidth / 2 * cam.zoom;
		}
		// Damping is applied per frame, not per second, so the glide lasts fewer seconds at lower
		// frame rates.
		scrollVelocity *= 0.9f;

		// Runs queued callbacks, including the arrow drop scheduled above.
		timeline.update(delta);
	}
}
