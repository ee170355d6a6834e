/*
 * Computes a square cell size and the padding that centers a rows-by-columns board on a screen. It
 * also carries a board origin, which callers set afterwards and ConnectionLineView reads when
 * drawing connection lines.
 */
package app.board;

import app.game.support.CrashReporter;

public class BoardGeometry {
    private int cellWidth;
    private int cellHeight;
    private float paddingX;
    private float paddingY;
    private float originX;
    private float originY;

    /**
     * The cell side is the smaller of screenWidth/columns and screenHeight/rows, using integer
     * division, and the leftover space is split evenly on both sides. For 1080 by 1920 with 16
     * columns and 9 rows, the side is 67, paddingX is 4 and paddingY is 658.5. Zero rows or
     * columns throws inside the try; the exception is logged and a geometry of all zeros is
     * returned. The origin is never set here.
     */
    public static BoardGeometry computeLayout(int screenWidth, int screenHeight, int rows, int columns) {
        BoardGeometry geometry = new BoardGeometry();
        try {
            int suggestedWidth = screenWidth / columns;
            int suggestedHeight = screenHeight / rows;
            if (suggestedHeight <= suggestedWidth) {
                geometry.setCellHeight(suggestedHeight);
                geometry.setCellWidth(suggestedHeight);
            } else {
                geometry.setCellHeight(suggestedWidth);
                geometry.setCellWidth(suggestedWidth);
            }
            // Height and width are equal at this point, so either one can drive both paddings.
            int resolvedHeight = geometry.getCellHeight();
            geometry.setPaddingX((screenWidth - columns * resolvedHeight) / 2f);
            geometry.setPaddingY((screenHeight - rows * resolvedHeight) / 2f);
        } catch (Exception e)
        {
            CrashReporter.logException(e);
        }
        return geometry;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    private void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public float getPaddingX() {
        return paddingX;
    }

    private void setPaddingX(float paddingX) {
        this.paddingX = paddingX;
    }

    public float getPaddingY() {
        return paddingY;
    }

    private void setPaddingY(float paddingY) {
        this.paddingY = paddingY;
    }

    float getOriginX() {
        return originX;
    }

    float getOriginY() {
        return originY;
    }
}
