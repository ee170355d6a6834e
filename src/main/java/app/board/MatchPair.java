/*
 * Holds two Points, stored by reference, that are read as padded grid cells when a connection is
 * drawn.
 */
package app.board;

import android.graphics.Point;

public class MatchPair {
    private Point first;
    private Point second;

    public MatchPair(Point p1, Point p2) {
        first = p1;
        second = p2;
    }

    public Point getSecond() {
        return second;
    }

    public Point getFirst() {
        return first;
    }

}
