/*
 * Runs grid path searches one at a time on a background thread and hands each result back through
 * PathCallback on the thread that calls update. requestPath queues start and end points. update
 * delivers the last finished result and starts the next queued search when none is running, and
 * applyPath stores each result under the same lock. Grid changes made during a search are copied
 * and applied by the first update after it ends, so a search always runs on one grid.
 */
package com.calbeza.labyrinth.labman.door;

import com.badlogic.gdx.utils.Array;

import app.simplify.PolylineSimplifier;
import app.scene.graph.CachedActor;

public class PathFinder {

    private static class PathRequest {

        private CachedActor sprite;

        private float startX;
        private float startY;
        private float endX;
        private float endY;

    }

    private final app.ui.pathfinding.PathFinder searcher;
    private final Array<PathRequest> requestQueue;
    /**
     * Pixel size of one tile, used to turn positions into tile indices and tile indices back into
     * tile centres.
     */
    private final int tileWidth;
    private final int tileHeight;
    private PathCallback callback;
    private boolean busy;
    private PathRequest currentRequest;

    private int[][] grid;
    /**
     * Copy of a grid received while busy; update applies it before the next search starts.
     */
    private int[][] pendingGrid;
    private float[] path;
    /**
     * Actor whose search finished and whose path awaits delivery. One slot is enough because
     * update delivers it before starting another search.
     */
    private CachedActor pendingSprite;

    public PathFinder(int[][] grid,
                      int tileWidth,
                      int tileHeight,
                      PathCallback callback) {

        this.requestQueue = new Array<>();
        this.callback = callback;

        searcher = new app.ui.pathfinding.PathFinder();
        searcher.setMaxIterations(4000);
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        setGrid(grid);

    }

    /**
     * The busy copy is sized from newGrid[0], so newGrid must be non-empty and rectangular.
     */
    public synchronized void setGrid(int[][] newGrid) {

        if (busy) {
            // a search is running, keep a copy until it has finished
            pendingGrid = new int[newGrid.length][newGrid[0].length];
            copyGrid(newGrid, pendingGrid);
        } else {
            grid = newGrid;
            searcher.setGrid(grid);
        }

    }

    public synchronized void update() {

        // Delivery comes first, so a result that finished since the last call is passed on before
        // a new search can overwrite path.
        if (pendingSprite != null) {
            callback.onPathReady(pendingSprite, path);
            pendingSprite = null;
        }

        if (busy) {
            return;
        }

        if (pendingGrid != null) {
            // busy is false here, so setGrid takes the direct branch and hands the copy to the
            // searcher.
            setGrid(pendingGrid);
            pendingGrid = null;
        }

        if (requestQueue.size > 0) {
            PathRequest request = requestQueue.first();
            requestQueue.removeIndex(0);
            startSearch(request);
        }

    }

    public int[][] getGrid() {
        return grid;
    }

    public int queryCost(int x, int y) {
        return searcher.getTileCost(x, y);
    }

    private void copyGrid(int[][] src, int[][] dst) {

        // Rows are indexed by y and columns by x; dst must have at least src's dimensions.
        for (int x = 0; x < src[0].length; x++) {
            for (int y = 0; y < src.length ; y++) {
                dst[y][x] = src[y][x];
            }
        }

    }

    public void requestPath(CachedActor sprite, float endX, float endY) {

        // Requests beyond this are dropped silently. The check still passes at a size of 25, so
        // the queue holds at most 26.
        if (requestQueue.size > 25) {
            return;
        }

        PathRequest request = new PathRequest();
        request.sprite = sprite;
        request.startX = sprite.getX();
        request.startY = sprite.getY();
        request.endX = endX;
        request.endY = endY;

        requestQueue.add(request);

    }

    private void startSearch(final PathRequest request) {

        busy = true;
        currentRequest = request;

        // Casting truncates toward zero: with a tile width of 32, x 70 falls in tile 2.
        final int startTileX = (int) (request.startX / tileWidth);
        final int startTileY = (int) (request.startY / tileHeight);
        final int endTileX = (int) (request.endX / tileWidth);
        final int endTileY = (int) (request.endY / tileHeight);

        // The result comes back through fields that the next update call reads; applyPath and
        // update hold the same lock, so a result is never set between update's two checks.
        new Thread(() -> {

            int[] nodes = searcher.findPath(startTileX, startTileY, endTileX, endTileY);
            if (nodes != null) {
                // The node list is simplified in tile coordinates, with tolerance 0.1, before
                // conversion to pixels.
                applyPath(PolylineSimplifier.simplify(nodes, 0.1f));
            }
            else {
                applyPath(null);
            }
        }).start();

    }

    private synchronized void applyPath(int[] nodes) {

        if (nodes != null) {

            path = new float[nodes.length];
            for (int i = 0; i < nodes.length / 2; i++) {
                // Node pairs are x, y tile indices mapped to tile centres: tile 2 at width 32
                // becomes 2 * 32 + 16 = 80.
                path[i * 2] = nodes[i * 2] * tileWidth + (tileWidth / 2f);
                path[i * 2 + 1] = nodes[i * 2 + 1] * tileHeight + (tileHeight / 2f);
            }
        }
        else {
            // A failed search still delivers, with a null path, so the caller hears back for every
            // started request.
            path = null;
        }

        pendingSprite = currentRequest.sprite;
        currentRequest = null;
        // Cleared last, after the result fields are set, so update never starts a new search
        // before the result is stored.
        busy = false;

    }

    public interface PathCallback {
        void onPathReady(CachedActor actor, float[] path);
    }

}
