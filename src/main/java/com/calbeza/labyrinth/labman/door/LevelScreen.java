/*
 * Runs one maze level on top of PhysicsWorld. setupActors reads the level's XML config and Tiled
 * map, turns map layers into tile actors, wall bodies and game objects, builds a walkable-tile
 * grid for the PathFinder and lays out the HUD. While gameState is 1, each beforeAct call clamps
 * delta, feeds keyboard or joystick input to the player, counts the level timer down, depth-sorts
 * actors and advances path finding. notifyContact routes collisions to player and enemy handlers,
 * which collect items, open doors, trap or distract enemies and end the level. gameState (1
 * running, 2 finished, 3 failed, 4 paused) guards every transition, and outcomes reach the owner
 * through notifyIndex with the ACTION_ ids.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.BorderedPanel;
import com.calbeza.labyrinth.labman.CachedTextures;
import com.calbeza.labyrinth.labman.SaveData;
import com.calbeza.labyrinth.labman.Theme;
import com.calbeza.labyrinth.labman.actor.Enemy;
import com.calbeza.labyrinth.labman.actor.KuntiEnemy;
import com.calbeza.labyrinth.labman.actor.Player;
import com.calbeza.labyrinth.labman.actor.SteeringActor;
import com.calbeza.labyrinth.labman.u.device.Device;
import com.calbeza.labyrinth.labman.u.device.DeviceSlot;
import com.calbeza.labyrinth.labman.u.device.DonatDevice;
import com.calbeza.labyrinth.labman.u.device.RadioDevice;
import com.calbeza.labyrinth.labman.u.device.SempakDevice;
import com.calbeza.labyrinth.labman.u.device.TimedDeviceSlot;
import com.calbeza.labyrinth.labman.u.item.ClockItem;
import com.calbeza.labyrinth.labman.u.item.CoinItem;
import com.calbeza.labyrinth.labman.u.item.GlueItem;
import com.calbeza.labyrinth.labman.u.item.ItemGlue;
import com.calbeza.labyrinth.labman.u.item.KeyItem;
import com.calbeza.labyrinth.labman.u.item.NumberedItem;
import com.calbeza.labyrinth.labman.u.widget.ButtonFactory;
import com.calbeza.labyrinth.labman.u.widget.CoinCounter;
import com.calbeza.labyrinth.labman.u.widget.CountdownDialog;
import com.calbeza.labyrinth.labman.u.widget.ItemTray;
import com.calbeza.labyrinth.labman.u.widget.Joystick;
import com.calbeza.labyrinth.labman.u.widget.KeyListBar;
import com.calbeza.labyrinth.labman.u.widget.ResultPanel;
import com.calbeza.labyrinth.labman.u.widget.TimerWidget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import app.engine.core.sprite.layer.MapLayerActor;
import app.scene.graph.BufferedActor;
import app.scene.graph.CachedActor;
import app.sprite.AssetResolver;
import app.sprite.StageScreen;
import app.sprite.WidgetFactory;
import app.storage.ChangeNotifyingActor;
import app.storage.IdGenerator;
import app.sprite.TimerQueue;
import app.scene.graph.PhysicsWorld;

/**
 * Nothing that runs per frame works before setupActors, because timer, soundPlayer, musicPlaylist,
 * pathFinder and the HUD widgets are all created there and left null by the constructor.
 */
public abstract class LevelScreen extends PhysicsWorld {

  /**
   * Sent from keyUp when R is released. Each ACTION_ id is taken from IdGenerator.nextId() once,
   * when the class loads.
   */
  public static final int ACTION_RESTART = IdGenerator.nextId();
  /**
   * Sent when the result panel shown after a failed level reports change type 1.
   */
  public static final int ACTION_RETRY = IdGenerator.nextId();
  /**
   * Sent from the result panel on change type 2, and from the pause dialog's give-up button.
   */
  public static final int ACTION_QUIT = IdGenerator.nextId();
  /**
   * Sent when the level-complete countdown dialog reports change type 1.
   */
  public static final int ACTION_CONTINUE = IdGenerator.nextId();
  /** Dispatched when the level has been lost or given up. */
  public static final int ACTION_LEVEL_END = IdGenerator.nextId();

  /**
   * Plays the ambient sounds scheduled in loadConfig. It is updated at the end of every beforeAct
   * call in every game state.
   */
  private DelayedSoundPlayer soundPlayer;
  /**
   * Runs delayed callbacks such as the result dialogs and effect cleanup. It is updated in every
   * state, so callbacks scheduled after the level ends still fire while the world is paused.
   */
  private TimerQueue timer;
  protected CoinCounter coinCounter;
  private TimerWidget timeBar;
  /**
   * Whole seconds left, rounded up from remainingTime in beforeAct. This is the value shown on
   * timeBar.
   */
  private int timeLeft;
  /**
   * Last value pushed to timeBar, so the ticking sound and setSeconds run once per change of whole
   * second and not once per frame.
   */
  private int lastShownTime;
  /**
   * Exact seconds left. It is read from the config's time attribute, decreased by delta each
   * running frame and raised by clock pickups.
   */
  private float remainingTime;
  /**
   * Tracks collected numbered items. When it is full, applyPickup reveals the exit door.
   */
  private ItemTray starCounter;
  /**
   * A second stage that shares the root viewport and batch. drawRoot draws it after the world, so
   * the darkness layer covers everything beneath it.
   */
  private Stage stageOverlay;
  /**
   * Created only for the first tile layer named "dark". It stays null on maps without such a
   * layer, which is why every light call checks it.
   */
  private LightEffectLayer darknessLayer;
  private MusicPlaylist musicPlaylist;
  protected SoundConfig levelConfig;
  /**
   * Set only when a won level shows its countdown. continueAfterResult checks this before
   * resultMenu to decide which dialog it is closing.
   */
  private CountdownDialog countDownMenu;
  private ResultPanel resultMenu;

  /**
   * Map size in tiles, read from the map's width and height properties in loadMap.
   */
  private int mapColumns;
  private int mapRows;
  /**
   * Pixel size of one tile. It converts world positions to path-grid cells throughout the class,
   * for example x 100 with 32-px tiles gives column 3.
   */
  private int tileWidth;
  private int tileHeight;

  /**
   * Exists only with PhysicsWorld.debugEnabled. It is rebuilt for each new path and drawn last in
   * drawRoot.
   */
  private PathRenderer pathDebugView;
  /**
   * Non-null while the bag dialog is open. It stops showBagDialog from stacking a second dialog.
   */
  private BagDialog bagDialog;
  /**
   * Seconds left of the radio alert. Each radio blink resets it to 0.4, and the effect music is
   * stopped once it drops below zero.
   */
  private float alertTimer;
  private TiledMap map;
  private int mapWidthPx;
  private int mapHeightPx;

  /**
   * Stays null until the object layer contains an object named "player"; setupActors checks for
   * this before pointing the camera at it.
   */
  private Player player;
  // 1 running, 2 level finished, 3 level failed, 4 paused
  protected int gameState;

  /**
   * Built in buildPathGrid. Its grid is indexed [row][col] and holds -1 for a blocked cell and 1
   * for a walkable one.
   */
  private PathFinder pathFinder;

  /**
   * These four flags are set by keyDown and cleared by keyUp. Each of them can be set by either a
   * WASD key or an arrow key.
   */
  private boolean moveUpHeld;
  private boolean moveDownHeld;
  private boolean moveLeftHeld;
  private boolean moveRightHeld;
  /**
   * Held true only while the on-screen walk button is pressed. It is read only when the joystick
   * knob is off centre.
   */
  private boolean walkMode;

  /**
   * Key slots for every key on the map; built in createHud and filled when a key is picked up.
   */
  private KeyListBar keyCounter;
  private ItemRow leftHud;
  protected ItemRow rightHud;
  /**
   * Hidden in setupActors until every star is collected. Touching it finishes the level, even
   * while hidden.
   */
  private ExitDoor exitDoor;
  private Joystick joystick;

