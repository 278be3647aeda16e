package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.Atlases;
import com.calbeza.labyrinth.labman.BorderedPanel;
import com.calbeza.labyrinth.labman.Config;
import com.calbeza.labyrinth.labman.ResourceLoader;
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

import d.a.a.i;
import d.a.a.y.a.l.l;
import app.storage.d_2;
import app.sprite.c_2;
import app.scene.graph.f_2;

public abstract class LevelScreen extends f_2 {

  public static final int ACTION_RESTART = d_2.a();
  public static final int ACTION_NEXT_LEVEL = d_2.a();
  public static final int ACTION_QUIT = d_2.a();
  public static final int ACTION_CONTINUE = d_2.a();
  /** Dispatched when the level has been lost or given up. */
  public static final int ACTION_LEVEL_END = d_2.a();

  private DelayedSoundPlayer soundPlayer;
  private c_2 timer;
  protected CoinCounter levelInfo;
  private TimerWidget timeBar;
  private int timeLeft;
  private int lastShownTime;
  private float remainingTime;
  private ItemTray starCounter;
  private d.a.a.y.a.h stageOverlay;
  private LightEffectLayer darknessLayer;
  private MusicPlaylist effectsManager;
  protected SoundConfig levelConfig;
  private CountdownDialog countDownMenu;
  private ResultPanel resultMenu;

  private int mapColumns;
  private int mapRows;
  private int tileWidth;
  private int tileHeight;

  private PathRenderer pathDebugView;
  private BagDialog pauseDialog;
  private float alertTimer;
  private d.a.a.w.k.b_2 map;
  private int mapWidthPx;
  private int mapHeightPx;

  private Player player;
  // 1 running, 2 level finished, 3 level failed, 4 paused
  protected int gameState;

  private PathFinder pathFinder;

  private boolean moveUpHeld;
  private boolean moveDownHeld;
  private boolean moveLeftHeld;
  private boolean moveRightHeld;
  private boolean walkMode;

  private KeyListBar keyCounter;
  private ButtonHolder leftHud;
  protected ButtonHolder rightHud;
  private ExitDoor exitDoor;
  private Joystick joystick;

  private final Array<d.b.a.j.j.c_2> safeZones = new Array<>();
  private final Array<d.b.a.j.j.c_2> trappedActors = new Array<>();
  private Array<String> musicNames = new Array<>();
  private int levelIndex = -1;
  /** Z index of the first object of the object layer. */
  private int objectZIndex = -1;
  private final Array<AttachedActor> sortedActors = new Array<>();
  private int loadedLayerCount = 0;
  private Array<Enemy> chasingEnemies = new Array<>();
  private boolean firstDoorPending = true;
  private String levelName;
  private final KeyRing keyRing;

  public LevelScreen(String levelName) {
    this.levelName = levelName;
    keyRing = new KeyRing();
    k = false;
    d.b.a.j.j.d_2.b(256, 256);
  }

  private void applyMovementInput() {
    // Holding both opposite keys cancels to 0 on that axis.
    float velocityX = 0;
    if (moveLeftHeld) velocityX = -1.0f;
    if (moveRightHeld) velocityX += 1.0f;

    float velocityY = 0;
    if (moveUpHeld) velocityY = 1.0f;
    if (moveDownHeld) velocityY -= 1.0f;

    // space held: walk
    if (i.d.a(62)) {
      player.setWalking();
    } else {
      player.setRunning();
    }

    Joystick joystick = this.joystick;
    if (joystick != null) {
      float knobX = joystick.getKnobX();
      float knobY = this.joystick.getKnobY();

      if (knobX != 0 || knobY != 0) {
        float dist = knobX * knobX + knobY * knobY;
        // The squared knob distance is compared with 45 squared to avoid a square root. Inside 45
        // units, or with the walk button held, the player walks.
        if (dist < 45 * 45 || this.walkMode) {
          this.player.setWalking();
        } else {
          player.setRunning();
        }
        // A moved joystick knob replaces keyboard direction entirely, including the walk or run
        // choice made above.
        velocityX = knobX;
        velocityY = knobY;
      }
    }

    player.h(velocityX, velocityY);
  }

  private void showInGameMenu() {
    // The bag opens only from the running state and only once at a time.
    if (this.gameState != 1) return;
    if (pauseDialog != null) return;

    openPauseMenu(false);
    pauseDialog = new BagDialog(k(), j(), true);
    b(pauseDialog);

    g(rightHud);
    b(rightHud);
    pauseDialog.a(
        new d.b.a.f_2.a() {
          @Override
          public void a(int type, int arg) {
            if (type == BagDialog.EVENT_CLOSED) {
              LevelScreen.this.g(pauseDialog);
              pauseDialog = null;
              resumeRunning();
            } else if (type == BagDialog.EVENT_ITEM_CHOSEN) {
              // The chosen device must be read before the dialog reference is cleared below.
              Device deviceToPlace = pauseDialog.getSelectedDevice();
              LevelScreen.this.g(pauseDialog);
              pauseDialog = null;
              resumeRunning();

              if (deviceToPlace instanceof RadioDevice) {
                final DeviceSlot slot = new TimedDeviceSlot(deviceToPlace);
                // The radio slot is placed 25 px below the player. On trigger, enemies are woken
                // around the slot's position.
                slot.c(player.Z(), player.a0() - 25.0f);
                LevelScreen.this.a(slot);
                slot.a(
                    new d.b.a.j.j.c_2.a() {
                      @Override
                      public void a(d.b.a.j.j.c_2 source, int event, d.b.a.j.g.b_2 payload) {
                        if (event == TimedDeviceSlot.EVENT_TRIGGERED) {
                          wakeNearbyEnemies(source.Z(), slot.a0());
                        }
                      }
                    });

              } else {
                DeviceSlot slot = new DeviceSlot(deviceToPlace);
                slot.c(player.Z(), player.a0());
                LevelScreen.this.a(slot);
              }
            }
          }
        });
  }

  private void resumeRunning() {
    // Calling this while already running changes nothing.
    if (gameState == 1) return;
    gameState = 1;
    s = false;
  }

  private void showIntroDialog() {
    final BorderedPanel wrapper = new BorderedPanel(k(), j(), d.a.a.v.b_2.i);
    b(wrapper);

    openPauseMenu(false);
    final HelpDialog helpDialog = new HelpDialog();
    b(helpDialog);
    a(false);

    helpDialog.a(k() / 2.0f, 1);
    helpDialog.b(j() / 2.0f, 1);
    helpDialog.a(
        new d.b.a.f_2.a() {
          @Override
          public void a(int type, int arg) {
            if (type == DialogWindow.EVENT_CLOSED) {
              wrapper.f0();
              helpDialog.f0();
              LevelScreen.this.a(true);
              resumeRunning();
            }
          }
        });
  }

