package com.belrovio.crossword;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.belrovio.crossword.db.DataSource;
import com.belrovio.crossword.engine.CrosswordParser;
import com.belrovio.crossword.engine.game.CrosswordGame;
import com.belrovio.crossword.ui.activity.GameActivity;
import com.belrovio.crossword.ui.activity.SuperActivity;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Puzzles in the parser's format, stored as the list screen stores them, and the shared resets. */
public final class Fixtures {
    /**
     * 1 ARC across and 1 ABE down share the corner; 2 COT down; 3 EAT across. (1,1) is a block.
     */
    public static final String SMALL = "261217\n\nSmall corners\n\n3 3 2 2\n\nARC\nB#O\nEAT\n\n"
            + "Curved path\nHave a meal\n\nHonest president, for short\nCamp bed\n";

    private Fixtures() {
    }

    /** Clears what outlives one test: the static database, board and flags. */
    public static void reset() {
        if (DataSource.instance != null)
            DataSource.instance.close();
        DataSource.instance = null;
        GameActivity.gameBoard = null;
        GameActivity.gameBoardRenderer = null;
        GameActivity.shownSuccessMessage = false;
        SuperActivity.context = RuntimeEnvironment.getApplication();
    }

    public static long store(String filename, long date, String text) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        CrosswordGame game = new CrosswordParser().parse(text);
        return DataSource.getInstance(context).addPuzzle(filename, date, new Gson().toJson(game), game.getTitle());
    }

    /** The text of the showing dialogs' messages, newest last. */
    public static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null)
                messages.add(message.getText().toString());
        }
        return messages;
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
