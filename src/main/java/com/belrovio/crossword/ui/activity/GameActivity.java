/*
 * Shared base for the grid and clue screens. Subclasses supply setBoard, setMenu and the two
 * render methods. Soft-keyboard codes and hardware keys are routed into the static GameBoard, then
 * the screen is redrawn with render(previous) after an edit or move, or with render() after a
 * change of direction or clue. Each resume copies the current preferences onto the shared board
 * and renderer. saveGameState writes the game, the cursor status and the completion ratio through
 * DataSource, and copies the elapsed time back from the chronometer only when asked to.
 */
package com.belrovio.crossword.ui.activity;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.belrovio.crossword.R;
import com.belrovio.crossword.db.DataSource;
import com.belrovio.crossword.engine.game.Chronometer;
import com.belrovio.crossword.engine.game.CrosswordGame;
import com.belrovio.crossword.engine.game.GameBoard;
import com.belrovio.crossword.engine.game.GameBoardEngine;
import com.belrovio.crossword.engine.game.Movement;
import com.belrovio.crossword.engine.game.Word;
import com.belrovio.crossword.util.Preferences;

import java.text.DateFormat;
import java.util.Date;

/**
 * Base of the grid and clue screens, which play the same static board: the keyboards, saving, the
 * timer and the dialogs.
 */
public abstract class GameActivity extends SuperActivity implements Toolbar.OnMenuItemClickListener {

    /** Keys of R.xml.keyboard besides the letters and Keyboard.KEYCODE_DELETE. */
    public static final int KEYCODE_PREVIOUS_CLUE = -10;
    /**
     * These codes are negative, so they never clash with letter codes, which reach onKey as
     * character values.
     */
    public static final int KEYCODE_SWITCH_DIRECTION = -11;
    public static final int KEYCODE_NEXT_CLUE = -12;

    /**
     * These are static so that both screens edit and draw one board. That is why resumeGame
     * reapplies the settings to them on every resume.
     */
    public static GameBoard gameBoard;
    public static GameBoardEngine gameBoardRenderer;
    /** Cleared by the list when it opens a puzzle, so that the completion dialog shows once. */
    public static boolean shownSuccessMessage;

    protected CrosswordGame game;
    protected long gameDbId;
    protected Chronometer chronometer;
    protected KeyboardView keyboardView;
    protected Toolbar toolbar;
    /**
     * Copies of the preferences, read again on each resume.
     */
    protected boolean showErrors;
    protected boolean usePen;
    protected boolean showChrono;
    protected AlertDialog infoDialog;
    protected AlertDialog cwCompleteDialog;
    protected final Handler handler = new Handler();

    protected abstract void setBoard();

    protected abstract void setMenu();

    protected abstract void render();

    /**
     * previous is the word that was current before the edit or move, as returned by GameBoard's
     * enterLetter, deleteLetter, move and setCurrentLetter.
     */
    protected abstract void render(Word previous);

    @Override
    protected void onResume() {
        super.onResume();
        resumeGame();
    }

    /**
     * Applies the settings to the board and renderer, as the other screens or the settings screen
     * may have left them; starts the chronometer from the game's elapsed time unless one runs, and
     * redraws.
     */
    protected void resumeGame() {
        // With no game set there is nothing to configure or draw.
        if (game == null)
            return;
        showErrors = Preferences.getBooleanValue(this, Preferences.KEY_DISPLAY_ERRORS, false);
        usePen = Preferences.getBooleanValue(this, Preferences.KEY_USE_PEN, false);
        gameBoard.setShowErrors(showErrors);
        // The strategy is read again here, so a change made on the settings screen takes effect on
        // return.
        gameBoard.setMovementType(getMovementStrategy());
        gameBoardRenderer.setUsePen(usePen);
        // Only the first resume creates and starts the chronometer. A later pause and resume keeps
        // the running count instead of restarting from the stored time.
        if (chronometer == null) {
            chronometer = new Chronometer(game.getElapsedTime());
            chronometer.start();
        }
        render();
    }

    protected Movement getMovementStrategy() {
        // The stored string must be exactly a Movement constant name, e.g. "MOVE_NEXT_CLUE";
        // otherwise Enum.valueOf throws IllegalArgumentException. An unset key gives
        // STOP_AT_THE_END.
        return Movement.valueOf(Preferences.getStringValue(this, Preferences.KEY_MOVEMENT_STRATEGY,
                Movement.STOP_AT_THE_END.name()));
    }

