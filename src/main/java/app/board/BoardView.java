/*
 * Shows a tile-matching board as a grid of ImageViews and runs play on it. The integer grid comes
 * from BoardGenerator or from a saved matrix, and Board wraps it for path finding and hints. Two
 * taps make one match attempt. On success, Board clears the cells at once and a ConnectionLineView
 * is drawn over the board container. After a delay the tiles are hidden, and then either the next
 * level starts or the move is applied and the board is reshuffled until a hint exists. Tiles use
 * padded coordinates that match the grid's zero border.
 */
package app.board;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.caviarcore.onetclassic.R;

import app.game.support.CrashReporter;
import app.game.support.GameUtils;
import app.storage.GamePreferences;

import app.game.support.audio.GameFeedback;

import java.util.ArrayList;

import pikachu.co.dien.connect.animal.classic.activity.BaseGameActivity;
import pikachu.co.dien.connect.animal.classic.activity.GameActivity;
import pikachu.co.dien.connect.animal.classic.activity.StartActivity;

@SuppressLint("ViewConstructor")
public class BoardView extends GridLayout implements View.OnClickListener {
    /**
     * The next constructed board reads this static flag once; the constructor resets it to false
     * before calling restoreState, so it affects only one board.
     */
    public static boolean pendingRestore;
    /**
     * Sized to the padded grid so indices match Board's grid; the border entries stay null.
     */
    private ImageView[][] tiles;
    private Board boardLogic;
    private int levelIndex;
    /**
     * Points store the padded row in x and the column in y, for both selections.
     */
    private Point firstSelected = null;
    private Point secondSelected = null;
    private BoardGeometry geometry;
    private int remainingPairs;
    private int tileWidth;
    private int tileHeight;
    private int slotBackground;
    /**
     * True while a hint animation runs; clearSelectionAnimation skips its work when this is false.
     */
    private boolean animating = false;
    private BaseGameActivity activity;
    private Resources resources;
    private String packageName;
    private int paddedRows;
    private int paddedColumns;
    /**
     * Counts inner cells that were 0 when the tiles were created; the constructor uses it to
     * shrink remainingPairs.
     */
    private int emptyCount;

    /**
     * False from a successful match until its delayed callback finishes, so taps and hints are
     * ignored in between.
     */
    private boolean inputEnabled = true;
    private String themeName = "icon";

    public BoardView(int rows, int columns, int level, BaseGameActivity activity, BoardGeometry geometry, int score, long seed) {
        super(activity);

        // Only "icon" and "iicon" are accepted as theme prefixes. Any other stored choice falls
        // back to "iicon" when isVN is set, and to "icon" otherwise.
        if (StartActivity.isVN)
        {
            themeName = GamePreferences.getInstance(activity).getSelectedImage();
        }
        if (!themeName.equals("icon") && !themeName.equals("iicon"))
        {
            themeName = "icon";
            if (StartActivity.isVN)
            {
                themeName = "iicon";
            }
        }
        paddedRows = rows + 2;
        paddedColumns = columns + 2;
        levelIndex = level;
        this.activity = activity;
        packageName = this.activity.getPackageName();
        resources = this.activity.getResources();
        this.geometry = geometry;
        // Scores of 1000 or more get the other slot background; every later reset of a tile reuses
        // this choice.
        slotBackground = score >= 1000 ? R.drawable.border_icon_1_4 : R.drawable.border_icon_min_1_4;
        // Starts as half the inner cells, for example 72 for 9 by 16, and is reduced later by the
        // empty cells.
        remainingPairs = rows * columns / 2;
        tileWidth = geometry.getCellWidth();
        tileHeight = geometry.getCellHeight();

        boolean useSeed = GamePreferences.getInstance(activity).isUsingSeed();
        // Both the generator and Board take the same seed when seeding is on, so layout and
        // shuffles follow it together.
        BoardGenerator generator = useSeed ? new BoardGenerator(rows, columns, seed) : new BoardGenerator(rows, columns);
        // When continuing, the saved matrix replaces the generated grid. An empty saved matrix
        // shows an error, finishes the activity and returns early, leaving boardLogic and tiles
        // unset.
        if (this.activity.isContinuing()) {
            String matrixBoard = getGameActivity().getSavedMatrix();
            if (matrixBoard.isEmpty()) {
                this.activity.showMessage(this.activity.getString(R.string.save_continue_error));
                this.activity.finish();
                return;
            } else {
                // Clears the continue flag before loading, so one saved matrix is used only once.
                this.activity.setContinuing(false);
                generator.setGrid(GameUtils.parseGrid(matrixBoard));
            }
        }

        // Board is built only after the grid is final, so it sees either the generated grid or the
        // restored one.
        boardLogic = useSeed ? new Board(generator, this, seed) : new Board(generator, this);
        // GridLayout gets only the inner size; the border cells have no views.
        setRowCount(rows);
        setColumnCount(columns);
        tiles = new ImageView[paddedRows][paddedColumns];
        // Tiles are created row by row because GridLayout places children in the order they are
        // added.
        for (int i = 1; i < paddedRows - 1; i++) {
            for (int j = 1; j < paddedColumns - 1; j++) {
                createTile(i, j);
            }
        }
        // Each pair of empty cells counts as one pair fewer: 5 by 7 gives 35/2 = 17 pairs, minus
        // 3/2 = 1, which leaves 16 pairs for the 32 filled cells.
        remainingPairs -= (emptyCount / 2);
        // Runs after the tiles exist, so a shuffle here can redraw them through refreshTiles.
        ensureMovesAvailable();
        if (pendingRestore) {
            pendingRestore = false;
            restoreState();
        }
    }

