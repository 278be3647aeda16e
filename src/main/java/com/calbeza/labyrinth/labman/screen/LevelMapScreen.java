package com.calbeza.labyrinth.labman.screen;

import com.badlogic.gdx.math.o;
import com.calbeza.labyrinth.labman.CachedTextures;
import com.calbeza.labyrinth.labman.SaveData;
import com.calbeza.labyrinth.labman.Theme;
import com.calbeza.labyrinth.labman.door.SoundManager;

import d.a.a.i;
import d.a.a.v.k;
import d.a.a.w.d_2;
import d.a.a.w.h;
import d.a.a.y.a.k.e_2;
import app.storage.ChangeNotifyingActor;
import app.sprite.AssetResolver;
import app.sprite.StageScreen;
import app.sprite.TimerQueue;
import app.sprite.WidgetFactory;
import d.kit.core.util.tiled.TiledLayerActor;
import d.kit.core.widget.HitArea;

public class LevelMapScreen extends StageScreen {
	private d.a.a.w.k.b_2 tiledMap;
	private float mapWidth;
	private e_2 arrowImage;
	private float arrowTimer;
	private float scrollVelocity;
	private TimerQueue timeline = new TimerQueue();
	private StoreScreen storeDialog;

	public LevelMapScreen() {
		blocking = true;
	}

	/**
	 * Loads the level map and creates the tile layer actors and the object layer actors.
	 */
	private void updateClipRect() {
		tiledMap = CachedTextures.loadTexture("tiled/stage1.tmx");
		h props = tiledMap.y();
		// Map width in pixels is columns times tile width, so 40 tiles of 32 give 1280. The value
		// never drops below getRootHeight().
		mapWidth = props.a("width", Integer.class) * props.a("tilewidth", Integer.class);
		if (mapWidth < getRootHeight()) {
			mapWidth = getRootHeight();
		}
		float mapHeight = props.a("height", Integer.class) * props.a("tileheight", Integer.class);
		// Half the map height, so 20 rows of 32 give 320.
		getContent().a.b = mapHeight / 2;

		for (d_2 layer : tiledMap.x()) {
			if (layer instanceof d.a.a.w.k.f_2) {
				addToRoot(new TiledLayerActor(batch, tiledMap, (d.a.a.w.k.f_2) layer, content));
			} else if (layer.c().d() > 0 && layer.b().equals("object")) {
				for (d.a.a.w.f_2 object : layer.c()) {
					placeObject(object);
				}
			}
		}
	}

	/**
	 * Opens at most one store. Root input stays off until the store reports id 1, and then
	 * progress is saved.
	 */
	private void openStore() {
		if (storeDialog != null) {
			return;
		}
		storeDialog = new StoreScreen(getRootHeight(), getRootWidth());
		dispatchToChildren(storeDialog);
		setRootInputEnabled(false);
		storeDialog.setListener(new ChangeNotifyingActor.ChangeListener() {
			@Override
			public void onChange(int evtId, int param) {
				if (evtId == 1) {
					resetActor(storeDialog);
					setRootInputEnabled(true);
					storeDialog = null;
					SaveData.getInstance().save();
				}
			}
		});
	}

	@Override
	protected void setupActors() {
		addFitted(AssetResolver.resolve("bgs/map_bg.png"), true, false);
		updateClipRect();

		d.a.a.y.a.b_2 dragArea = new d.a.a.y.a.b_2();
		dragArea.d(getRootHeight(), getRootWidth() - 50f);
		dispatchToChildren(dragArea);
		dragArea.b(new d.a.a.y.a.l.c_2() {
			private float lastX;

			@Override
			public boolean a(d.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
				lastX = x;
				// A new touch stops any fling still running.
				scrollVelocity = 0f;
				return super.a(event, x, y, pointer, button);
			}

			@Override
			public void a(d.a.a.y.a.f_2 event, float x, float y, int pointer) {
				float diffX = x - lastX;
				float myDelta = i.b.a();
				// Skips a zero frame time, which would divide by zero.
				if (myDelta > 0) {
					// The sign is flipped so the map follows the finger. A 12 px drag over 0.016 s
					// gives -750 px/s.
					scrollVelocity = -diffX / myDelta;
				}
				lastX = x;
				super.a(event, x, y, pointer);
			}
		});

		final d.a.a.y.a.k.a backButton = new d.a.a.y.a.k.f_2(AssetResolver.resolve("images/back_btn.png").l0(), AssetResolver.resolve("images/back_btn_down.png").l0());
		dispatchToChildren(backButton);
		backButton.k(10f);
		backButton.b(getRootWidth() - 10f, 2);
		backButton.b(new d.a.a.y.a.l.c_2() {
			@Override
			public void b(d.a.a.y.a.f_2 event, float x, float y) {
				SoundManager.getInstance().play("tombol");
				// Disabled after the first tap so only one notifyIndex(2) is sent.
				backButton.a(d.a.a.y.a.i.disabled);
				notifyIndex(2);
			}
		});
	}

	@Override
	public void d() {
		tiledMap.d();
		super.d();
	}

	private void openLevel(int levelNumber) {
		i.a.b("LevelList", "Click = " + levelNumber);
		SoundManager.getInstance().play("tombol");
		notifyListener(1, new IntBox(levelNumber));
	}

