/*
 * Builds the integer grid for a tile-matching board. The inner rows-by-columns area is surrounded
 * by a one-cell border of zeros, and each value from 1 to cellCount/4 is placed in four randomly
 * picked inner cells. Both constructors compute the padded size and fill the grid at once; the
 * seeded one gives the same layout for the same seed. setGrid can replace the generated grid
 * before anyone reads it.
 */
package app.board;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BoardGenerator {
    /**
     * Both constructors overwrite these defaults; rowCount and columnCount then hold the padded
     * size, while cellCount holds the inner size.
     */
    private int cellCount = 144;
    private int columnCount = 18;
    private int rowCount = 11;
    private Random random;
    private int[][] grid;
    private int pairCount;

    BoardGenerator(int rows, int columns) {
        this.rowCount = rows + 2;
        this.columnCount = columns + 2;
        this.cellCount = rows * columns;
        // Each value fills four cells, so only cellCount/4 values are drawn; integer division
        // drops any remainder.
        pairCount = cellCount / 4;
        random = new Random();
        placePairs();
    }

    BoardGenerator(int rows, int columns, long seed) {
        this.rowCount = rows + 2;
        this.columnCount = columns + 2;
        this.cellCount = rows * columns;
        pairCount = cellCount / 4;
        random = new Random(seed);
        placePairs();
    }

    /**
     * Draws without replacement from the 1-based inner cell numbers and maps each one to row-major
     * padded coordinates. With 16 inner columns, 16 goes to row 1, column 16, and 17 goes to row
     * 2, column 1. When cellCount is not a multiple of 4, the leftover cells stay 0: 5 by 7 gives
     * 35 cells, 8 values and 3 empty cells.
     */
    private void placePairs() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 1; i <= cellCount; i++) {
            indices.add(i);
        }
        grid = new int[rowCount][columnCount];
        for (int i = 1; i <= pairCount; i++) {
            for (int j = 0; j < 4; j++) {
                int index = random.nextInt(indices.size());
                int value = indices.get(index);
                if (value % (columnCount - 2) == 0) {
                    grid[value / (columnCount - 2)][columnCount - 2] = i;
                } else {
                    grid[value / (columnCount - 2) + 1][value - value / (columnCount - 2) * (columnCount - 2)] = i;
                }
                // Removing the drawn entry keeps any cell from being written twice.
                indices.remove(index);
            }
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setGrid(int[][] grid) {
        this.grid = grid;
    }

    public int[][] getGrid() {
        return grid;
    }

    public int getRowCount() {
        return rowCount;
    }
}
