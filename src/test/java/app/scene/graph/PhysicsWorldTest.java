/*
 * Exercises PhysicsWorld in a headless libGDX run: blocking and sliding against walls, the spatial
 * trees, polygon shapes, visibility, removal and line of sight. The World subclass drives the
 * simulation by calling beforeAct with a fixed 0.016 s step and setting the mover's velocity each
 * frame. Body records what it collided with and how often it was hit, so tests can check the
 * callbacks. Each test runs inside TestGdx.run.
 */
package app.scene.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.calbeza.labyrinth.labman.TestGdx;

import org.junit.BeforeClass;
import org.junit.Test;

import app.sprite.BaseScreen;

public class PhysicsWorldTest {

    static class World extends PhysicsWorld {
        World(float mapW, float mapH, float cameraX, float cameraY) {
            initialize(new SpriteBatch());
            initTrees(mapW, mapH, 3);
            // The camera is placed at the point under test, probably so that the world's visible
            // area covers the bodies there.
            getCamera().position.set(cameraX, cameraY, 0);
        }

        @Override
        protected void onVisibleRefresh() {
        }

        void step(int frames, CachedActor mover, float vx, float vy) {
            for (int i = 0; i < frames; i++) {
                // The velocity is set again on every frame, so the mover keeps pushing whatever
                // the world did to its velocity after a contact.
                if (mover != null) mover.setVelocityXY(vx, vy);
                // With 0.016 s per frame, 30 frames cover 0.48 s, which at a speed of 300 would
                // move a free body 144 units.
                beforeAct(0.016f);
            }
        }
    }

    static class Body extends CachedActor {
        final Array<CachedActor> walls = new Array<>();
        int hits;

        @Override
        public void onCollisionStart(Array<CachedActor> colliders) {
            // Keeps every collider reported at the start of a contact, so a test can check that a
            // particular wall was among them.
            walls.addAll(colliders);
        }

        @Override
        public void onHit(CachedActor target) {
            hits++;
        }
    }

    @BeforeClass
    public static void setUp() {
        TestGdx.start();
        // The design size is set once for all tests, before any world is built.
        BaseScreen.designWidth = 800;
        BaseScreen.designHeight = 480;
    }

    static CachedActor wall(World world, float x, float y, float w, float h) {
        CachedActor wall = new CachedActor();
        wall.setBodySize(w, h);
        wall.setPosition(x, y);
        world.addStaticBody(wall);
        return wall;
    }

    static Body body(World world, float x, float y) {
        Body body = new Body();
        body.setPosition(x, y);
        world.addBody(body);
        return body;
    }

    @Test
    public void bodyPushedIntoWallStopsAtItAndSlidesAlong() {
        TestGdx.run(() -> {
            // The player starts below the wall and is pushed up and to the right. Free of the wall
            // it would gain 48 in x and 144 in y over 30 frames.
            World world = new World(1000, 1000, 500, 400);
            CachedActor wall = wall(world, 500, 400, 200, 40);
            Body player = body(world, 450, 350);

            world.step(30, player, 100, 300);

            // The top must stop at the wall's bottom edge, within one unit of it, neither passing
            // through nor halting early.
            assertTrue(player.getTop() <= wall.getBottom());
            assertTrue(player.getTop() > wall.getBottom() - 1);
            // 450 + 48 = 498, so the sideways motion survives the vertical block.
            assertTrue("slides along the wall", player.getX() > 490);
            assertTrue(player.walls.contains(wall, true));
        });
    }

    @Test
    public void wallInAChildNodeStopsABodyStraddlingTheSplit() {
        TestGdx.run(() -> {
            // Runs once with a square map split at x 500 and once with a map four times as wide as
            // high, split at x 1000.
            assertWallStops(1000, 1000, 500);
            assertWallStops(2000, 500, 1000);
        });
    }

    private static void assertWallStops(float mapW, float mapH, float splitX) {
        World world = new World(mapW, mapH, splitX, 240);
        // Ten small walls along the bottom make more than eight objects, enough to make a QuadNode
        // split.
        for (int i = 0; i < 10; i++) wall(world, 40 + i * 40, 40, 32, 32);
        CachedActor wall = wall(world, splitX + 64, 300, 120, 32);
        // The player sits on the split line, so it straddles both halves while the blocking wall
        // lies wholly on the right.
        Body player = body(world, splitX, 240);

        // 20 frames at 300 give 96 units upward, more than the distance from 240 to the wall at
        // 300.
        world.step(20, player, 0, 300);

        assertTrue(player.getTop() <= wall.getBottom());
    }

