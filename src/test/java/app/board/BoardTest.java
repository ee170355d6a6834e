/*
 * Tests Board's pairing rules and BoardGenerator's dealing on small grids. The board helper parses
 * padded text rows into a generator's grid and wraps it in a Board, and a null view is enough for
 * the logic tests. The gravity test needs the BoardView of a real GameActivity, started with its
 * async tasks discarded, and a grid sized to match that view.
 */
package app.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;

import com.caviarcore.onetclassic.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pikachu.co.dien.connect.animal.classic.activity.GameActivity;

/** The board's rules: paths of at most two turns, hints, shuffles, generation and gravity. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /** A board over the given padded rows of space-separated values. */
    private static Board board(BoardView view, String... rows) {
        int[][] grid = new int[rows.length][];
        for (int i = 0; i < rows.length; i++)
            grid[i] = Arrays.stream(rows[i].split(" ")).mapToInt(Integer::parseInt).toArray();
        // The size excludes the padding ring, so seven text rows of seven values make a 5 by 5
        // board.
        BoardGenerator generator = new BoardGenerator(rows.length - 2, grid[0].length - 2, 1);
        generator.setGrid(grid);
        return new Board(generator, view);
    }

    @Test
    public void pairsJoinThroughEmptyCellsOrTheBorderWithAtMostTwoTurns() {
        Board board = board(null,
                "0 0 0 0 0 0 0",
                "0 1 0 1 0 3 0",
                "0 4 5 4 5 2 0",
                "0 6 6 6 6 3 0",
                "0 6 7 6 7 6 0",
                "0 6 6 6 6 6 0",
                "0 0 0 0 0 0 0");
        assertNotNull("straight", board.findPath(1, 1, 1, 3));
        // A 4 splits the two 5s, but both open upward into the border row, so the path's first
        // corner is row 0, column 2.
        assertEquals("two turns over the border", new Point(0, 2), board.findPath(2, 2, 2, 4).getFirst());
        // A 2 sits between the two 3s, so the path steps right into column 6, and its first corner
        // is row 1, column 6.
        assertEquals("two turns beside the border", new Point(1, 6), board.findPath(1, 5, 3, 5).getFirst());
        // Each 7 has 6s on all four sides.
        assertNull("walled in", board.findPath(4, 2, 4, 4));
        assertNull("different values", board.findPath(1, 1, 2, 1));
        assertNull("the same tile", board.findPath(1, 1, 1, 1));

        Board corner = board(null,
                "0 0 0 0",
                "0 1 0 0",
                "0 2 1 0",
                "0 0 0 0");
        // A one-turn path through the empty cell at row 1, column 2 reports that corner as both
        // its first and second point.
        MatchPair turn = corner.findPath(1, 1, 2, 2);
        assertEquals(new Point(1, 2), turn.getFirst());
        assertEquals(new Point(1, 2), turn.getSecond());
        MatchPair hint = corner.findHint().get(1);
        assertEquals(new Point(1, 1), hint.getFirst());
        assertEquals(new Point(2, 2), hint.getSecond());
        corner.clearTiles(new Point(1, 1), new Point(2, 2));
        // Only a lone 2 is left, so there is nothing to hint.
        assertNull("no pair left", corner.findHint());
    }

    @Test
    public void generatorPlacesEachValueFourTimesInsideTheBorderAndShufflesKeepTheTiles() {
        // 6 by 8 cells give 48 tiles, so values 1 to 12 appear four times each, and equal seeds
        // deal equal grids.
        BoardGenerator seeded = new BoardGenerator(6, 8, 42);
        assertArrayEquals(seeded.getGrid(), new BoardGenerator(6, 8, 42).getGrid());
        int[] counts = new int[13];
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 10; j++) {
                int value = seeded.getGrid()[i][j];
                if (i == 0 || j == 0 || i == 7 || j == 9) assertEquals(0, value);
                counts[value]++;
            }
        for (int value = 1; value <= 12; value++) assertEquals(4, counts[value]);

        Board board = new Board(seeded, null);
        board.clearTiles(new Point(1, 1), new Point(1, 2));
        int[] before = tiles(board.getGrid());
        board.shuffleTiles();
        assertArrayEquals(before, tiles(board.getGrid()));
        // Generated values are positive, so a zero sum means both border rows stayed empty after
        // the shuffle.
        for (int j = 0; j < 10; j++) assertEquals(0, board.getGrid()[0][j] + board.getGrid()[7][j]);
    }

    private static int[] tiles(int[][] grid) {
        // Sorted non-zero values form an order-free multiset, so any rearrangement of the same
        // tiles compares equal.
        return Arrays.stream(grid).flatMapToInt(Arrays::stream).filter(v -> v != 0).sorted().toArray();
    }

    @Test
    public void theLevelsGravityClosesTheGapThatAMatchLeaves() {
        // Async tasks are dropped so that the countdown cannot interfere with the test.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BoardView view = (BoardView) ((ViewGroup) game.findViewById(R.id.layout_board)).getChildAt(0);
        int rows = view.getImg().length, columns = view.getImg()[0].length;
        String[] lines = new String[rows];
        for (int i = 0; i < rows; i++) {
            StringBuilder line = new StringBuilder("0");
            // Only column 1 holds tiles, each equal to its row number, e.g. 1 to 6 in a grid of 8
            // rows.
            for (int j = 1; j < columns; j++) line.append(j == 1 && i > 0 && i < rows - 1 ? " " + i : " 0");
            lines[i] = line.toString();
        }
        Point first = new Point(1, 1), second = new Point(2, 1);

        Board still = board(view, lines);
        still.clearTiles(first, second);
        // At level 1 nothing falls, so the cleared cell stays empty.
        still.applyMove(first, second, 1);
        assertEquals(0, still.getGrid()[1][1]);

        Board falling = board(view, lines);
        falling.clearTiles(first, second);
        falling.applyMove(first, second, 2);
        // At level 2, column 1 closes the two-cell gap toward row 1: row i now holds i + 2, and
        // the bottom inner row is left empty.
        for (int i = 1; i < rows - 3; i++) assertEquals(i + 2, falling.getGrid()[i][1]);
        assertEquals(0, falling.getGrid()[rows - 2][1]);
    }
}
