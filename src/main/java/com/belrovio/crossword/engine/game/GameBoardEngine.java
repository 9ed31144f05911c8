package com.belrovio.crossword.engine.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

import com.belrovio.crossword.R;

/**
 * Draws the board: the whole grid for CrossBoard and the current word for ToolbarClue, 30 x scale
 * pixels a tile. Blocks are dark; the current word and the current letter are marked; letters
 * are in pen or pencil colour, revealed ones in their own colour and, while show errors is on,
 * wrong ones in the error colour.
 */
public class GameBoardEngine {
    private static final int TILE_SIZE = 30;

    private final GameBoard board;
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean usePen;

    /**
     * clueScreen is true for the clue screen's renderer. Both draw alike: the grid screen goes on
     * with the renderer that the clue screen leaves when it closes.
     */
    public GameBoardEngine(GameBoard board, Context context, boolean clueScreen) {
        this.board = board;
        this.context = context;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setUsePen(boolean usePen) {
        this.usePen = usePen;
    }

    /**
     * The whole grid is drawn each time, so the word that was current before (previous) loses its
     * mark as well.
     */
    public Bitmap draw(Word previous, float scale) {
        float size = TILE_SIZE * scale;
        Canvas canvas = new Canvas();
        Bitmap bitmap = createBitmap(canvas, board.getColumns() * size, board.getRows() * size);
        Word word = board.getCurrentWord();

        for (int down = 0; down < board.getRows(); down++) {
            for (int across = 0; across < board.getColumns(); across++) {
                int background = word.hasAdjacentWord(across, down) ? R.color.board_word : R.color.board_tile;
                drawTile(canvas, new Coordinate(across, down), across * size, down * size, size, background);
            }
        }
        return bitmap;
    }

    /**
     * The current word as one row of tiles, first letter on the left.
     */
    public Bitmap drawWord(float scale) {
        float size = TILE_SIZE * scale;
        Canvas canvas = new Canvas();
        Word word = board.getCurrentWord();
        Bitmap bitmap = createBitmap(canvas, word.length * size, size);

        for (int i = 0; i < word.length; i++)
            drawTile(canvas, GameBoard.tileOf(word, i), i * size, 0, size, R.color.board_word);
        return bitmap;
    }

    private Bitmap createBitmap(Canvas canvas, float width, float height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) width), Math.max(1, (int) height),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        return bitmap;
    }

    private void drawTile(Canvas canvas, Coordinate pos, float left, float top, float size, int background) {
        Tile tile = board.getTile(pos.across, pos.down);
        if (tile == null) {
            fill(canvas, left, top, size, R.color.board_block);
            return;
        }
        fill(canvas, left, top, size, pos.equals(board.getCurrentLetter()) ? R.color.board_letter : background);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color(R.color.board_line));
        canvas.drawRect(left, top, left + size, top + size, paint);
        paint.setStyle(Paint.Style.FILL);

        if (tile.getNumber() > 0) {
            paint.setColor(color(R.color.board_number));
            paint.setTextSize(size * 0.3f);
            canvas.drawText(String.valueOf(tile.getNumber()), left + size * 0.2f, top + size * 0.3f, paint);
        }

        if (tile.getLetter() != ' ') {
            int letterColor = usePen ? R.color.board_pen : R.color.board_pencil;
            if (tile.isRevealed())
                letterColor = R.color.board_revealed;
            else if (board.isShowErrors() && tile.getLetter() != tile.getCorrectLetter())
                letterColor = R.color.board_error;
            paint.setColor(color(letterColor));
            paint.setTextSize(size * 0.6f);
            canvas.drawText(String.valueOf(tile.getLetter()), left + size * 0.55f, top + size * 0.8f, paint);
        }
    }

    private void fill(Canvas canvas, float left, float top, float size, int colorId) {
        paint.setColor(color(colorId));
        canvas.drawRect(left, top, left + size, top + size, paint);
    }

    private int color(int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
