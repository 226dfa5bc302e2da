/*
 * Searches a grid for a route between two cells with an A*-style best-first search and returns the
 * route as coordinate pairs. setGrid must run first: it builds the blocked/free grid from packed
 * cell data and drops the work arrays, which findPath then allocates and clears. findPath seeds
 * the start cell's neighbours and then calls expand repeatedly. Each expand closes one cell, opens
 * or updates its neighbours through isBlocked, setDirection and updateCost, and picks the open
 * cell with the lowest cost plus estimate. Each cell's direction code points back to its parent,
 * and nextCell follows those codes from the goal to the start.
 */
package com.privozo.engine;

import java.util.Vector;

public final class PathFinder{
    /**
     * Parallel work arrays sized like grid and indexed [y][x]. visited marks closed cells, open
     * marks frontier cells with 1, and cost and estimate hold the two scoring terms. direction
     * holds a code 1..8 naming the step back to the parent, or 0 for the start and untouched
     * cells.
     */
    private boolean[][] visited;
    private byte[][] open;
    private short[][] cost;
    private short[][] estimate;
    private byte[][] direction;
    private byte startX = (byte) 0;
    private byte startY = (byte) 0;
    private byte goalX = (byte) 0;
    private byte goalY = (byte) 0;
    private byte[][] grid = null;
    private int openCount = 0;
    private int visitCount = 0;
    /**
     * Set by isBlocked to a reason string each time a cell is rejected, so after a search it holds
     * the most recent rejection reason.
     */
    public String message = null;
    /**
     * When true, the four diagonal neighbours are skipped both when seeding the start and in
     * expand, which limits moves to up, down, left and right.
     */
    boolean noDiagonal = false;

    /**
     * Reused by findPath for the traced route; its byte pairs are the same arrays that are placed
     * in the returned result.
     */
    public Vector path = new Vector();


    private void markVisited(final int x, final int y) {
        this.visited[y][x] = true;
        this.visitCount++;
    }
    
    private void setDirection(final int x, final int y, final int direction) {
        this.direction[y][x] = (byte) direction;
    }
    
    /**
     * Sets the cell's cost to its own grid value (1 if blocked, else 0) plus the cost of the
     * parent named by its direction code, and sets its estimate to the Manhattan distance to (tx,
     * ty). The direction must be set first, as both callers do. Example: direction 3 at (4,2) adds
     * cost[2][3]; a free cell whose parent cost is 0 gets cost 0, and with target (7,6) its
     * estimate is 3 + 4 = 7.
     */
    private void updateCost(final int x, final int y, final int tx, final int ty) {
        final short[] row = this.cost[y];
        int total = (this.grid[y][x] == 1) ? 1 : 0;
        switch (this.direction[y][x]) {
            case 1: {
                total += this.cost[y - 1][x];
                break;
            }
            case 2: {
                total += this.cost[y + 1][x];
                break;
            }
            case 3: {
                total += this.cost[y][x - 1];
                break;
            }
            case 4: {
                total += this.cost[y][x + 1];
                break;
            }
            case 5: {
                // Code 5 adds the parent cost only when diagonals are allowed; the other diagonal
                // codes add it unconditionally.
                if (!this.noDiagonal) {
                    total += this.cost[y - 1][x - 1];
                    break;
                }
                break;
            }
            case 6: {
                total += this.cost[y - 1][x + 1];
                break;
            }
            case 7: {
                total += this.cost[y + 1][x - 1];
                break;
            }
            case 8: {
                total += this.cost[y + 1][x + 1];
                break;
            }
            // Direction 0 means no parent, so the cost is the grid value alone.
            default: {
                total = this.grid[y][x];
                break;
            }
        }
        row[x] = (short)total;
        this.estimate[y][x] = (short)(Math.abs(x - tx) + Math.abs(y - ty));
    }
    
    // records the cell and steps back toward its parent along the stored direction
    private byte[] nextCell(byte x, byte y, final Vector vector) {
        vector.addElement(new byte[] { x, y });
        // Each code moves opposite to the offset used when it was set. A cell opened at x+1 of its
        // parent carries 3, so x is decremented; a cell carrying 5 sits down-right of its parent
        // and steps to (x-1, y-1). Code 0 returns the same cell unchanged.
        switch (this.direction[y][x]) {
            case 1: {
                --y;
                break;
            }
            case 2: {
                ++y;
                break;
            }
            case 3: {
                --x;
                break;
            }
            case 4: {
                ++x;
                break;
            }
            case 5: {
                --x;
                --y;
                break;
            }
            case 6: {
                ++x;
                --y;
                break;
            }
            case 7: {
                --x;
                ++y;
                break;
            }
            case 8: {
                ++x;
                ++y;
                break;
            }
        }
        return new byte[] { x, y };
    }
    
