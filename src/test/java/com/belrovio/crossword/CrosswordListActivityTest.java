/*
 * Robolectric tests of the crossword list screen: the first-launch welcome, fetching the current
 * day's puzzle from a local HTTP stub, order and content of stored rows, delete with confirmation,
 * checks that survive recreation, and the share, settings and row-tap intents. Each test starts
 * from Fixtures.reset and a stub serving a fresh temporary folder, and tearDown stops the stub.
 * Puzzles reach the screen in one of two ways: Fixtures.store puts them straight in the database,
 * or serve writes them to the folder so the activity downloads them.
 */
package com.belrovio.crossword;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovio.crossword.db.DataSource;
import com.belrovio.crossword.ui.activity.CrosswordListActivity;
import com.belrovio.crossword.ui.activity.MainGameActivity;
import com.belrovio.crossword.ui.activity.PreferencesActivity;
import com.belrovio.crossword.util.Preferences;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import stubs.PuzzleHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrosswordListActivityTest {
    /**
     * These are stored dates for fixtures, a month apart so the newest-first order is clear. Both
     * use the default time zone, as does the formatter that the date check uses.
     */
    static final long JAN_1 = new GregorianCalendar(2026, Calendar.JANUARY, 1).getTimeInMillis();
    static final long FEB_1 = new GregorianCalendar(2026, Calendar.FEBRUARY, 1).getTimeInMillis();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer host;
    private ActivityController<CrosswordListActivity> controller;
    /**
     * The list must be looked up again after recreate, since the old view belongs to the destroyed
     * activity.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Runs first so the database and board left by an earlier test are gone before this test's
        // activity opens one.
        Fixtures.reset();
        // The stub serves files from the test's folder, and tests that call serve expect the
        // activity to fetch from it.
        host = PuzzleHost.start(8765, folder.getRoot().toPath());
    }

    @After
    public void tearDown() {
        host.stop(0);
    }

    static String today() {
        // Uses the local date with a four-digit year and a two-digit month and day, so the name
        // matches the file the screen fetches for the current day.
        return "en_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt";
    }

    void serve(String filename, String title) throws Exception {
        Files.write(folder.getRoot().toPath().resolve(filename),
                Fixtures.SMALL.replace("Small corners", title).getBytes("UTF-8"));
    }

    /** A later launch: the welcome was shown before. */
    CrosswordListActivity launch(int rows) {
        Preferences.setBooleanValue(RuntimeEnvironment.getApplication(), Preferences.KEY_DISPLAYED_WELCOME, true);
        controller = Robolectric.buildActivity(CrosswordListActivity.class).setup();
        list = controller.get().findViewById(R.id.listview);
        // Both counts are needed because the adapter may hold rows before the list lays out the
        // child views that title and getChildAt read.
        Fixtures.waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return controller.get();
    }

    String title(int row) {
        // Reads a laid-out child, so row means visible position, which equals adapter position
        // only while the list is scrolled to the top.
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void firstLaunchWelcomesOnceAndFetchesToday() throws Exception {
        serve(today(), "Today");
        controller = Robolectric.buildActivity(CrosswordListActivity.class).setup();
        list = controller.get().findViewById(R.id.listview);
        String welcome = controller.get().getString(R.string.welcome_text);

        Fixtures.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("Today", title(0));
        assertEquals(Arrays.asList(welcome), Fixtures.shownMessages());

        // Ends the first activity through its lifecycle. The next launch finds the fetched puzzle
        // already stored and expects one row, not a second copy.
        controller.pause().stop().destroy();
        launch(1);
        assertFalse(Fixtures.shownMessages().contains(welcome));
    }

    @Test
    public void firstLaunchWithoutTodaysPuzzleToastsNothing() throws Exception {
        controller = Robolectric.buildActivity(CrosswordListActivity.class).setup();
        // Nothing is served, so this real sleep lets work off the main thread finish. The single
        // idle then delivers its results before the counts are read.
        Thread.sleep(500);
        Fixtures.waitFor(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, controller.get().<ListView>findViewById(R.id.listview).getCount());
    }

    @Test
    public void laterLaunchListsStoredNewestFirstAndFetchesMissingToday() throws Exception {
        long older = Fixtures.store("en_2026-01-01.txt", JAN_1, Fixtures.SMALL.replace("Small corners", "Older"));
        Fixtures.store("en_2026-02-01.txt", FEB_1, Fixtures.SMALL.replace("Small corners", "Newer"));
        DataSource.getInstance(RuntimeEnvironment.getApplication()).updateCompletionRatio(older, 40);
        serve(today(), "Today");

        launch(3);

        // There are three rows: the fetched puzzle is newest, then the two stored ones by date
        // descending, so the older one lands on child 2.
        assertEquals(Arrays.asList("Today", "Newer", "Older"), Arrays.asList(title(0), title(1), title(2)));
        String date = DateFormat.getDateInstance(DateFormat.FULL).format(new Date(JAN_1));
        assertEquals(date, ((TextView) list.getChildAt(2).findViewById(R.id.date)).getText().toString());
        assertEquals(40, ((DonutProgress) list.getChildAt(2).findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void laterLaunchWithTodayStoredFetchesNothing() throws Exception {
        Fixtures.store(today(), System.currentTimeMillis(), Fixtures.SMALL);
        serve(today(), "Again");
        launch(1);
        // The sleep gives any fetch time to run. One row still titled from the stored copy shows
        // that nothing was fetched, added or replaced.
        Thread.sleep(500);
        Fixtures.waitFor(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, list.getCount());
        assertEquals("Small corners", title(0));
    }

    void actionItem(int id) {
        // Calls the action-mode handler directly with no ActionMode, then idles so that anything
        // it posted to the main looper has run.
        controller.get().onActionItemClicked(null, new RoboMenuItem(id));
        Fixtures.waitFor(() -> true);
    }

    AlertDialog confirmation() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.dialog_title_are_you_sure),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void deleteRemovesCheckedRowsAfterConfirmation() throws Exception {
        Fixtures.store("en_2026-01-01.txt", JAN_1, Fixtures.SMALL);
        Fixtures.store("en_2026-02-01.txt", FEB_1, Fixtures.SMALL);
        CrosswordListActivity activity = launch(2);

        // A long press starts selection and checks row 0, and the other row's checkbox turns
        // visible too.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Fixtures.waitFor(() -> list.isItemChecked(0));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checkbox).getVisibility());

        // Select all toggles: the first call checks both rows and the second clears them, so
        // delete then has nothing to act on.
        actionItem(R.id.select_all);
        actionItem(R.id.select_all);
        assertFalse(list.isItemChecked(0));
        actionItem(R.id.delete);
        assertEquals(activity.getString(R.string.toast_action_mode_select_at_least_one_game),
                ShadowToast.getTextOfLatestToast());

        actionItem(R.id.select_all);
        actionItem(R.id.delete);
        // Cancelling leaves both rows listed and, as the next delete shows, both still checked.
        confirmation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Fixtures.waitFor(() -> true);
        assertEquals(2, list.getCount());

        actionItem(R.id.delete);
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Checks both the list and the stored history, so a row that is hidden but still stored
        // would fail.
        Fixtures.waitFor(() -> list.getCount() == 0
                && DataSource.getInstance(activity).listCrosswordHistory().isEmpty());
    }

    @Test
    public void rotationDuringActionModeKeepsTheChecks() throws Exception {
        Fixtures.store("en_2026-01-01.txt", JAN_1, Fixtures.SMALL.replace("Small corners", "Older"));
        Fixtures.store("en_2026-02-01.txt", FEB_1, Fixtures.SMALL.replace("Small corners", "Newer"));
        launch(2);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Fixtures.waitFor(() -> list.isItemChecked(1));

        // recreate builds a new activity as a rotation would. The check on row 1, the older
        // puzzle, must be restored while row 0 stays unchecked.
        controller.recreate();
        list = controller.get().findViewById(R.id.listview);
        Fixtures.waitFor(() -> list.getChildCount() == 2 && list.isItemChecked(1));
        assertFalse(list.isItemChecked(0));

        actionItem(R.id.delete);
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting after recreation removes only the older puzzle, leaving the newer one as the
        // single stored entry.
        Fixtures.waitFor(() -> DataSource.getInstance(controller.get()).listCrosswordHistory().size() == 1);
        assertEquals("Newer", DataSource.getInstance(controller.get()).listCrosswordHistory().get(0).title);
    }

    @Test
    public void shareOpensChooserWithTextAndLink() {
        CrosswordListActivity activity = launch(0);
        activity.findViewById(R.id.button_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the send intent, whose text is the share text and the link joined by a
        // newline.
        assertEquals(activity.getString(R.string.main_share_text) + "\n" + activity.getString(R.string.share_link),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsButtonOpensPreferences() {
        CrosswordListActivity activity = launch(0);
        activity.findViewById(R.id.button_settings).performClick();
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnRowOpensTheGameWithItsId() throws Exception {
        // Stored with the later date, so it becomes row 0 and its id is the one the tap must pass.
        long id = Fixtures.store("en_2026-02-01.txt", FEB_1, Fixtures.SMALL);
        Fixtures.store("en_2026-01-01.txt", JAN_1, Fixtures.SMALL);
        CrosswordListActivity activity = launch(2);
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getLongExtra("id", -1));

        // The tap checks no row for a later delete.
        Fixtures.waitFor(() -> true);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Fixtures.waitFor(() -> list.isItemChecked(1));
        assertFalse(list.isItemChecked(0));
    }
}