  private void showLevelComplete() {
    countDownMenu = new CountdownDialog(k(), j(), levelInfo.getCoins());
    b(countDownMenu);
    a(false);

    countDownMenu.a(
        new d.b.a.f_2.a() {
          @Override
          public void a(int type, int arg) {
            if (type == 1) {
              LevelScreen.this.c(ACTION_CONTINUE);
            }
          }
        });
  }

  private void sortActorsByDepth() {
    int passes = 0;
    // Repeats single passes until no neighbour pair is out of order, so one frame fully restores
    // the order even after several actors moved.
    while (!isSorted(sortedActors)) {
      sortByDepth(sortedActors);
      passes += 1;
    }
    // Shadows are only re-placed when a pass actually changed something. Each shadow takes the
    // index just below its actor, and only when that index is 0 or more.
    if (passes > 0) {
      for (AttachedActor actor : sortedActors) {
        d.a.a.y.a.b_2 shadow = actor.getShadow();
        // keep the shadow directly below its actor
        if (shadow != null && actor.b0() - 1 >= 0) {
          shadow.c(actor.b0() - 1);
        }
      }
    }
  }

  private void playRadioEffect() {
    effectsManager.playTrack("radio", true);
    effectsManager.setHold(true);
  }

  private void buildPathGrid() {
    // Path grid: -1 blocked, 1 walkable
    int[][] grid = new int[mapRows][mapColumns];
    for (int col = 0; col < mapColumns; col++) {
      for (int row = 0; row < mapRows; row++) {
        grid[row][col] =
            a(col * tileWidth + tileWidth / 2, row * tileHeight + tileHeight / 2, false)
                ? -1
                : 1;
      }
    }
    for (Object item : x) {
      d.b.a.j.j.c_2 body = (d.b.a.j.j.c_2) item;
      if (body.C0() == 2) {
        // Safe zones block every tile they cover
        int startCol = (int) (body.x0() / tileWidth);
        int endCol = (int) Math.ceil(body.R() / tileWidth);
        int startRow = (int) (body.r0() / tileHeight);
        int endRow = (int) Math.ceil(body.W() / tileHeight);
        for (int col = startCol; col <= endCol; col++) {
          for (int row = startRow; row <= endRow; row++) {
            if (body.e(col * tileWidth + tileHeight / 2, row * tileHeight + tileHeight / 2)) {
              grid[row][col] = -1;
            }
          }
        }
      } else if (body.C0() == 3) {
        // Doors start closed
        int col = (int) (body.Z() / tileWidth);
        // Doors are mapped to the tile holding their centre. handleDoorAction uses the same
        // mapping, so open and close events flip exactly this cell.
        grid[(int) (body.a0() / tileHeight)][col] = -1;
      }
    }
    pathFinder =
        new PathFinder(
            grid,
            tileWidth,
            tileHeight,
            new PathFinder.PathCallback() {
              @Override
              public void onPathFound(d.b.a.j.j.c_2 agent, float[] path) {
                if (agent instanceof SteeringActor) {
                  ((SteeringActor) agent).setPath(path);
                }
                // Only in debug mode; the previous path view is disposed so only the latest path
                // is drawn.
                if (Config.debug && path != null) {
                  if (pathDebugView != null) {
                    pathDebugView.dispose();
                  }
                  pathDebugView = new PathRenderer(path);
                }
              }
            });
  }

  private void finishLevel() {
    if (gameState != 1) return;
    gameState = 2;
    SaveData.getInstance().addCoins(levelInfo.getCoins());
    // Coins are saved when the level ends. The countdown dialog follows 1 s later.
    timer.a(1.0f, () -> showLevelComplete());
    effectsManager.stop();
  }

  public void setLevelIndex(int index) {
    levelIndex = index;
  }

  public int getLevelIndex() {
    return levelIndex;
  }

  protected void loadConfig() {
    String path = "tiled/" + levelName + ".xml";
    levelConfig = new SoundConfig(path);
    // A missing "time" property gives 0, which later means no timer widget and no countdown.
    remainingTime = levelConfig.getProperties().a("time", 0);
    timeLeft = (int) remainingTime;
    // each entry: file,value,value,value
    for (Object entry : levelConfig.sounds) {
      // Each entry needs at least four comma-separated fields with numbers in fields 2 to 4.
      // Otherwise indexing or parsing throws.
      String[] segments = ((String) entry).split(",");
      String soundName = segments[0];
      float pitch = Float.parseFloat(segments[1]);
      float timer1 = Float.parseFloat(segments[2]);
      float delay = Float.parseFloat(segments[3]);
      if (i.e.b("sounds/" + soundName).a()) {
        soundPlayer.add(soundName, pitch, timer1, delay);
      }
    }
  }

  public void continueAfterResult() {
    if (countDownMenu != null) {
      countDownMenu.skip();
      SaveData.getInstance().addCoins(levelInfo.getCoins());
    } else if (resultMenu != null) {
      resultMenu.f0();
      gameState = 1;
      // finishLevel only acts from the running state, so the state is forced to 1 first.
      finishLevel();
    }
  }

  protected void showExitMarker() {
    SoundManager.getInstance().play("exit");
    if (exitDoor.d0()) {
      return;
    }
    exitDoor.c(true);
    d.a.a.y.a.b_2 indicator = d.b.a.j.e_2.a(Atlases.ui, "exit");
    indicator.k(exitDoor.Z() - indicator.Y() / 2f);
    indicator.l(exitDoor.W() + 20f);
    a(indicator);
    indicator.a(
        d.a.a.y.a.j.a.a(
            -1,
            d.a.a.y.a.j.a.a(
                d.a.a.y.a.j.a.a(0f, 20f, 0.3f, com.badlogic.gdx.math.g.f),
                d.a.a.y.a.j.a.a(0f, -20f, 0.3f, com.badlogic.gdx.math.g.e))));
  }

  private void spawnPlayerItem(int type) {
    if (type == Player.ITEM_GLUE) {
      GlueItem glue = new GlueItem();
      glue.c(player.Z(), player.a0());
      a((d.b.a.j.j.c_2) glue);
      glue.c(player.b0());
      onGluePlaced(glue);
      glue.a(
          (source, evt, payload) -> {
            if (evt == GlueItem.EVENT_FINISHED) {
              spawnGlueBreak((GlueItem) source);
            }
          });
    } else if (type != Player.ITEM_SECONDARY) {
      int unused = Player.ITEM_TERTIARY;
    }
  }