    /**
     * Every inner cell gets a view, even an empty one, so each position in the GridLayout stays
     * fixed. Errors are logged, and a tile may be left partly set up.
     */
    private void createTile(int row, int col) {
        // Falls back to the stored tile size when the geometry gave a size of zero or less.
        ensureTileSize();

        try {
            tiles[row][col] = new ImageView(getContext());
            // onClick parses this "row col" tag to recover the padded coordinates.
            tiles[row][col].setTag(row + " " + col);
            tiles[row][col].setBackgroundResource(slotBackground);
            tiles[row][col].setOnClickListener(this);

            LayoutParams lp = new LayoutParams();
            lp.width = tileWidth;
            lp.height = tileHeight;

            tiles[row][col].setLayoutParams(lp);
            addView(tiles[row][col]);
            int value = boardLogic.getGrid()[row][col];
            // An empty cell stays in the layout but is invisible, and emptyCount records it.
            if (value == 0) {
                tiles[row][col].setVisibility(View.INVISIBLE);
                emptyCount++;
            } else {
                try {
                    // The image is loaded by a resource id built from the theme and the value;
                    // fit() scales it to the tile size.
                    RequestCreator requestCreator = Picasso.with(getContext()).load(getIconResId(value));
                    requestCreator.fit();
                    requestCreator.into(tiles[row][col]);
                } catch (Exception e)
                {
                    CrashReporter.logException(e);
                }
            }

        } catch (Exception e)
        {
            CrashReporter.logException(e);
        }
    }

    /**
     * Each tile loads its own copy of the animation. Setting animating lets
     * clearSelectionAnimation stop both tiles later.
     */
    private void playHintAnimation(Point p1, Point p2) {
        try {
            tiles[p1.x][p1.y].startAnimation(AnimationUtils.loadAnimation(activity, R.anim.board_slot));
            tiles[p2.x][p2.y].startAnimation(AnimationUtils.loadAnimation(activity, R.anim.board_slot));
            animating = true;
        } catch (Exception e)
        {
            CrashReporter.logException(e);
        }
    }