    @Test
    public void treeQueryReturnsNeighboursAcrossASplitButNotFarBodies() {
        TestGdx.run(() -> {
            // Walls are spaced 400 apart from x 200, so wall 19 is at 7800, wall 20 at 8000 and
            // wall 39 at 15800.
            QuadNode tree = new SplitNode(0, 0, 0, 16000, 500);
            Array<CachedActor> walls = new Array<>();
            for (int i = 0; i < 40; i++) {
                CachedActor wall = new CachedActor();
                wall.setBodySize(32, 32);
                wall.setPosition(200 + i * 400, 250);
                walls.add(wall);
                tree.insert(wall);
            }
            CachedActor straddling = new CachedActor();
            straddling.setBodySize(420, 32);
            // 420 units wide at 8000, this box reaches across the middle of the 16000 span where
            // the neighbours lie.
            straddling.setPosition(8000, 250);
            CachedActor farRight = new CachedActor();
            farRight.setBodySize(32, 32);
            farRight.setPosition(15800, 250);

            Array<CachedActor> out = new Array<>();
            tree.query(out, straddling);
            assertTrue(out.contains(walls.get(19), true));
            assertTrue(out.contains(walls.get(20), true));

            out.clear();
            tree.query(out, farRight);
            assertTrue(out.contains(walls.get(39), true));
            // Wall 30, at 12200, lies far from the query box at 15800 and must be left out.
            assertFalse(out.contains(walls.get(30), true));

            // A node twice as wide as high halves left and right, and is searched that way too.
            QuadNode wide = new SplitNode(0, 0, 0, 1000, 500);
            // Nine walls, one more than eight, make the node split. All of them lie right of x
            // 500.
            for (int i = 0; i < 9; i++) {
                CachedActor wall = new CachedActor();
                wall.setPosition(620 + i * 40, 100);
                wide.insert(wall);
            }
            CachedActor above = new CachedActor();
            above.setPosition(100, 270);
            wide.insert(above);
            CachedActor below = new CachedActor();
            // The node is 500 high, so y 270 and 230 fall on either side of its midpoint at 250.
            // Finding above from below shows that no row split was made.
            below.setPosition(100, 230);
            out.clear();
            wide.query(out, below);
            assertTrue(out.contains(above, true));
        });
    }

    @Test
    public void polygonBodiesTakeTheirOutlineForPointTestsAndDebugDrawing() {
        TestGdx.run(() -> {
            // The global debug flag is saved and restored in finally so that other tests see its
            // original value.
            boolean debug = PhysicsWorld.debugEnabled;
            PhysicsWorld.debugEnabled = true;
            try {
                for (int type : new int[] {1, 3}) {
                    CachedActor body = new CachedActor() {
                        {
                            setBodySize(40, 20);
                            shapeType = type;
                        }
                    };
                    body.setPosition(100, 100);
                    // The two points differ only in x. The outline must include 115 and leave out
                    // 125.
                    assertTrue(body.containsPoint(115, 105));
                    assertFalse(body.containsPoint(125, 105));
                    // With debug on, refreshing and then disposing the cache draws the outline
                    // through the debug path.
                    body.refreshCacheIfEnabled();
                    body.disposeCache();
                }
            } finally {
                PhysicsWorld.debugEnabled = debug;
            }
        });
    }

    @Test
    public void onlyVisibleBodiesTouchEachOther() {
        TestGdx.run(() -> {
            World world = new World(1000, 1000, 500, 500);
            Body player = body(world, 500, 500);
            // Exit sits 10 units from the player, close enough to touch.
            Body exit = body(world, 510, 500);
            exit.setVisible(false);

            world.step(2, null, 0, 0);
            // Over two frames the hidden exit produces no hit.
            assertEquals(0, player.hits);

            exit.setVisible(true);
            world.step(1, null, 0, 0);
            // Once visible, both bodies report hits, so the contact is delivered to both sides.
            assertTrue(player.hits > 0);
            assertTrue(exit.hits > 0);
        });
    }

    @Test
    public void removeFromWorldTakesBodiesOutOfTheWorld() {
        TestGdx.run(() -> {
            World world = new World(1000, 1000, 500, 500);
            Body projectile = body(world, 300, 300);
            CachedActor barrier = wall(world, 500, 400, 200, 40);
            // One step runs first so the bodies are in the world before they are taken out.
            world.step(1, null, 0, 0);

            projectile.removeFromWorld();
            barrier.removeFromWorld();
            Body player = body(world, 500, 350);
            // 30 frames at 300 would carry the player 144 units up from 350, right through where
            // the barrier was.
            world.step(30, player, 0, 300);

            assertNull(projectile.getStage());
            assertNull(barrier.getStage());
            // bodies is read directly to prove the world list was emptied, not just the stage.
            assertFalse(world.bodies.contains(projectile, true));
            assertTrue("the barrier no longer blocks", player.getBottom() > barrier.getTop());
        });
    }

    @Test
    public void lineOfSightIsCutByWalls() {
        TestGdx.run(() -> {
            World world = new World(1000, 1000, 500, 500);
            Body enemy = body(world, 300, 500);
            Body player = body(world, 700, 500);
            world.step(1, null, 0, 0);
            // The bodies are 400 apart, so a reach of 600 finds the player and 200 does not.
            assertTrue(world.sweepHits(enemy, player, 10, 600));
            assertFalse(world.sweepHits(enemy, player, 10, 200));

            wall(world, 500, 500, 32, 200);
            // A step runs after adding the wall so the world knows about it before the sweep.
            world.step(1, null, 0, 0);
            assertFalse(world.sweepHits(enemy, player, 10, 600));
        });
    }
}