  private void showResultDialog(int result) {
    resultMenu = new ResultPanel(k(), j(), result);
    b(resultMenu);
    a(false);

    resultMenu.a(
        new d.b.a.f_2.a() {
          @Override
          public void a(int type, int arg) {
            if (type == 1) {
              LevelScreen.this.c(ACTION_NEXT_LEVEL);
            } else if (type == 2) {
              LevelScreen.this.c(ACTION_QUIT);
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
      if (current.getDepth() < nextItem.getDepth()) {
        actors.set(i, nextItem);
        actors.set(next, current);
      }
      AttachedActor first = actors.get(i);
      AttachedActor second = actors.get(next);
      int id1 = first.b0();
      int id2 = second.b0();
      // Swapping list positions alone does not change the draw order, so the z indices are swapped
      // too. Example: depths 10 and 30 at z 5 and 6 become 30 and 10. The first now holds z 6 and
      // the second z 5, so they trade and depth 30 ends at z 5, drawn before depth 10. Indices of
      // 0 or below are left alone.
      if (id1 > 0 && id2 > 0 && id1 > id2) {
        second.c(id1);
        first.c(id2);
      }
      i = next;
    }
  }

  @Override
  protected void h() {
    super.h();
    stageOverlay.z();
    if (pathDebugView != null) {
      pathDebugView.render(i().f);
    }
  }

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
    // Only the first failure while running counts; later calls in the same or later frames are
    // ignored.
    if (gameState != 1) return;
    gameState = 3;
    // Timing out (result 1) does not play the player's fail; the overlay flag is set after 1 s and
    // the result dialog shows at 1.3 s.
    if (result != 1) {
      player.fail();
    }
    timer.a(1.0f, () -> s = true);
    timer.a(1.3f, () -> showResultDialog(result));
    effectsManager.stop();
    c(ACTION_LEVEL_END);
  }

  private void handlePlayerContact(d.b.a.j.j.c_2 body) {
    int value = body.C0();
    // Not an else branch: after the exit check, the type checks below still run for the same body.
    if (body == exitDoor) {
      SoundManager.getInstance().play("exit2");
      player.reachExit();
      finishLevel();
    }
    if (value == 2) {
      player.u(0.2f);
      // Compared by identity, so a body is listed once however often it is touched.
      if (!trappedActors.contains(body, true)) {
        trappedActors.add(body);
      }
    } else if (value == 3) {
      Door door = (Door) body;
      if (door instanceof LockedDoor) {
        LockedDoor lockedDoor = (LockedDoor) door;
        int referenceId = lockedDoor.getKeyId();
        // The locked door opens only if the ring holds a key with the same id. Ids 1 to 3 come
        // from door1..door3 and key1..key3.
        if (keyRing.getKey(referenceId) != null) {
          f(lockedDoor.getBarrier());
          lockedDoor.unlock();
        }
      }
      // the first entrance door walks the player in by itself
      if (firstDoorPending
          && door instanceof TriggerDoor
          && door.isOpen()
          && !((TriggerDoor) door).isTriggered()) {
        firstDoorPending = false;
        player.setRunning();
        player.h(0f, 1f);
        player.t(0.5f);
        timer.a(
            0.5f,
            () -> {
              player.h(0f, 0f);
              player.t(0.5f);
            });
      }
      door.interact();
    } else if (value == 4) {
      keyCounter.markCollected(((KeyItem) body).getKeyId());
      keyRing.add(body);
      e(body);
      SoundManager.getInstance().play("kunci");
    } else if (body instanceof Enemy) {
      Enemy enemy = (Enemy) body;
      if (enemy.canCatch()) {
        player.q(0.0f);
        // The sign of the enemy's T() picks whether the player is pushed 50 px right or left over
        // 0.3 s.
        if (body.T() > 0) {
          player.h(1, 0);
          player.a(d.a.a.y.a.j.a.a(50f, 0f, 0.3f));
        } else {
          player.h(-1, 0);
          player.a(d.a.a.y.a.j.a.a(-50f, 0f, 0.3f));
        }
        SoundManager.getInstance().play("ketangkap");
        enemy.catchPlayer();
        // The hit effect is placed halfway between the player and the enemy.
        spawnHitEffect(
            player.Z() + (body.Z() - player.Z()) / 2f,
            player.a0() + (body.a0() - player.a0()) / 2f);
        player.fail();
        endLevelWithResult(0);
        SoundManager.getInstance().play("hit");
      }
    } else if (value == 6) {
      spawnHitEffect(body.Z(), body.a0());
      SoundManager.getInstance().play("hit");
      endLevelWithResult(0);
    } else if (body instanceof ItemBase) {
      applyPickup((ItemBase) body);
      e(body);
    }
  }

  @Override
  protected void d(d.b.a.j.j.c_2 body) {
    // A removed actor takes its shadow and its light with it.
    super.d(body);
    if (body instanceof AttachedActor) {
      d.a.a.y.a.k.e_2 shadow = ((AttachedActor) body).getShadow();
      if (shadow != null) {
        f(shadow);
      }
    }
    boolean steering = body instanceof SteeringActor;
    if (darknessLayer != null) {
      darknessLayer.removeLight(body);
    }
  }

  @Override
  public void b(d.b.a.j.j.c_2 body) {
    body.b(d.a.a.v.b_2.E);
    super.b(body);
  }

  private void spawnWallBody(d.a.a.w.f_2 mapObject) {
    if (mapObject instanceof d.a.a.w.j.d_2) {
      Rectangle rect = ((d.a.a.w.j.d_2) mapObject).c();
      d.b.a.j.j.c_2 wall = new d.b.a.j.j.c_2();
      wall.f(rect.width, rect.height);
      wall.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      b(wall);
    }
  }

  private void attachPlayerBinding(Enemy enemy) {
    enemy.setTarget(player);
  }

  @Override
  public boolean b(int keyCode) {
    // WASD and arrow keys
    if (keyCode == 29) moveLeftHeld = true;
    if (keyCode == 47) moveDownHeld = true;
    if (keyCode == 32) moveRightHeld = true;
    if (keyCode == 51) moveUpHeld = true;
    if (keyCode == 21) moveLeftHeld = true;
    if (keyCode == 20) moveDownHeld = true;
    if (keyCode == 22) moveRightHeld = true;
    if (keyCode == 19) moveUpHeld = true;
    // back or escape
    if (keyCode == 4 || keyCode == 111) {
      openPauseMenu(true);
    }
    // Debug builds only.
    if (Config.debug && keyCode == 131) {
      finishLevel();
    }
    return super.b(keyCode);
  }

  private void spawnObject(d.a.a.w.f_2 object) {
    if (!(object instanceof d.a.a.w.j.d_2)) return;
    Rectangle rect = ((d.a.a.w.j.d_2) object).c();
    String name = object.a();
    if (name.equals("player")) {
      player = new Player();
      player.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a((d.b.a.j.j.c_2) player);
      player.a((source, evt, payload) -> spawnPlayerItem(evt));
    } else if (name.equals("exit")) {
      exitDoor = new ExitDoor();
      exitDoor.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a(exitDoor);
    } else if (name.equals("kunti")) {
      KuntiEnemy guard = new KuntiEnemy();
      guard.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      bindEnemyListener(guard, object);
    } else if (name.equals("kuntipatrol")) {
      KuntiEnemy guard = new KuntiEnemy();
      guard.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      guard.j(guard.Z(), guard.a0());
      bindEnemyListener(guard, object);
    } else if (name.equals("kuntibobo")) {
      KuntiEnemy guard = new KuntiEnemy();
      guard.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      guard.sleep();
      bindEnemyListener(guard, object);
    } else if (name.equals("cannon")) {
      EnemyCannon turret = new EnemyCannon();
      turret.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a(turret);
      turret.a(
          (source, evt, payload) -> handleCannonAction((EnemyCannon) source, evt, payload.a()));
    } else if (name.equals("cannon2")) {
      RocketCannon turret = new RocketCannon();
      turret.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a(turret);
      turret.a(
          (source, evt, payload) -> handleCannonAction((EnemyCannon) source, evt, payload.a()));
    } else if (name.equals("glue")) {
      ItemBase item = createGlueItem("glue");
      if (item != null) {
        item.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
        a((d.b.a.j.j.c_2) item);
      }
    } else if (name.equals("safe")) {
      d.b.a.j.j.c_2 area = new d.b.a.j.j.c_2();
      area.e(2);
      area.i(false);
      area.f(rect.width, rect.height);
      area.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a(area);
      safeZones.add(area);
    } else if (name.equals("door")
        || name.equals("door1")
        || name.equals("door2")
        || name.equals("door3")
        || name.equals("door_enter")) {
      // A door is horizontal only when strictly wider than tall. Vertical doors get width 0.
      boolean horizontal = false;
      float width = 0;
      if (rect.width > rect.height) {
        width = rect.width;
        horizontal = true;
      }
      Door door = null;
      if (name.equals("door")) {
        door = new Door(horizontal, width);
      } else if (name.equals("door1")) {
        door = new LockedDoor(horizontal, width, new d.b.a.j.j.c_2(), 1);
      } else if (name.equals("door2")) {
        door = new LockedDoor(horizontal, width, new d.b.a.j.j.c_2(), 2);
      } else if (name.equals("door3")) {
        door = new LockedDoor(horizontal, width, new d.b.a.j.j.c_2(), 3);
      } else if (name.equals("door_enter")) {
        door = new TriggerDoor(horizontal, width, new d.b.a.j.j.c_2());
      }
      // door is never null here, because the outer check admits only the five names handled above.
      door.setup();
      // The door's own height is used, so its bottom edge sits at the rectangle's bottom edge.
      door.c(rect.x + rect.width / 2f, rect.y + door.M() / 2f);
      a(door);
      door.a((source, evt, payload) -> handleDoorAction((Door) source, evt));
      if (door instanceof LockedDoor) {
        d.b.a.j.j.c_2 lock = ((LockedDoor) door).getBarrier();
        if (horizontal) {
          // The barrier is 4 px thinner than the door across its thickness.
          lock.f(door.Y(), door.M() - 4f);
        } else {
          lock.f(door.Y() - 4f, door.M());
        }
        lock.c(door.Z(), door.a0());
        b(lock);
      }
      if (door instanceof TriggerDoor) {
        d.b.a.j.j.c_2 lock = ((TriggerDoor) door).getBarrier();
        if (horizontal) {
          lock.f(door.Y(), door.M() - 4f);
        } else {
          lock.f(door.Y() - 4f, door.M());
        }
        lock.c(door.Z(), door.a0());
        b(lock);
      }

    } else if (name.equals("key1") || name.equals("key2") || name.equals("key3")) {
      int referenceId = 1;
      if (name.equals("key1")) {
        referenceId = 1;
      } else if (name.equals("key2")) {
        referenceId = 2;
      } else if (name.equals("key3")) {
        referenceId = 3;
      }
      KeyItem item = new KeyItem(referenceId);
      item.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a((d.b.a.j.j.c_2) item);
    } else if (name.equals("coin")) {
      CoinItem item = new CoinItem();
      item.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a((d.b.a.j.j.c_2) item);
    } else if (name.equals("time")) {
      // A time object without a "value" property gives a clock worth 0 seconds.
      int val = object.b().a("value", Integer.valueOf(0), Integer.class).intValue();
      ClockItem item = new ClockItem(val);
      item.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a((d.b.a.j.j.c_2) item);
    } else if (name.equals("star")) {
      NumberedItem item = NumberedItem.create(1);
      item.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a((d.b.a.j.j.c_2) item);
    } else if (name.equals("donat")) {
      DeviceSlot slot = new DeviceSlot(Device.create(2));
      slot.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a(slot);
    } else if (name.equals("sound")) {
      SoundTrigger zone =
          new SoundTrigger(rect.width, rect.height, object.b().a("file", String.class));
      zone.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a(zone);
    } else if (name.equals("lamp")) {
      PassiveBody item = new PassiveBody();
      item.c(rect.x + rect.width / 2f, rect.y + rect.height / 2f);
      a(item);
    }
    if (objectZIndex == -1) {
      // Runs only once, right after the first rectangle object is handled. The value is the z
      // index of the last body in x at that moment, which is the body just added when the name
      // matched one of the cases above. c() later gives the exit door this z index.
      objectZIndex = ((d.b.a.j.j.c_2) x.get(x.size - 1)).b0();
    }
  }

  @Override
  protected void c(float delta) {
    // Frames longer than 50 ms are treated as 50 ms. This also keeps the countdown below from
    // stepping past the interval where ceil gives 0, so the level always ends at 0.
    if (delta > 0.05f) {
      delta = 0.05f;
    }
    if (gameState == 1) {
      super.c(delta);

      applyMovementInput();

      for (Object item : y) {
        d.b.a.j.j.c_2 body = (d.b.a.j.j.c_2) item;
        if (body instanceof SteeringActor) {
          slideAlongContact((SteeringActor) body);
        }
      }

      if (timeBar != null) {
        remainingTime -= delta;
        // ceil makes the bar show 10 while 9.01 to 10.00 seconds remain. For example, 0.3 s shows
        // 1, and anything from -1 (exclusive) to 0 shows 0.
        timeLeft = (int) Math.ceil(remainingTime);
        // Sound, bar update and the time-out check run only when the shown second changes, so the
        // ticking plays once per second from 10 down.
        if (lastShownTime != timeLeft) {
          lastShownTime = timeLeft;
          if (timeLeft <= 10) {
            SoundManager.getInstance().play("ticking");
          }
          timeBar.setTime(timeLeft);
          // endLevelWithResult ignores calls unless the game is running, so reaching 0 ends the
          // level only once.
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

      if (player != null) {
        effectsManager.update(delta, player, y);
      }
      pathFinder.update();
    } else if (gameState == 3) {
      player.s(delta);
    }

    soundPlayer.update(delta);
    timer.a(delta);
  }

  @Override
  protected void b(d.b.a.j.j.c_2 a, d.b.a.j.j.c_2 b) {
    // Contacts are reported in either order, so both positions are checked. A player touching an
    // enemy goes through both handlers.
    int actor1 = a.C0();
    int actor2 = b.C0();
    // type 1 is the player, type 5 an enemy
    if (actor1 == 1) {
      handlePlayerContact(b);
    } else if (actor2 == 1) {
      handlePlayerContact(a);
    }
    if (actor1 == 5) {
      handleEnemyContact((Enemy) a, b);
    } else if (actor2 == 5) {
      handleEnemyContact((Enemy) b, a);
    }
    super.b(a, b);
  }

  private void spawnHitEffect(float x, float y) {
    final d.a.a.y.a.k.e_2 hit = d.b.a.j.e_2.a(Atlases.sprites, "hit");
    a(hit);
    hit.c(x - hit.Y() / 2f, y - hit.M() / 2f);
    // The hit sprite is centred on the point and removed after 0.1 s.
    timer.a(0.1f, () -> hit.f0());
  }

  private void openPauseMenu(boolean showDialog) {
    // Already paused: nothing to do. Otherwise the player is stopped before the optional dialog is
    // built.
    if (gameState == 4) return;
    s = true;
    gameState = 4;
    player.h(0, 0);
    player.g(0, 0);
    if (showDialog) {
      a(false);
      final DialogWindow window = new DialogWindow("", 422, 277);
      b(window);
      window.a(k() / 2f, 1);
      window.b(j() / 2f, 1);

      d.a.a.y.a.b_2 title = d.b.a.j.h.a("Paused", Theme.largeFont, d.a.a.v.b_2.i);
      window.b(title);
      title.a(window.Y() / 2f, 1);
      title.l(window.M() - 60f);
      window.a(
          new d.b.a.f_2.a() {
            @Override
            public void a(int type, int arg) {
              if (type == DialogWindow.EVENT_CLOSED) {
                LevelScreen.this.a(true);
                window.f0();
                resumeRunning();
              }
            }
          });

      d.a.a.y.a.b_2 giveUpBtn = ButtonFactory.create("Nyerah");
      window.b(giveUpBtn);
      giveUpBtn.l(33f);
      // Buttons sit 90 px left and right of the window centre. Left dispatches ACTION_QUIT; right
      // closes the window and resumes.
      giveUpBtn.a(window.Y() / 2f - 90f, 1);
      giveUpBtn.b(
          new d.a.a.y.a.l.c_2() {
            @Override
            public void b(d.a.a.y.a.f_2 actor, float x, float y) {
              LevelScreen.this.c(ACTION_QUIT);
            }
          });

      d.a.a.y.a.b_2 resumeBtn = ButtonFactory.create("Lanjut");
      window.b(resumeBtn);
      resumeBtn.l(33f);
      resumeBtn.a(window.Y() / 2f + 90f, 1);
      resumeBtn.b(
          new d.a.a.y.a.l.c_2() {
            @Override
            public void b(d.a.a.y.a.f_2 actor, float x, float y) {
              LevelScreen.this.a(true);
              window.f0();
              resumeRunning();
            }
          });
    }
  }

  /** Picks a random walkable tile for the enemy and sends it there. */
  private void pickWanderTarget(Enemy enemy) {
    if (pathFinder == null) {
      return;
    }
    com.badlogic.gdx.math.q position = new com.badlogic.gdx.math.q();
    // Targets are at least a fifth of the wander range away. Example: range 200 gives 40 px
    // minimum.
    float radius = enemy.getWanderRange();
    float minDist = radius / 5f;
    int gridX;
    int gridY;
    // With a wander center, targets stay within half the range around the center. With range 200
    // that is 40 to 100 px from it.
    if (!enemy.getWanderCenter().b()) {
      float maxDistance = enemy.getWanderRange() / 2f;
      // Rolls again until the picked cell is not blocked.
      do {
        position.a(com.badlogic.gdx.math.h.b(minDist, maxDistance), 0.0f);
        position.a(com.badlogic.gdx.math.h.a(0, 360));
        gridX = (int) ((position.a + enemy.getWanderCenter().a) / tileWidth);
        gridY = (int) ((position.b + enemy.getWanderCenter().b) / tileHeight);
      } while (pathFinder.getCell(gridX, gridY) == -1);
    } else if (!enemy.getDestination().b()) {
      com.badlogic.gdx.math.q target = enemy.getDestination();
      gridX = (int) (target.a / tileWidth);
      gridY = (int) (target.b / tileHeight);
    } else {
      // Counts attempts so the forward bias below is dropped after 10 blocked picks. After that,
      // any direction is tried.
      int retries = 0;
      do {
        // prefer to keep heading roughly the way the enemy is moving
        if (enemy.D0().d() > 25.0f && retries < 10) {
          position.e(enemy.D0());
          position.f(com.badlogic.gdx.math.h.b(minDist, radius));
          position.a(com.badlogic.gdx.math.h.a(-90, 90));
        } else {
          position.a(com.badlogic.gdx.math.h.b(minDist, radius), 0.0f);
          position.a(com.badlogic.gdx.math.h.a(0, 360));
        }
        gridX = (int) ((position.a + enemy.Z()) / tileWidth);
        gridY = (int) ((position.b + enemy.a0()) / tileHeight);
        retries += 1;
      } while (pathFinder.getCell(gridX, gridY) == -1);
    }
    // The path always ends at the centre of the chosen tile.
    pathFinder.findPath(
        enemy, gridX * tileWidth + tileWidth / 2f, gridY * tileHeight + tileHeight / 2f);
  }

  /** Puts a shadow under every attached actor. */
  @Override
  protected void c(d.b.a.j.j.c_2 body) {
    super.c(body);
    boolean steering = body instanceof SteeringActor;
    String spritePath = "shadow";
    if (steering) {
      d.a.a.y.a.k.e_2 shadow = d.b.a.j.e_2.a(Atlases.sprites, "shadow");
      a(shadow);
      // The shadow takes the index just below its body. Steering actors also get a light in dark
      // levels, and key items use the "shadow2" sprite.
      shadow.c(body.b0() - 1);
      ((AttachedActor) body).setShadow(shadow);
      if (darknessLayer != null) {
        darknessLayer.addLight(body);
      }
    } else if (body instanceof AttachedActor) {
      String shadowName = body instanceof KeyItem ? "shadow2" : spritePath;
      d.a.a.y.a.k.e_2 shadow = d.b.a.j.e_2.a(Atlases.sprites, shadowName);
      a(shadow);
      shadow.c(body.b0() - 1);
      ((AttachedActor) body).setShadow(shadow);
    }
  }

  @Override
  public void d() {
    super.d();
    stopEffectMusic(false);
    map.d();
  }

  @Override
  public boolean a(int keyCode) {
    // WASD and arrow keys
    if (keyCode == 29) moveLeftHeld = false;
    if (keyCode == 47) moveDownHeld = false;
    if (keyCode == 32) moveRightHeld = false;
    if (keyCode == 51) moveUpHeld = false;
    if (keyCode == 21) moveLeftHeld = false;
    if (keyCode == 20) moveDownHeld = false;
    if (keyCode == 22) moveRightHeld = false;
    if (keyCode == 19) moveUpHeld = false;
    // R
    if (keyCode == 46) {
      c(ACTION_RESTART);
    }
    return super.a(keyCode);
  }

  private void handleEnemyContact(Enemy enemy, d.b.a.j.j.c_2 other) {
    if (other instanceof GlueItem) {
      if (enemy.u(5.1f)) {
        ((GlueItem) other).t(5f);
      }
    } else if (other instanceof DeviceSlot) {
      // Any device slot touched by an enemy is removed. Only donut and sempak devices cause a
      // reaction.
      e(other);
      Device device = ((DeviceSlot) other).getDevice();
      if (device instanceof DonatDevice) {
        enemy.reactToDonut();
      } else if (device instanceof SempakDevice) {
        enemy.reactToSempak();
      }
    }
  }

  protected void applyPickup(ItemBase item) {
    if (item instanceof ItemGlue) {
      player.f(3);
    } else if (item instanceof CoinItem) {
      levelInfo.addCoin();
      SoundManager.getInstance().play("koin");
    } else if (item instanceof ClockItem) {
      SoundManager.getInstance().play("jam");
      int seconds = ((ClockItem) item).seconds;
      remainingTime += (float) seconds;
      // The next running frame recomputes timeLeft with ceil and refreshes the bar if the shown
      // value differs.
      timeLeft = (int) remainingTime;
      timeBar.setTime(timeLeft);
    } else if (item instanceof NumberedItem) {
      SoundManager.getInstance().play("item");
      starCounter.collect((NumberedItem) item);
      if (starCounter.isComplete()) {
        showExitMarker();
      }
    }
  }

  private void onGluePlaced(GlueItem glue) {}

  private void spawnGlueBreak(GlueItem glue) {}

  /** Alerts every enemy within 448 pixels of the given point. */
  private void wakeNearbyEnemies(float sourceX, float sourceY) {
    // The radio effect starts only when no alert is active. Each alert resets the 0.4 s window, so
    // repeated alerts extend it. When it runs out, the playlist resumes.
    if (alertTimer <= 0) {
      playRadioEffect();
    }
    alertTimer = 0.4f;
    for (Object item : y) {
      d.a.a.y.a.b_2 object = (d.b.a.j.j.c_2) item;
      if (object instanceof Enemy) {
        float dx = object.Z() - sourceX;
        float dy = object.a0() - sourceY;
        // Distances are compared squared, so 448 px is the radius.
        if (dx * dx + dy * dy < 448f * 448f) {
          ((Enemy) object).alert();
        }
      }
    }
  }

  private void stopEffectMusic(boolean resumePlaylist) {
    effectsManager.setHold(false);
    if (resumePlaylist) {
      effectsManager.resumePlaylist();
    }
  }

  private ItemBase createGlueItem(String name) {
    return name.equals("glue") ? new ItemGlue() : null;
  }

  private void handleDoorAction(Door door, int type) {
    int col = (int) (door.Z() / tileWidth);
    int row = (int) (door.a0() / tileHeight);
    if (type == Door.EVENT_OPENED) {
      int[][] grid = pathFinder.getGrid();
      // The grid is changed in place and then handed back, so the path finder picks up the opened
      // or closed door tile.
      grid[row][col] = 1;
      pathFinder.setGrid(grid);
    } else if (type == Door.EVENT_CLOSED) {
      int[][] grid = pathFinder.getGrid();
      grid[row][col] = -1;
      pathFinder.setGrid(grid);
    } else if (type == TriggerDoor.EVENT_LOCK) {
      b(((TriggerDoor) door).getBarrier());
    } else if (type == TriggerDoor.EVENT_UNLOCK) {
      ((TriggerDoor) door).getBarrier().R0();
    }
  }

  private void handleCannonAction(EnemyCannon source, int evt, int data) {
    Projectile projectile = null;
    if (evt == EnemyCannon.EVENT_AIM) {
      boolean fireResult = false;
      if (!player.isHidden()) {
        Player target = player;
        com.badlogic.gdx.math.q diff = new com.badlogic.gdx.math.q();
        diff.a = target.Z() - source.Z();
        diff.b = target.a0() - source.a0();
        float range = source.getRange();
        // Fires only at a visible player inside range, which is squared here for the comparison,
        // and only when the 10 / range check passes. Otherwise aim is cleared.
        if (diff.d() < range * range && a(source, target, 10, range)) {
          fireResult = source.aimAt(target);
        }
      }
      if (!fireResult) {
        source.aimAt((d.b.a.j.j.c_2) null);
      }
    } else if (evt == EnemyCannon.EVENT_FIRE) {
      float deg = source.getAngle();
      com.badlogic.gdx.math.q force = new com.badlogic.gdx.math.q(200.0f, 0.0f);
      if (source instanceof RocketCannon) {
        d.b.a.j.j.c_2 target = source.getTarget();
        // A rocket cannon fires nothing without a target. Rockets start at 150 and bullets at 200,
        // both along the cannon's angle.
        if (target != null) {
          projectile = new HomingRocket(target);
          force.a = 150.0f;
        }
      } else {
        projectile = new Bullet();
      }
      force.d(deg);
      if (projectile != null) {
        // muzzle sits 20 pixels in front of the cannon
        com.badlogic.gdx.math.q pos = new com.badlogic.gdx.math.q(20.0f, 0.0f);
        pos.d(deg);
        pos.a += source.Z();
        pos.b += source.a0();
        projectile.c(pos.a, pos.b);
        a(projectile);
        projectile.h(force.a, force.b);
        projectile.a(
            new d.b.a.j.j.c_2.a() {
              @Override
              public void a(d.b.a.j.j.c_2 body, int event, d.b.a.j.g.b_2 payload) {
                if (event == Projectile.EVENT_HIT) {
                  spawnHitEffect(body.Z(), body.a0());
                  SoundManager.getInstance().play("hit");
                }
              }
            });
      }
    }
  }

  private void bindEnemyListener(final Enemy enemy, d.a.a.w.f_2 object) {
    enemy.a(
        (source, evt, payload) -> {
          Enemy target = (Enemy) source;
          if (evt == Enemy.EVENT_WANDER) {
            pickWanderTarget(target);
          } else if (evt == Enemy.EVENT_TARGET_PLAYER) {
            attachPlayerBinding(target);
          } else if (evt == Enemy.EVENT_GO_TO_MARKER) {
            d.a.a.y.a.b_2 startMarker = target.getMarker();
            if (startMarker != null) {
              pathFinder.findPath(target, startMarker.Z(), startMarker.a0());
            }
          } else if (evt == Enemy.EVENT_SEEK_DONUT) {
            chaseDonut(target);
          } else if (evt == Enemy.EVENT_CHASE_START) {
            // Compared by identity; an enemy is listed at most once.
            if (!chasingEnemies.contains(enemy, true)) {
              chasingEnemies.add(enemy);
            }
          } else if (evt == Enemy.EVENT_CHASE_END) {
            chasingEnemies.removeValue(enemy, true);
            int chasingCount = chasingEnemies.size;
          } else if (evt == Enemy.EVENT_SNORE) {
            if (source.K0()) {
              SoundManager.getInstance().play("ngorok");
              final d.a.a.y.a.k.e_2 indicator = d.b.a.j.e_2.a(Atlases.sprites, "z");
              indicator.k(source.Z());
              indicator.l(source.a0() + 20f);
              a(indicator);
              indicator.a(d.a.a.y.a.j.a.a(com.badlogic.gdx.math.h.a(-20, 20), 50f, 1.5f));
              indicator.a(d.a.a.y.a.j.a.b(1f));
              // The snore marker is removed after 2 s.
              timer.a(2f, () -> indicator.f0());
            }
          } else if (evt == Enemy.EVENT_BUMP) {
            spawnHitEffect(
                enemy.w0().a < 0
                    ? source.x0()
                    : source.w0().a > 0 ? source.R() : source.Z(),
                source.w0().b > 0
                    ? source.W()
                    : source.w0().b < 0 ? source.r0() : source.a0());
          }
        });
    a((d.b.a.j.j.c_2) enemy);
  }

  /** Lets the enemy go for the nearest visible donut within 320 pixels. */
  private void chaseDonut(Enemy enemy) {
    // bestDist only counts once best is set. Ties keep the earlier slot.
    DeviceSlot best = null;
    float bestDist = 0;
    for (Object item : y) {
      d.b.a.j.j.c_2 object = (d.b.a.j.j.c_2) item;
      if (object instanceof DeviceSlot
          && ((DeviceSlot) object).getDevice() instanceof DonatDevice) {
        float dx = object.Z() - enemy.Z();
        float dy = object.a0() - enemy.a0();
        // Slots that fail the 10 / 320 check are skipped before distances are compared.
        if (!a(enemy, object, 10, 320.0f)) {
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
      enemy.setBait(best);
    }
  }

  /** Pushes a steering actor diagonally around the corner of the single body it touches. */
  private void slideAlongContact(SteeringActor actor) {
    Array<?> contacts = actor.getContacts();
    com.badlogic.gdx.math.q direction = actor.getDirection();
    // With zero or several contacts the direction is left alone.
    if (contacts.size == 1) {
      d.b.a.j.j.c_2 contact = (d.b.a.j.j.c_2) contacts.get(0);
      // Moving left with the actor's centre past the contact's R() side, it is turned up-left or
      // down-left depending on which side of the contact its centre lies. The other branches
      // mirror this for right, up and down.
      if (direction.a < 0.0f && actor.Z() > contact.R()) {
        if (contact.W() < actor.a0()) {
          actor.h(-1.0f, 1.0f);
        } else if (contact.r0() > actor.a0()) {
          actor.h(-1.0f, -1.0f);
        }
      } else if (direction.a > 0.0f && actor.Z() < contact.x0()) {
        if (contact.W() < actor.a0()) {
          actor.h(1.0f, 1.0f);
        } else if (contact.r0() > actor.a0()) {
          actor.h(1.0f, -1.0f);
        }
      } else if (direction.b > 0.0f && actor.a0() < contact.r0()) {
        if (contact.R() < actor.Z()) {
          actor.h(1.0f, 1.0f);
        } else if (contact.x0() > actor.Z()) {
          actor.h(-1.0f, 1.0f);
        }
      } else if (direction.b < 0.0f && actor.a0() > contact.W()) {
        if (contact.R() < actor.Z()) {
          actor.h(1.0f, -1.0f);
        } else if (contact.x0() > actor.Z()) {
          actor.h(-1.0f, -1.0f);
        }
      }
    }
  }

  /** Loads the level config and map, builds the path grid and the HUD. */
  @Override
  protected void c() {
    super.c();
    stageOverlay = new d.a.a.y.a.h(f, h_3);

    // Order matters. soundPlayer must exist before loadConfig adds to it, and loadConfig sets the
    // time the HUD reads. loadMap sets tile and map sizes and creates the bodies that
    // buildPathGrid and createHud scan.
    timer = new c_2();
    soundPlayer = new DelayedSoundPlayer();
    loadConfig();

    for (String name : levelConfig.music.split(",")) {
      // String.split always yields at least one entry, so an empty music string still adds one
      // empty name.
      musicNames.add(name);
    }
    effectsManager = new MusicPlaylist(musicNames);

    loadMap();
    buildPathGrid();

    for (Object item : x) {
      d.b.a.j.j.c_2 object = (d.b.a.j.j.c_2) item;
      if (object instanceof SteeringActor) {
        f((d.a.a.y.a.b_2) object);
        a((d.a.a.y.a.b_2) object);
        if (darknessLayer != null) {
          darknessLayer.addLight(object);
        }
      } else if (object instanceof PassiveBody) {
        if (darknessLayer != null) {
          darknessLayer.addLight(object);
        }
      }
    }

    // A level without an "exit" object leaves exitDoor null, so showExitMarker must not be reached
    // in such a level.
    if (exitDoor != null) {
      exitDoor.c(objectZIndex);
      // hidden until every star is collected
      exitDoor.c(false);
    }

    a((float) mapWidthPx, (float) mapHeightPx, 3);
    D.a(1.0f);
    if (player != null) {
      D.a((d.a.a.y.a.b_2) player);
      D.a(player);
    }
    createHud();

    // The level starts running only after everything is built. On level index 1 the intro dialog
    // pauses it again until closed.
    gameState = 1;
    // levelIndex stays -1 until setLevelIndex is called, so the intro shows only when index 1 is
    // set before c() runs.
    if (getLevelIndex() == 1) {
      showIntroDialog();
    }
  }

  protected void createHud() {
    leftHud = new ButtonHolder(true);
    b(leftHud);
    leftHud.l(j() - 20.0f);
    leftHud.k(6.0f);

    rightHud = new ButtonHolder(false);
    b(rightHud);
    rightHud.l(j() - 20.0f);
    rightHud.k(k() - 6.0f);

    // The key bar lists key ids in level order and is hidden when the level has no keys.
    Array<Integer> keys = new Array<>();
    for (Object item : x) {
      d.b.a.j.j.c_2 object = (d.b.a.j.j.c_2) item;
      if (object.C0() == 4) {
        keys.add(((KeyItem) object).getKeyId());
      }
    }
    int[] keyArray = new int[keys.size];
    for (int i = 0; i < keyArray.length; i++) {
      keyArray[i] = keys.get(i);
    }
    keyCounter = new KeyListBar(keyArray);
    leftHud.c(keyCounter);
    if (keys.size == 0) {
      keyCounter.c(false);
    }
    levelInfo = new CoinCounter();
    rightHud.c(levelInfo);

    // The timer widget exists only for a positive time. The countdown in c() is skipped without
    // it.
    if (timeLeft > 0) {
      timeBar = new TimerWidget();
      rightHud.b(timeBar, false);
      timeBar.setTime(timeLeft);
    }

    // The number of numbered items present at load sets the tray size. Filling it reveals the
    // exit.
    int itemCount = 0;
    for (Object item : x) {
      if ((d.b.a.j.j.c_2) item instanceof NumberedItem) itemCount += 1;
    }
    starCounter = new ItemTray(itemCount);
    b(starCounter);
    starCounter.k(k() / 2f - starCounter.Y() / 2f);
    starCounter.l(j() - 33f);

    d.a.a.y.a.b_2 backpack =
        new d.a.a.y.a.k.f_2(new l(Atlases.ui.b("bag")), new l(Atlases.ui.b("bag2")));
    b(backpack);
    backpack.k(k() - backpack.Y() - 10f);
    backpack.l(j() - backpack.M() - 44f);
    backpack.b(
        new d.a.a.y.a.l.c_2() {
          @Override
          public void b(d.a.a.y.a.f_2 actor, float x, float y) {
            SoundManager.getInstance().play("tombol");
            showInGameMenu();
          }
        });

    // Touch area in the lower part of the screen that drives the joystick
    d.a.a.y.a.e_2 padTouchpad = new d.a.a.y.a.e_2();
    padTouchpad.d(k() / 2f, j() * 3f / 4f);
    b(padTouchpad);
    padTouchpad.a(
        new d.a.a.y.a.l.c_2() {
          @Override
          public boolean a(d.a.a.y.a.f_2 actor, float x, float y, int pointer, int button) {
            joystick.G();
            joystick.r().d = 1f;
            joystick.c(x, y);
            joystick.press();
            return super.a(actor, x, y, pointer, button);
          }

          @Override
          public void b(d.a.a.y.a.f_2 actor, float x, float y, int pointer, int button) {
            joystick.release();
            joystick.a(d.a.a.y.a.j.a.b(0.3f));
            super.b(actor, x, y, pointer, button);
          }

          @Override
          public void a(d.a.a.y.a.f_2 actor, float x, float y, int pointer) {
            joystick.e(x, y);
            super.a(actor, x, y, pointer);
          }
        });
    joystick = new Joystick();
    padTouchpad.b(joystick);
    joystick.c(110.0f, 90.0f);

    // Zoom the camera while held
    d.a.a.y.a.b_2 zoomButton =
        new d.a.a.y.a.k.f_2(
            new l(Atlases.ui.b("zoom_btn")), new l(Atlases.ui.b("zoom_btn_down")));
    b(zoomButton);
    zoomButton.a(k() - 50f, 16);
    zoomButton.l(50f);
    zoomButton.b(
        new d.a.a.y.a.l.c_2() {
          @Override
          public boolean a(d.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
            // 1.4 while pressed, back to 1.0 on release, both over 0.3 s.
            LevelScreen.this.D.a(1.4f, 0.3f, com.badlogic.gdx.math.g.d, true);
            return super.a(event, x, y, pointer, button);
          }

          @Override
          public void b(d.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
            LevelScreen.this.D.a(1.0f, 0.3f, com.badlogic.gdx.math.g.d, true);
            super.b(event, x, y, pointer, button);
          }
        });

    // Walk instead of run while held
    d.a.a.y.a.b_2 walkButton =
        new d.a.a.y.a.k.f_2(
            new l(Atlases.ui.b("walk_btn")), new l(Atlases.ui.b("walk_btn_down")));
    b(walkButton);
    walkButton.a(zoomButton.Z() - 50f, 16);
    walkButton.l(zoomButton.a0());
    walkButton.b(
        new d.a.a.y.a.l.c_2() {
          @Override
          public boolean a(d.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
            walkMode = true;
            return super.a(event, x, y, pointer, button);
          }

          @Override
          public void b(d.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
            walkMode = false;
            super.b(event, x, y, pointer, button);
          }
        });

    d.a.a.y.a.b_2 helpButton =
        new d.a.a.y.a.k.f_2(
            d.b.a.j.e_2.a("images/help_btn.png").l0(),
            d.b.a.j.e_2.a("images/help_btn_down.png").l0());
    b(helpButton);
    helpButton.k(5f);
    helpButton.l(j() - helpButton.M() - 40f);
    helpButton.b(
        new d.a.a.y.a.l.c_2() {
          @Override
          public void b(d.a.a.y.a.f_2 event, float x, float y) {
            SoundManager.getInstance().play("tombol");
            showIntroDialog();
          }
        });
  }

  private void loadMap() {
    i.a.b("Level", "load tmx");
    map = ResourceLoader.loadMap("tiled/" + levelName + ".tmx");
    d.a.a.w.h mapProperties = map.y();
    mapColumns = mapProperties.a("width", Integer.class).intValue();
    mapRows = mapProperties.a("height", Integer.class).intValue();
    tileWidth = mapProperties.a("tilewidth", Integer.class).intValue();
    tileHeight = mapProperties.a("tileheight", Integer.class).intValue();
    // Example: 40 columns of 32 px make a map 1280 px wide.
    mapWidthPx = mapColumns * tileWidth;
    mapHeightPx = mapRows * tileHeight;
    D.a(new Rectangle(0.0f, 0.0f, mapWidthPx, mapHeightPx));
    map.x();
    for (d.a.a.w.d_2 entry : map.x()) {
      if (entry instanceof d.a.a.w.k.f_2) {
        d.b.a.j.l.a overlay = null;
        // Only the first "dark" tile layer becomes the darkness layer; further ones get no
        // overlay.
        if (entry.b().equals("dark")) {
          if (darknessLayer == null) {
            darknessLayer = new LightEffectLayer(h_3, map, (d.a.a.w.k.f_2) entry, d_4);
            stageOverlay.a(darknessLayer);
            overlay = darknessLayer;
          }
        } else {
          overlay = new d.b.a.j.l.a(h_3, map, (d.a.a.w.k.f_2) entry, d_4);
          a(overlay);
        }
        if (overlay != null) {
          // A layer without a "light" property uses 1.0.
          overlay.m(entry.e().a("light", Float.valueOf(1.0f), Float.class).floatValue());
        }
      } else if (entry.c().d() > 0) {
        // Of object layers, only "wall" and "object" are read; others are skipped.
        if (entry.b().equals("wall")) {
          for (d.a.a.w.f_2 object : entry.c()) {
            spawnWallBody(object);
          }
        } else if (entry.b().equals("object")) {
          for (d.a.a.w.f_2 object : entry.c()) {
            spawnObject(object);
          }
        }
      }
      loadedLayerCount += 1;
    }
  }

  @Override
  protected void n() {
    // Rebuilt from y on each call, so the depth sort covers exactly the current attached actors.
    sortedActors.clear();
    for (Object item : y) {
      d.b.a.j.j.c_2 object = (d.b.a.j.j.c_2) item;
      if (object instanceof AttachedActor) {
        sortedActors.add((AttachedActor) object);
      }
    }
  }
}
