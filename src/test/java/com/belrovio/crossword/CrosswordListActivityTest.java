package com.belrovio.crossword;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovio.crossword.db.DataSource;
import com.belrovio.crossword.ui.activity.CrosswordListActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import stubs.PuzzleHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrosswordListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer host;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        host = PuzzleHost.start(8765, folder.getRoot().toPath());
    }

    @After
    public void tearDown() {
        host.stop(0);
    }

    private static String today() {
        return "en_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt";
    }

    @Test
    public void firstLaunchWelcomesOnceAndFetchesToday() throws Exception {
        Files.write(folder.getRoot().toPath().resolve(today()), Fixtures.SMALL.getBytes("UTF-8"));
        ActivityController<CrosswordListActivity> controller = Robolectric.buildActivity(CrosswordListActivity.class).setup();
        final ListView list = controller.get().findViewById(R.id.listview);

        String welcome = controller.get().getString(R.string.welcome_text);
        Fixtures.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals(Arrays.asList(welcome), Fixtures.shownMessages());
        View row = list.getChildAt(0);
        assertEquals("Small corners", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(Preferences.getBooleanValue(controller.get(), Preferences.KEY_DISPLAYED_WELCOME, false));
    }
}
