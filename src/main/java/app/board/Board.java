/*
 * Keeps the tile grid of a pair-matching board and runs path finding, hints, shuffling and
 * post-match gravity on it; 0 marks an empty cell, and Point.x and Point.y index row and column.
 * findPath links two equal tiles with at most three straight segments through empty cells, trying
 * a same-line route, then a single corner, then scans along columns and rows; findHint tries pairs
 * of equal occupied cells in reading order until one links. After a pair is zeroed with
 * clearTiles, applyMove picks a gravity direction from the mode and the running move count. The
 * slide helpers then repack part of one row or column and refresh the matching BoardView images
 * through Picasso. The gravity and slide methods share the first, second and tiles fields, so they
 * only work inside an applyMove call.
 */
package app.board;

import android.graphics.Point;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Random;

/**
 * Every coordinate pair here is (row, column): grid[x][y] with x the row index and y the column
 * index, including the x and y of each Point.
 */
class Board {
    private int rows;                   // total number of rows (including the two border rows)
    private int cols;                   // total number of columns (including the two border columns)
    private int innerRows;              // number of rows excluding the border
    private int innerCols;              // number of columns excluding the border
    /**
     * Indexed grid[row][col]; shuffleTiles replaces this array with a new one, so outside holders
     * of the old reference stop seeing updates.
     */
    private int[][] grid;               // virtual grid that holds tiles
    private BoardView view;             // reference to board view
    /**
     * Read only by the default branch of applyMove; shuffleTiles creates its own Random instead.
     */
    private Random random;              // random object used to pick a gravity mode

    /**
     * Unseeded, so the random mode chosen for unknown modes differs from run to run.
     */
    Board(BoardGenerator generator, BoardView view) {
        // initialize the grid and some other stuff
        grid = generator.getGrid();

        rows = generator.getRowCount();
        cols = generator.getColumnCount();
        // Subtracting 2 assumes one border line on each side, so inner cells use indices
        // 1..innerRows and 1..innerCols; the gravity code uses these bounds as slide limits.
        innerRows = rows - 2;
        innerCols = cols - 2;

        this.view = view;
        random = new Random();
    }

    /**
     * With the same seed, the sequence of random modes in applyMove's default branch repeats;
     * shuffles are not affected, since shuffleTiles uses its own Random.
     */
    Board(BoardGenerator generator, BoardView view, long seed) {
        // initialize the grid and some other stuff
        grid = generator.getGrid();

        rows = generator.getRowCount();
        cols = generator.getColumnCount();
        innerRows = rows - 2;
        innerCols = cols - 2;

        this.view = view;
        random = new Random(seed);
    }

    /**
     * Written only by modes 46 and above and read right after, so its value carries no meaning
     * between calls.
     */
    private int phase;                  // move count modulo the cycle length of the mode
    private int moveCount;              // number of moves applied
    /**
     * Scratch buffer shared by the four slide methods; each clears it on entry, so it holds only
     * the current slide's values.
     */
    private ArrayList<Integer> tiles = new ArrayList<>();   // used for gravity
    /**
     * Set at the start of each applyMove and read by every gravity helper, which takes no
     * parameters.
     */
    private Point first, second;        // two matching tiles used for gravity

