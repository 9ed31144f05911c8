/*
 * Shows the puzzle as one bitmap inside a pannable, zoomable Grid view and turns taps into grid
 * coordinates. The zoom level is kept in scale and baked into the bitmap: every scale change
 * redraws the board through GameActivity.gameBoardRenderer, then calls Grid's zoom with a factor
 * of 1 and an offset, and resets Grid's gesture limits relative to the new scale. setBoard must
 * run before any scaling, since the limits and the current-letter focus come from it.
 */
package com.belrovio.crossword.engine.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.belrovio.crossword.ui.activity.GameActivity;

public class CrossBoard extends Grid {
    public interface OnClickListener {
        public void onClick(Coordinate pos);
    }

    /**
     * Cell edge in pixels at scale 1; all position maths here uses scale * CELL_SIZE.
     */
    private static final int CELL_SIZE = 30;

    private GameBoard board;

    private float scale = 1;
    private float minScaleAmount = 1;
    private float maxScaleAmount = 1;
    private int columns = 1;
    private int rows = 1;

    private OnClickListener onClickListener;

    public CrossBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setBoard(GameBoard board, DisplayMetrics displayMetrics) {
        this.board = board;

        columns = board.getColumns();
        rows = board.getRows();

        // CELL_SIZE cancels out, leaving 0.32 times the screen density with a floor of 0.5; for
        // example, density 2 gives 0.64, or cells of 19.2 pixels.
        minScaleAmount = CELL_SIZE * 0.32f * Math.max(displayMetrics.density, 0.5f) / CELL_SIZE;
        // Keeps the longer grid side at most 2047 pixels, e.g. 2047 / (15 * 30) ≈ 4.55 for a
        // 15-cell side.
        maxScaleAmount = 2047f / (Math.max(columns, rows) * CELL_SIZE);
    }

    public float applyScale(float newScale) {
        // Scaling should be performed around the current position
        float cellSize = scale * CELL_SIZE;
        Coordinate current = board.getCurrentLetter();
        // Focus on the centre of the current letter's cell; cell (3, 2) at scale 1 gives (105,
        // 75).
        float x = (current.across + 0.5f) * cellSize;
        float y = (current.down + 0.5f) * cellSize;

        return applyScale(newScale, x, y);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Maps the cell's top-left corner through the image matrix into view pixels and shifts the
     * view just enough to show the whole cell; a cell already fully visible causes no translate.
     */
    public void keepInBounds(Coordinate coordinate) {
        final Matrix m = getImageMatrix();

        // Calculate coordinates
        float cellSize = scale * CELL_SIZE;
        float x = coordinate.across * cellSize;
        float y = coordinate.down * cellSize;
        float[] p = new float[]{x, y};

        m.mapPoints(p);

        float deltaX = 0.0f;
        float deltaY = 0.0f;

        // Example: a view 300 wide, cellSize 30 and a mapped x of 290 give deltaX = 300 - 30 - 290
        // = -20, moving the board 20 pixels left.
        if (p[0] < 0.0f)
            deltaX = -p[0];
        else if (p[0] > getWidth() - cellSize)
            deltaX = getWidth() - cellSize - p[0];

        if (p[1] < 0.0f)
            deltaY = -p[1];
        else if (p[1] > getHeight() - cellSize)
            deltaY = getHeight() - cellSize - p[1];

        if (deltaX != 0 || deltaY != 0)
            translate(deltaX, deltaY);
    }

    /**
     * The smaller ratio makes the whole grid fit in both directions, and applyScale still clamps
     * it.
     */
    public float scaleToFit() {
        float scaleX = (float) getWidth() / (columns * CELL_SIZE);
        float scaleY = (float) getHeight() / (rows * CELL_SIZE);

        return applyScale(Math.min(scaleX, scaleY));
    }

    @Override
    protected void onClick(PointF pos) {
        if (onClickListener != null) {
            // Calculate raw grid position
            float cellSize = scale * CELL_SIZE;
            // Cell index from the tap position divided by the current cell size; a tap outside the
            // grid reaches the listener as a null coordinate.
            int across = (int) (pos.x / cellSize);
            int down = (int) (pos.y / cellSize);

            Coordinate coordinate = null;

            // If the clicked position is within the grid range, create the coordinate
            if (across >= 0 && across < columns && down >= 0 && down < rows)
                coordinate = new Coordinate(across, down);

            onClickListener.onClick(coordinate);
        }
    }

    @Override
    protected void onScaleFinished(float scale) {
        // This scale is the gesture's factor, not the field: zooming out below 1 snaps to a
        // fitted, centred grid, and any other factor multiplies the current scale.
        if (scale < 1) {
            scaleToFit();

            // To center the grid
            centerGrid();
        } else {
            applyScale(this.scale * scale);
        }
    }

    public void drawBoard() {
        drawBoard(null);
    }

    public void drawBoard(Word highlightedWord) {
        Bitmap bitmap = GameActivity.gameBoardRenderer.draw(highlightedWord, scale);
        setImageBitmap(bitmap);
    }

    private float applyScale(float newScale, float xFocus, float yFocus) {
        // Clamp to the limits from setBoard; a change below 0.0001 returns without redrawing.
        newScale = Math.min(Math.max(newScale, minScaleAmount), maxScaleAmount);

        if (Math.abs(newScale - scale) < 0.0001f)
            return scale;

        // The offset is the focus minus its converted position grown by relativeScale, handed to
        // zoom after the redraw so scaling stays around the focus.
        PointF t = localToGlobalCartesian(xFocus, yFocus);
        float relativeScale = (newScale / this.scale);
        float deltaX = xFocus - t.x * relativeScale;
        float deltaY = yFocus - t.y * relativeScale;

        scale = newScale;
        drawBoard();

        // The limits are divided by the new scale, so a later gesture factor times scale still
        // falls between minScaleAmount and maxScaleAmount.
        setMinScale(minScaleAmount / scale);
        setMaxScale(maxScaleAmount / scale);

        zoom(1, deltaX, deltaY);

        return scale;
    }
}
