/*
 * Drives the game screen under Robolectric against one stored 3x3 puzzle and checks both what the
 * player sees and what gets saved. setUp stores the puzzle and keeps its id. open() builds the
 * activity for that id and keeps the controller and activity in fields, so every helper that reads
 * the board or toolbar must run after it. The tests act through GameScreen helpers (cell taps,
 * typed letters, key codes, menu items) and read the result back as a row string and a cursor
 * string. GameActivity.gameBoard is static, so a game held there outlives a single activity; one
 * test clears it by hand to force a fresh load.
 */
package com.belrovio.crossword;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belrovio.crossword.db.DataSource;
import com.belrovio.crossword.engine.game.CrossBoard;
import com.belrovio.crossword.engine.game.CrosswordGame;
import com.belrovio.crossword.ui.activity.ClueGameActivity;
import com.belrovio.crossword.ui.activity.CrosswordListActivity;
import com.belrovio.crossword.ui.activity.GameActivity;
import com.belrovio.crossword.ui.activity.MainGameActivity;
import com.belrovio.crossword.ui.activity.PreferencesActivity;
import com.belrovio.crossword.ui.horizontal_list.HorizontalList;
import com.belrovio.crossword.util.Preferences;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.belrovio.crossword.GameScreen.cellHas;
import static com.belrovio.crossword.GameScreen.cursor;
import static com.belrovio.crossword.GameScreen.find;
import static com.belrovio.crossword.GameScreen.hardKey;
import static com.belrovio.crossword.GameScreen.key;
import static com.belrovio.crossword.GameScreen.letters;
import static com.belrovio.crossword.GameScreen.menu;
import static com.belrovio.crossword.GameScreen.text;
import static com.belrovio.crossword.GameScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainGameActivityTest {
    /**
     * The empty grid as letters() writes it: three rows joined by "/", a space for each empty cell
     * and "#" for the block in the middle; the solved grid reads "ARC/B#O/EAT".
     */
    static final String BLANK = "   / # /   ";
    /**
     * Row id of the puzzle stored in setUp; open() passes it as the "id" extra, and the save and
     * menu tests compare stored data and started intents against it.
     */
    private long id;
    /**
     * Lets tests drive the lifecycle (pause, resume, stop) of the screen that open() built last.
     */
    private ActivityController<MainGameActivity> controller;
    private MainGameActivity activity;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        // The list test below expects exactly this one row once the list has loaded.
        id = Fixtures.store("en_2026-12-17.txt", CrosswordListActivityTest.JAN_1, Fixtures.SMALL);
    }

    /**
     * Builds the game screen from any intent, runs it through setup and gives it window focus as a
     * device would before input arrives. It is static so the list test can open the very intent
     * that the list started.
     */
    static ActivityController<MainGameActivity> open(Intent intent) {
        ActivityController<MainGameActivity> controller = Robolectric.buildActivity(MainGameActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        // Waits on a condition that is already met; this is used here and after each action as a
        // settle step before asserting.
        Fixtures.waitFor(() -> true);
        return controller;
    }

    /**
     * Opens the stored puzzle and replaces both fields, so a second call, as in the toolbar test,
     * swaps in a new activity built after the preference change.
     */
    MainGameActivity open() {
        controller = open(new Intent(RuntimeEnvironment.getApplication(), MainGameActivity.class).putExtra("id", id));
        return activity = controller.get();
    }

    CrossBoard board() {
        return activity.findViewById(R.id.board);
    }

    static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * A clue row counts as marked only when its background is a plain ColorDrawable in the
     * selection colour; a null background or any other drawable fails the instanceof check and
     * reads as unmarked.
     */
    static boolean marked(View row) {
        return row.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.getBackground()).getColor() == color(R.color.clue_list_selection);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the button named by a DialogInterface constant such as BUTTON_POSITIVE on the newest
     * dialog, then settles so the board reflects the choice.
     */
    static void answer(int button) {
        latestDialog().getButton(button).performClick();
        Fixtures.waitFor(() -> true);
    }

    /**
     * Cell arguments are column then row: (1,1) is the block, (0,0) the cursor cell and (2,0) the
     * rest of the first across word, while (0,2) lies outside that word.
     */
    @Test
    public void boardIsDrawnScaledToFitAndTapSelectsCell() {
        open();
        Bitmap bitmap = ((BitmapDrawable) board().getDrawable()).getBitmap();
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        // The bitmap is square and its side matches the shorter view side to within 3 px, so the
        // board is scaled to fit without stretching.
        assertEquals(Math.min(board().getWidth(), board().getHeight()), bitmap.getWidth(), 3);
        assertTrue(cellHas(board(), 1, 1, R.color.board_block));
        assertTrue(cellHas(board(), 0, 0, R.color.board_letter));
        assertTrue(cellHas(board(), 2, 0, R.color.board_word));
        assertFalse(cellHas(board(), 0, 2, R.color.board_word));

        // Tapping the bottom-right cell picks the across word of row 2, which is clue 3; that row
        // takes the word colour and the toolbar's clue line.
        GameScreen.tapCell(board(), 2, 2);
        assertEquals("2,2 across", cursor());
        assertTrue(cellHas(board(), 0, 2, R.color.board_word));
        assertEquals("3. Have a meal [3]", text(activity, R.id.toolbar_text2));

        // Neither the tap on the block nor the tap that follows moves the cursor off 2,2.
        GameScreen.tapCell(board(), 1, 1);
        GameScreen.tap(board(), 2, 2);
        assertEquals("2,2 across", cursor());
    }

    /**
     * Builds one pointer event from x,y pairs, giving pointer i the id i and the values at 2i and
     * 2i+1. For example, touch(ACTION_MOVE, 10, 20, 30, 40) makes two pointers at (10,20) and
     * (30,40); an odd trailing value is dropped by the integer division.
     */
    static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are the same instant; the remaining arguments set no meta
        // state, buttons, device, edge, source or flags, and a precision of 1.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsAndDragPans() {
        open();
        CrossBoard board = board();
        float x = board.getWidth() / 2f;
        float y = board.getHeight() / 2f;
        int before = ((BitmapDrawable) board.getDrawable()).getBitmap().getWidth();
        // ACTION_POINTER_DOWN with pointer index 1 packed above the shift, so the event says the
        // second finger went down: 5 | (1 << 8) gives 261.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 100, y));
        board.dispatchTouchEvent(touch(second, x - 100, y, x + 100, y));
        // Each step moves both fingers 20 px outward, so the span grows from 200 px to 600 px over
        // ten moves, three times the start; the check below only asks for more than double the
        // bitmap width.
        for (int step = 1; step <= 10; step++)
            board.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 100 - 20 * step, y, x + 100 + 20 * step, y));
        // Swapping the action part of the packed value keeps index 1 and makes it
        // ACTION_POINTER_UP: 261 - 5 + 6 gives 262, so the second finger lifts before the first.
        board.dispatchTouchEvent(touch(second - MotionEvent.ACTION_POINTER_DOWN + MotionEvent.ACTION_POINTER_UP,
                x - 300, y, x + 300, y));
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 300, y));
        Fixtures.waitFor(() -> true);
        assertTrue(((BitmapDrawable) board.getDrawable()).getBitmap().getWidth() > before * 2);

        // Maps the image's top-left corner through the current matrix to get its on-screen x
        // before the drag.
        float[] origin = {0, 0};
        board.getImageMatrix().mapPoints(origin);
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 20, y));
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 20, y));
        float[] moved = {0, 0};
        board.getImageMatrix().mapPoints(moved);
        // After the zoom, the image's left edge lies more than 20 px past the left of the view,
        // and a 20 px drag to the right shifts it by the same 20 px within half a pixel.
        assertTrue(origin[0] < -20);
        assertEquals(origin[0] + 20, moved[0], 0.5);
    }

    @Test
    public void typingMovesAsTheMovementSettingSays() {
        open();
        // After the word's last letter the cursor stays on 2,0 rather than leaving the word, so
        // the extra C lands in that same cell.
        type(activity, "ARX");
        assertEquals("ARX/ # /   ", letters());
        assertEquals("2,0 across", cursor());
        type(activity, "C");
        // Key code -5 is the delete code of Android's soft keyboard; two deletes leave only A and
        // put the cursor on 1,0.
        key(activity, -5);
        assertEquals("AR / # /   ", letters());
        key(activity, -5);
        assertEquals("A  / # /   ", letters());
        assertEquals("1,0 across", cursor());

        // The next-clue key jumps to clue 3 at 0,2. The previous-clue key returns to clue 1, and
        // switching direction turns 0,0 into the down word, which the toolbar then names.
        key(activity, GameActivity.KEYCODE_NEXT_CLUE);
        assertEquals("0,2 across", cursor());
        key(activity, GameActivity.KEYCODE_PREVIOUS_CLUE);
        key(activity, GameActivity.KEYCODE_SWITCH_DIRECTION);
        assertEquals("0,0 down", cursor());
        assertEquals("Down", text(activity, R.id.toolbar_text1));

        // With MOVE_NEXT_CLUE stored, the pause and resume cycle takes the activity through its
        // resume path after the change. Filling the down word ABE then carries the cursor on to
        // clue 2 at 2,0 down.
        Preferences.setStringValue(activity, Preferences.KEY_MOVEMENT_STRATEGY, "MOVE_NEXT_CLUE");
        controller.pause().resume();
        type(activity, "ABE");
        assertEquals("A  /B# /E  ", letters());
        assertEquals("2,0 down", cursor());

        // A hardware C goes into 2,0 and steps down to 2,1; hardware delete then leaves the grid
        // as it was before the C.
        hardKey(activity, KeyEvent.KEYCODE_C);
        assertEquals("2,1 down", cursor());
        hardKey(activity, KeyEvent.KEYCODE_DEL);
        assertEquals("A  /B# /E  ", letters());
        // An arrow across the current direction first only turns the cursor, so 2,0 down becomes
        // 2,0 across. Further lefts walk to 0,0, and the third one stops there at the edge.
        hardKey(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("2,0 across", cursor());
        hardKey(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        hardKey(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        hardKey(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("0,0 across", cursor());
        // The same holds for down: the first press turns 0,0 to down and the second moves to 0,1.
        hardKey(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        hardKey(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("0,1 down", cursor());
    }

    @Test
    public void toolbarShowsDirectionClueAndTime() {
        open();
        assertEquals("Across", text(activity, R.id.toolbar_text1));
        // The second line shows the clue number, the clue text and the answer length in brackets.
        assertEquals("1. Curved path [3]", text(activity, R.id.toolbar_text2));

        // With the timer on, a reopened screen shows minutes:seconds on the first line once a
        // second of looper time has passed. The direction then moves into brackets at the front of
        // the clue line.
        Preferences.setBooleanValue(activity, Preferences.KEY_CHRONO_ON, true);
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(activity, R.id.toolbar_text1).matches("\\d+:\\d\\d"));
        assertEquals("[Across] 1. Curved path [3]", text(activity, R.id.toolbar_text2));
    }

    @Test
    public void clueStripTapSelectsWordAndMarksIt() {
        open();
        HorizontalList down = activity.findViewById(R.id.downGallery);
        // Robolectric's clock stands still during a tap's fling, so the tap is handed on as the
        // gallery hands it on.
        down.performItemClick(find(down, "2. Camp bed"), 1, 1);
        Fixtures.waitFor(() -> true);
        assertEquals("2,0 down", cursor());
        // The static board's clue and the strip's selected item must be the same object after the
        // click.
        assertEquals("Camp bed", GameActivity.gameBoard.getClue().text);
        assertEquals(GameActivity.gameBoard.getClue(), down.getSelectedItem());
        // Only the tapped strip row carries the selection colour; clue 1 in the across strip is
        // left unmarked.
        assertTrue(marked(find(down, "2. Camp bed")));
        assertFalse(marked(find(activity.findViewById(R.id.acrossGallery), "1. Curved path")));
    }

    @Test
    @Config(qualifiers = "land")
    public void stickyClueListTapSelectsWordAndMarksIt() {
        open();
        StickyListHeadersListView list = activity.findViewById(R.id.activity_stickylistheaders_listview);
        View row = find(list, "2. Camp bed");
        // In landscape all clues share one sticky-header list, and the click goes to the plain
        // ListView that it wraps.
        list.getWrappedList().performItemClick(row, 3, 3);
        Fixtures.waitFor(() -> true);
        assertEquals("2,0 down", cursor());
        assertTrue(marked(find(list, "2. Camp bed")));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void twoClueListsTapSelectsWordAndMarksIt() {
        open();
        ListView across = activity.findViewById(R.id.acrossClueList);
        // On a 600dp-wide screen the across clues have a list of their own; picking clue 3 moves
        // the marking off clue 1.
        across.performItemClick(find(across, "3. Have a meal"), 1, 1);
        Fixtures.waitFor(() -> true);
        assertEquals("0,2 across", cursor());
        assertTrue(marked(find(across, "3. Have a meal")));
        assertFalse(marked(find(across, "1. Curved path")));
    }

    /**
     * Menu items are addressed by number through GameScreen.menu, and each call below is followed
     * by the effect that identifies that item.
     */
    @Test
    public void menuActions() {
        open();
        // Typing X leaves a wrong letter at 0,0 and the cursor at 1,0. With errors shown, 0,0
        // takes the error colour, and item 3 then fills R into 1,0.
        type(activity, "X");
        menu(activity, 1);
        assertTrue(Preferences.getBooleanValue(activity, Preferences.KEY_DISPLAY_ERRORS, false));
        assertTrue(cellHas(board(), 0, 0, R.color.board_error));
        menu(activity, 3);
        assertEquals("XR / # /   ", letters());
        assertTrue(cellHas(board(), 1, 0, R.color.board_revealed));
        // Item 4 fills the whole current word, overwriting the wrong X.
        menu(activity, 4);
        assertEquals("ARC/ # /   ", letters());
        menu(activity, 9);
        assertTrue(Preferences.getBooleanValue(activity, Preferences.KEY_USE_PEN, false));
        menu(activity, 11);
        assertTrue(Preferences.getBooleanValue(activity, Preferences.KEY_CHRONO_ON, false));
        assertEquals("[Across] 1. Curved path [3]", text(activity, R.id.toolbar_text2));

        menu(activity, 7);
        // Three of the eight open cells are filled and correct; 3/8 is 37.5, shown as 37%.
        assertTrue(Fixtures.shownMessages().get(0).contains("Completed: 37%\nFilled: 37%"));
        latestDialog().dismiss();

        // Two minutes of elapsed time are set so that the reset's clearing of the clock shows in
        // the last check. The negative button keeps both the letters and the time.
        GameActivity.gameBoard.getGame().setElapsedTime(120000);
        menu(activity, 10);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ARC/ # /   ", letters());
        menu(activity, 10);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BLANK, letters());
        assertEquals(0, GameActivity.gameBoard.getGame().getElapsedTime());

        // Item 5 asks before filling the whole grid, and the solved grid brings up the completion
        // message.
        menu(activity, 5);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ARC/B#O/EAT", letters());
        assertTrue(Fixtures.shownMessages().get(0).startsWith("Well done!"));

        // Item 8 starts the preferences screen, and item 6 starts the clue screen for the same
        // puzzle id.
        menu(activity, 8);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(activity, 6);
        Intent clues = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClueGameActivity.class.getName(), clues.getComponent().getClassName());
        assertEquals(id, clues.getLongExtra("id", -1));
    }

    @Test
    public void completionDialogShowsOnce() {
        open();
        type(activity, "ARC");
        key(activity, GameActivity.KEYCODE_NEXT_CLUE);
        type(activity, "EA");
        // Tapping (2,1) gives the down word, and OT fills cells 2,1 and 2,2 of it.
        GameScreen.tapCell(board(), 2, 1);
        assertEquals("2,1 down", cursor());
        type(activity, "OT");
        GameScreen.tapCell(board(), 0, 1);
        // With only 0,1 still empty, no message has been shown yet.
        assertTrue(Fixtures.shownMessages().isEmpty());
        type(activity, "B");
        assertEquals("ARC/B#O/EAT", letters());
        assertEquals(1, Fixtures.shownMessages().size());
        latestDialog().dismiss();
        GameScreen.tapCell(board(), 0, 1);
        key(activity, -5);
        type(activity, "B");
        assertTrue(Fixtures.shownMessages().isEmpty());
    }

    @Test
    public void pauseSavesProgressThatReopeningRestoresAndTheListShows() throws Exception {
        Preferences.setBooleanValue(RuntimeEnvironment.getApplication(), Preferences.KEY_DISPLAYED_WELCOME, true);
        ActivityController<CrosswordListActivity> list = Robolectric.buildActivity(CrosswordListActivity.class).setup();
        ListView listView = list.get().findViewById(R.id.listview);
        // Waits until the list holds the row of the one stored puzzle before clicking it.
        Fixtures.waitFor(() -> listView.getChildCount() == 1);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        controller = open(shadowOf(list.get()).getNextStartedActivity());
        activity = controller.get();

        type(activity, "ARC");
        key(activity, GameActivity.KEYCODE_SWITCH_DIRECTION);
        // The 50 ms sleep gives the game clock real time to count, which the elapsed-time checks
        // after saving and reopening rely on.
        Thread.sleep(50);
        controller.pause().stop();
        DataSource ds = DataSource.getInstance(activity);
        // Saved progress is 3 of 8 cells, which is 37 after truncation; the cursor's column 2 and
        // its down orientation are saved with it.
        assertEquals(37, ds.getCrosswordRatio(id));
        assertEquals(2, ds.getGameStatus(id).coordinate.across);
        assertFalse(ds.getGameStatus(id).isOrientationAcross);
        // The content is stored as CrosswordGame JSON. Tiles are indexed row then column, so
        // [0][2] is the C in the top row.
        CrosswordGame saved = new Gson().fromJson(ds.getCrosswordContent(id), CrosswordGame.class);
        assertEquals('C', saved.getTiles()[0][2].getLetter());
        assertTrue(saved.getElapsedTime() >= 50);

        // Pausing and resuming the list redraws its row, whose progress ring now shows the saved
        // 37.
        list.pause().resume();
        Fixtures.waitFor(() -> true);
        assertEquals(37, ((DonutProgress) listView.getChildAt(0).findViewById(R.id.progress)).getProgress());

        // With the static board cleared, the letters, cursor and time checked below have to come
        // from what was saved.
        GameActivity.gameBoard = null;
        open();
        assertEquals("ARC/ # /   ", letters());
        assertEquals("2,0 down", cursor());
        assertTrue(GameActivity.gameBoard.getGame().getElapsedTime() >= 50);
    }

    @Test
    public void missingIdOrContentClosesWithToast() {
        for (Intent intent : new Intent[]{new Intent(RuntimeEnvironment.getApplication(), MainGameActivity.class),
                new Intent(RuntimeEnvironment.getApplication(), MainGameActivity.class).putExtra("id", 999L)}) {
            ActivityController<MainGameActivity> controller = Robolectric.buildActivity(MainGameActivity.class, intent).setup();
            assertTrue(controller.get().isFinishing());
            assertEquals(controller.get().getString(R.string.toast_load_crossword_failed), ShadowToast.getTextOfLatestToast());
            controller.pause().resume().pause().stop().destroy();
            assertNull(GameActivity.gameBoard);
        }
    }
}