    // apply the gravity mode after a matched pair was removed;
    // modes above 9 cycle through gravity directions depending on the move count,
    // unknown modes pick a random basic mode
    public void applyMove(Point first, Point second, int mode) {
        // Stored in fields so the gravity helpers, which take no arguments, can see the two gaps.
        this.first = first;
        this.second = second;
        // Incremented before the switch, so the first move sees moveCount 1: for modes 10 to 17
        // the first move does nothing, and for 18 to 45 it runs the else branch.
        moveCount++;
        switch (mode) {
            // Mode 1 leaves the grid as it is after removal, with no tile moving.
            case 1:
                break;
            // Modes 2 to 9 each map to one basic gravity, applied on every move.
            case 2:
                gravityDown();
                break;
            case 3:
                gravityUp();
                break;
            case 4:
                gravityRight();
                break;
            case 5:
                gravityLeft();
                break;
            case 6:
                gravityCenterY();
                break;
            case 7:
                gravityEdgeY();
                break;
            case 8:
                gravityCenterX();
                break;
            case 9:
                gravityEdgeX();
                break;
            // Modes 10 to 17 use the same order as 2 to 9 but act only on even counts; with mode
            // 10, moves 1, 3 and 5 change nothing and moves 2 and 4 run gravityDown.
            case 10:
                if (moveCount % 2 == 0) {
                    gravityDown();
                }
                break;
            case 11:
                if (moveCount % 2 == 0) {
                    gravityUp();
                }
                break;
            case 12:
                if (moveCount % 2 == 0) {
                    gravityRight();
                }
                break;
            case 13:
                if (moveCount % 2 == 0) {
                    gravityLeft();
                }
                break;
            case 14:
                if (moveCount % 2 == 0) {
                    gravityCenterY();
                }
                break;
            case 15:
                if (moveCount % 2 == 0) {
                    gravityEdgeY();
                }
                break;
            case 16:
                if (moveCount % 2 == 0) {
                    gravityCenterX();
                }
                break;
            case 17:
                if (moveCount % 2 == 0) {
                    gravityEdgeX();
                }
                break;
            // Modes 18 to 45 alternate two different basic gravities: odd counts run the else
            // branch and even counts the if branch; with mode 19, move 1 runs down, move 2 right,
            // move 3 down again.
            case 18:
                if (moveCount % 2 == 0) {
                    gravityUp();
                } else {
                    gravityDown();
                }
                break;
            case 19:
                if (moveCount % 2 == 0) {
                    gravityRight();
                } else {
                    gravityDown();
                }
                break;
            case 20:
                if (moveCount % 2 == 0) {
                    gravityLeft();
                } else {
                    gravityDown();
                }
                break;
            case 21:
                if (moveCount % 2 == 0) {
                    gravityCenterY();
                } else {
                    gravityDown();
                }
                break;
            case 22:
                if (moveCount % 2 == 0) {
                    gravityEdgeY();
                } else {
                    gravityDown();
                }
                break;
            case 23:
                if (moveCount % 2 == 0) {
                    gravityCenterX();
                } else {
                    gravityDown();
                }
                break;
            case 24:
                if (moveCount % 2 == 0) {
                    gravityEdgeX();
                } else {
                    gravityDown();
                }
                break;
            case 25:
                if (moveCount % 2 == 0) {
                    gravityRight();
                } else {
                    gravityUp();
                }
                break;
            case 26:
                if (moveCount % 2 == 0) {
                    gravityLeft();
                } else {
                    gravityUp();
                }
                break;
            case 27:
                if (moveCount % 2 == 0) {
                    gravityCenterY();
                } else {
                    gravityUp();
                }
                break;
            case 28:
                if (moveCount % 2 == 0) {
                    gravityEdgeY();
                } else {
                    gravityUp();
                }
                break;
            case 29:
                if (moveCount % 2 == 0) {
                    gravityCenterX();
                } else {
                    gravityUp();
                }
                break;
            case 30:
                if (moveCount % 2 == 0) {
                    gravityEdgeX();
                } else {
                    gravityUp();
                }
                break;
            case 31:
                if (moveCount % 2 == 0) {
                    gravityLeft();
                } else {
                    gravityRight();
                }
                break;
            case 32:
                if (moveCount % 2 == 0) {
                    gravityCenterY();
                } else {
                    gravityRight();
                }
                break;
            case 33:
                if (moveCount % 2 == 0) {
                    gravityEdgeY();
                } else {
                    gravityRight();
                }
                break;
            case 34:
                if (moveCount % 2 == 0) {
                    gravityCenterX();
                } else {
                    gravityRight();
                }
                break;
            case 35:
                if (moveCount % 2 == 0) {
                    gravityEdgeX();
                } else {
                    gravityRight();
                }
                break;
            case 36:
                if (moveCount % 2 == 0) {
                    gravityCenterY();
                } else {
                    gravityLeft();
                }
                break;
            case 37:
                if (moveCount % 2 == 0) {
                    gravityEdgeY();
                } else {
                    gravityLeft();
                }
                break;
            case 38:
                if (moveCount % 2 == 0) {
                    gravityCenterX();
                } else {
                    gravityLeft();
                }
                break;
            case 39:
                if (moveCount % 2 == 0) {
                    gravityEdgeX();
                } else {
                    gravityLeft();
                }
                break;
            case 40:
                if (moveCount % 2 == 0) {
                    gravityEdgeY();
                } else {
                    gravityCenterY();
                }
                break;
            case 41:
                if (moveCount % 2 == 0) {
                    gravityCenterX();
                } else {
                    gravityCenterY();
                }
                break;
            case 42:
                if (moveCount % 2 == 0) {
                    gravityEdgeX();
                } else {
                    gravityCenterY();
                }
                break;
            case 43:
                if (moveCount % 2 == 0) {
                    gravityCenterX();
                } else {
                    gravityEdgeY();
                }
                break;
            case 44:
                if (moveCount % 2 == 0) {
                    gravityEdgeX();
                } else {
                    gravityEdgeY();
                }
                break;
            case 45:
                if (moveCount % 2 == 0) {
                    gravityEdgeX();
                } else {
                    gravityCenterX();
                }
                break;
            // Modes 46 to 54 cycle over moveCount % 3, and any phase without a branch does
            // nothing; with mode 46, move 1 (phase 1) does nothing, move 2 runs down, move 3
            // (phase 0) runs up, and move 4 does nothing again.
            case 46:
                phase = moveCount % 3;
                if (phase == 2) {
                    gravityDown();
                } else if (phase == 0) {
                    gravityUp();
                }
                break;
            case 47:
                phase = moveCount % 3;
                if (phase == 1) {
                    gravityDown();
                } else if (phase == 2) {
                    gravityUp();
                } else if (phase == 0) {
                    gravityRight();
                }
                break;
            case 48:
                phase = moveCount % 3;
                if (phase == 1) {
                    gravityUp();
                } else if (phase == 2) {
                    gravityRight();
                } else if (phase == 0) {
                    gravityLeft();
                }
                break;
            case 49:
                phase = moveCount % 3;
                if (phase == 1) {
                    gravityRight();
                } else if (phase == 2) {
                    gravityLeft();
                } else if (phase == 0) {
                    gravityCenterY();
                }
                break;
            case 50:
                phase = moveCount % 3;
                if (phase == 1) {
                    gravityLeft();
                } else if (phase == 2) {
                    gravityCenterY();
                } else if (phase == 0) {
                    gravityEdgeY();
                }
                break;
            case 51:
                phase = moveCount % 3;
                if (phase == 1) {
                    gravityCenterY();
                } else if (phase == 2) {
                    gravityEdgeY();
                } else if (phase == 0) {
                    gravityCenterX();
                }
                break;
            case 52:
                phase = moveCount % 3;
                if (phase == 1) {
                    gravityEdgeY();
                } else if (phase == 2) {
                    gravityCenterX();
                } else if (phase == 0) {
                    gravityEdgeX();
                }
                break;
            case 53:
                phase = moveCount % 3;
                if (phase == 1) {
                    gravityCenterX();
                } else if (phase == 2) {
                    gravityEdgeX();
                }
                break;
            case 54:
                phase = moveCount % 3;
                if (phase == 1) {
                    gravityEdgeX();
                } else if (phase == 0) {
                    gravityDown();
                }
                break;
            // Modes 55 to 60 cycle over four moves; mode 55 has no branch for phase 1, so every
            // fourth move starting with the first leaves the grid unchanged.
            case 55:
                phase = moveCount % 4;
                if (phase == 2) {
                    gravityDown();
                } else if (phase == 3) {
                    gravityUp();
                } else if (phase == 0) {
                    gravityRight();
                }
                break;
            case 56:
                phase = moveCount % 4;
                if (phase == 1) {
                    gravityDown();
                } else if (phase == 2) {
                    gravityUp();
                } else if (phase == 3) {
                    gravityRight();
                } else if (phase == 0) {
                    gravityLeft();
                }
                break;
            case 57:
                phase = moveCount % 4;
                if (phase == 1) {
                    gravityUp();
                } else if (phase == 2) {
                    gravityRight();
                } else if (phase == 3) {
                    gravityLeft();
                } else if (phase == 0) {
                    gravityCenterY();
                }
                break;
            case 58:
                phase = moveCount % 4;
                if (phase == 1) {
                    gravityRight();
                } else if (phase == 2) {
                    gravityLeft();
                } else if (phase == 3) {
                    gravityCenterY();
                } else if (phase == 0) {
                    gravityEdgeY();
                }
                break;
            case 59:
                phase = moveCount % 4;
                if (phase == 1) {
                    gravityLeft();
                } else if (phase == 2) {
                    gravityCenterY();
                } else if (phase == 3) {
                    gravityEdgeY();
                } else if (phase == 0) {
                    gravityCenterX();
                }
                break;
            case 60:
                phase = moveCount % 4;
                if (phase == 1) {
                    gravityCenterY();
                } else if (phase == 2) {
                    gravityEdgeY();
                } else if (phase == 3) {
                    gravityCenterX();
                } else if (phase == 0) {
                    gravityEdgeX();
                }
                break;
            // Modes 61 to 65 cycle over five moves; mode 61 skips phase 1, while 62 to 65 act on
            // every phase.
            case 61:
                phase = moveCount % 5;
                if (phase == 2) {
                    gravityDown();
                } else if (phase == 3) {
                    gravityUp();
                } else if (phase == 4) {
                    gravityRight();
                } else if (phase == 0) {
                    gravityLeft();
                }
                break;
            case 62:
                phase = moveCount % 5;
                if (phase == 1) {
                    gravityDown();
                } else if (phase == 2) {
                    gravityUp();
                } else if (phase == 3) {
                    gravityRight();
                } else if (phase == 4) {
                    gravityLeft();
                } else if (phase == 0) {
                    gravityCenterY();
                }
                break;
            case 63:
                phase = moveCount % 5;
                if (phase == 1) {
                    gravityUp();
                } else if (phase == 2) {
                    gravityRight();
                } else if (phase == 3) {
                    gravityLeft();
                } else if (phase == 4) {
                    gravityCenterY();
                } else if (phase == 0) {
                    gravityEdgeY();
                }
                break;
            case 64:
                phase = moveCount % 5;
                if (phase == 1) {
                    gravityRight();
                } else if (phase == 2) {
                    gravityLeft();
                } else if (phase == 3) {
                    gravityCenterY();
                } else if (phase == 4) {
                    gravityEdgeY();
                } else if (phase == 0) {
                    gravityCenterX();
                }
                break;
            case 65:
                phase = moveCount % 5;
                if (phase == 1) {
                    gravityLeft();
                } else if (phase == 2) {
                    gravityCenterY();
                } else if (phase == 3) {
                    gravityEdgeY();
                } else if (phase == 4) {
                    gravityCenterX();
                } else if (phase == 0) {
                    gravityEdgeX();
                }
                break;
            // Modes 66 to 69 cycle over six moves; mode 66 skips phase 1, while 67 to 69 act on
            // every phase.
            case 66:
                phase = moveCount % 6;
                if (phase == 2) {
                    gravityDown();
                } else if (phase == 3) {
                    gravityUp();
                } else if (phase == 4) {
                    gravityRight();
                } else if (phase == 5) {
                    gravityLeft();
                } else if (phase == 0) {
                    gravityCenterY();
                }
                break;
            case 67:
                phase = moveCount % 6;
                if (phase == 1) {
                    gravityDown();
                } else if (phase == 2) {
                    gravityUp();
                } else if (phase == 3) {
                    gravityRight();
                } else if (phase == 4) {
                    gravityLeft();
                } else if (phase == 5) {
                    gravityCenterY();
                } else if (phase == 0) {
                    gravityEdgeY();
                }
                break;
            case 68:
                phase = moveCount % 6;
                if (phase == 1) {
                    gravityUp();
                } else if (phase == 2) {
                    gravityRight();
                } else if (phase == 3) {
                    gravityLeft();
                } else if (phase == 4) {
                    gravityCenterY();
                } else if (phase == 5) {
                    gravityEdgeY();
                } else if (phase == 0) {
                    gravityCenterX();
                }
                break;
            case 69:
                phase = moveCount % 6;
                if (phase == 1) {
                    gravityRight();
                } else if (phase == 2) {
                    gravityLeft();
                } else if (phase == 3) {
                    gravityCenterY();
                } else if (phase == 4) {
                    gravityEdgeY();
                } else if (phase == 5) {
                    gravityCenterX();
                } else if (phase == 0) {
                    gravityEdgeX();
                }
                break;
            // Mode 70 spans nine moves: phase 1 does nothing, and phases 2 to 8 and then 0 run the
            // eight basic gravities in the order down, up, right, left, centerY, edgeY, centerX,
            // edgeX.
            case 70:
                phase = moveCount % 9;
                if (phase == 2) {
                    gravityDown();
                } else if (phase == 3) {
                    gravityUp();
                } else if (phase == 4) {
                    gravityRight();
                } else if (phase == 5) {
                    gravityLeft();
                } else if (phase == 6) {
                    gravityCenterY();
                } else if (phase == 7) {
                    gravityEdgeY();
                } else if (phase == 8) {
                    gravityCenterX();
                } else if (phase == 0) {
                    gravityEdgeX();
                }
                break;
            // Covers 0, negative values and anything above 70. nextInt(9) + 1 yields 1 to 9, so
            // mode 1, which moves nothing, can be chosen. The recursive call increments moveCount
            // again, so each such move advances the count by two.
            default:
                applyMove(first, second, random.nextInt(9) + 1);
                break;
        }
    }