  /**
   * Every body built from a "safe" object. These bodies are also blocked in the path grid.
   */
  private final Array<CachedActor> safeZones = new Array<>();
  /**
   * Safe-zone bodies the player has touched, each recorded once thanks to the contains check.
   */
  private final Array<CachedActor> trappedActors = new Array<>();
  private Array<String> musicNames = new Array<>();
  /**
   * Stays -1 until setLevelIndex is called. Only the value 1 triggers the intro dialog.
   */
  private int levelIndex = -1;
  /** Z index of the first object of the object layer. */
  private int objectZIndex = -1;
  /**
   * Cleared and refilled from activeBodies in onVisibleRefresh, then reordered in place by
   * sortActorsByDepth every running frame.
   */
  private final Array<AttachedActor> sortedActors = new Array<>();
  /**
   * Counts every map layer visited in loadMap, whether or not an actor was made for it.
   */
  private int loadedLayerCount = 0;
  /**
   * Enemies that raised EVENT_ALERT and have not yet raised EVENT_LOST, held without duplicates.
   */
  private Array<Enemy> chasingEnemies = new Array<>();
  /**
   * Cleared the first time the player touches an open, untriggered TriggerDoor, so the scripted
   * walk-in happens once per level.
   */
  private boolean firstDoorPending = true;
  private String levelName;
  /**
   * Keys the player holds. A LockedDoor is unlocked when a key with the door's index is found
   * here.
   */
  private final ItemList keyRing;

  /**
   * Only stores the level name and creates empty holders. Config, map and HUD are loaded later in
   * setupActors.
   */
  public LevelScreen(String levelName) {
    this.levelName = levelName;
    keyRing = new ItemList();
    boundsDirty = false;
    BufferedActor.createBuffer(256, 256);
  }

  /**
   * Builds a direction from the held keys with values from -1 to 1 per axis. Opposite keys cancel,
   * so left plus right gives -1 + 1 = 0. A joystick knob that is off centre then replaces both the
   * direction and the speed mode chosen from the keyboard.
   */
  private void applyMovementInput() {
    float velocityX = 0;
    if (moveLeftHeld) velocityX = -1.0f;
    if (moveRightHeld) velocityX += 1.0f;

    float velocityY = 0;
    if (moveUpHeld) velocityY = 1.0f;
    if (moveDownHeld) velocityY -= 1.0f;

    // space held: walk
    if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
      player.setSneakMode();
    } else {
      player.setRunMode();
    }

    if (joystick != null) {
      float knobX = joystick.getKnobX();
      float knobY = this.joystick.getKnobY();

      if (knobX != 0 || knobY != 0) {
        // This is the squared knob offset, compared with 45 * 45 to avoid a square root. A knob at
        // (30, 30) gives 1800 < 2025, so the player sneaks. A knob at (40, 30) gives 2500, so the
        // player runs unless walkMode is held.
        float dist = knobX * knobX + knobY * knobY;
        if (dist < 45 * 45 || this.walkMode) {
          this.player.setSneakMode();
        } else {
          player.setRunMode();
        }
        // The raw knob offsets are passed on without scaling, so the joystick's direction wins
        // over any held keys.
        velocityX = knobX;
        velocityY = knobY;
      }
    }

