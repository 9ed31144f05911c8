/*
 * Robolectric tests of fetching a puzzle for a date picked on the list screen. setUp opens the
 * list with the welcome marked shown and serves no file for the current day, so the list starts
 * empty. download drives the button, the picker and OK, while expectToast waits for a fresh toast.
 * One test follows a success into the game screen; the other walks through each failure in turn.
 */
package com.belrovio.crossword;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.ListView;

import com.belrovio.crossword.ui.activity.CrosswordListActivity;
import com.belrovio.crossword.ui.activity.GameActivity;
import com.belrovio.crossword.ui.activity.MainGameActivity;
import com.belrovio.crossword.util.Preferences;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import stubs.PuzzleHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download of a chosen date through the floating menu, and each failure's toast. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer host;
    private CrosswordListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        host = PuzzleHost.start(8765, folder.getRoot().toPath());
        Preferences.setBooleanValue(RuntimeEnvironment.getApplication(), Preferences.KEY_DISPLAYED_WELCOME, true);
        activity = Robolectric.buildActivity(CrosswordListActivity.class).setup().get();
        list = activity.findViewById(R.id.listview);
        // One idle lets the work posted by the launch run before any test acts.
        Fixtures.waitFor(() -> true);
    }

    @After
    public void tearDown() {
        host.stop(0);
    }

    private void serve(String name, String text) throws Exception {
        // Writes raw text rather than a retitled fixture, so broken content can be offered.
        Files.write(folder.getRoot().toPath().resolve(name), text.getBytes("UTF-8"));
    }

    /** Floating menu, Download, the date in the picker, OK. */
    private void download(int year, int month, int day) {
        activity.findViewById(R.id.button_download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.findViewById(R.id.datePicker);
        // The picker allows a fixed earliest day up to now, and a minute of slack covers the time
        // since the dialog set its maximum.
        assertEquals(new GregorianCalendar(2015, Calendar.JANUARY, 1).getTimeInMillis(), picker.getMinDate());
        assertTrue(Math.abs(System.currentTimeMillis() - picker.getMaxDate()) < 60000);
        picker.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void expectToast(String text) {
        // Counting first makes the wait require a new toast rather than match one already shown.
        int before = ShadowToast.shownToastCount();
        Fixtures.waitFor(() -> ShadowToast.shownToastCount() > before);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadForDateIsStoredListedAndPlayable() throws Exception {
        serve("en_2026-03-05.txt", Fixtures.SMALL);
        download(2026, Calendar.MARCH, 5);
        Fixtures.waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(MainGameActivity.class, intent).setup();
        // The game screen loads the stored puzzle into the static board: its title, three columns,
        // and the cursor on the first across clue.
        assertEquals("Small corners", GameActivity.gameBoard.getGame().getTitle());
        assertEquals(3, GameActivity.gameBoard.getColumns());
        assertEquals("Curved path", GameActivity.gameBoard.getClue().text);
    }

    @Test
    public void eachFailureShowsItsToast() throws Exception {
        serve("en_2026-03-05.txt", Fixtures.SMALL);
        download(2026, Calendar.MARCH, 5);
        Fixtures.waitFor(() -> list.getCount() == 1);
        // Requesting the same date again is refused because that puzzle is already stored.
        download(2026, Calendar.MARCH, 5);
        expectToast(activity.getString(R.string.toast_crossword_already_exists));

        download(2026, Calendar.MARCH, 6);
        expectToast(activity.getString(R.string.toast_no_crossword));

        // A directory where the file should be makes the stub fail, and the toast carries the
        // status code.
        Files.createDirectory(folder.getRoot().toPath().resolve("en_2026-03-07.txt"));
        download(2026, Calendar.MARCH, 7);
        expectToast("An error occurred (500)");

        // Text without a grid fails in parsing. Only the prefix is checked, since the detail after
        // the colon comes from the error.
        serve("en_2026-03-08.txt", "261217\n\nBroken\n\nthree by three\n");
        download(2026, Calendar.MARCH, 8);
        int before = ShadowToast.shownToastCount();
        Fixtures.waitFor(() -> ShadowToast.shownToastCount() > before);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.toast_download_failed) + ":"));

        host.stop(0);
        download(2026, Calendar.MARCH, 9);
        // before was taken ahead of the parse failure, so two new toasts are awaited here, this
        // one from the refused connection.
        Fixtures.waitFor(() -> ShadowToast.shownToastCount() > before + 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.toast_download_failed) + ":"));

        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        byte[] saved = Files.readAllBytes(hosts);
        // The JDK resolves names through the file this property names. With only a localhost entry
        // left, the app's puzzle host no longer resolves and the app reports no connection.
        Files.write(hosts, "127.0.0.1 localhost\n".getBytes("UTF-8"));
        try {
            download(2026, Calendar.MARCH, 10);
            expectToast(activity.getString(R.string.toast_no_connection));
        } finally {
            // Restored even on failure so later tests can still resolve the stub.
            Files.write(hosts, saved);
        }
        // None of the failures added a row, so only the first download is listed.
        assertEquals(1, list.getCount());
    }
}
