/*
 * Robolectric tests of the clue screen, opened through the grid screen's menu over a small stored
 * 3x3 puzzle with a central block. The tests cover the tabs, which set the direction; taps on
 * clues and on the word strip; typing with a movement strategy set, including the completion
 * dialog; the menu actions; and the return to a redrawn grid. The GameScreen helpers report the
 * cursor as "column,row direction" and the letters row by row, separated by slashes.
 */
package com.belrovio.crossword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.belrovio.crossword.db.DataSource;
import com.belrovio.crossword.engine.game.Coordinate;
import com.belrovio.crossword.engine.game.CrossBoard;
import com.belrovio.crossword.engine.game.ToolbarClue;
import com.belrovio.crossword.ui.activity.ClueGameActivity;
import com.belrovio.crossword.ui.activity.MainGameActivity;
import com.belrovio.crossword.ui.activity.PreferencesActivity;
import com.belrovio.crossword.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.belrovio.crossword.GameScreen.cellHas;
import static com.belrovio.crossword.GameScreen.cursor;
import static com.belrovio.crossword.GameScreen.find;
import static com.belrovio.crossword.GameScreen.hardKey;
import static com.belrovio.crossword.GameScreen.key;
import static com.belrovio.crossword.GameScreen.letters;
import static com.belrovio.crossword.GameScreen.menu;
import static com.belrovio.crossword.GameScreen.type;
import static com.belrovio.crossword.MainGameActivityTest.marked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes the strip and board bitmaps real, so their sizes and pixel colours
 * can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClueGameActivityTest {
    private long id;
    private ActivityController<MainGameActivity> grid;
    private ActivityController<ClueGameActivity> controller;
    private ClueGameActivity activity;
    private ListView across;
    private ListView down;
    private ViewPager pager;
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        id = Fixtures.store("en_2026-12-17.txt", CrosswordListActivityTest.JAN_1, Fixtures.SMALL);
    }

    /** The grid screen's clue-screen menu item, then the clue screen it starts. */
    void open() {
        grid = MainGameActivityTest.open(new Intent(RuntimeEnvironment.getApplication(), MainGameActivity.class).putExtra("id", id));
        // Grid menu item 6 starts the clue screen. The captured intent both builds
        // ClueGameActivity and later carries the result back to the grid.
        menu(grid.get(), 6);
        intent = shadowOf(grid.get()).getNextStartedActivity();
        // The grid is paused here, as it would be behind the clue screen, so that resuming it
        // later runs resumeGame again.
        grid.pause();
        controller = Robolectric.buildActivity(ClueGameActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        Fixtures.waitFor(() -> true);
        activity = controller.get();
        across = activity.findViewById(R.id.acrossClueList);
        down = activity.findViewById(R.id.downClueList);
        pager = activity.findViewById(R.id.viewpager);
    }

    void tab(int item) {
        pager.setCurrentItem(item);
        Fixtures.waitFor(() -> true);
    }

    void tapClue(ListView list, String text, int position) {
        list.performItemClick(find(list, text), position, position);
        Fixtures.waitFor(() -> true);
    }

    void tapTile(int tile) {
        ToolbarClue strip = activity.findViewById(R.id.toolbar_clue);
        // Strip tiles are square, so the bitmap height is one tile. Tile i is centred at ((i +
        // 0.5) x height, height / 2) in the bitmap, e.g. (150, 30) for tile 2 with 60-pixel tiles,
        // and the image matrix maps that point to view coordinates.
        float size = ((BitmapDrawable) strip.getDrawable()).getBitmap().getHeight();
        float[] point = {(tile + 0.5f) * size, size / 2};
        Matrix matrix = strip.getImageMatrix();
        matrix.mapPoints(point);
        GameScreen.tap(strip, point[0], point[1]);
    }

    @Test
    public void tabsListTheCluesAndTheStripShowsTheWord() {
        open();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("3. Have a meal", across.getAdapter().getItem(1));
        assertEquals("2. Camp bed", down.getAdapter().getItem(1));
        assertTrue(marked(find(across, "1. Curved path")));
        Bitmap strip = ((BitmapDrawable) activity.<ToolbarClue>findViewById(R.id.toolbar_clue).getDrawable()).getBitmap();
        // The first across word, ARC, has three tiles, so the strip is three tiles wide.
        assertEquals(3 * strip.getHeight(), strip.getWidth());

        tapClue(across, "3. Have a meal", 1);
        // Tapping the clue moves the cursor to that word's first tile, column 0 of the bottom row.
        assertEquals("0,2 across", cursor());
        assertTrue(marked(find(across, "3. Have a meal")));
        // Changing tab changes direction and also moves the cursor, here to the top-left tile both
        // times.
        tab(1);
        assertEquals("0,0 down", cursor());
        tab(0);
        assertEquals("0,0 across", cursor());

        tapTile(2);
        assertEquals("2,0 across", cursor());
        // Tile 4 lies beyond the three-tile strip, so the tap leaves the cursor where it was.
        tapTile(4);
        assertEquals("2,0 across", cursor());
    }

    @Test
    public void freshStartOnAnAcrossClueThatTheDownListHasNoIndexFor() throws Exception {
        // Across 1 and 2 (the bottom row), down only 1; the saved cursor is on across 2.
        id = Fixtures.store("en_2026-12-16.txt", CrosswordListActivityTest.JAN_1,
                "261217\n\nWide\n\n3 3 2 1\n\nABC\nD##\nEFG\n\nTop row\nBottom row\n\nLeft column\n");
        DataSource.GameStatus status = new DataSource.GameStatus();
        status.coordinate = new Coordinate(0, 2);
        status.isOrientationAcross = true;
        DataSource.getInstance(RuntimeEnvironment.getApplication()).updateGameStatus(id, status);
        // The cursor is on across clue 2. The down list still marks down 1, whose word runs
        // through the cursor from 0,0.
        open();
        assertEquals("0,2 across", cursor());
        assertTrue(marked(find(across, "2. Bottom row")));
        assertTrue(marked(find(down, "1. Left column")));
    }

    @Test
    public void typingStopsAtTheWordsEndAndCompletesThePuzzle() {
        // The setting is stored before open, so resumeGame applies it.
        Preferences.setStringValue(RuntimeEnvironment.getApplication(), Preferences.KEY_MOVEMENT_STRATEGY, "MOVE_NEXT_CLUE");
        open();
        type(activity, "ARCX");
        // The cursor is held on the word's last tile, so X overwrites C, which leaves ARX and the
        // cursor at 2,0.
        assertEquals("ARX/ # /   ", letters());
        assertEquals("2,0 across", cursor());
        // -5 is Keyboard.KEYCODE_DELETE. On a filled tile it blanks that tile without moving.
        key(activity, -5);

        // Facing across, DPAD_DOWN only switches direction, and the pager follows to the down tab.
        hardKey(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("0,0 down", cursor());
        type(activity, "ABE");
        tapClue(down, "2. Camp bed", 1);
        type(activity, "COT");
        tab(0);
        tapClue(across, "3. Have a meal", 1);
        assertTrue(Fixtures.shownMessages().isEmpty());
        type(activity, "EAT");
        assertEquals("ARC/B#O/EAT", letters());
        // EAT fills the last two empty tiles and completes ARC/B#O/EAT, so exactly one dialog is
        // shown.
        assertEquals(1, Fixtures.shownMessages().size());
        MainGameActivityTest.latestDialog().dismiss();
        // Deleting and retyping the last T completes the puzzle again, but shownSuccessMessage is
        // still set, so no second dialog appears.
        key(activity, -5);
        type(activity, "T");
        assertTrue(Fixtures.shownMessages().isEmpty());

        controller.pause();
        // Pausing saves the game, and every letter is correct, so the stored ratio is 100.
        assertEquals(100, DataSource.getInstance(activity).getCrosswordRatio(id));
    }

    @Test
    public void menuActionsAndBackToTheRedrawnGrid() {
        open();
        CrossBoard board = grid.get().findViewById(R.id.board);
        type(activity, "AR");
        menu(activity, 1);
        assertTrue(Preferences.getBooleanValue(activity, Preferences.KEY_DISPLAY_ERRORS, false));
        menu(activity, 3);
        assertEquals("ARC/ # /   ", letters());
        tapClue(across, "3. Have a meal", 1);
        menu(activity, 4);
        assertEquals("ARC/ # /EAT", letters());
        menu(activity, 9);
        assertTrue(Preferences.getBooleanValue(activity, Preferences.KEY_USE_PEN, false));
        menu(activity, 7);
        // Six of the eight letter tiles are correct (ARC and EAT), which gives 75%.
        assertTrue(Fixtures.shownMessages().get(0).contains("Completed: 75%"));
        MainGameActivityTest.latestDialog().dismiss();
        menu(activity, 8);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The grid is not redrawn while the clue screen runs, so the A typed there is not yet
        // drawn in pencil.
        assertFalse(cellHas(board, 0, 0, R.color.board_pencil));
        menu(activity, 12);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(grid.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
        grid.resume();
        Fixtures.waitFor(() -> true);
        // The grid's resume reapplies the pen setting switched on by menu item 9 and redraws. A is
        // now drawn in pen, and the C revealed by menu item 3 in the revealed colour.
        assertTrue(cellHas(board, 0, 0, R.color.board_pen));
        assertTrue(cellHas(board, 2, 0, R.color.board_revealed));
    }
}