    // Called every frame, even with zero input, so releasing every control stops the player's
    // input.
    player.addInput(velocityX, velocityY);
  }

  /**
   * Works only while running and with no bag open. It pauses without the pause dialog, and closing
   * or confirming resumes play. Confirming places the selected device as a slot body at the
   * player.
   */
  private void showBagDialog() {
    if (this.gameState != 1) return;
    if (bagDialog != null) return;

    // Moves the state to 4 before the dialog exists, so the state check above blocks a second
    // opening and resumeRunning can later bring the state back to 1.
    openPauseMenu(false);
    bagDialog = new BagDialog(getRootWidth(), getRootHeight(), true);
    addToChildren(bagDialog);

    disposeActor(rightHud);
    addToChildren(rightHud);
    bagDialog.setListener(
        new ChangeNotifyingActor.ChangeListener() {
          @Override
          public void onChange(int type, int arg) {
            if (type == BagDialog.ACTION_CLOSE) {
              LevelScreen.this.disposeActor(bagDialog);
              bagDialog = null;
              resumeRunning();
            } else if (type == BagDialog.ACTION_CONFIRM) {
              // The selection is read before disposeActor, while the dialog still holds it.
              Device deviceToPlace = bagDialog.getSelectedItem();
              LevelScreen.this.disposeActor(bagDialog);
              bagDialog = null;
              resumeRunning();

              // A radio device gets a timed slot 25 px below the player, and each blink event from
              // it alerts enemies near the slot. Any other device gets a plain slot at the
              // player's own position.
              if (deviceToPlace instanceof RadioDevice) {
                final DeviceSlot slot = new TimedDeviceSlot(deviceToPlace);
                slot.setPosition(player.getX(), player.getY() - 25.0f);
                LevelScreen.this.addBody(slot);
                slot.setListener(
                    new CachedActor.Listener() {
                      @Override
                      public void onEvent(CachedActor source, int event, StageScreen.IntBox payload) {
                        if (event == TimedDeviceSlot.blinkEvent) {
                          wakeNearbyEnemies(source.getX(), slot.getY());
                        }
                      }
                    });

              } else {
                DeviceSlot slot = new DeviceSlot(deviceToPlace);
                slot.setPosition(player.getX(), player.getY());
                LevelScreen.this.addBody(slot);
              }
            }
          }
        });
  }

  /**
   * Together with setupActors and continueAfterResult, this is the only code that sets the state
   * back to 1. Clearing paused lets the world advance again.
   */
  private void resumeRunning() {
    // Only a paused level resumes; running, won or lost, this changes nothing.
    if (gameState != 4) return;
    gameState = 1;
    paused = false;
  }

  /**
   * Covers the screen with a black panel, adds the tutorial dialog above it and disables root
   * input until the dialog reports ACTION_CLOSE. The help button can also call this while the
   * level is not running; then openPauseMenu and resumeRunning both leave gameState as it was.
   */
  private void showIntroDialog() {
    final BorderedPanel wrapper = new BorderedPanel(getRootWidth(), getRootHeight(), Color.BLACK);
    addToChildren(wrapper);

    openPauseMenu(false);
    final TutorialDialog helpDialog = new TutorialDialog();
    addToChildren(helpDialog);
    setRootInputEnabled(false);

    // Align.center places the dialog's centre, not its corner, at the middle of the root.
    helpDialog.setX(getRootWidth() / 2.0f, Align.center);
    helpDialog.setY(getRootHeight() / 2.0f, Align.center);
    helpDialog.setListener(
        new ChangeNotifyingActor.ChangeListener() {
          @Override
          public void onChange(int type, int arg) {
            if (type == DialogWindow.ACTION_CLOSE) {
              wrapper.remove();
              helpDialog.remove();
              LevelScreen.this.setRootInputEnabled(true);
              resumeRunning();
            }
          }
        });
  }

  /**
   * Scheduled one second after finishLevel. The dialog receives the coin count, and its change
   * type 1 becomes ACTION_CONTINUE for the owner.
   */
  private void showLevelComplete() {
    countDownMenu = new CountdownDialog(getRootWidth(), getRootHeight(), coinCounter.getCoins());
    addToChildren(countDownMenu);
    setRootInputEnabled(false);

    countDownMenu.setListener(
        new ChangeNotifyingActor.ChangeListener() {
          @Override
          public void onChange(int type, int arg) {
            if (type == 1) {
              LevelScreen.this.notifyIndex(ACTION_CONTINUE);
            }
          }
        });
  }

  /**
   * Runs bubble passes until isSorted reports a non-increasing depth order. An already sorted list
   * costs one isSorted scan and leaves the shadows alone. After any pass, each shadow is moved to
   * one z index below its actor.
   */
  private void sortActorsByDepth() {
    int passes = 0;
    while (!isSorted(sortedActors)) {
      sortByDepth(sortedActors);
      passes += 1;
    }
    if (passes > 0) {
      for (AttachedActor actor : sortedActors) {
        Actor shadow = actor.getAttached();
        // keep the shadow directly below its actor
        if (shadow != null && actor.getZIndex() - 1 >= 0) {
          shadow.setZIndex(actor.getZIndex() - 1);
        }
      }
    }
  }

  /**
   * Called only when no alert was running. stopEffectMusic clears the pause once the alert timer
   * runs out.
   */
  private void playRadioEffect() {
    musicPlaylist.switchTrack("radio", true);
    musicPlaylist.setPaused(true);
  }

  /**
   * Needs loadMap first, for the tile sizes and the bodies. Each cell is probed at its tile
   * centre, so with 32-px tiles column 3 is tested at x = 96 + 16 = 112.
   */
  private void buildPathGrid() {
    // Path grid: -1 blocked, 1 walkable
    int[][] grid = new int[mapRows][mapColumns];
    for (int col = 0; col < mapColumns; col++) {
      for (int row = 0; row < mapRows; row++) {
        grid[row][col] =
            hasBodyAt(col * tileWidth + tileWidth / 2, row * tileHeight + tileHeight / 2, false)
                ? -1
                : 1;
      }
    }
    // Group 2 bodies are safe zones and group 3 bodies are doors. Both are marked after the probe,
    // so these cells are blocked whatever hasBodyAt reported.
    for (CachedActor body : bodies) {
      if (body.getCollisionGroup() == 2) {
        // Safe zones block every tile they cover
        int startCol = (int) (body.getLeft() / tileWidth);
        int endCol = (int) Math.ceil(body.getRight() / tileWidth);
        int startRow = (int) (body.getBottom() / tileHeight);
        int endRow = (int) Math.ceil(body.getTop() / tileHeight);
        for (int col = startCol; col <= endCol; col++) {
          for (int row = startRow; row <= endRow; row++) {
            if (body.containsPoint(col * tileWidth + tileWidth / 2, row * tileHeight + tileHeight / 2)) {
              grid[row][col] = -1;
            }
          }
        }
      } else if (body.getCollisionGroup() == 3) {
        // Doors start closed
        int col = (int) (body.getX() / tileWidth);
        grid[(int) (body.getY() / tileHeight)][col] = -1;
      }
    }
    // The callback hands each finished path to its steering actor. In debug mode it also replaces
    // the drawn path, disposing the old renderer first.
    pathFinder =
        new PathFinder(
            grid,
            tileWidth,
            tileHeight,
            new PathFinder.PathCallback() {
              @Override
              public void onPathReady(CachedActor agent, float[] path) {
                if (agent instanceof SteeringActor) {
                  ((SteeringActor) agent).applyData(path);
                }
                if (PhysicsWorld.debugEnabled && path != null) {
                  if (pathDebugView != null) {
                    pathDebugView.dispose();
                  }
                  pathDebugView = new PathRenderer(path);
                }
              }
            });
  }

  /**
   * Works only from the running state, so touching the exit again or pressing F1 twice credits
   * coins and schedules the dialog once. The coins are saved before the dialog appears one second
   * later.
   */
  private void finishLevel() {
    if (gameState != 1) return;
    gameState = 2;
    SaveData.getInstance().addCoins(coinCounter.getCoins());
    timer.schedule(1.0f, () -> showLevelComplete());
    musicPlaylist.stop();
  }

  /**
   * Must be called before setupActors for the value 1 to open the intro dialog.
   */
  public void setLevelIndex(int index) {
    levelIndex = index;
  }

  public int getLevelIndex() {
    return levelIndex;
  }

  /**
   * Reads tiled/<levelName>.xml. A missing or zero time attribute leaves timeLeft at 0, so
   * createHud builds no timer and the countdown never runs. Needs soundPlayer to exist already.
   */
  protected void loadConfig() {
    String path = "tiled/" + levelName + ".xml";
    levelConfig = new SoundConfig(path);
    remainingTime = levelConfig.getRoot().getInt("time", 0);
    timeLeft = (int) remainingTime;
    // each entry: file,value,value,value
    for (String entry : levelConfig.sounds) {
      // An entry such as "a.ogg,2,5,0.5" is scheduled with 2, 5 and 0.5 only if sounds/a.ogg
      // exists. With fewer than four fields it throws ArrayIndexOutOfBoundsException, and a
      // non-numeric field throws NumberFormatException.
      String[] segments = entry.split(",");
      String soundName = segments[0];
      float minDelay = Float.parseFloat(segments[1]);
      float maxDelay = Float.parseFloat(segments[2]);
      float volume = Float.parseFloat(segments[3]);
      if (Gdx.files.internal("sounds/" + soundName).exists()) {
        soundPlayer.schedule(soundName, minDelay, maxDelay, volume);
      }
    }
  }

  /**
   * With a countdown dialog open, this slides it out and credits the coins. With the failure panel
   * open instead, it removes the panel, forces the state back to 1 so finishLevel's guard passes,
   * and finishes the level as won. With neither dialog it does nothing.
   */
  public void continueAfterResult() {
    if (countDownMenu != null) {
      countDownMenu.slideOut();
      SaveData.getInstance().addCoins(coinCounter.getCoins());
    } else if (resultMenu != null) {
      resultMenu.remove();
      gameState = 1;
      finishLevel();
    }
  }

  /**
   * The sound plays on every call, but the marker is built only once, because exitDoor becomes
   * visible the first time through. The marker bobs 20 px up and back down every 0.6 s, forever.
   */
  protected void showExitMarker() {
    SoundManager.getInstance().play("exit");
    if (exitDoor.isVisible()) {
      return;
    }
    exitDoor.setVisible(true);
    Actor indicator = AssetResolver.findRegion(Atlases.uiAtlas, "exit");
    indicator.setX(exitDoor.getX() - indicator.getWidth() / 2f);
    indicator.setY(exitDoor.getTop() + 20f);
    addToRoot(indicator);
    indicator.addAction(
        Actions.repeat(
            RepeatAction.FOREVER,
            Actions.sequence(
                Actions.moveBy(0f, 20f, 0.3f, Interpolation.pow2),
                Actions.moveBy(0f, -20f, 0.3f, Interpolation.fade))));
  }

  /**
   * On EVENT_SPAWN a glue item is dropped at the player's position and z index. The glue's
   * breakEvent is forwarded to spawnGlueBreak.
   */
  private void spawnPlayerItem(int type) {
    if (type == Player.EVENT_SPAWN) {
      GlueItem glue = new GlueItem();
      glue.setPosition(player.getX(), player.getY());
      addBody(glue);
      glue.setZIndex(player.getZIndex());
      onGluePlaced(glue);
      glue.setListener(
          (source, evt, payload) -> {
            if (evt == GlueItem.breakEvent) {
              spawnGlueBreak((GlueItem) source);
            }
          });
    } else if (type != Player.EVENT_STUN) {
      int unused = Player.EVENT_STUN_END;
    }
  }

  /**
   * The result code from endLevelWithResult is passed to the panel. Its change type 1 becomes
   * ACTION_RETRY and type 2 becomes ACTION_QUIT; root input stays disabled meanwhile.
   */
  private void showResultDialog(int result) {
    resultMenu = new ResultPanel(getRootWidth(), getRootHeight(), result);
    addToChildren(resultMenu);
    setRootInputEnabled(false);

    resultMenu.setListener(
        new ChangeNotifyingActor.ChangeListener() {
          @Override
          public void onChange(int type, int arg) {
            if (type == 1) {
              LevelScreen.this.notifyIndex(ACTION_RETRY);
            } else if (type == 2) {
              LevelScreen.this.notifyIndex(ACTION_QUIT);
            }
          }
        });
  }

  /** One bubble pass: higher depth first, z indices swapped to match. */
  private void sortByDepth(Array<AttachedActor> actors) {
    for (int i = 0; i < actors.size - 1; ) {
      AttachedActor current = actors.get(i);
      int next = i + 1;
      AttachedActor nextItem = actors.get(next);
      // Swapping when the next depth is larger leaves the array in descending depth order.
      if (current.getDepth() < nextItem.getDepth()) {
        actors.set(i, nextItem);
        actors.set(next, current);
      }
      AttachedActor first = actors.get(i);
      AttachedActor second = actors.get(next);
      int firstZ = first.getZIndex();
      int secondZ = second.getZIndex();
      // Z indices are exchanged only when both are positive and the earlier entry has the higher
      // one. Example: depths 5 and 9 with z 3 and 4 are swapped to [9 (z 4), 5 (z 3)], then 4 > 3
      // gives the depth-9 actor z 3 and the depth-5 actor z 4, so the depth-5 actor draws on top.
      if (firstZ > 0 && secondZ > 0 && firstZ > secondZ) {
        second.setZIndex(firstZ);
        first.setZIndex(secondZ);
      }
      i = next;
    }
  }

  @Override
  protected void drawRoot() {
    super.drawRoot();
    stageOverlay.draw();
    if (pathDebugView != null) {
      pathDebugView.render(getCamera().combined);
    }
  }

  /**
   * Reports true when depths never increase from one entry to the next, which holds for an empty
   * or single-entry list.
   */
  private boolean isSorted(Array<AttachedActor> actors) {
    for (int i = 0; i < actors.size - 1; ) {
      AttachedActor current = actors.get(i);
      int next = i + 1;
      AttachedActor nextItem = actors.get(next);
      if (current.getDepth() < nextItem.getDepth()) {
        return false;
      }
      i = next;
    }
    return true;
  }

  /**
   * Ends the running level as failed.
   *
   * @param result 0 when caught or hit, 1 when the time ran out
   */
  protected void endLevelWithResult(final int result) {
    // The state check makes this a no-op once the level is paused, won or already failed.
    if (gameState != 1) return;
    gameState = 3;
    // Only result 0 (caught or hit) plays the death. The world pauses after 1 s, and the panel
    // appears 0.3 s after that. ACTION_LEVEL_END is sent at once.
    if (result != 1) {
      player.die();
    }
    timer.schedule(1.0f, () -> paused = true);
    timer.schedule(1.3f, () -> showResultDialog(result));
    musicPlaylist.stop();
    notifyIndex(ACTION_LEVEL_END);
  }

  /**
   * Handles one body the player touched. The exit-door check stands apart from the group chain, so
   * the exit is handled first and the exit's group is then dispatched as well.
   */
  private void handlePlayerContact(CachedActor body) {
    int group = body.getCollisionGroup();
    if (body == exitDoor) {
      SoundManager.getInstance().play("exit2");
      player.exitLevel();
      finishLevel();
    }
    if (group == 2) {
      // Each frame of contact with a safe zone stuns the player for 0.2 s again.
      player.stun(0.2f);
      if (!trappedActors.contains(body, true)) {
        trappedActors.add(body);
      }
    } else if (group == 3) {
      Door door = (Door) body;
      if (door instanceof LockedDoor) {
        LockedDoor lockedDoor = (LockedDoor) door;
        int referenceId = lockedDoor.getIndex();
        // Door index and key index line up, since "door2" is built with index 2 and "key2" gives
        // KeyItem(2). Opening removes the door's static trigger body and its lock.
        if (keyRing.findById(referenceId) != null) {
          queueStaticRemoval(lockedDoor.getTrigger());
          lockedDoor.removeLock();
        }
      }
      // the first entrance door walks the player in by itself
      if (firstDoorPending
          && door instanceof TriggerDoor
          && !door.isClosed()
          && !((TriggerDoor) door).isTriggered()) {
        firstDoorPending = false;
        player.setRunMode();
        // Runs the player upward for 0.5 s, then clears the input and pauses for another 0.5 s.
        player.addInput(0f, 1f);
        player.pause(0.5f);
        timer.schedule(
            0.5f,
            () -> {
              player.addInput(0f, 0f);
              player.pause(0.5f);
            });
      }
      door.open();
    } else if (group == 4) {
      // The key goes into both the HUD bar and keyRing before its body leaves the world.
      keyCounter.addKey(((KeyItem) body).getIndex());
      keyRing.addUnique(body);
      removeBody(body);
      SoundManager.getInstance().play("kunci");
    } else if (body instanceof Enemy) {
      Enemy enemy = (Enemy) body;
      // An enemy for which isNotDancing() is false, for example one set dancing by a radio, does
      // nothing on contact.
      if (enemy.isNotDancing()) {
        // Zero speed leaves only the scripted 50-px push to move the player.
        player.setMaxSpeed(0.0f);
        // The sign of the enemy's getScaleX() picks whether the player is pushed 50 px right or left over
        // 0.3 s.
        if (body.getScaleX() > 0) {
          player.addInput(1, 0);
          player.addAction(Actions.moveBy(50f, 0f, 0.3f));
        } else {
          player.addInput(-1, 0);
          player.addAction(Actions.moveBy(-50f, 0f, 0.3f));
        }
        SoundManager.getInstance().play("ketangkap");
        enemy.startAttack();
        // The hit effect sits at the midpoint between the two bodies: player (100, 100) and enemy
        // (140, 80) give (120, 90).
        spawnHitEffect(
            player.getX() + (body.getX() - player.getX()) / 2f,
            player.getY() + (body.getY() - player.getY()) / 2f);
        player.die();
        endLevelWithResult(0);
        SoundManager.getInstance().play("hit");
      }
    } else if (group == 6) {
      spawnHitEffect(body.getX(), body.getY());
      SoundManager.getInstance().play("hit");
      endLevelWithResult(0);
    } else if (body instanceof BaseBody) {
      applyPickup((BaseBody) body);
      removeBody(body);
    }
  }

  @Override
  protected void onBodyRemoved(CachedActor body) {
    super.onBodyRemoved(body);
    if (body instanceof AttachedActor) {
      Image shadow = ((AttachedActor) body).getAttached();
      if (shadow != null) {
        removeActor(shadow);
      }
    }
    if (darknessLayer != null) {
      darknessLayer.removeLight(body);
    }
  }

  @Override
  public void addStaticBody(CachedActor body) {
    body.setDebugColor(Color.RED);
    super.addStaticBody(body);
  }

  /**
   * A Tiled rectangle is stored by its corner but bodies are placed by their centre: (64, 32) with
   * size 32×96 gives a body at (80, 80). Non-rectangle objects are ignored.
   */
  private void spawnWallBody(MapObject mapObject) {
    if (mapObject instanceof RectangleMapObject) {
      Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
      CachedActor wall = new CachedActor();
      wall.setBodySize(rect.width, rect.height);
      wall.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addStaticBody(wall);
    }
  }

  private void lookForPlayer(Enemy enemy) {
    enemy.lookForPlayer(player);
  }

  @Override
  public boolean keyDown(int keyCode) {
    // WASD and arrow keys
    if (keyCode == Input.Keys.A) moveLeftHeld = true;
    if (keyCode == Input.Keys.S) moveDownHeld = true;
    if (keyCode == Input.Keys.D) moveRightHeld = true;
    if (keyCode == Input.Keys.W) moveUpHeld = true;
    if (keyCode == Input.Keys.LEFT) moveLeftHeld = true;
    if (keyCode == Input.Keys.DOWN) moveDownHeld = true;
    if (keyCode == Input.Keys.RIGHT) moveRightHeld = true;
    if (keyCode == Input.Keys.UP) moveUpHeld = true;
    // back or escape
    if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
      openPauseMenu(true);
    }
    if (PhysicsWorld.debugEnabled && keyCode == Input.Keys.F1) {
      finishLevel();
    }
    return super.keyDown(keyCode);
  }

  /**
   * Each recognised name becomes a body centred on its rectangle, and an unknown name adds
   * nothing. Non-rectangle objects are dropped before the name is read.
   */
  private void spawnObject(MapObject object) {
    if (!(object instanceof RectangleMapObject)) return;
    Rectangle rect = ((RectangleMapObject) object).getRectangle();
    String name = object.getName();
    if (name.equals("player")) {
      player = new Player();
      player.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(player);
      player.setListener((source, evt, payload) -> spawnPlayerItem(evt));
    } else if (name.equals("exit")) {
      exitDoor = new ExitDoor();
      exitDoor.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(exitDoor);
    } else if (name.equals("kunti")) {
      // The three kunti variants differ only in setup: "kuntipatrol" gets a wander centre at its
      // spawn point and "kuntibobo" remembers its home. pickWanderTarget branches on exactly these
      // two settings. bindEnemyListener adds the enemy to the world.
      KuntiEnemy guard = new KuntiEnemy();
      guard.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      bindEnemyListener(guard, object);
    } else if (name.equals("kuntipatrol")) {
      KuntiEnemy guard = new KuntiEnemy();
      guard.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      guard.setWanderCenter(guard.getX(), guard.getY());
      bindEnemyListener(guard, object);
    } else if (name.equals("kuntibobo")) {
      KuntiEnemy guard = new KuntiEnemy();
      guard.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      guard.rememberHome();
      bindEnemyListener(guard, object);
    } else if (name.equals("cannon")) {
      EnemyCannon turret = new EnemyCannon();
      turret.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(turret);
      turret.setListener(
          (source, evt, payload) -> handleCannonAction((EnemyCannon) source, evt, payload.getValue()));
    } else if (name.equals("cannon2")) {
      RocketCannon turret = new RocketCannon();
      turret.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(turret);
      turret.setListener(
          (source, evt, payload) -> handleCannonAction((EnemyCannon) source, evt, payload.getValue()));
    } else if (name.equals("glue")) {
      BaseBody item = createGlueItem("glue");
      if (item != null) {
        item.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
        addBody(item);
      }
    } else if (name.equals("safe")) {
      // A safe zone is a non-solid group 2 area, so it reports contacts without stopping movement.
      // It is also tracked in safeZones.
      CachedActor area = new CachedActor();
      area.setCollisionGroup(2);
      area.setSolid(false);
      area.setBodySize(rect.width, rect.height);
      area.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(area);
      safeZones.add(area);
    } else if (name.equals("door")
        || name.equals("door1")
        || name.equals("door2")
        || name.equals("door3")
        || name.equals("door_enter")) {
      // A rectangle wider than tall makes a horizontal door and passes its width. Otherwise the
      // width stays 0.
      boolean horizontal = false;
      float width = 0;
      if (rect.width > rect.height) {
        width = rect.width;
        horizontal = true;
      }
      // The outer condition limits the name to these five, so door is always set before
      // createPanels.
      Door door = null;
      if (name.equals("door")) {
        door = new Door(horizontal, width);
      } else if (name.equals("door1")) {
        door = new LockedDoor(horizontal, width, new CachedActor(), 1);
      } else if (name.equals("door2")) {
        door = new LockedDoor(horizontal, width, new CachedActor(), 2);
      } else if (name.equals("door3")) {
        door = new LockedDoor(horizontal, width, new CachedActor(), 3);
      } else if (name.equals("door_enter")) {
        door = new TriggerDoor(horizontal, width, new CachedActor());
      }
      door.createPanels();
      // The y position uses the door's own height after createPanels, not the rectangle's height,
      // so the door rests on the rectangle's lower edge.
      door.setPosition(rect.x + rect.width / 2f, rect.y + door.getHeight() / 2f);
      addBody(door);
      door.setListener((source, evt, payload) -> handleDoorAction((Door) source, evt));
      // Locked and trigger doors get a static trigger body on the door's centre that is 4 px
      // thinner across its short side: a horizontal door loses 4 px of height, a vertical one 4 px
      // of width.
      if (door instanceof LockedDoor) {
        CachedActor lock = ((LockedDoor) door).getTrigger();
        if (horizontal) {
          lock.setBodySize(door.getWidth(), door.getHeight() - 4f);
        } else {
          lock.setBodySize(door.getWidth() - 4f, door.getHeight());
        }
        lock.setPosition(door.getX(), door.getY());
        addStaticBody(lock);
      }
      if (door instanceof TriggerDoor) {
        CachedActor lock = ((TriggerDoor) door).getTrigger();
        if (horizontal) {
          lock.setBodySize(door.getWidth(), door.getHeight() - 4f);
        } else {
          lock.setBodySize(door.getWidth() - 4f, door.getHeight());
        }
        lock.setPosition(door.getX(), door.getY());
        addStaticBody(lock);
      }

    } else if (name.equals("key1") || name.equals("key2") || name.equals("key3")) {
      // Maps "key1" to "key3" onto ids 1 to 3, matching the LockedDoor indices of "door1" to
      // "door3".
      int referenceId = 1;
      if (name.equals("key1")) {
        referenceId = 1;
      } else if (name.equals("key2")) {
        referenceId = 2;
      } else if (name.equals("key3")) {
        referenceId = 3;
      }
      KeyItem item = new KeyItem(referenceId);
      item.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(item);
    } else if (name.equals("coin")) {
      CoinItem item = new CoinItem();
      item.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(item);
    } else if (name.equals("time")) {
      // A missing "value" property gives a clock worth 0 seconds.
      int val = object.getProperties().get("value", Integer.valueOf(0), Integer.class).intValue();
      ClockItem item = new ClockItem(val);
      item.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(item);
    } else if (name.equals("star")) {
      NumberedItem item = NumberedItem.createItem(1);
      item.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(item);
    } else if (name.equals("donat")) {
      DeviceSlot slot = new DeviceSlot(Device.create(2));
      slot.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(slot);
    } else if (name.equals("sound")) {
      // The zone takes the rectangle's full size and the object's "file" property.
      SoundTrigger zone =
          new SoundTrigger(rect.width, rect.height, object.getProperties().get("file", String.class));
      zone.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(zone);
    } else if (name.equals("lamp")) {
      PassiveBody item = new PassiveBody();
      item.setPosition(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      addBody(item);
    }
    if (objectZIndex == -1) {
      // Runs only once, right after the first rectangle object is handled. The value is the z
      // index of the last body in bodies at that moment, which is the body just added when the name
      // matched one of the cases above. setupActors() later gives the exit door this z index.
      objectZIndex = bodies.get(bodies.size - 1).getZIndex();
    }
  }

  @Override
  protected void beforeAct(float delta) {
    if (delta > 0.05f) {
      delta = 0.05f;
    }
    if (gameState == 1) {
      super.beforeAct(delta);

      applyMovementInput();

      // Lets each steering actor slip around the corner of a single obstacle.
      for (CachedActor body : activeBodies) {
        if (body instanceof SteeringActor) {
          slideAlongContact((SteeringActor) body);
        }
      }

      if (timeBar != null) {
        // With 10.3 s left the display shows ceil = 11. Once remainingTime drops to 9.99 it shows
        // 10, and the ticking sound plays. Every later whole-second change plays it again, and
        // reaching 0 fails the level with result 1.
        remainingTime -= delta;
        timeLeft = (int) Math.ceil(remainingTime);
        if (lastShownTime != timeLeft) {
          lastShownTime = timeLeft;
          if (timeLeft <= 10) {
            SoundManager.getInstance().play("ticking");
          }
          timeBar.setSeconds(timeLeft);
          if (timeLeft == 0) {
            endLevelWithResult(1);
          }
        }
      }
      sortActorsByDepth();

      if (alertTimer > 0) {
        alertTimer -= delta;
        if (alertTimer < 0) {
          stopEffectMusic(true);
        }
      }

      // Skipped on maps with no player object.
      if (player != null) {
        musicPlaylist.update(delta, player, activeBodies);
      }
      pathFinder.update();
    } else if (gameState == 3) {
      player.onTick(delta);
    }

    // Both are updated in every state, so delayed dialogs and ambient sounds continue even while
    // paused.
    soundPlayer.update(delta);
    timer.update(delta);
  }

  @Override
  protected void notifyContact(CachedActor a, CachedActor b) {
    int groupA = a.getCollisionGroup();
    int groupB = b.getCollisionGroup();
    // type 1 is the player, type 5 an enemy
    if (groupA == 1) {
      handlePlayerContact(b);
    } else if (groupB == 1) {
      handlePlayerContact(a);
    }
    // The player and enemy checks are independent, so a contact between the two runs both
    // handlers. handleEnemyContact ignores the player because it is neither glue nor a device
    // slot.
    if (groupA == 5) {
      handleEnemyContact((Enemy) a, b);
    } else if (groupB == 5) {
      handleEnemyContact((Enemy) b, a);
    }
    super.notifyContact(a, b);
  }

  /**
   * Centres the effect image on the point and removes it 0.1 s later through timer.
   */
  private void spawnHitEffect(float x, float y) {
    final Image hit = AssetResolver.findRegion(Atlases.gameAtlas, "hit");
    addToRoot(hit);
    hit.setPosition(x - hit.getWidth() / 2f, y - hit.getHeight() / 2f);
    timer.schedule(0.1f, () -> hit.remove());
  }

  private void openPauseMenu(boolean showDialog) {
    // Only a running level pauses, so a won or lost level cannot be resumed. The player is stopped
    // before the optional dialog is built.
    if (gameState != 1) return;
    paused = true;
    gameState = 4;
    player.addInput(0, 0);
    player.setVelocityXY(0, 0);
    if (showDialog) {
      setRootInputEnabled(false);
      // A 422×277 window centred on the root. Closing it or pressing resume re-enables input and
      // resumes play. The give-up button only sends ACTION_QUIT and leaves the level paused.
      final DialogWindow window = new DialogWindow("", 422, 277);
      addToChildren(window);
      window.setX(getRootWidth() / 2f, Align.center);
      window.setY(getRootHeight() / 2f, Align.center);

      Actor title = WidgetFactory.createLabel("Paused", Theme.fontTitle, Color.BLACK);
      window.addActor(title);
      title.setX(window.getWidth() / 2f, Align.center);
      title.setY(window.getHeight() - 60f);
      window.setListener(
          new ChangeNotifyingActor.ChangeListener() {
            @Override
            public void onChange(int type, int arg) {
              if (type == DialogWindow.ACTION_CLOSE) {
                LevelScreen.this.setRootInputEnabled(true);
                window.remove();
                resumeRunning();
              }
            }
          });

      Actor giveUpBtn = ButtonFactory.createButton("Nyerah");
      window.addActor(giveUpBtn);
      giveUpBtn.setY(33f);
      giveUpBtn.setX(window.getWidth() / 2f - 90f, Align.center);
      giveUpBtn.addListener(
          new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              LevelScreen.this.notifyIndex(ACTION_QUIT);
            }
          });

      Actor resumeBtn = ButtonFactory.createButton("Lanjut");
      window.addActor(resumeBtn);
      resumeBtn.setY(33f);
      resumeBtn.setX(window.getWidth() / 2f + 90f, Align.center);
      resumeBtn.addListener(
          new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              LevelScreen.this.setRootInputEnabled(true);
              window.remove();
              resumeRunning();
            }
          });
    }
  }

  /** Picks a random walkable tile for the enemy and sends it there. */
  private void pickWanderTarget(Enemy enemy) {
    // Three modes apply. With a wander centre, the target is a point between radius/5 and radius/2
    // from the centre. With a home position, the target is the home tile. Otherwise it is a point
    // between radius/5 and radius from the enemy. With range 320, minDist is 64 and a patrol point
    // falls 64 to 160 px from its centre.
    if (pathFinder == null) {
      return;
    }
    Vector2 position = new Vector2();
    float radius = enemy.getWanderRange();
    float minDist = radius / 5f;
    int gridX;
    int gridY;
    // A centre or home at exactly (0, 0) counts as unset, because isZero cannot tell it apart from
    // no value.
    if (!enemy.getWanderCenter().isZero()) {
      float maxDistance = enemy.getWanderRange() / 2f;
      do {
        position.set(MathUtils.random(minDist, maxDistance), 0.0f);
        position.rotateDeg(MathUtils.random(0, 360));
        gridX = (int) ((position.x + enemy.getWanderCenter().x) / tileWidth);
        gridY = (int) ((position.y + enemy.getWanderCenter().y) / tileHeight);
      } while (pathFinder.queryCost(gridX, gridY) == -1);
    } else if (!enemy.getHomePosition().isZero()) {
      Vector2 target = enemy.getHomePosition();
      gridX = (int) (target.x / tileWidth);
      gridY = (int) (target.y / tileHeight);
    } else {
      int retries = 0;
      do {
        // prefer to keep heading roughly the way the enemy is moving
        if (enemy.getVelocity().len2() > 25.0f && retries < 10) {
          position.set(enemy.getVelocity());
          position.setLength(MathUtils.random(minDist, radius));
          position.rotateDeg(MathUtils.random(-90, 90));
        } else {
          position.set(MathUtils.random(minDist, radius), 0.0f);
          position.rotateDeg(MathUtils.random(0, 360));
        }
        gridX = (int) ((position.x + enemy.getX()) / tileWidth);
        gridY = (int) ((position.y + enemy.getY()) / tileHeight);
        retries += 1;
      } while (pathFinder.queryCost(gridX, gridY) == -1);
    }
    // The path target is the tile centre, so with 32-px tiles cell (3, 5) becomes (112, 176). The
    // home tile is sent without a walkability check.
    pathFinder.requestPath(
        enemy, gridX * tileWidth + tileWidth / 2f, gridY * tileHeight + tileHeight / 2f);
  }

  /** Puts a shadow under every attached actor. */
  @Override
  protected void onBodyAdded(CachedActor body) {
    // Steering actors are cast to AttachedActor, so each one must be an AttachedActor. They also
    // get a light when the map has a darkness layer. Key items use the "shadow2" region, and every
    // other attached actor uses "shadow".
    super.onBodyAdded(body);
    boolean steering = body instanceof SteeringActor;
    if (steering) {
      Image shadow = AssetResolver.findRegion(Atlases.gameAtlas, "shadow");
      addToRoot(shadow);
      shadow.setZIndex(body.getZIndex() - 1);
      ((AttachedActor) body).attach(shadow);
      if (darknessLayer != null) {
        darknessLayer.addLight(body);
      }
    } else if (body instanceof AttachedActor) {
      String shadowName = body instanceof KeyItem ? "shadow2" : "shadow";
      Image shadow = AssetResolver.findRegion(Atlases.gameAtlas, shadowName);
      addToRoot(shadow);
      shadow.setZIndex(body.getZIndex() - 1);
      ((AttachedActor) body).attach(shadow);
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    stopEffectMusic(false);
    map.dispose();
  }

  @Override
  public boolean keyUp(int keyCode) {
    // WASD and arrow keys
    if (keyCode == Input.Keys.A) moveLeftHeld = false;
    if (keyCode == Input.Keys.S) moveDownHeld = false;
    if (keyCode == Input.Keys.D) moveRightHeld = false;
    if (keyCode == Input.Keys.W) moveUpHeld = false;
    if (keyCode == Input.Keys.LEFT) moveLeftHeld = false;
    if (keyCode == Input.Keys.DOWN) moveDownHeld = false;
    if (keyCode == Input.Keys.RIGHT) moveRightHeld = false;
    if (keyCode == Input.Keys.UP) moveUpHeld = false;
    if (keyCode == Input.Keys.R) {
      notifyIndex(ACTION_RESTART);
    }
    return super.keyUp(keyCode);
  }

  /**
   * Glue holds an enemy for 5.1 s, and the glue's own 5 s timer starts only if trap reports
   * success. A device slot is removed on any contact: a donat slot makes the enemy eat, a sempak
   * slot blinds it, and any other device just disappears.
   */
  private void handleEnemyContact(Enemy enemy, CachedActor other) {
    if (other instanceof GlueItem) {
      if (enemy.trap(5.1f)) {
        ((GlueItem) other).setTimer(5f);
      }
    } else if (other instanceof DeviceSlot) {
      removeBody(other);
      Device device = ((DeviceSlot) other).getDevice();
      if (device instanceof DonatDevice) {
        enemy.startEating();
      } else if (device instanceof SempakDevice) {
        enemy.onBlinded();
      }
    }
  }

  /**
   * Pickup effects: ItemGlue adds 3 to the player's score, coins update the HUD counter, clocks
   * add their seconds to the countdown, and numbered items fill the tray. Filling the tray reveals
   * the exit.
   */
  protected void applyPickup(BaseBody item) {
    if (item instanceof ItemGlue) {
      player.addScore(3);
    } else if (item instanceof CoinItem) {
      coinCounter.incrementCoins();
      SoundManager.getInstance().play("koin");
    } else if (item instanceof ClockItem) {
      SoundManager.getInstance().play("jam");
      int seconds = ((ClockItem) item).seconds;
      remainingTime += seconds;
      timeLeft = (int) remainingTime;
      timeBar.setSeconds(timeLeft);
    } else if (item instanceof NumberedItem) {
      SoundManager.getInstance().play("item");
      starCounter.addItem((NumberedItem) item);
      if (starCounter.isFull()) {
        showExitMarker();
      }
    }
  }

  private void onGluePlaced(GlueItem glue) {}

  private void spawnGlueBreak(GlueItem glue) {}

  /** Alerts every enemy within 448 pixels of the given point. */
  private void wakeNearbyEnemies(float sourceX, float sourceY) {
    if (alertTimer <= 0) {
      playRadioEffect();
    }
    alertTimer = 0.4f;
    for (CachedActor object : activeBodies) {
      if (object instanceof Enemy) {
        float dx = object.getX() - sourceX;
        float dy = object.getY() - sourceY;
        if (dx * dx + dy * dy < 448f * 448f) {
          ((Enemy) object).startDance();
        }
      }
    }
  }

  /**
   * Called with true when an alert ends, so the current track plays again, and with false from
   * dispose.
   */
  private void stopEffectMusic(boolean resumePlaylist) {
    musicPlaylist.setPaused(false);
    if (resumePlaylist) {
      musicPlaylist.playCurrent();
    }
  }

  /**
   * Only "glue" makes an item; any other name gives null, which spawnObject checks for.
   */
  private BaseBody createGlueItem(String name) {
    return name.equals("glue") ? new ItemGlue() : null;
  }

  private void handleDoorAction(Door door, int type) {
    // The door's centre selects the same cell buildPathGrid blocked: (80, 200) with 32-px tiles
    // gives column 2, row 6. The grid is fetched, edited and handed back through setGrid.
    int col = (int) (door.getX() / tileWidth);
    int row = (int) (door.getY() / tileHeight);
    if (type == Door.openEvent) {
      int[][] grid = pathFinder.getGrid();
      grid[row][col] = 1;
      pathFinder.setGrid(grid);
    } else if (type == Door.closeEvent) {
      int[][] grid = pathFinder.getGrid();
      grid[row][col] = -1;
      pathFinder.setGrid(grid);
    } else if (type == TriggerDoor.triggerCloseEvent) {
      addStaticBody(((TriggerDoor) door).getTrigger());
    } else if (type == TriggerDoor.triggerOpenEvent) {
      ((TriggerDoor) door).getTrigger().removeFromWorld();
    }
  }

  private void handleCannonAction(EnemyCannon source, int evt, int data) {
    Projectile projectile = null;
    if (evt == EnemyCannon.ACTION_FIRE) {
      // On ACTION_FIRE the cannon keeps the player as target only if the player is not stunned, is
      // within range (compared squared) and passes sweepHits. In every other case the target is
      // cleared.
      boolean targetKept = false;
      if (!player.isStunned()) {
        Vector2 diff = new Vector2();
        diff.x = player.getX() - source.getX();
        diff.y = player.getY() - source.getY();
        float range = source.getRange();
        if (diff.len2() < range * range && sweepHits(source, player, 10, range)) {
          targetKept = source.setTarget(player);
        }
      }
      if (!targetKept) {
        source.setTarget(null);
      }
    } else if (evt == EnemyCannon.ACTION_AIMED) {
      // On ACTION_AIMED a plain cannon fires a bullet at 200 px/s along its rotation. A rocket
      // cannon fires a homing rocket at 150 px/s, but only while it has a target.
      float deg = source.getRotation();
      Vector2 velocity = new Vector2(200.0f, 0.0f);
      if (source instanceof RocketCannon) {
        CachedActor target = source.getTarget();
        if (target != null) {
          projectile = new HomingRocket(target);
          velocity.x = 150.0f;
        }
      } else {
        projectile = new Bullet();
      }
      velocity.rotateDeg(deg);
      if (projectile != null) {
        // muzzle sits 20 pixels in front of the cannon
        Vector2 pos = new Vector2(20.0f, 0.0f);
        pos.rotateDeg(deg);
        pos.x += source.getX();
        pos.y += source.getY();
        projectile.setPosition(pos.x, pos.y);
        addBody(projectile);
        projectile.launch(velocity.x, velocity.y);
        projectile.setListener(
            new CachedActor.Listener() {
              @Override
              public void onEvent(CachedActor body, int event, StageScreen.IntBox payload) {
                // When the projectile reports ACTION_REMOVE, a hit effect and sound play where it
                // ended.
                if (event == Projectile.ACTION_REMOVE) {
                  spawnHitEffect(body.getX(), body.getY());
                  SoundManager.getInstance().play("hit");
                }
              }
            });
      }
    }
  }

  private void bindEnemyListener(final Enemy enemy, MapObject object) {
    // Dispatches every enemy event to this screen's handlers. The enemy joins the world only after
    // its listener is attached.
    enemy.setListener(
        (source, evt, payload) -> {
          Enemy target = (Enemy) source;
          if (evt == Enemy.EVENT_SEARCH) {
            pickWanderTarget(target);
          } else if (evt == Enemy.EVENT_LOOK) {
            lookForPlayer(target);
          } else if (evt == Enemy.EVENT_TARGET_SEARCH) {
            Actor startMarker = target.getTarget();
            if (startMarker != null) {
              pathFinder.requestPath(target, startMarker.getX(), startMarker.getY());
            }
          } else if (evt == Enemy.EVENT_DONUT_SEARCH) {
            chaseDonut(target);
          } else if (evt == Enemy.EVENT_ALERT) {
            // Recorded at most once, and removed on EVENT_LOST.
            if (!chasingEnemies.contains(enemy, true)) {
              chasingEnemies.add(enemy);
            }
          } else if (evt == Enemy.EVENT_LOST) {
            chasingEnemies.removeValue(enemy, true);
          } else if (evt == Enemy.EVENT_YAWN) {
            if (source.isActive()) {
              SoundManager.getInstance().play("ngorok");
              // The indicator drifts 50 px up and up to 20 px sideways over 1.5 s, fades out over
              // 1 s and is removed after 2 s. It appears only for an active enemy.
              final Image indicator = AssetResolver.findRegion(Atlases.gameAtlas, "z");
              indicator.setX(source.getX());
              indicator.setY(source.getY() + 20f);
              addToRoot(indicator);
              indicator.addAction(Actions.moveBy(MathUtils.random(-20, 20), 50f, 1.5f));
              indicator.addAction(Actions.fadeOut(1f));
              timer.schedule(2f, () -> indicator.remove());
            }
          } else if (evt == Enemy.EVENT_HIT_WALL) {
            // The hit effect is placed on the side the enemy was moving toward, from its previous
            // velocity: left or right edge for x, top or bottom edge for y, and the centre on an
            // axis with no movement.
            spawnHitEffect(
                enemy.getPreviousVelocity().x < 0
                    ? source.getLeft()
                    : source.getPreviousVelocity().x > 0 ? source.getRight() : source.getX(),
                source.getPreviousVelocity().y > 0
                    ? source.getTop()
                    : source.getPreviousVelocity().y < 0 ? source.getBottom() : source.getY());
          }
        });
    addBody(enemy);
  }

  /** Lets the enemy go for the nearest visible donut within 320 pixels. */
  private void chaseDonut(Enemy enemy) {
    // A donut counts only if sweepHits succeeds within 320 px. The first such donut seeds the best
    // choice and a closer one replaces it, by squared distance. With no donut found, the enemy is
    // left unchanged.
    DeviceSlot best = null;
    float bestDist = 0;
    for (CachedActor object : activeBodies) {
      if (object instanceof DeviceSlot
          && ((DeviceSlot) object).getDevice() instanceof DonatDevice) {
        float dx = object.getX() - enemy.getX();
        float dy = object.getY() - enemy.getY();
        if (!sweepHits(enemy, object, 10, 320.0f)) {
          continue;
        }
        if (best == null) {
          best = (DeviceSlot) object;
          bestDist = dx * dx + dy * dy;
        } else {
          float dist = dx * dx + dy * dy;
          if (dist < bestDist) {
            best = (DeviceSlot) object;
            bestDist = dist;
          }
        }
      }
    }
    if (best != null) {
      enemy.lureTo(best);
    }
  }

  /** Pushes a steering actor diagonally around the corner of the single body it touches. */
  private void slideAlongContact(SteeringActor actor) {
    Array<?> contacts = actor.getContacts();
    Vector2 direction = actor.getSteeringForce();
    // Works only with exactly one contact; with none or several, nothing changes. Example: moving
    // left, centre x 100 past the contact's right edge at 90, and contact top 60 below centre y
    // 70, gives input (-1, 1).
    if (contacts.size == 1) {
      CachedActor contact = (CachedActor) contacts.get(0);
      // Moving left with the actor's centre past the contact's right side, it is turned up-left or
      // down-left depending on which side of the contact its centre lies. The other branches
      // mirror this for right, up and down.
      if (direction.x < 0.0f && actor.getX() > contact.getRight()) {
        if (contact.getTop() < actor.getY()) {
          actor.addInput(-1.0f, 1.0f);
        } else if (contact.getBottom() > actor.getY()) {
          actor.addInput(-1.0f, -1.0f);
        }
      } else if (direction.x > 0.0f && actor.getX() < contact.getLeft()) {
        if (contact.getTop() < actor.getY()) {
          actor.addInput(1.0f, 1.0f);
        } else if (contact.getBottom() > actor.getY()) {
          actor.addInput(1.0f, -1.0f);
        }
      } else if (direction.y > 0.0f && actor.getY() < contact.getBottom()) {
        if (contact.getRight() < actor.getX()) {
          actor.addInput(1.0f, 1.0f);
        } else if (contact.getLeft() > actor.getX()) {
          actor.addInput(-1.0f, 1.0f);
        }
      } else if (direction.y < 0.0f && actor.getY() > contact.getTop()) {
        if (contact.getRight() < actor.getX()) {
          actor.addInput(1.0f, -1.0f);
        } else if (contact.getLeft() > actor.getX()) {
          actor.addInput(-1.0f, -1.0f);
        }
      }
    }
  }

  /** Loads the level config and map, builds the path grid and the HUD. */
  @Override
  protected void setupActors() {
    // The order matters. The timer and sound player must exist before loadConfig, the config
    // before the playlist and the HUD's timer, and the map before the path grid. gameState becomes
    // 1 last, so no frame logic runs on half-built state.
    super.setupActors();
    stageOverlay = new Stage(rootViewport, batch);

    timer = new TimerQueue();
    soundPlayer = new DelayedSoundPlayer();
    loadConfig();

    // The config's music value is a comma-separated list of track names, kept in order for the
    // playlist.
    for (String name : levelConfig.music.split(",")) {
      musicNames.add(name);
    }
    musicPlaylist = new MusicPlaylist(musicNames);

    loadMap();
    buildPathGrid();

    // Each steering actor is taken out and added back to the root, and it gets a light when the
    // map has darkness. Passive bodies only get a light.
    for (CachedActor object : bodies) {
      if (object instanceof SteeringActor) {
        removeActor(object);
        addToRoot(object);
        if (darknessLayer != null) {
          darknessLayer.addLight(object);
        }
      } else if (object instanceof PassiveBody) {
        if (darknessLayer != null) {
          darknessLayer.addLight(object);
        }
      }
    }

    // The door gets the z index recorded for the first object, placing it among the object layer's
    // actors.
    if (exitDoor != null) {
      exitDoor.setZIndex(objectZIndex);
      // hidden until every star is collected
      exitDoor.setVisible(false);
    }

    initTrees(mapWidthPx, mapHeightPx, 3);
    cameraFollower.setZoom(1.0f);
    if (player != null) {
      cameraFollower.setTarget(player);
      cameraFollower.centerOn(player);
    }
    createHud();

    gameState = 1;
    // levelIndex stays -1 until setLevelIndex is called, so the intro shows only when index 1 is
    // set before setupActors() runs.
    if (getLevelIndex() == 1) {
      showIntroDialog();
    }
  }

  protected void createHud() {
    // The two HUD rows sit 20 px below the top, one anchored 6 px from the left edge and one 6 px
    // from the right edge.
    leftHud = new ItemRow(true);
    addToChildren(leftHud);
    leftHud.setY(getRootHeight() - 20.0f);
    leftHud.setX(6.0f);

    rightHud = new ItemRow(false);
    addToChildren(rightHud);
    rightHud.setY(getRootHeight() - 20.0f);
    rightHud.setX(getRootWidth() - 6.0f);

    // Collects the index of every group 4 body, that is every key on the map, in bodies order. The
    // key bar is hidden when the map has none.
    Array<Integer> keys = new Array<>();
    for (CachedActor object : bodies) {
      if (object.getCollisionGroup() == 4) {
        keys.add(((KeyItem) object).getIndex());
      }
    }
    int[] keyArray = new int[keys.size];
    for (int i = 0; i < keyArray.length; i++) {
      keyArray[i] = keys.get(i);
    }
    keyCounter = new KeyListBar(keyArray);
    leftHud.addChild(keyCounter);
    if (keys.size == 0) {
      keyCounter.setVisible(false);
    }
    coinCounter = new CoinCounter();
    rightHud.addChild(coinCounter);

    // The timer widget exists only for a positive time. The countdown in beforeAct() is skipped without
    // it.
    if (timeLeft > 0) {
      timeBar = new TimerWidget();
      rightHud.insertChild(timeBar, false);
      timeBar.setSeconds(timeLeft);
    }

    // The tray's size is the number of numbered items on the map, so collecting all of them fills
    // it.
    int itemCount = 0;
    for (CachedActor item : bodies) {
      if (item instanceof NumberedItem) itemCount += 1;
    }
    starCounter = new ItemTray(itemCount);
    addToChildren(starCounter);
    starCounter.setX(getRootWidth() / 2f - starCounter.getWidth() / 2f);
    starCounter.setY(getRootHeight() - 33f);

    Actor backpack =
        new ImageButton(new TextureRegionDrawable(Atlases.uiAtlas.findRegion("bag")), new TextureRegionDrawable(Atlases.uiAtlas.findRegion("bag2")));
    addToChildren(backpack);
    backpack.setX(getRootWidth() - backpack.getWidth() - 10f);
    backpack.setY(getRootHeight() - backpack.getHeight() - 44f);
    backpack.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            SoundManager.getInstance().play("tombol");
            showBagDialog();
          }
        });

    // Touch area in the lower part of the screen that drives the joystick
    Group padTouchpad = new Group();
    padTouchpad.setSize(getRootWidth() / 2f, getRootHeight() * 3f / 4f);
    addToChildren(padTouchpad);
    padTouchpad.addCaptureListener(
        new ClickListener() {
          @Override
          public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            joystick.clearActions();
            joystick.getColor().a = 1f;
            joystick.setPosition(x, y);
            joystick.resetKnob();
            return super.touchDown(event, x, y, pointer, button);
          }

          @Override
          public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            joystick.recenterKnob();
            joystick.addAction(Actions.fadeOut(0.3f));
            super.touchUp(event, x, y, pointer, button);
          }

          @Override
          public void touchDragged(InputEvent event, float x, float y, int pointer) {
            joystick.dragTo(x, y);
            super.touchDragged(event, x, y, pointer);
          }
        });
    // Created after the listener is attached but before any touch can arrive, so the listener
    // always finds it. It starts at (110, 90).
    joystick = new Joystick();
    padTouchpad.addActor(joystick);
    joystick.setPosition(110.0f, 90.0f);

    // Zoom the camera while held
    Actor zoomButton =
        new ImageButton(
            new TextureRegionDrawable(Atlases.uiAtlas.findRegion("zoom_btn")), new TextureRegionDrawable(Atlases.uiAtlas.findRegion("zoom_btn_down")));
    addToChildren(zoomButton);
    zoomButton.setX(getRootWidth() - 50f, Align.right);
    zoomButton.setY(50f);
    // Zooms the camera to 1.4 over 0.3 s while pressed, and back to 1.0 on release.
    zoomButton.addListener(
        new ClickListener() {
          @Override
          public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            LevelScreen.this.cameraFollower.tweenTo(1.4f, 0.3f, Interpolation.smoother, true);
            return super.touchDown(event, x, y, pointer, button);
          }

          @Override
          public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            LevelScreen.this.cameraFollower.tweenTo(1.0f, 0.3f, Interpolation.smoother, true);
            super.touchUp(event, x, y, pointer, button);
          }
        });

    // Walk instead of run while held
    Actor walkButton =
        new ImageButton(
            new TextureRegionDrawable(Atlases.uiAtlas.findRegion("walk_btn")), new TextureRegionDrawable(Atlases.uiAtlas.findRegion("walk_btn_down")));
    addToChildren(walkButton);
    walkButton.setX(zoomButton.getX() - 50f, Align.right);
    walkButton.setY(zoomButton.getY());
    // walkMode only affects play while the joystick knob is off centre, as checked in
    // applyMovementInput.
    walkButton.addListener(
        new ClickListener() {
          @Override
          public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            walkMode = true;
            return super.touchDown(event, x, y, pointer, button);
          }

          @Override
          public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            walkMode = false;
            super.touchUp(event, x, y, pointer, button);
          }
        });

    Actor helpButton =
        new ImageButton(
            AssetResolver.resolve("images/help_btn.png").getDrawable(),
            AssetResolver.resolve("images/help_btn_down.png").getDrawable());
    addToChildren(helpButton);
    helpButton.setX(5f);
    helpButton.setY(getRootHeight() - helpButton.getHeight() - 40f);
    // Reopens the tutorial dialog, the same one shown at the start of level 1.
    helpButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            SoundManager.getInstance().play("tombol");
            showIntroDialog();
          }
        });
  }

  private void loadMap() {
    Gdx.app.log("Level", "load tmx");
    // Pixel size is tiles times tile size, for example 40 columns of 32 px give 1280 px. It bounds
    // the camera and the tree setup.
    map = CachedTextures.loadMap("tiled/" + levelName + ".tmx");
    MapProperties mapProperties = map.getProperties();
    mapColumns = mapProperties.get("width", Integer.class).intValue();
    mapRows = mapProperties.get("height", Integer.class).intValue();
    tileWidth = mapProperties.get("tilewidth", Integer.class).intValue();
    tileHeight = mapProperties.get("tileheight", Integer.class).intValue();
    mapWidthPx = mapColumns * tileWidth;
    mapHeightPx = mapRows * tileHeight;
    cameraFollower.setBounds(new Rectangle(0.0f, 0.0f, mapWidthPx, mapHeightPx));
    map.getLayers();
    for (MapLayer entry : map.getLayers()) {
      if (entry instanceof TiledMapTileLayer) {
        MapLayerActor overlay = null;
        // Only the first "dark" tile layer becomes the darkness layer, on the overlay stage. A
        // later "dark" layer gets no actor at all. Every other tile layer is drawn in the root.
        if (entry.getName().equals("dark")) {
          if (darknessLayer == null) {
            darknessLayer = new LightEffectLayer(batch, map, (TiledMapTileLayer) entry, camera);
            stageOverlay.addActor(darknessLayer);
            overlay = darknessLayer;
          }
        } else {
          overlay = new MapLayerActor(batch, map, (TiledMapTileLayer) entry, camera);
          addToRoot(overlay);
        }
        if (overlay != null) {
          // A tile layer without a "light" property gets the value 1.0.
          overlay.setLight(entry.getProperties().get("light", Float.valueOf(1.0f), Float.class).floatValue());
        }
      } else if (entry.getObjects().getCount() > 0) {
        if (entry.getName().equals("wall")) {
          for (MapObject object : entry.getObjects()) {
            spawnWallBody(object);
          }
        } else if (entry.getName().equals("object")) {
          for (MapObject object : entry.getObjects()) {
            spawnObject(object);
          }
        }
      }
      loadedLayerCount += 1;
    }
  }

  @Override
  protected void onVisibleRefresh() {
    // Rebuilt from activeBodies on each call, so the depth sort covers exactly the current attached actors.
    sortedActors.clear();
    for (CachedActor object : activeBodies) {
      if (object instanceof AttachedActor) {
        sortedActors.add((AttachedActor) object);
      }
    }
  }
}
