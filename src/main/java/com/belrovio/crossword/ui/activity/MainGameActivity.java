/*
 * Hosts the crossword play screen: it loads a puzzle by database id, builds the board, keyboard
 * and clue views, and redraws them whenever the selection or the grid changes. A puzzle comes from
 * the game already held in gameBoard when its id matches, or else from JSON read through
 * DataSource; constructGame then wires everything in a fixed order. Every user action (grid tap,
 * clue tap, menu item, dialog answer) changes gameBoard and then calls render, which syncs the
 * grid, the toolbar text and whichever clue widgets the current layout contains. TimeWorker
 * refreshes the elapsed time in the toolbar once a second through the shared handler. Open dialogs
 * are recorded on save and reopened after recreation.
 */
package com.belrovio.crossword.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;
import com.belrovio.crossword.R;
import com.belrovio.crossword.adapter.AnimatedListAdapter;
import com.belrovio.crossword.adapter.ClueListAdapter;
import com.belrovio.crossword.adapter.StickyListAdapter;
import com.belrovio.crossword.db.DataSource;
import com.belrovio.crossword.engine.CrosswordParser;
import com.belrovio.crossword.engine.game.Chronometer;
import com.belrovio.crossword.engine.game.Clue;
import com.belrovio.crossword.engine.game.Coordinate;
import com.belrovio.crossword.engine.game.CrossBoard;
import com.belrovio.crossword.engine.game.CrosswordGame;
import com.belrovio.crossword.engine.game.GameBoard;
import com.belrovio.crossword.engine.game.GameBoardEngine;
import com.belrovio.crossword.engine.game.Word;
import com.belrovio.crossword.ui.horizontal_list.HorizontalList;
import com.belrovio.crossword.ui.horizontal_list.HorizontalListAdapterView;
import com.belrovio.crossword.util.Preferences;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MainGameActivity extends GameActivity {

    /**
     * Static, so it outlives a single activity instance; setBoard reads it to decide whether to
     * hide the grid before it is faded in.
     */
    private static boolean runOnce = true;

    private CrossBoard crossBoard;
    /**
     * Guards the one-time scale, center and fade done on the first window focus, so later focus
     * changes (for example from dialogs) do not rescale the grid.
     */
    private boolean resizedBoard = false;

    private HorizontalList acrossGallery;
    private HorizontalList downGallery;
    private ClueListAdapter acrossAdapter;
    private ClueListAdapter downAdapter;

    private ListView acrossClueList;
    private ListView downClueList;
    private AnimatedListAdapter acrossAnimationAdapter;
    private AnimatedListAdapter downAnimationAdapter;
    private StickyListHeadersListView stickyListView;

    private StickyListAdapter stickyListAdapter;

    private TextView toolbar_text1;
    private TextView toolbar_text2;

    private TimeWorker chronoUpdater;
    private AlertDialog clearBoardDialog;
    private AlertDialog revealBoardDialog;
    private AdapterView across;
    private AdapterView down;

    /**
     * Rewrites the given TextView with the elapsed time and reschedules itself on the handler
     * every 1000 ms while showChrono is set.
     */
    class TimeWorker implements Runnable {

        /**
         * True while a delayed post of this runnable is pending. It lets tick() be called from
         * outside at any time without queuing a second repeating chain.
         */
        private boolean skip = false;
        private TextView textView;

        public TimeWorker(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void run() {
            // Clearing the flag before tick() lets this scheduled run post the next one. Calls to
            // tick() made between runs see skip set and only refresh the text.
            skip = false;
            tick();
        }

        public void tick() {
            // When the timer is off, nothing is posted, so the chain stops; toggling it back on
            // calls tick() again, and with skip cleared by the last run, that restarts the chain.
            if (showChrono) {
                String timeElapsed = "";
                // Prefers the live chronometer; when it is absent, falls back to a one-off
                // Chronometer built from the game's stored elapsed time, and with neither the text
                // is set to an empty string.
                if (chronometer != null) {
                    timeElapsed = chronometer.time();
                } else if (game != null) {
                    timeElapsed = new Chronometer(game.getElapsedTime()).time();
                }
                textView.setText(timeElapsed);
                if (!skip) {
                    skip = true;
                    handler.postDelayed(this, 1000);
                }

            }
        }
    }

    /**
     * Filled in onCreate before setBoard runs, because setBoard passes it to CrossBoard.setBoard.
     */
    private DisplayMetrics displayMetrics = null;

    /**
     * Bundle keys recording which dialog was showing when state was saved; onCreate reads them
     * back to reopen the same dialog.
     */
    final private String KEY_INFO_DIALOG = "key_info_dialog";
    final private String KEY_REVEAL_DIALOG = "key_reveal_dialog";
    final private String KEY_CW_COMPLETE_DIALOG = "key_cw_complete_dialog";
    final private String KEY_CLEAR_BOARD_DIALOG = "key_clear_board_dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        setContentView(R.layout.activity_main_game);
        LayoutInflater mInflater = LayoutInflater.from(this);
        Toolbar.LayoutParams params =
                new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);

        View mCustomView = mInflater.inflate(R.layout.toolbar_clue, null);

        toolbar_text1 = (TextView) mCustomView
                .findViewById(R.id.toolbar_text1);
        toolbar_text2 = (TextView) mCustomView
                .findViewById(R.id.toolbar_text2);

        // Must exist before setMenu() below, because setMenu ends by calling chronoUpdater.tick().
        chronoUpdater = new TimeWorker(toolbar_text1);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Zero insets let the inflated clue view fill the whole toolbar width.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.addView(mCustomView, params);
        setMenu();
        toolbar.setOnMenuItemClickListener(this);

        keyboardView = (KeyboardView) findViewById(R.id.playKeyboard);
        Keyboard keyboard = new Keyboard(this, R.xml.keyboard);
        keyboardView.setKeyboard(keyboard);

        // A missing "id" extra yields the default -1, which is treated as a load failure and
        // finishes the activity.
        gameDbId = getIntent().getLongExtra("id", -1);

        if (gameDbId == -1) {
            gameIOError();
        } else {
            DataSource ds = DataSource.getInstance(this);

            // Reuses the game already in gameBoard only when it belongs to this id, avoiding a
            // reload from the database.
            if (gameBoard != null && gameBoard.getGameId() == gameDbId) {
                game = gameBoard.getGame();
            }

            if (game != null) {
                constructGame();
            } else {

                String json = ds.getCrosswordContent(gameDbId);

                Gson gson = new Gson();
                // When parsing yields null, the activity reports the failure and finishes instead
                // of building a board.
                game = gson.fromJson(json, CrosswordGame.class);

                if (game != null) {
                    constructGame();
                } else {
                    gameIOError();
                }
            }


            // Each reopen is posted to a Handler, so it runs only after onCreate has returned and
            // the views and game are in place.
            if (savedInstanceState != null) {
                if (savedInstanceState.getBoolean(KEY_INFO_DIALOG, false)) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            createInfoDialog();
                        }
                    });

                }
                if (savedInstanceState.getBoolean(KEY_REVEAL_DIALOG, false)) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            createRevealBoardDialog();
                        }
                    });

                }
                if (savedInstanceState.getBoolean(KEY_CW_COMPLETE_DIALOG, false)) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            gameFinished();
                        }
                    });

                }
                if (savedInstanceState.getBoolean(KEY_CLEAR_BOARD_DIALOG, false)) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            clearBoard();
                        }
                    });
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores a flag only for dialogs that are showing; absent keys read back as false in
        // onCreate.
        if (infoDialog != null && infoDialog.isShowing()) {
            outState.putBoolean(KEY_INFO_DIALOG, true);
        }
        if (revealBoardDialog != null && revealBoardDialog.isShowing()) {
            outState.putBoolean(KEY_REVEAL_DIALOG, true);
        }
        if (cwCompleteDialog != null && cwCompleteDialog.isShowing()) {
            outState.putBoolean(KEY_CW_COMPLETE_DIALOG, true);
        }
        if (clearBoardDialog != null && clearBoardDialog.isShowing()) {
            outState.putBoolean(KEY_CLEAR_BOARD_DIALOG, true);
        }
    }

    /**
     * Shows the load-failure toast and then closes the activity; it does not return to any caller
     * state.
     */
    private void gameIOError() {
        String text = getResources().getString(R.string.toast_load_crossword_failed);
        toast(text);
        finish();
    }

    /**
     * Order matters: setBoard creates gameBoard, which setClueLists reads for the clue arrays, and
     * resumeGame comes last, once board, keyboard and lists exist.
     */
    private void constructGame() {
        setBoard();
        setKeyboardListener();
        setClueLists();
        resumeGame();
    }

    /**
     * Applies the saved progress for this id from the database; when no status is stored, the new
     * board keeps its fresh state.
     */
    private void restorePreviousState() {
        DataSource ds = DataSource.getInstance(this);
        DataSource.GameStatus gameStatus = ds.getGameStatus(gameDbId);
        if (gameStatus != null) {
            gameBoard.setGameStatus(gameStatus);
        }
    }

    @Override
    protected void setBoard() {
        // Builds a new GameBoard on every call and restores the saved status before the CrossBoard
        // view receives it, so the first draw already shows prior progress.
        gameBoard = new GameBoard(game, gameDbId, getMovementStrategy());
        gameBoardRenderer = new GameBoardEngine(gameBoard, this, false);
        restorePreviousState();
        crossBoard = (CrossBoard) findViewById(R.id.board);

        if (runOnce) {
            // The grid stays invisible until onWindowFocusChanged scales it and fadeInCrossBoard
            // reveals it.
            crossBoard.setVisibility(View.INVISIBLE);
        }
        runOnce = true;

        crossBoard.setBoard(gameBoard, displayMetrics);

        crossBoard.setOnClickListener(new CrossBoard.OnClickListener() {

            @Override
            public void onClick(Coordinate pos) {
                Word word = null;
                if (pos != null) {
                    // setCurrentLetter returns a Word that is passed to render as the previous
                    // word; render compares it with the current word to choose which position to
                    // keep in bounds.
                    word = gameBoard.setCurrentLetter(pos);
                }
                render(word);
            }
        });
    }

    /**
     * Each group of widgets is null-checked because the inflated layout may hold only some of
     * them; render applies the same checks when updating them.
     */
    private void setClueLists() {

        final Clue[] acrossClues = gameBoard.getAcrossClues();
        final Clue[] downClues = gameBoard.getDownClues();

        acrossClueList = (ListView) findViewById(R.id.acrossClueList);
        downClueList = (ListView) findViewById(R.id.downClueList);

        // The two ListViews appear or are absent together, and list positions map straight to
        // indexes in the across or down clue arrays.
        if (downClueList != null && acrossClueList != null) {

            acrossAnimationAdapter = new AnimatedListAdapter(this, acrossClues);
            setAnimationAdapter(acrossClueList, acrossAnimationAdapter);

            downAnimationAdapter = new AnimatedListAdapter(this, downClues);
            setAnimationAdapter(downClueList, downAnimationAdapter);

            acrossClueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    gameBoard.selectClue(position, true);
                    render();
                }
            });

            downClueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    gameBoard.selectClue(position, false);
                    render();
                }
            });
        }

        acrossGallery = (HorizontalList) findViewById(R.id.acrossGallery);
        downGallery = (HorizontalList) findViewById(R.id.downGallery);

        if (acrossGallery != null && downGallery != null) {
            acrossAdapter = new ClueListAdapter(this, acrossClues);
            acrossGallery.setAdapter(acrossAdapter);

            downAdapter = new ClueListAdapter(this, downClues);
            downGallery.setAdapter(downAdapter);

            acrossGallery.setOnItemClickListener(new HorizontalListAdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(HorizontalListAdapterView<?> parent, View view, int position, long id) {
                    gameBoard.selectClue(position, true);
                    render();
                }
            });

            downGallery.setOnItemClickListener(new HorizontalListAdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(HorizontalListAdapterView<?> parent, View view, int position, long id) {
                    gameBoard.selectClue(position, false);
                    render();
                }
            });

            // Resets both horizontal lists to their start before any selection is applied by
            // render.
            downGallery.scrollTo(0, 0);
            acrossGallery.scrollTo(0, 0);
        }

        stickyListView = (StickyListHeadersListView) findViewById(R.id.activity_stickylistheaders_listview);

        if (stickyListView != null) {

            stickyListAdapter = new StickyListAdapter(this, acrossClues, downClues);
            // The sticky list holds all across clues followed by all down clues, so the across
            // count marks where the down section begins.
            stickyListAdapter.setAcrossPosition(acrossClues.length);

            final AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(stickyListAdapter);
            final StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator =
                    new StickyListHeadersAdapterDecorator(animationAdapter);

            stickyListHeadersAdapterDecorator.setListViewWrapper(
                    new StickyListHeadersListViewWrapper(stickyListView));

            // Sets a 500 ms delay before the first item animation on both the alpha adapter and
            // the header decorator that wraps it.
            animationAdapter.getViewAnimator().setInitialDelayMillis(500);
            stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);

            stickyListView.setAdapter(stickyListHeadersAdapterDecorator);
            stickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Maps the combined list position back to one clue array. With 10 across
                    // clues, position 4 selects across clue 4, and position 12 becomes down clue
                    // 12 - 10 = 2.
                    boolean isAcross = (position < acrossClues.length);

                    if (position >= acrossClues.length) {
                        position -= acrossClues.length;
                    }

                    parent.setSelected(true);
                    gameBoard.selectClue(position, isAcross);
                    render();
                }
            });
        }

    }

    /*
     * The grid is scaled and centered once, when the window first gets
     * focus and the available space is known.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!resizedBoard) {
            // Scaling must come before render so the first draw and keepInBounds use the fitted
            // size; centering and the fade-in follow.
            crossBoard.scaleToFit();
            resizedBoard = true;
            render();
            crossBoard.centerGrid();
            fadeInCrossBoard();
        }
    }

    /**
     * The animation is reset, and the view made visible before it starts, so the fade is seen from
     * its first frame.
     */
    private void fadeInCrossBoard() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_activity_alpha);
        anim.reset();
        crossBoard.setVisibility(View.VISIBLE);
        crossBoard.startAnimation(anim);
    }

    @Override
    protected void setMenu() {
        // Reads the three preferences into the shared flags first, so the checkable items below
        // start with the stored state.
        Menu m = toolbar.getMenu();

        showErrors = Preferences.getBooleanValue
                (this, Preferences.KEY_DISPLAY_ERRORS, false);
        usePen = Preferences.getBooleanValue(this, Preferences.KEY_USE_PEN, false);
        showChrono = Preferences.getBooleanValue(this, Preferences.KEY_CHRONO_ON, false);

        /* Show Errors */

        m.add(Menu.NONE, 1, 0, R.string.menu_label_show_errors).
                setIcon(R.drawable.ic_menu_display_errors).
                setCheckable(true).
                setChecked(showErrors);

        /* Reveal Submenu
            Reveal Letter
            Reveal Word
            Reveal Board
        */
        SubMenu reveal = m.addSubMenu(Menu.NONE, 2, 0, R.string.menu_label_reveal).
                setIcon(R.drawable.ic_menu_reveal);

        // Item ids are the values onMenuItemClick switches on; id 2 is the Reveal submenu itself
        // and is not handled there.
        reveal.add(Menu.NONE, 3, 0, R.string.menu_label_reveal_letter);
        reveal.add(Menu.NONE, 4, 0, R.string.menu_label_reveal_word);
        reveal.add(Menu.NONE, 5, 0, R.string.menu_label_reveal_board);

        /* Clear Board */
        m.add(Menu.NONE, 10, 0, R.string.menu_label_clear_board).
                setIcon(R.drawable.ic_menu_clear_board);

        /* Use Pen */
        m.add(Menu.NONE, 9, 0, R.string.menu_label_use_pen).
                setIcon(R.drawable.ic_menu_pen).
                setCheckable(true).
                setChecked(usePen);

        /* Clue Activity */
        m.add(Menu.NONE, 6, 0, R.string.menu_label_clue_activity)
                .setIcon(R.drawable.ic_menu_clues);

        /* Info */
        m.add(Menu.NONE, 7, 0, R.string.menu_label_info).
                setIcon(R.drawable.ic_menu_info);

        /* Chrono */
        m.add(Menu.NONE, 11, 0, R.string.menu_label_timer).
                setIcon(R.drawable.ic_menu_timer).
                setCheckable(true).
                setChecked(showChrono);

        /* Settings */
        m.add(Menu.NONE, 8, 0, R.string.menu_label_settings).
                setIcon(R.drawable.ic_menu_settings);

        chronoUpdater.tick();  // Trigger initial rendering of time info

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean retval = true;

        switch (item.getItemId()) {

            // Each toggle flips the shared flag, updates the check mark, stores the preference and
            // redraws; the flag is also pushed to gameBoard.
            case 1: // show errors
                showErrors = !showErrors;
                gameBoard.setShowErrors(showErrors);
                item.setChecked(showErrors);
                Preferences.setBooleanValue(this, Preferences.KEY_DISPLAY_ERRORS, showErrors);
                render();
                break;

            case 6: // clue activity
                Intent intent = new Intent(this, ClueGameActivity.class);
                intent.putExtra("id", gameDbId);
                // On return, onActivityResult redraws the board; the request code is not checked.
                startActivityForResult(intent, 0);
                break;

            case 10: // clear board
                clearBoard();
                break;

            case 3: // reveal letter
                gameBoard.revealLetter();
                render();
                break;

            case 4: // reveal word
                displayAd();
                break;

            case 5: // reveal board
                createRevealBoardDialog();
                break;

            case 7: // info
                createInfoDialog();
                break;

            case 11: // timer
                // render runs before tick so the toolbar layout switches first: with the timer on,
                // toolbar_text1 holds the time and the direction moves into the clue line.
                showChrono = !showChrono;
                item.setChecked(showChrono);
                render();
                chronoUpdater.tick();
                Preferences.setBooleanValue(this, Preferences.KEY_CHRONO_ON, showChrono);
                break;

            case 8: // settings
                Intent i = new Intent(this, PreferencesActivity.class);
                startActivity(i);
                break;

            case 9: // use pen
                usePen = !usePen;
                item.setChecked(usePen);
                Preferences.setBooleanValue(this, Preferences.KEY_USE_PEN, usePen);
                // resumeGame is re-run so the new pen setting is picked up; the flag has no other
                // direct use in this method.
                resumeGame();
                break;

            default:
                // Returning false for unknown ids reports the click as unhandled.
                retval = false;
                break;
        }

        return retval;
    }

    private void clearBoard() {

        // The timer is paused while the confirmation is open; the dismiss listener restarts it on
        // either answer.
        if (chronometer != null) {
            chronometer.stop();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(R.string.dialog_title_are_you_sure);
        builder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gameBoard.clearBoard();
                // Confirming also resets the elapsed time to zero and replaces the chronometer
                // with a new one started from that zero.
                game.setElapsedTime(0);
                chronometer = new Chronometer(game.getElapsedTime());
                chronometer.start();
                render();
            }
        });

        builder.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        clearBoardDialog = builder.create();
        // AlertDialog dismisses itself after either button, so this listener runs on Yes, on No
        // and on cancel alike; it restarts whatever chronometer is held at that moment.
        clearBoardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (chronometer != null) {
                    chronometer.start();
                }
            }
        });

        clearBoardDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        render();
    }

    @Override
    protected void onPause() {
        /* Save game state */
        saveGameState(true);

        /* Drop the timer */
        chronometer = null;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        /* Restart timer if running */
        super.onRestart();
        // Starts the timer again only if a chronometer is still held at this point; otherwise
        // nothing is restarted here.
        if (chronometer != null) {
            chronometer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (chronometer != null) {
            chronometer.stop();
        }

        // Dismissing here runs each dialog's dismiss listener, which calls start only on a
        // non-null chronometer; the dialogs to reopen were already recorded in
        // onSaveInstanceState.
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
        if (revealBoardDialog != null && revealBoardDialog.isShowing()) {
            revealBoardDialog.dismiss();
        }
        if (cwCompleteDialog != null && cwCompleteDialog.isShowing()) {
            cwCompleteDialog.dismiss();
        }
        if (clearBoardDialog != null && clearBoardDialog.isShowing()) {
            clearBoardDialog.dismiss();
        }
    }

    /**
     * Same pause-confirm-resume pattern as clearBoard, but Yes reveals the whole board and leaves
     * the timer value alone.
     */
    private void createRevealBoardDialog() {

        if (chronometer != null) {
            chronometer.stop();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(R.string.dialog_title_are_you_sure);
        builder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gameBoard.revealBoard();
                render();
            }
        });

        builder.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        revealBoardDialog = builder.create();
        revealBoardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (chronometer != null) {
                    chronometer.start();
                }
            }
        });

        revealBoardDialog.show();
    }

    @Override
    protected void render() {
        // A null previous word makes render keep the current word's offset in view rather than the
        // current letter.
        render(null);
    }

    @Override
    protected void render(Word previous) {

        // Does nothing until a game is loaded, so callers may invoke render before or after setup
        // fails.
        if (game != null) {

            Clue c = gameBoard.getClue();

            // When the current direction's clue has no text, direction is toggled once and the
            // clue is read again; the second clue is used as is.
            if (c.text == null) {
                gameBoard.toggleDirection();
                c = gameBoard.getClue();
            }

            crossBoard.drawBoard(previous);
            crossBoard.requestFocus();

            // When the tap stayed inside the same word, only the current letter is kept on screen;
            // otherwise the word's starting offset is, so a newly chosen word is brought fully
            // into view.
            if (previous != null && previous.equals(gameBoard.getCurrentWord())) {
                crossBoard.keepInBounds(gameBoard.getCurrentLetter());
            } else {
                crossBoard.keepInBounds(gameBoard.getCurrentWordOffset());
            }

            String direction = getResources().getString(gameBoard.isAcross() ? R.string.clue_direction_across : R.string.clue_direction_down);

            StringBuilder clueText = new StringBuilder();

            // With the timer off, toolbar_text1 shows the direction; with it on, TimeWorker owns
            // toolbar_text1 and the direction is prefixed here, for example "[Across] 5. clue text
            // [7]", where 7 is the current word's length.
            if (!showChrono) {
                toolbar_text1.setText(direction);
            } else {
                clueText.append("[").append(direction).append("] ");
            }

            clueText.append(c.number).append(". ").append(c.text);

            clueText.append(" [").append(gameBoard.getCurrentWord().length).append("]");
            toolbar_text2.setText(clueText);

            // Each clue widget present in the layout is told the current clue, redrawn, and
            // scrolled to that clue's index.
            if (stickyListView != null) {
                stickyListAdapter.setCurrentClue(c);
                stickyListAdapter.notifyDataSetChanged();
                int index = stickyListAdapter.indexOf(c);
                stickyListView.smoothScrollToPosition(index);
            }

            if (downClueList != null) {
                downAnimationAdapter.setCurrentClue(c);
                downAnimationAdapter.notifyDataSetChanged();
                int index = downAnimationAdapter.indexOf(c);
                downClueList.smoothScrollToPosition(index);
            }

            if (acrossClueList != null) {
                acrossAnimationAdapter.setCurrentClue(c);
                acrossAnimationAdapter.notifyDataSetChanged();
                int index = acrossAnimationAdapter.indexOf(c);
                acrossClueList.smoothScrollToPosition(index);
            }

            if (downGallery != null) {
                downAdapter.setCurrentClue(c);
                downAdapter.setCurrentDirection(!gameBoard.isAcross());
                downAdapter.notifyDataSetChanged();

                int index = CrosswordParser.indexOf(gameBoard.getDownClues(), c);

                // A gallery's selection only moves when its direction is the active one and its
                // selected item is not already this clue, avoiding needless reselection.
                if (!gameBoard.isAcross() && !c.equals(downGallery.getSelectedItem())) {
                    downGallery.setSelection(index);
                }
            }

            if (acrossGallery != null) {
                acrossAdapter.setCurrentClue(c);
                acrossAdapter.setCurrentDirection(gameBoard.isAcross());
                acrossAdapter.notifyDataSetChanged();

                int index = CrosswordParser.indexOf(gameBoard.getAcrossClues(), c);

                if (gameBoard.isAcross() && !c.equals(acrossGallery.getSelectedItem())) {
                    acrossGallery.setSelection(index);
                }
            }

            // Completion is checked after every redraw, and focus is requested again so key input
            // keeps going to the grid.
            checkSuccess();
            crossBoard.requestFocus();

        }
    }
}
