/*
 * Draws the line joining two matched cells as three segments: from one endpoint to the first
 * waypoint, then to the second waypoint, then to the other endpoint. Points use padded grid
 * coordinates, with row in x and column in y. They are turned into pixels from the BoardGeometry
 * origin and cell size every time the view draws, so the origin must be set before drawing.
 */
package app.board;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.View;

import com.caviarcore.onetclassic.R;

public class ConnectionLineView extends View {
    private Point startPoint;
    private Point endPoint;
    private Point firstWaypoint;
    private Point secondWaypoint;
    private Paint paint = new Paint();
    private BoardGeometry geometry;
    /**
     * Padded row count, used to tell whether the first waypoint lies on the bottom border row.
     */
    private int rowCount;

    /**
     * Endpoints are ordered by column, smaller column first; on equal columns the smaller row
     * comes first. The waypoints are copied as given, so the first waypoint always follows
     * startPoint after this reordering.
     */
    public ConnectionLineView(Context context, Point start, Point end, Point first, Point second, BoardGeometry geometry, int rowCount, boolean isSelf) {
        super(context);
        this.paint.setColor(Color.BLACK);

        if (start.y >= end.y) {
            if (start.y == end.y) {
                if (start.x < end.x) {
                    startPoint = new Point(start);
                    endPoint = new Point(end);
                } else {
                    startPoint = new Point(end);
                    endPoint = new Point(start);
                }
            } else {
                startPoint = new Point(end);
                endPoint = new Point(start);
            }
        } else {
            startPoint = new Point(start);
            endPoint = new Point(end);
        }

        // Copies are kept, so later changes to the caller's Points do not move the drawn line.
        firstWaypoint = new Point(first);
        secondWaypoint = new Point(second);

        // Replaces the black set above with the player or opponent color; the stroke is 5 px wide
        // with round joins and caps.
        paint.setColor(ContextCompat.getColor(context, isSelf ? R.color.me : R.color.opponent));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        this.geometry = geometry;
        this.rowCount = rowCount;
    }

    /**
     * A cell center is originX + cellWidth*0.5 + (col-1)*cellWidth, and likewise for rows. With
     * originX 4 and cellWidth 67, column 3 is at 171.5; border index 0 falls one cell before the
     * origin.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // When the first waypoint is in the left border column, the waypoints use originX +
        // cellWidth - 5 + (y-1)*cellWidth, which puts y = 0 at 5 px left of the board edge instead
        // of half a cell.
        if (firstWaypoint.y == 0) {
            Log.i("test", "ABC:");
            canvas.drawLine(geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (startPoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (startPoint.x - 1) * geometry.getCellHeight(),
                    geometry.getOriginX() + geometry.getCellWidth() - 5 + (firstWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (firstWaypoint.x - 1) * geometry.getCellHeight(), paint);
            canvas.drawLine(geometry.getOriginX() + geometry.getCellWidth() - 5 + (firstWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (firstWaypoint.x - 1) * geometry.getCellHeight(),
                    geometry.getOriginX() + geometry.getCellWidth() - 5 + (secondWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (secondWaypoint.x - 1) * geometry.getCellHeight(), paint);
            canvas.drawLine(geometry.getOriginX() + geometry.getCellWidth() - 5 + (secondWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (secondWaypoint.x - 1) * geometry.getCellHeight(),
                    geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (endPoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (endPoint.x - 1) * geometry.getCellHeight(), paint);
        } else if (firstWaypoint.x == rowCount - 1) {
            // When the first waypoint is in the bottom border row, the waypoints use originY + 5 +
            // (x-1)*cellHeight. For x = rowCount-1 that is 5 px below the last inner row.
            canvas.drawLine(geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (startPoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (startPoint.x - 1) * geometry.getCellHeight(),
                    geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (firstWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + 5 + (firstWaypoint.x - 1) * geometry.getCellHeight(), paint);
            canvas.drawLine(geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (firstWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + 5 + (firstWaypoint.x - 1) * geometry.getCellHeight(),
                    geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (secondWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + 5 + (secondWaypoint.x - 1) * geometry.getCellHeight(), paint);
            canvas.drawLine(geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (secondWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + 5 + (secondWaypoint.x - 1) * geometry.getCellHeight(),
                    geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (endPoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (endPoint.x - 1) * geometry.getCellHeight(), paint);
        } else {
            // Every other case joins plain cell centers, so top-row or right-column waypoints sit
            // half a cell outside the board.
            canvas.drawLine(geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (startPoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (startPoint.x - 1) * geometry.getCellHeight(),
                    geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (firstWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (firstWaypoint.x - 1) * geometry.getCellHeight(), paint);
            canvas.drawLine(geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (firstWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (firstWaypoint.x - 1) * geometry.getCellHeight(),
                    geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (secondWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (secondWaypoint.x - 1) * geometry.getCellHeight(), paint);
            canvas.drawLine(geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (secondWaypoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (secondWaypoint.x - 1) * geometry.getCellHeight(),
                    geometry.getOriginX() + geometry.getCellWidth() * 0.5f + (endPoint.y - 1) * geometry.getCellWidth(),
                    geometry.getOriginY() + geometry.getCellHeight() * 0.5f + (endPoint.x - 1) * geometry.getCellHeight(), paint);
        }
    }
}
