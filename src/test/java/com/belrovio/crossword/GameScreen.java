/*
 * Test helpers that play the game screens through real touch and key events, then read back the
 * static GameActivity.gameBoard and the board's bitmap. Every action ends with one idle of the
 * main looper so handlers have run before a test asserts. Cells are addressed by across and down
 * indexes. tapCell turns them into view coordinates and cellHas into pixel ranges, both sizing a
 * cell as the bitmap width over the column count.
 */
package com.belrovio.crossword;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovio.crossword.engine.game.CrossBoard;
import com.belrovio.crossword.engine.game.Tile;
import com.belrovio.crossword.ui.activity.GameActivity;

/** What a player does on the game screens: taps on cells and keys, and what the screen shows. */
public final class GameScreen {
    private GameScreen() {
    }

    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up land at one point, 50 ms apart, and share a down time so they form one short
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Fixtures.waitFor(() -> true);
    }

    /** A tap on the centre of a cell of the board, through the board's image matrix. */
    public static void tapCell(CrossBoard board, int across, int down) {
        float cell = (float) ((BitmapDrawable) board.getDrawable()).getBitmap().getWidth()
                / GameActivity.gameBoard.getColumns();
        // For example, a 300-pixel bitmap over three columns gives 100-pixel cells, so cell (1,2)
        // centres at (150,250) before mapping.
        float[] point = {(across + 0.5f) * cell, (down + 0.5f) * cell};
        Matrix matrix = board.getImageMatrix();
        // The image matrix scales and shifts the bitmap inside the view, so it maps bitmap points
        // to touch coordinates.
        matrix.mapPoints(point);
        tap(board, point[0], point[1]);
    }

    /** Touches the on-screen key that sends the code. */
    public static void key(Activity activity, int code) {
        KeyboardView view = activity.findViewById(R.id.playKeyboard);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // Key positions are relative to the padded content, hence the padding is added.
                // Only each key's first code is matched.
                tap(view, view.getPaddingLeft() + key.x + key.width / 2f, view.getPaddingTop() + key.y + key.height / 2f);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    public static void type(Activity activity, String letters) {
        // Each char is passed as its code, so a key must send exactly that character, case
        // included.
        for (char letter : letters.toCharArray())
            key(activity, letter);
    }

    /** Whether any pixel of the cell in the board's bitmap has the colour. */
    public static boolean cellHas(CrossBoard board, int across, int down, int colorId) {
        Bitmap bitmap = ((BitmapDrawable) board.getDrawable()).getBitmap();
        int color = ContextCompat.getColor(board.getContext(), colorId);
        // The cell size is an integer, and a single pixel of exactly that colour makes the result
        // true.
        int cell = bitmap.getWidth() / GameActivity.gameBoard.getColumns();
        for (int x = across * cell; x < (across + 1) * cell; x++) {
            for (int y = down * cell; y < (down + 1) * cell; y++) {
                if (bitmap.getPixel(x, y) == color)
                    return true;
            }
        }
        return false;
    }

    public static void menu(GameActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Runs the item's action as if it were chosen from the toolbar menu.
        toolbar.getMenu().performIdentifierAction(id, 0);
        Fixtures.waitFor(() -> true);
    }

    public static void hardKey(Activity activity, int keyCode) {
        // Sends down then up straight to the activity, as a hardware key would arrive.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Fixtures.waitFor(() -> true);
    }

    /** The rows of the grid as typed, '#' for blocks. */
    public static String letters() {
        // Rows are joined by '/', so a correctly filled SMALL reads ARC/B#O/EAT.
        StringBuilder rows = new StringBuilder();
        for (Tile[] row : GameActivity.gameBoard.getGame().getTiles()) {
            if (rows.length() > 0)
                rows.append('/');
            for (Tile tile : row)
                rows.append(tile == null ? '#' : tile.getLetter());
        }
        return rows.toString();
    }

    public static String cursor() {
        return GameActivity.gameBoard.getCurrentLetter().across + "," + GameActivity.gameBoard.getCurrentLetter().down
                + (GameActivity.gameBoard.isAcross() ? " across" : " down");
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    /** The view in the tree that shows the text. */
    public static TextView find(View root, String text) {
        // Searches depth-first in child order. The first exact match wins, and the result is null
        // when nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