    /**
     * Stores the letters, cursor, direction and completion ratio, and with withTime the elapsed
     * time.
     */
    protected void saveGameState(boolean withTime) {
        if (game == null)
            return;
        // Without a chronometer, the elapsed time stored in the game is kept unchanged.
        if (withTime && chronometer != null)
            game.setElapsedTime(chronometer.getElapsed());
        DataSource ds = DataSource.getInstance(this);
        // The game object is serialized whole with Gson, while cursor and direction are stored
        // separately as a GameStatus.
        ds.updateCrosswordContent(gameDbId, new Gson().toJson(game));
        ds.updateGameStatus(gameDbId, gameBoard.getGameStatus());
        ds.updateCompletionRatio(gameDbId, game.getCompletionRatio());
    }

    protected void setKeyboardListener() {
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // Delete and letters pass the word from before the edit to render(previous). The
                // three navigation codes go through helpers that call render().
                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE:
                        render(gameBoard.deleteLetter());
                        break;
                    case KEYCODE_SWITCH_DIRECTION:
                        switchDirection();
                        break;
                    case KEYCODE_PREVIOUS_CLUE:
                        selectPreviousClue();
                        break;
                    case KEYCODE_NEXT_CLUE:
                        selectNextClue();
                        break;
                    default:
                        // Any code not matched above is taken as a character, e.g. 65 becomes 'A'.
                        render(gameBoard.enterLetter((char) primaryCode));
                        break;
                }
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
    }

    /**
     * A hardware keyboard: letters, delete and the D-pad, whose keys across the current direction
     * switch it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (game != null) {
            // KEYCODE_A to KEYCODE_Z are consecutive, so the offset gives the letter: KEYCODE_C
            // minus KEYCODE_A is 2, which gives 'C'. Hardware letters are therefore always upper
            // case.
            if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
                render(gameBoard.enterLetter((char) ('A' + keyCode - KeyEvent.KEYCODE_A)));
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    render(gameBoard.deleteLetter());
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    moveCursor(true, -1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    moveCursor(true, 1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    moveCursor(false, -1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    moveCursor(false, 1);
                    return true;
            }
        }
        // Unhandled keys, and every key while no game is set, go to the framework.
        return super.onKeyUp(keyCode, event);
    }

    private void moveCursor(boolean across, int step) {
        // A D-pad press across the current direction only turns the board, without moving. For
        // example, facing across, DPAD_DOWN switches to down, and a second DPAD_DOWN then moves to
        // the nearest letter tile below, skipping blocks.
        if (gameBoard.isAcross() != across) {
            gameBoard.toggleDirection();
            render();
        } else {
            // The flag and step become GameBoard's step pair, e.g. (false, 1) gives move(0, 1).
            render(gameBoard.move(across ? step : 0, across ? 0 : step));
        }
    }

    protected void switchDirection() {
        gameBoard.toggleDirection();
        render();
    }

    protected void selectNextClue() {
        gameBoard.nextClue();
        render();
    }

    protected void selectPreviousClue() {
        gameBoard.previousClue();
        render();
    }

    /**
     * No ad network is part of the app: the current word is revealed at once.
     */
    protected void displayAd() {
        // revealWord writes the correct letters into every tile of the current word and flags them
        // as revealed, so typing can no longer change them.
        gameBoard.revealWord();
        render();
    }

    protected void checkSuccess() {
        // The flag is set in gameFinished, so a puzzle completed again stays silent while the flag
        // is set.
        if (!shownSuccessMessage && game.isComplete())
            gameFinished();
    }

    protected void gameFinished() {
        shownSuccessMessage = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.dialog_crossword_complete, time()));
        builder.setPositiveButton(R.string.alert_ok, null);
        cwCompleteDialog = builder.create();
        cwCompleteDialog.show();
    }

    protected void createInfoDialog() {
        // game.getDate() is taken as epoch milliseconds and formatted in the default locale's full
        // date style.
        String date = DateFormat.getDateInstance(DateFormat.FULL).format(new Date(game.getDate()));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(game.getTitle());
        builder.setMessage(getString(R.string.dialog_info_text, date, game.getCompletionRatio(),
                game.getFilledRatio(), time()));
        builder.setPositiveButton(R.string.alert_ok, null);
        infoDialog = builder.create();
        infoDialog.show();
    }

    private String time() {
        // Before any resume has created the chronometer, a new one built from the stored elapsed
        // time supplies the text. It is never started.
        return chronometer != null ? chronometer.time() : new Chronometer(game.getElapsedTime()).time();
    }

    protected void setAnimationAdapter(ListView listView, BaseAdapter adapter) {
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
        // setAbsListView links the fade-in wrapper to the list before the list gets it as its
        // adapter.
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);
    }

    protected void animateKeyboard(KeyboardView view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_activity_alpha));
    }
}
