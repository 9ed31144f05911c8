package com.belrovio.crossword.engine.game;

/**
 * Where the cursor goes after a letter is typed on the last tile of a word; within a word it
 * always moves on to the next tile. The names are the values of the movement-type setting.
 */
public enum Movement {
    /** Keeps the cursor on the word's last letter. */
    STOP_AT_THE_END {
        @Override
        void atEndOfWord(GameBoard board) {
        }
    },
    /** Goes on to the first letter of the next clue in the same direction. */
    MOVE_NEXT_CLUE {
        @Override
        void atEndOfWord(GameBoard board) {
            board.nextClue();
        }
    };

    abstract void atEndOfWord(GameBoard board);
}