    // when both tiles share a line, one slide from the right gap covers both
    private void gravityDown() {
        // Equal y means both gaps are in one column. slideDown from the smaller row scans every
        // row below it and passes over the other gap, which holds 0 and is not collected. With
        // gaps at rows 2 and 4, one slide from row 2 packs rows 3..innerRows into rows 2 onward.
        if (first.y == second.y) {
            if (first.x < second.x) {
                slideDown(first, innerRows);
            } else {
                slideDown(second, innerRows);
            }
        } else {
            // Gaps in different columns are repacked independently, one slide per column.
            slideDown(first, innerRows);
            slideDown(second, innerRows);
        }
    }

    /**
     * slideUp packs the cells above start into start and upward, so for two gaps in one column the
     * one with the larger row is chosen; its scan toward row 1 passes over the other gap.
     */
    private void gravityUp() {
        if (first.y == second.y) {
            if (first.x < second.x) {
                slideUp(second, 1);
            } else {
                slideUp(first, 1);
            }
        } else {
            slideUp(first, 1);
            slideUp(second, 1);
        }
    }

    /**
     * Equal x means both gaps share a row; slideRight from the smaller column scans through
     * innerCols and passes over the other gap.
     */
    private void gravityRight() {
        if (first.x == second.x) {
            if (first.y < second.y) {
                slideRight(first, innerCols);
            } else {
                slideRight(second, innerCols);
            }
        } else {
            slideRight(first, innerCols);
            slideRight(second, innerCols);
        }
    }