    private void markOpen(final int x, final int y) {
        this.open[y][x] = 1;
        this.openCount++;
    }
    
    private void unmarkOpen(final int x, final int y) {
        this.open[y][x] = 0;
        this.openCount--;
    }

    
    /**
     * Closes (x, y), opens or re-parents its free neighbours, and returns the next cell to expand
     * as {x, y}. A neighbour that is not yet open is opened with a direction pointing back here.
     * An already open neighbour is re-parented only when the cost through this cell is lower. If
     * no open cell remains, the returned pair is (x, y) itself.
     */
    private int[] expand(final int x, final int y, final int tx, final int ty) {
        int bestX = x;
        int bestY = y;
        this.unmarkOpen(x, y);
        this.markVisited(x, y);
        if (!this.isBlocked(x + 1, y)) {
            if (this.open[y][x + 1] == 0) {
                this.markOpen(x + 1, y);
                this.setDirection(x + 1, y, 3);
                this.updateCost(x + 1, y, tx, ty);
            }
            else if (this.open[y][x + 1] == 1 && this.cost[y][x] + this.grid[y][x + 1] < this.cost[y][x + 1]) {
                this.setDirection(x + 1, y, 3);
                this.updateCost(x + 1, y, tx, ty);
            }
        }
        if (!this.isBlocked(x - 1, y)) {
            if (this.open[y][x - 1] == 0) {
                this.markOpen(x - 1, y);
                this.setDirection(x - 1, y, 4);
                this.updateCost(x - 1, y, tx, ty);
            }
            else if (this.open[y][x - 1] == 1 && this.cost[y][x] + this.grid[y][x - 1] < this.cost[y][x - 1]) {
                this.setDirection(x - 1, y, 4);
                this.updateCost(x - 1, y, tx, ty);
            }
        }
        if (!this.isBlocked(x, y + 1)) {
            if (this.open[y + 1][x] == 0) {
                this.markOpen(x, y + 1);
                this.setDirection(x, y + 1, 1);
                this.updateCost(x, y + 1, tx, ty);
            }
            else if (this.open[y + 1][x] == 1 && this.cost[y][x] + this.grid[y + 1][x] < this.cost[y + 1][x]) {
                this.setDirection(x, y + 1, 1);
                this.updateCost(x, y + 1, tx, ty);
            }
        }
        if (!this.isBlocked(x, y - 1)) {
            if (this.open[y - 1][x] == 0) {
                this.markOpen(x, y - 1);
                this.setDirection(x, y - 1, 2);
                this.updateCost(x, y - 1, tx, ty);
            }
            else if (this.open[y - 1][x] == 1 && this.cost[y][x] + this.grid[y - 1][x] < this.cost[y - 1][x]) {
                this.setDirection(x, y - 1, 2);
                this.updateCost(x, y - 1, tx, ty);
            }
        }
        if (!this.noDiagonal && !this.isBlocked(x - 1, y - 1)) {
            if (this.open[y - 1][x - 1] == 0) {
                this.markOpen(x - 1, y - 1);
                this.setDirection(x - 1, y - 1, 8);
                this.updateCost(x - 1, y - 1, tx, ty);
            }
            else if (this.open[y - 1][x - 1] == 1 && this.cost[y - 1][x - 1] + this.grid[y - 1][x - 1] < this.cost[y - 1][x - 1]) {
                this.setDirection(x - 1, y - 1, 8);
                this.updateCost(x - 1, y - 1, tx, ty);
            }
        }
        if (!this.noDiagonal && !this.isBlocked(x + 1, y - 1)) {
            if (this.open[y - 1][x + 1] == 0) {
                this.markOpen(x + 1, y - 1);
                this.setDirection(x + 1, y - 1, 7);
                this.updateCost(x + 1, y - 1, tx, ty);
            }
            else if (this.open[y - 1][x + 1] == 1 && this.cost[y - 1][x + 1] + this.grid[y - 1][x + 1] < this.cost[y - 1][x + 1]) {
                this.setDirection(x + 1, y - 1, 7);
                this.updateCost(x + 1, y - 1, tx, ty);
            }
        }
        if (!this.noDiagonal && !this.isBlocked(x - 1, y + 1)) {
            if (this.open[y + 1][x - 1] == 0) {
                this.markOpen(x - 1, y + 1);
                this.setDirection(x - 1, y + 1, 6);
                this.updateCost(x - 1, y + 1, tx, ty);
            }
            else if (this.open[y + 1][x - 1] == 1 && this.cost[y + 1][x - 1] + this.grid[y + 1][x - 1] < this.cost[y + 1][x - 1]) {
                this.setDirection(x - 1, y + 1, 6);
                this.updateCost(x - 1, y + 1, tx, ty);
            }
        }
        if (!this.noDiagonal && !this.isBlocked(x + 1, y + 1)) {
            if (this.open[y + 1][x + 1] == 0) {
                this.markOpen(x + 1, y + 1);
                this.setDirection(x + 1, y + 1, 5);
                this.updateCost(x + 1, y + 1, tx, ty);
            }
            else if (this.open[y + 1][x + 1] == 1 && this.cost[y + 1][x + 1] + this.grid[y + 1][x + 1] < this.cost[y + 1][x + 1]) {
                this.setDirection(x + 1, y + 1, 5);
                this.updateCost(x + 1, y + 1, tx, ty);
            }
        }
        // Linear scan over the whole grid for the open cell with the smallest cost + estimate. The
        // strict comparison keeps the first such cell in row-major order on a tie, so with equal
        // scores (x=1, y=0) wins over (x=0, y=1). The starting value 65535 exceeds any sum of two
        // shorts, which is at most 65534.
        int best = 65535;
        for (int i = 0; i < this.grid.length; ++i) {
            for (int j = 0; j < this.grid[i].length; ++j) {
                if (this.open[i][j] == 1 && best > this.cost[i][j] + this.estimate[i][j]) {
                    best = this.cost[i][j] + this.estimate[i][j];
                    bestY = i;
                    bestX = j;
                }
            }
        }
        return new int[] { bestX, bestY };
    }

    
    /**
     * Returns false only for a cell inside the grid that is neither closed nor marked 1;
     * out-of-range, closed and blocked cells each set a different message. The width comes from
     * grid[0], so every row is taken to be as long as the first.
     */
    private boolean isBlocked(final int x, final int y) {
        boolean blocked = true;
        if (x >= 0 && x < this.grid[0].length && y >= 0 && y < this.grid.length) {
            if (this.visited[y][x]) {
                this.message = "没有路径1";
            }
            else if (this.grid[y][x] == 1) {
                this.message = "没有路径2";
            }
            else {
                blocked = false;
            }
        }
        else {
            this.message = "超过范围";
        }
        return blocked;
    }

    
    /**
     * Builds a height-by-width grid from data that holds three bytes per cell in row-major order.
     * Only the third byte is read: 1 marks the cell blocked and any other value leaves it free.
     * Example: with width 4, cell i = 5 lands at row 1, column 1 and reads data[17]. Cells beyond
     * data.length / 3 stay 0, that is, free.
     */
    public final void setGrid(final byte[] data, final int width, final int height) {
        this.grid = new byte[height][width];
        for (int i = 0; i < data.length / 3; ++i) {
            this.grid[i / width][i % width] = (byte)((data[i * 3 + 2] == 1) ? 1 : 0);
        }
        // Dropping the work arrays makes the next findPath allocate them to the new grid
        // dimensions.
        this.path = new Vector();
        this.visited = null;
        this.open = null;
        this.cost = null;
        this.estimate = null;
        this.direction = null;
    }

    
    /**
     * Runs a full search from (fromX, fromY) to (toX, toY) and returns the route as {x, y} pairs
     * ordered from the goal back to the start. It returns null when start equals goal or when the
     * trace cannot reach the start. Synchronized because the work arrays, counters and path are
     * shared fields. setGrid must have been called first, since the grid dimensions size every
     * array.
     */
    public final synchronized byte[][] findPath(final byte fromX, final byte fromY, final byte toX, final byte toY) {
        this.startX = fromX;
        this.startY = fromY;
        this.goalX = toX;
        this.goalY = toY;
        int x = this.startX;
        int y = this.startY;
        byte[][] result = null;
        System.gc();
        this.visitCount = 0;
        this.openCount = 0;
        if (this.visited == null) {
            this.visited = new boolean[this.grid.length][this.grid[0].length];
        }
        if (this.open == null) {
            this.open = new byte[this.grid.length][this.grid[0].length];
        }
        if (this.cost == null) {
            this.cost = new short[this.grid.length][this.grid[0].length];
        }
        if (this.estimate == null) {
            this.estimate = new short[this.grid.length][this.grid[0].length];
        }
        if (this.direction == null) {
            this.direction = new byte[this.grid.length][this.grid[0].length];
        }
        // Work arrays survive between calls, so each search first clears open, direction and
        // visited row by row from zero-filled buffers and then zeroes cost.
        final byte[] emptyBytes = new byte[this.grid[0].length];
        final boolean[] emptyFlags = new boolean[this.grid[0].length];
        for (int i = 0; i < this.grid.length; ++i) {
            System.arraycopy(emptyBytes, 0, this.open[i], 0, emptyBytes.length);
            System.arraycopy(emptyBytes, 0, this.direction[i], 0, emptyBytes.length);
            System.arraycopy(emptyFlags, 0, this.visited[i], 0, emptyFlags.length);
        }
        for (int j = 0; j < this.grid.length; ++j) {
            for (int k = 0; k < this.grid[j].length; ++k) {
                this.cost[j][k] = 0;
                // Estimates are precomputed as the Manhattan distance to the goal; for example,
                // cell (x=1, y=2) with goal (4,6) gets 3 + 4 = 7.
                this.estimate[j][k] = (short)(Math.abs(j - toY) + Math.abs(k - toX));
            }
        }
        // Marking the start open and later unmarking it nets openCount to zero. Seeding opens each
        // free neighbour with a direction pointing back to the start.
        this.markOpen(x, y);
        if (!this.isBlocked(x + 1, y)) {
            this.markOpen(x + 1, y);
            this.setDirection(x + 1, y, 3);
            this.updateCost(x + 1, y, toX, toY);
        }
        if (!this.isBlocked(x - 1, y)) {
            this.markOpen(x - 1, y);
            this.setDirection(x - 1, y, 4);
            this.updateCost(x - 1, y, toX, toY);
        }
        if (!this.isBlocked(x, y + 1)) {
            this.markOpen(x, y + 1);
            this.setDirection(x, y + 1, 1);
            this.updateCost(x, y + 1, toX, toY);
        }
        if (!this.isBlocked(x, y - 1)) {
            this.markOpen(x, y - 1);
            this.setDirection(x, y - 1, 2);
            this.updateCost(x, y - 1, toX, toY);
        }
        if (!this.noDiagonal && !this.isBlocked(x - 1, y - 1)) {
            this.markOpen(x - 1, y - 1);
            this.setDirection(x - 1, y - 1, 8);
            this.updateCost(x - 1, y - 1, toX, toY);
        }
        if (!this.noDiagonal && !this.isBlocked(x + 1, y - 1)) {
            this.markOpen(x + 1, y - 1);
            this.setDirection(x + 1, y - 1, 7);
            this.updateCost(x + 1, y - 1, toX, toY);
        }
        if (!this.noDiagonal && !this.isBlocked(x - 1, y + 1)) {
            this.markOpen(x - 1, y + 1);
            this.setDirection(x - 1, y + 1, 6);
            this.updateCost(x - 1, y + 1, toX, toY);
        }
        if (!this.noDiagonal && !this.isBlocked(x + 1, y + 1)) {
            this.markOpen(x + 1, y + 1);
            this.setDirection(x + 1, y + 1, 5);
            this.updateCost(x + 1, y + 1, toX, toY);
        }
        // Closing the start before the scan keeps it from being chosen or re-opened.
        this.unmarkOpen(x, y);
        this.markVisited(x, y);
        int best = 65535;
        for (int row = 0; row < this.grid.length; ++row) {
            for (int col = 0; col < this.grid[row].length; ++col) {
                if (this.open[row][col] == 1 && best > this.cost[row][col] + this.estimate[row][col]) {
                    best = this.cost[row][col] + this.estimate[row][col];
                    y = row;
                    x = col;
                }
            }
        }
        // Stops on reaching the goal or when no open cells remain; with none open after the start,
        // nothing is expanded.
        int[] next = this.openCount == 0 ? new int[] { x, y } : this.expand(x, y, toX, toY);
        while ((next[0] != toX || next[1] != toY) && this.openCount != 0) {
            next = this.expand(next[0], next[1], toX, toY);
        }
        System.gc();
        final int traceX = this.goalX;
        final int traceY = this.goalY;
        this.path.removeAllElements();
        if (traceX != fromX || traceY != fromY) {
            // Walks parent codes from the goal and appends each cell to path until a step lands on
            // the start; the start itself is appended afterwards. Example: start (0,0) and goal
            // (2,0) reached along the row give path (2,0), (1,0), then (0,0).
            for (byte[] nextCell = this.nextCell((byte)traceX, (byte)traceY, this.path); nextCell[0] != fromX || nextCell[1] != fromY; nextCell = this.nextCell(nextCell[0], nextCell[1], this.path)) {
                if (nextCell[0] == this.goalX && nextCell[1] == this.goalY) {
                    // Stepping back onto the goal, as happens when the goal's code is still 0,
                    // ends the trace with a null result.
                    return result;
                }
            }
            this.path.addElement(new byte[] { fromX, fromY });
            // The result rows are the same byte arrays held in path.
            result = new byte[this.path.size()][];
            for (int index = 0; index < this.path.size(); ++index) {
                result[index] = (byte[])this.path.elementAt(index);
            }
            this.path.copyInto(result);
        }
        return result;
    }

    
}