    private void onPairMatched(MatchPair pair, int delay) {
        // Leaves without effect when Board already reports the first selected cell as empty.
        if (boardLogic.isEmpty(firstSelected) || boardLogic.isEmpty(firstSelected)) {
            return;
        }
        inputEnabled = false;
        // Board's grid is cleared right away, before any visual change, so the model is ahead of
        // the tiles during the delay.
        boardLogic.clearTiles(firstSelected, secondSelected);
        remainingPairs--;

        activity.showFeedback(GameFeedback.FeedbackType.RIGHT);
        // The line uses both selections as endpoints and the MatchPair's points as waypoints; true
        // selects the player's color.
        ConnectionLineView pathView = new ConnectionLineView(getContext(), firstSelected, secondSelected,
                pair.getFirst(), pair.getSecond(), geometry, paddedRows, true);
        activity.getBoardContainer().addView(pathView);

        // Stops any running animation on the two selected tiles before they are hidden.
        clearSelectionAnimation();

        // The callback runs after delay ms on the thread that created the Handler; onClick passes
        // 250.
        new Handler().postDelayed(() -> {
            try {
                hideSelectedTiles();
                activity.getBoardContainer().removeView(pathView);
                // No pairs left means the level is done: the milestone is checked, the next level
                // index is started and progress is saved.
                if (remainingPairs == 0) {
                    activity.showFeedback(GameFeedback.FeedbackType.NEXT_GAME);

                    getGameActivity().checkMilestone(levelIndex + 1);
                    getGameActivity().startLevel(levelIndex + 1);
                    getGameActivity().autoSave();
                } else {
                    // Restores the first tile's slot background, which the tap had marked with the
                    // selection color. Board.applyMove then runs after the tiles are hidden.
                    tiles[firstSelected.x][firstSelected.y].setBackgroundResource(slotBackground);
                    boardLogic.applyMove(firstSelected, secondSelected, levelIndex);
                    ensureMovesAvailable();

                    // Selection is reset and input is re-enabled only in this branch.
                    firstSelected = null;
                    secondSelected = null;
                    inputEnabled = true;
                }
            } catch (Exception e)
            {
                CrashReporter.logException(e);
            }
        }, delay);
    }

    /**
     * Calls shuffleTiles again each time findHint returns null. All tiles are redrawn once at the
     * end, and only if at least one shuffle took place.
     */
    private void ensureMovesAvailable() {
        boolean needRefresh = false;
        while (boardLogic.findHint() == null) {
            boardLogic.shuffleTiles();
            needRefresh = true;
        }
        if (needRefresh) {
            refreshTiles();
        }
    }

    private void restoreState() {

    }