	@Override
	public boolean keyUp(int keycode) {
		// 4 is the Android back key, 111 is Escape
		if (keycode == 4 || keycode == 111) {
			SoundManager.getInstance().play("tombol");
			notifyIndex(2);
		}
		return super.keyUp(keycode);
	}

	/**
	 * Level and store objects must be d.a.a.w.j.d_2 instances, because mapRect is used without a
	 * null check.
	 */
	private void placeObject(d.a.a.w.f_2 object) {
		String name = object.a();
		o mapRect = null;
		if (object instanceof d.a.a.w.j.d_2) {
			mapRect = ((d.a.a.w.j.d_2) object).c();
		}

		if (name.indexOf("level") == 0) {
			// Names must look like "level_<n>", so "level_7" gives 7. A name without "_" or with a
			// non-integer after it throws.
			final int levelNumber = Integer.parseInt(name.split("_")[1]);
			boolean levelUnlocked = false;
			boolean isCurrent = false;
			int saveLevel = SaveData.getInstance().load();
			// With saved level 5, levels 1 to 5 are unlocked and level 5 is the current one and
			// gets the arrow.
			if (levelNumber <= saveLevel) {
				levelUnlocked = true;
				if (levelNumber == saveLevel) {
					isCurrent = true;
				}
			}

			final boolean isUnlocked = levelUnlocked;
			d.a.a.y.a.b_2 house = levelUnlocked ? AssetResolver.resolve("images/house1.png") : AssetResolver.resolve("images/house1_off.png");
			addToRoot(house);
			house.k(mapRect.a + mapRect.c / 2 - house.Y() / 2);
			house.l(mapRect.b + mapRect.d / 2 - house.M() / 2);

			d.a.a.y.a.b_2 houseNum = AssetResolver.resolve("images/house_num.png");
			addToRoot(houseNum);
			houseNum.k(house.Z() - 11f);
			houseNum.l(house.a0() + 50);

			d.a.a.y.a.b_2 numLabel = WidgetFactory.createLabel(String.valueOf(levelNumber), Theme.fontBody, d.a.a.v.b_2.e);
			addToRoot(numLabel);
			numLabel.a(houseNum.Z() + houseNum.Y() / 2f, 1);
			numLabel.b(houseNum.a0() + houseNum.M() / 2f, 1);
			if (!isUnlocked) {
				numLabel.r().d = 0.4f;
			}

			if (isCurrent) {
				arrowImage = AssetResolver.resolve("images/arrow.png");
				addToRoot(arrowImage);
				arrowImage.k(house.a(1) - arrowImage.Y() / 2);
				arrowImage.l(house.a0() - 35);
			}

			// Locked houses get no hit area, so tapping them does nothing.
			if (isUnlocked) {
				d.a.a.y.a.b_2 hitArea = new HitArea(64f, 64f, false);
				addToRoot(hitArea);
				hitArea.k(mapRect.a);
				hitArea.l(mapRect.b);
				hitArea.b(new d.a.a.y.a.l.c_2() {
					@Override
					public void b(d.a.a.y.a.f_2 event, float x, float y) {
						openLevel(levelNumber);
					}
				});
			}
		} else if (name.equals("store")) {
			d.a.a.y.a.b_2 storeImage = AssetResolver.resolve("images/store.png");
			addToRoot(storeImage);
			storeImage.k(mapRect.a + mapRect.c / 2 - storeImage.Y() / 2);
			storeImage.l(mapRect.b + mapRect.d / 2 - storeImage.M() / 2);

			d.a.a.y.a.b_2 hitArea = new HitArea(64f, 64f, false);
			addToRoot(hitArea);
			hitArea.k(mapRect.a);
			hitArea.l(mapRect.b);
			hitArea.b(new d.a.a.y.a.l.c_2() {
				@Override
				public void b(d.a.a.y.a.f_2 event, float x, float y) {
					openStore();
				}
			});
		}
	}

	@Override
	protected void beforeAct(float delta) {
		super.beforeAct(delta);

		if (arrowImage != null) {
			arrowTimer -= delta;
			// arrowTimer starts at 0, so the first frame already starts a bob: 3 up, then 3 down
			// 0.1 s later, repeating every 0.2 s.
			if (arrowTimer < 0) {
				arrowTimer = 0.2f;
				arrowImage.a(d.a.a.y.a.j.a.a(0, 3, 0.3f, com.badlogic.gdx.math.g.h_3));
				timeline.schedule(0.1f, () -> {
					arrowImage.a(d.a.a.y.a.j.a.a(0, -3, 0.3f, com.badlogic.gdx.math.g.h_3));
				});
			}
		}

		// keep the camera inside the horizontal bounds of the map
		k cam = content;
		cam.a.a += scrollVelocity * delta;
		float rightX = cam.a.a + cam.j / 2 * cam.m;
		// The left edge is checked first, so a map narrower than the view ends up pinned to its
		// left side.
		if ((cam.a.a - cam.j / 2 * cam.m) < 0) {
			cam.a.a = cam.j / 2 * cam.m;
		} else if (rightX > mapWidth) {
			cam.a.a = mapWidth - cam.j / 2 * cam.m;
		}
		// The fling loses 10% per frame, so after 10 frames about 35% is left.
		scrollVelocity *= 0.9f;

		timeline.update(delta);
	}
}