    /**
     * For a shared row, the gap with the larger column is chosen, because slideLeft scans from it
     * down to column 1 and covers the other gap.
     */
    private void gravityLeft() {
        if (first.x == second.x) {
            if (first.y < second.y) {
                slideLeft(second, 1);
            } else {
                slideLeft(first, 1);
            }
        } else {
            slideLeft(first, 1);
            slideLeft(second, 1);
        }
    }

    /**
     * Splits columns at innerCols / 2, the same boundary pullTowardCenterY uses. With both gaps in
     * one row on the left side, only the smaller column is pulled: its slide toward the middle
     * spans the other gap. With innerCols 8 and gaps at columns 2 and 3, pulling column 2 repacks
     * columns 3 and 4 into 2 onward. The chosen gap is never on a middle column, since the two
     * columns differ.
     */
    private void gravityCenterY() {
        if (first.x == second.x) {
            if (first.y <= innerCols / 2 && second.y <= innerCols / 2) {
                if (first.y >= second.y) {
                    pullTowardCenterY(second);
                } else {
                    pullTowardCenterY(first);
                }
            } else if (first.y > innerCols / 2 && second.y > innerCols / 2) {
                // On the right side the larger column lies farther from the middle; its leftward
                // scan stops at column innerCols / 2 + 1 and crosses the nearer gap.
                if (first.y <= second.y) {
                    pullTowardCenterY(second);
                } else {
                    pullTowardCenterY(first);
                }
            } else {
                // Gaps on opposite sides get two slides whose ranges don't overlap, one ending at
                // the middle and one starting just past it.
                pullTowardCenterY(first);
                pullTowardCenterY(second);
            }
        } else {
            pullTowardCenterY(first);
            pullTowardCenterY(second);
        }
    }

    /**
     * pushToEdgeY slides left from the left half down to column 1, so here the larger column,
     * nearer the middle, is chosen and its scan passes the other gap. On the right half the
     * smaller column is chosen, for the same reason mirrored.
     */
    private void gravityEdgeY() {
        if (first.x == second.x) {
            if (first.y <= innerCols / 2 && second.y <= innerCols / 2) {
                if (first.y <= second.y) {
                    pushToEdgeY(second);
                } else {
                    pushToEdgeY(first);
                }
            } else if (first.y > innerCols / 2 && second.y > innerCols / 2) {
                if (first.y >= second.y) {
                    pushToEdgeY(second);
                } else {
                    pushToEdgeY(first);
                }
            } else {
                pushToEdgeY(first);
                pushToEdgeY(second);
            }
        } else {
            pushToEdgeY(first);
            pushToEdgeY(second);
        }
    }