    /**
     * Redraws every inner cell from Board's grid, resetting each image, background and visibility.
     * This is needed after shuffles move values between cells.
     */
    private void refreshTiles()
    {
        for (int i = 1; i < paddedRows - 1; i++) {
            for (int j = 1; j < paddedColumns - 1; j++) {
                // Errors are caught per cell, so one failed image load does not stop the rest.
                try {
                    int value = boardLogic.getGrid()[i][j];
                    if (value != 0) {
                        RequestCreator requestCreator = Picasso.with(getContext()).load(getIconResId(value));
                        requestCreator.fit();
                        requestCreator.into(tiles[i][j]);
                        tiles[i][j].setBackgroundResource(slotBackground);
                        tiles[i][j].setVisibility(View.VISIBLE);
                    } else {
                        tiles[i][j].setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }

            }
        }
    }

    /**
     * Reads both selections, so it must run before the callback sets them to null.
     */
    private void hideSelectedTiles() {
        try {
            tiles[firstSelected.x][firstSelected.y].setVisibility(View.INVISIBLE);
            tiles[secondSelected.x][secondSelected.y].setVisibility(View.INVISIBLE);
        } catch (Exception e)
        {
            CrashReporter.logException(e);
        }

    }

    private void clearSelectionAnimation() {
        if (!animating) {
            return;
        }
        try {
            tiles[firstSelected.x][firstSelected.y].clearAnimation();
            tiles[secondSelected.x][secondSelected.y].clearAnimation();
            animating = false;
        } catch (Exception e)
        {
            CrashReporter.logException(e);
        }
    }

    /**
     * Recovers packageName and resources lazily if either is null. It then looks up "drawable/" +
     * theme + value + "_min"; value 7 with theme "icon" gives "drawable/icon7_min".
     */
    public int getIconResId(int value) {
        if (packageName == null) {
            packageName = activity.getPackageName();
        }
        if (resources == null) {
            resources = activity.getResources();
        }
        return resources.getIdentifier("drawable/" + themeName + value + "_min", "drawable", packageName);
    }

    public GameActivity getGameActivity() {
        return (GameActivity) activity;
    }

    public ImageView[][] getImg() {
        return tiles;
    }

    /**
     * Writes the whole padded grid, border zeros included, row by row with spaces between values;
     * a 3 by 4 board gives 30 numbers. On failure it returns an empty string, and the constructor
     * rejects an empty saved matrix when continuing.
     */
    public String getMatrixBoard() {
        StringBuilder result = new StringBuilder();
        try {
            int[][] grid = boardLogic.getGrid();
            for (int i = 0; i < paddedRows; i++) {
                for (int j = 0; j < paddedColumns; j++) {
                    result.append(grid[i][j]).append(" ");
                }
            }
        } catch (Exception e)
        {
            CrashReporter.logException(e);
            return "";
        }
        return result.toString().trim();
    }

    public void ensureTileSize() {
        if (tileWidth <= 0 || tileHeight <= 0) {
            tileWidth = GamePreferences.getInstance(getContext()).getTileWidth();
            tileHeight = GamePreferences.getInstance(getContext()).getTileHeight();
        }
    }

    /**
     * A help count is spent first, then a hint count. When both are zero, a message is shown and
     * the gift animation plays.
     */
    public void showHint() {
        if (!inputEnabled) {
            return;
        }
        //check if can use hint
        if (getGameActivity().getHelpCount() > 0) {
            getGameActivity().decrementHelpCount();
            // ensureMovesAvailable runs after every move, so findHint is expected to be non-null
            // here. The two points of the second MatchPair in the list are animated.
            ArrayList<MatchPair> hints = boardLogic.findHint();
            playHintAnimation(hints.get(1).getFirst(), hints.get(1).getSecond());
        } else if (getGameActivity().getHintCount() > 0) {
            getGameActivity().decrementHintCount();
            ArrayList<MatchPair> hints = boardLogic.findHint();
            playHintAnimation(hints.get(1).getFirst(), hints.get(1).getSecond());
        } else {
            activity.showMessage(activity.getString(R.string.game_help_equal_zero));
            getGameActivity().animateGift();
        }

    }

    /**
     * Total inner pairs minus the pairs still remaining. Pairs of initially empty cells are
     * counted too: 5 by 7 gives 17 - 16 = 1 at the start.
     */
    public int getMatchedCount() {
        try {
            return ((paddedRows - 2) * (paddedColumns - 2)) / 2 - remainingPairs;
        } catch (Exception e)
        {
            CrashReporter.logException(e);
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (!inputEnabled) {
            return;
        }
        String tag = view.getTag().toString();
        // The tag splits at its last space into row and column.
        int separatorIndex = tag.lastIndexOf(" ");
        int x = Integer.parseInt(tag.substring(0, separatorIndex));
        int y = Integer.parseInt(tag.substring(separatorIndex + 1));

        // The first tap only marks its tile with the selection color and records it.
        if (firstSelected == null) {
            activity.showFeedback(GameFeedback.FeedbackType.CLICK);
            tiles[x][y].setBackgroundResource(R.color.me); // player selection
            firstSelected = new Point(x, y);
        } else {
            secondSelected = new Point(x, y);
            // The second tap asks Board for a connecting path; tapping the same tile twice also
            // reaches this call.
            MatchPair matchPair = boardLogic.findPath(firstSelected.x, firstSelected.y, secondSelected.x, secondSelected.y);
            if (matchPair != null) {
                // A match schedules its completion 250 ms later and adds 20 points at once.
                onPairMatched(matchPair, 250);
                getGameActivity().addScore(20);
            } else {
                activity.showFeedback(GameFeedback.FeedbackType.WRONG);
                // A failed match clears the mark on the first tile and drops both selections, so
                // the next tap starts a new pair.
                tiles[firstSelected.x][firstSelected.y].setBackgroundResource(slotBackground);
                firstSelected = null;
                secondSelected = null;
            }
        }
    }
}