    /**
     * Row version of gravityCenterY: equal y means a shared column, and rows are split at
     * innerRows / 2.
     */
    private void gravityCenterX() {
        if (first.y == second.y) {
            if (first.x <= innerRows / 2 && second.x <= innerRows / 2) {
                if (first.x >= second.x) {
                    pullTowardCenterX(second);
                } else {
                    pullTowardCenterX(first);
                }
            } else if (first.x > innerRows / 2 && second.x > innerRows / 2) {
                if (first.x <= second.x) {
                    pullTowardCenterX(second);
                } else {
                    pullTowardCenterX(first);
                }
            } else {
                pullTowardCenterX(first);
                pullTowardCenterX(second);
            }
        } else {
            pullTowardCenterX(first);
            pullTowardCenterX(second);
        }
    }

    /**
     * Row version of gravityEdgeY: gaps in the top half scan toward row 1 and gaps in the bottom
     * half toward innerRows.
     */
    private void gravityEdgeX() {
        if (first.y == second.y) {
            if (first.x <= innerRows / 2 && second.x <= innerRows / 2) {
                if (first.x <= second.x) {
                    pushToEdgeX(second);
                } else {
                    pushToEdgeX(first);
                }
            } else if (first.x > innerRows / 2 && second.x > innerRows / 2) {
                if (first.x >= second.x) {
                    pushToEdgeX(second);
                } else {
                    pushToEdgeX(first);
                }
            } else {
                pushToEdgeX(first);
                pushToEdgeX(second);
            }
        } else {
            pushToEdgeX(first);
            pushToEdgeX(second);
        }
    }

    // collect the tiles between endingRow and start and stack them upward from start
    private void slideUp(Point start, int endingRow) {
        // The shared buffer still holds the previous slide's values, so it must be cleared first.
        tiles.clear();
        // Scans from just above start toward endingRow, collecting nonzero values nearest start
        // first. Every scanned cell is zeroed and its image hidden, so cells left over after the
        // repack stay empty and invisible.
        for (int i = start.x - 1; i >= endingRow; i--) {
            if (grid[i][start.y] != 0) {
                tiles.add(grid[i][start.y]);
            }
            grid[i][start.y] = 0;
            view.getImg()[i][start.y].setVisibility(View.INVISIBLE);
        }
        // Writes the values back at start.x, start.x - 1 and upward, keeping their order and
        // squeezing out every gap in the range. The start cell is overwritten, so it is expected
        // to be a gap; if nothing was collected, start is left untouched. For example, with start
        // at row 4, row 3 empty, row 2 = B and row 1 = A, the result is B at 4, A at 3, and rows 1
        // and 2 empty.
        for (int i = 0; i < tiles.size(); i++) {
            grid[start.x - i][start.y] = tiles.get(i);
            // Picasso loads the icon resource for the tile value, fit() scales it to the
            // ImageView's bounds and into() shows it in that cell.
            RequestCreator creator = Picasso.with(view.getContext())
                    .load(view.getIconResId(grid[start.x - i][start.y]));
            creator.fit();
            creator.into(view.getImg()[start.x - i][start.y]);
            view.getImg()[start.x - i][start.y].setVisibility(View.VISIBLE);
        }
    }

    // collect the tiles between start and endingRow and stack them downward from start
    private void slideDown(Point start, int endingRow) {
        // Same as slideUp mirrored: scans rows start.x + 1 to endingRow and packs the found values
        // into start.x, start.x + 1 and onward.
        tiles.clear();
        for (int i = start.x + 1; i <= endingRow; i++) {
            if (grid[i][start.y] != 0) {
                tiles.add(grid[i][start.y]);
            }
            grid[i][start.y] = 0;
            view.getImg()[i][start.y].setVisibility(View.INVISIBLE);
        }
        // With start row 2, row 3 empty and rows 4 and 5 holding A and B, A lands on row 2, B on
        // row 3, and rows 4 and 5 end empty.
        for (int i = 0; i < tiles.size(); i++) {
            grid[start.x + i][start.y] = tiles.get(i);
            RequestCreator creator = Picasso.with(view.getContext())
                    .load(view.getIconResId(grid[start.x + i][start.y]));
            creator.fit();
            creator.into(view.getImg()[start.x + i][start.y]);
            view.getImg()[start.x + i][start.y].setVisibility(View.VISIBLE);
        }
    }

    // collect the tiles between endingCol and start and stack them leftward from start
    private void slideLeft(Point start, int endingCol) {
        // Column version of slideUp: collects columns start.y - 1 down to endingCol and packs them
        // into start.y and leftward.
        tiles.clear();
        for (int i = start.y - 1; i >= endingCol; i--) {
            if (grid[start.x][i] != 0) {
                tiles.add(grid[start.x][i]);
            }
            grid[start.x][i] = 0;
            view.getImg()[start.x][i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < tiles.size(); i++) {
            grid[start.x][start.y - i] = tiles.get(i);
            RequestCreator creator = Picasso.with(view.getContext())
                    .load(view.getIconResId(grid[start.x][start.y - i]));
            creator.fit();
            creator.into(view.getImg()[start.x][start.y - i]);
            view.getImg()[start.x][start.y - i].setVisibility(View.VISIBLE);
        }
    }

    // collect the tiles between start and endingCol and stack them rightward from start
    private void slideRight(Point start, int endingCol) {
        // Column version of slideDown: collects columns start.y + 1 up to endingCol and packs them
        // into start.y and rightward.
        tiles.clear();
        for (int i = start.y + 1; i <= endingCol; i++) {
            if (grid[start.x][i] != 0) {
                tiles.add(grid[start.x][i]);
            }
            grid[start.x][i] = 0;
            view.getImg()[start.x][i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < tiles.size(); i++) {
            grid[start.x][start.y + i] = tiles.get(i);
            RequestCreator creator = Picasso.with(view.getContext())
                    .load(view.getIconResId(grid[start.x][start.y + i]));
            creator.fit();
            creator.into(view.getImg()[start.x][start.y + i]);
            view.getImg()[start.x][start.y + i].setVisibility(View.VISIBLE);
        }
    }

    // pull tiles toward the middle columns
    private void pullTowardCenterY(Point start) {
        // The two middle columns are centerLeft and centerLeft + 1; innerCols 8 gives columns 4
        // and 5, and innerCols 7 gives 3 and 4.
        int centerLeft = innerCols / 2;

        // A gap on either middle column has nothing between it and the middle, so nothing slides.
        if (start.y == centerLeft || start.y == centerLeft + 1) {
            // leave as is
        } else if (start.y < centerLeft) {
            // slideRight scans only columns start.y + 1 up to centerLeft, so tiles beyond the
            // middle stay in place.
            slideRight(start, centerLeft);
        } else {
            // slideLeft stops at centerLeft + 1, leaving the left half untouched.
            slideLeft(start, centerLeft + 1);
        }
    }

    // pull tiles toward the middle rows
    private void pullTowardCenterX(Point start) {
        // Same split for rows: the middle rows are centerTop and centerTop + 1, and each slide
        // stops at the middle.
        int centerTop = innerRows / 2;

        if (start.x == centerTop || start.x == centerTop + 1) {
            // leave as is
        } else if (start.x < centerTop) {
            slideDown(start, centerTop);
        } else {
            slideUp(start, centerTop + 1);
        }
    }

    // push tiles towards the edge of board (Y)
    private void pushToEdgeY(Point start) {
        // The middle column counts as the left half (<=), which matches the split in gravityEdgeY;
        // slideLeft with an end of 1 scans every inner column left of start.
        int middle = innerCols / 2;
        if (start.y <= middle) {
            slideLeft(start, 1);
        } else {
            slideRight(start, innerCols);
        }
    }

    // push tiles towards the edge of board (X)
    private void pushToEdgeX(Point start) {
        // The middle row counts as the top half; slideUp with an end of 1 scans every inner row
        // above start.
        int middle = innerRows / 2;
        if (start.x <= middle) {
            slideUp(start, 1);
        } else {
            slideDown(start, innerRows);
        }
    }

    // remove tiles from the grid
    public void clearTiles(Point first, Point second) {
        // Only grid values change, not images. Call this before applyMove: the slides overwrite
        // the start cell without collecting it, but the other tile of a pair in one line falls
        // inside the scanned range and would be kept if it were not 0.
        grid[first.x][first.y] = 0;
        grid[second.x][second.y] = 0;
    }

    public boolean isEmpty(Point point) {
        // 0 is the empty marker used by every path, slide and shuffle routine.
        return grid[point.x][point.y] == 0;
    }

    // find a matching pair
    public MatchPair findPath(int x1, int y1, int x2, int y2) {
        // A cell cannot be paired with itself.
        if (x1 == x2 && y1 == y2)
            return null;

        // Only equal values are searched. Two empty cells also compare equal here; findHint
        // filters them out before calling.
        if (grid[x1][y1] == grid[x2][y2]) {
            MatchPair oneTurn = null;
            // findOneTurnPath is called only for a shared row or column, because its else branch
            // assumes a shared column.
            if (x1 == x2 || y1 == y2) {
                oneTurn = findOneTurnPath(x1, y1, x2, y2);
            }
            if (oneTurn != null) {
                return oneTurn;
            }

            // When several paths exist, this order decides which one is returned. The MatchPair
            // holds the bend points: the two tiles for a straight line, the single corner twice
            // for one bend, and the two corners for two bends.
            MatchPair rect = findRectPath(x1, y1, x2, y2);
            if (rect != null) {
                return rect;
            }

            MatchPair colScan = findColumnScanPath(x1, y1, x2, y2);
            if (colScan != null) {
                return colScan;
            }

            // The last shape tried; its null becomes findPath's null when no shape links the pair.
            return findRowScanPath(x1, y1, x2, y2);
        }

        return null;
    }

    // check if there is a clear line between two tiles
    private boolean isClearLine(int row1, int col1, int row2, int col2) {
        // Only cells strictly between the endpoints are tested; the endpoints may be occupied,
        // since they are the tiles themselves or corners the callers check. For (2,1) to (2,4) it
        // tests (2,2) and (2,3); adjacent or equal points return true.
        if (row1 == row2) {
            for (int i = Math.min(col1, col2) + 1; i < Math.max(col1, col2); i++) {
                if (grid[row1][i] != 0) {
                    return false;
                }
            }
        } else {
            // When the rows differ it walks column col1 and ignores col2, so callers must pass two
            // points in the same column.
            for (int i = Math.min(row1, row2) + 1; i < Math.max(row1, row2); i++) {
                if (grid[i][col1] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // the two tiles are in same row or column
    private MatchPair findOneTurnPath(int row1, int col1, int row2, int col2) {
        if (row1 == row2) {
            // try a straight line
            if (isClearLine(row1, col1, row2, col2)) {
                return new MatchPair(new Point(row1, col1), new Point(row2, col2));
            }

            // try to search among rows below
            for (int i = row1 + 1; i < rows; i++) {
                // The legs from both tiles down to row i pass through (i, minCol) and (i, maxCol).
                // Once either is occupied no deeper row is reachable, so the loop stops; because
                // every earlier row passed this test, the legs down to row i are known to be
                // clear. The loop reaches rows - 1, so a border row with 0s can carry the path.
                if (grid[i][Math.min(col1, col2)] != 0 || grid[i][Math.max(col1, col2)] != 0) {
                    break;
                }
                // The third segment runs along row i between the two corners; the returned points
                // are those corners.
                if (isClearLine(i, Math.min(col1, col2), i, Math.max(col1, col2))) {
                    return new MatchPair(new Point(i, Math.min(col1, col2)), new Point(i, Math.max(col1, col2)));
                }
            }

            // try to search among rows above
            for (int i = row1 - 1; i >= 0; i--) {
                // Same detour upward, reaching row 0 at most.
                if (grid[i][Math.min(col1, col2)] != 0 || grid[i][Math.max(col1, col2)] != 0) {
                    break;
                }
                if (isClearLine(i, Math.min(col1, col2), i, Math.max(col1, col2))) {
                    return new MatchPair(new Point(i, Math.min(col1, col2)), new Point(i, Math.max(col1, col2)));
                }
            }

            // null here lets findPath go on to the corner and scan shapes.
            return null;
        } else {
            // try a straight line
            if (isClearLine(row1, col1, row2, col2)) {
                return new MatchPair(new Point(row1, col1), new Point(row2, col2));
            }

            // try to search among columns to the right
            for (int i = col1 + 1; i < cols; i++) {
                // Shared-column case, mirrored: col1 equals col2, and the two corner cells in
                // column i must both be empty for the horizontal legs to continue.
                if (grid[Math.min(row1, row2)][i] != 0 || grid[Math.max(row1, row2)][i] != 0) {
                    break;
                }
                if (isClearLine(Math.min(row1, row2), i, Math.max(row1, row2), i)) {
                    return new MatchPair(new Point(Math.min(row1, row2), i), new Point(Math.max(row1, row2), i));
                }
            }

            // try to search among columns to the left
            for (int i = col1 - 1; i >= 0; i--) {
                if (grid[Math.min(row1, row2)][i] != 0 || grid[Math.max(row1, row2)][i] != 0) {
                    break;
                }
                if (isClearLine(Math.min(row1, row2), i, Math.max(row1, row2), i)) {
                    return new MatchPair(new Point(Math.min(row1, row2), i), new Point(Math.max(row1, row2), i));
                }
            }

            return null;
        }
    }

    // rectangle search
    private MatchPair findRectPath(int x1, int y1, int x2, int y2) {
        // Tries a path with one bend; the points are ordered by column first so each corner can be
        // named from p1 and p2.
        Point p1, p2;

        // order the two points by column
        if (y1 < y2) {
            p1 = new Point(x1, y1);
            p2 = new Point(x2, y2);
        } else {
            p1 = new Point(x2, y2);
            p2 = new Point(x1, y1);
        }

        // try the corner at p1's row and p2's column
        if (isClearLine(p1.x, p1.y, p1.x, p2.y) && isClearLine(p1.x, p2.y, p2.x, p2.y)) {
            // The corner must be tested explicitly because isClearLine skips endpoints. With p1 at
            // (2,1) and p2 at (4,3), the corner (2,3) needs (2,2), (3,3) and itself empty.
            if (grid[p1.x][p2.y] == 0) {
                return new MatchPair(new Point(p1.x, p2.y), new Point(p1.x, p2.y));
            }
        }

        // try the corner at p2's row and p1's column
        if (isClearLine(p1.x, p1.y, p2.x, p1.y) && isClearLine(p2.x, p1.y, p2.x, p2.y)) {
            // The other corner, with a vertical leg down p1's column and a horizontal leg along
            // p2's row.
            if (grid[p2.x][p1.y] == 0) {
                return new MatchPair(new Point(p2.x, p1.y), new Point(p2.x, p1.y));
            }
        }

        return null;
    }

    // walk along p1's row and try to connect both tiles through another column
    private MatchPair findColumnScanPath(int x1, int y1, int x2, int y2) {
        // Two-bend path: p1 runs horizontally to column i, then vertically to p2's row, then
        // horizontally to p2; columns on either side of the tiles are allowed.
        Point p1, p2;

        // order the two points by column
        if (y1 < y2) {
            p1 = new Point(x1, y1);
            p2 = new Point(x2, y2);
        } else {
            p1 = new Point(x2, y2);
            p2 = new Point(x1, y1);
        }

        // search among columns to the right
        for (int i = p1.y + 1; i < cols; i++) {
            // A filled cell on p1's row blocks every column beyond it; this test also ensures the
            // first corner (p1.x, i) is empty.
            if (grid[p1.x][i] != 0) {
                break;
            }
            // Column p2.y is skipped because the second corner would be p2's own cell, a shape
            // findRectPath already covers.
            if (i != p2.y && isClearLine(p1.x, i, p2.x, i)) {
                // The final leg along p2's row must be clear and the second corner empty, since
                // isClearLine ignores endpoints. For p1 (2,2) and p2 (5,4) with i = 6, cells
                // (3,6), (4,6), (5,6) and (5,5) must be empty.
                if (isClearLine(p2.x, i, p2.x, p2.y) && grid[p2.x][i] == 0) {
                    return new MatchPair(new Point(p1.x, i), new Point(p2.x, i));
                }
            }
        }

        // search among columns to the left
        for (int i = p1.y - 1; i >= 0; i--) {
            // Here i < p1.y <= p2.y, so i can never equal p2.y and no skip test is needed.
            if (grid[p1.x][i] != 0) {
                break;
            }
            if (isClearLine(p1.x, i, p2.x, i)) {
                if (isClearLine(p2.x, i, p2.x, p2.y) && grid[p2.x][i] == 0) {
                    return new MatchPair(new Point(p1.x, i), new Point(p2.x, i));
                }
            }
        }

        return null;
    }

    // walk along p1's column and try to connect both tiles through another row
    private MatchPair findRowScanPath(int row1, int col1, int row2, int col2) {
        // The points are ordered by column while the walk runs along p1's column, so p2 may lie
        // above or below p1; both loops therefore skip row p2.x.
        Point p1, p2;

        // order the two points by column
        if (col1 < col2) {
            p1 = new Point(row1, col1);
            p2 = new Point(row2, col2);
        } else {
            p1 = new Point(row2, col2);
            p2 = new Point(row1, col1);
        }

        // search among rows below
        for (int i = p1.x + 1; i < rows; i++) {
            // A filled cell in p1's column stops the walk, since no row beyond it can be reached;
            // this also ensures the first corner is empty.
            if (grid[i][p1.y] != 0) {
                break;
            }
            // At row p2.x the second corner would be p2 itself; otherwise the row-i leg, the leg
            // down p2's column and the second corner must all be clear.
            if (i != p2.x && isClearLine(i, p1.y, i, p2.y)) {
                if (isClearLine(i, p2.y, p2.x, p2.y) && grid[i][p2.y] == 0) {
                    return new MatchPair(new Point(i, p1.y), new Point(i, p2.y));
                }
            }
        }

        // search among rows above
        for (int i = p1.x - 1; i >= 0; i--) {
            // Upward walk, reaching row 0 at most, under the same rules.
            if (grid[i][p1.y] != 0) {
                break;
            }
            if (i != p2.x && isClearLine(i, p1.y, i, p2.y)) {
                if (isClearLine(i, p2.y, p2.x, p2.y) && grid[i][p2.y] == 0) {
                    return new MatchPair(new Point(i, p1.y), new Point(i, p2.y));
                }
            }
        }

        return null;
    }

    // find an available pair of two tiles on the grid
    public ArrayList<MatchPair> findHint() {
        // Cells are numbered 1..innerRows*innerCols in reading order over the inner area only, so
        // the border is never a hint endpoint.
        for (int i = 1; i <= innerRows * innerCols; i++) {
            Point p1;
            // A multiple of innerCols is the last column of row i / innerCols; anything else is
            // row i / innerCols + 1 and column i % innerCols. With innerCols 4, i = 4 gives (1,4),
            // i = 5 gives (2,1) and i = 8 gives (2,4).
            if (i % innerCols == 0) {
                p1 = new Point(i / innerCols, innerCols);
            } else {
                p1 = new Point(i / innerCols + 1, i - (i / innerCols) * innerCols);
            }
            // j starts after i, so each unordered pair is tried once.
            for (int j = i + 1; j <= innerRows * innerCols; j++) {
                Point p2;
                if (j % innerCols == 0) {
                    p2 = new Point(j / innerCols, innerCols);
                } else {
                    p2 = new Point(j / innerCols + 1, j - (j / innerCols) * innerCols);
                }
                // The nonzero test skips pairs of empty cells, which findPath would otherwise
                // treat as equal tiles.
                if (grid[p1.x][p1.y] == grid[p2.x][p2.y] && grid[p1.x][p1.y] != 0) {
                    MatchPair match = findPath(p1.x, p1.y, p2.x, p2.y);
                    if (match != null) {
                        // Index 0 holds the path's bend points from findPath and index 1 the two
                        // tiles themselves.
                        ArrayList<MatchPair> hints = new ArrayList<>();
                        hints.add(match);
                        hints.add(new MatchPair(p1, p2));
                        return hints;
                    }
                }
            }
        }

        // Reached only when no pair of equal occupied cells can be linked.
        return null;
    }

    // shuffle tiles on the grid
    public void shuffleTiles() {
        // Gathers only the inner cells row by row, skipping 0s, so the list size equals the number
        // of tiles left.
        ArrayList<Integer> oldTiles = new ArrayList<>(); // old tiles on the grid

        for (int i = 1; i < rows - 1; i++) {
            for (int j = 1; j < cols - 1; j++) {
                if (grid[i][j] != 0) {
                    oldTiles.add(grid[i][j]);
                }
            }
        }

        // A new Java int array starts all 0, so every cell including the border becomes empty
        // before the tiles are placed again.
        grid = new int[rows][cols]; // clear the grid

        // Free cells use the same 1-based reading-order numbering as findHint.
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 1; i <= innerRows * innerCols; i++) {
            positions.add(i);
        }

        // This local shadows the field, so the seeded constructor does not make shuffles
        // repeatable.
        Random random = new Random();
        for (int i = 0; i < oldTiles.size(); i++) {
            // There are never fewer positions than tiles, so the list is never empty at this call.
            int randomPos = random.nextInt(positions.size());
            int pos = positions.get(randomPos);

            // Same index-to-cell mapping as findHint: a multiple of innerCols is the last column
            // of row pos / innerCols.
            if (pos % innerCols == 0) {
                grid[pos / innerCols][innerCols] = oldTiles.get(i);
            } else {
                grid[pos / innerCols + 1][pos - (pos / innerCols) * innerCols] = oldTiles.get(i);
            }

            // ArrayList.remove(int) removes by index, not by value, so the chosen position is
            // dropped and no cell receives two tiles.
            positions.remove(randomPos);
        }
    }

    // get the grid of numbers
    public int[][] getGrid() {
        // Returns the live array, not a copy, so changes made by the caller alter the board.
        return grid;
    }
}
