/*
 * Unit tests of the board's cursor and letter rules on small parsed grids. board builds a
 * GameBoard from parser text with the chosen movement, and at reads the cursor as across,down. The
 * cases cover a block in the first cell, edges and wrapping, equality of parsed games, and
 * revealed letters.
 */
package com.belrovio.crossword;

import com.belrovio.crossword.db.DataSource;
import com.belrovio.crossword.engine.CrosswordParser;
import com.belrovio.crossword.engine.game.Coordinate;
import com.belrovio.crossword.engine.game.CrosswordGame;
import com.belrovio.crossword.engine.game.GameBoard;
import com.belrovio.crossword.engine.game.Movement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The board's rules where a grid's edges, blocks and revealed letters make a difference. */
@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

    static GameBoard board(String text, Movement movement) throws Exception {
        return new GameBoard(new CrosswordParser().parse(text), 1, movement);
    }

    static String at(GameBoard board) {
        return board.getCurrentLetter().across + "," + board.getCurrentLetter().down;
    }

    @Test
    public void newPuzzleWithBlockInTheCornerStartsOnItsFirstLetter() throws Exception {
        // In the grid #AB/CDE/FG# the top-left cell is a block, so the first across word is AB at
        // (1,0).
        GameBoard board = board("261217\n\nCorner\n\n3 3 3 3\n\n#AB\nCDE\nFG#\n\na1\na3\na4\n\nd1\nd2\nd3\n",
                Movement.STOP_AT_THE_END);
        DataSource.GameStatus placeholder = new DataSource.GameStatus();
        placeholder.coordinate = new Coordinate(0, 0);
        placeholder.isOrientationAcross = true;
        // A saved status pointing at the block ends up on the first letter of that row's word,
        // which has length 2.
        board.setGameStatus(placeholder);
        assertEquals("1,0", at(board));
        assertEquals("a1", board.getClue().text);
        assertEquals(2, board.getCurrentWord().length);
    }

    @Test
    public void cursorWrapsAndSkipsBlocks() throws Exception {
        GameBoard board = board(Fixtures.SMALL, Movement.MOVE_NEXT_CLUE);
        // From the first clue, previous wraps to the last one, 3 across starting at (0,2). Three
        // moves right then stop at the edge, (2,2).
        board.previousClue();
        assertEquals("0,2", at(board));
        board.move(1, 0);
        board.move(1, 0);
        board.move(1, 0);
        assertEquals("2,2", at(board));
        // With MOVE_NEXT_CLUE, filling the last cell of the last clue wraps the cursor to the
        // start of the first clue.
        board.enterLetter('T');
        assertEquals("0,0", at(board));

        board.setCurrentLetter(new Coordinate(0, 1));
        // Moving right from (0,1) skips the block at (1,1).
        board.move(1, 0);
        assertEquals("2,1", at(board));
        board.setCurrentLetter(new Coordinate(1, 0));
        // (1,0) belongs to no down word, so down has no clue: its text is null and its index is
        // -1.
        board.toggleDirection();
        assertNull(board.getClue().text);
        assertEquals(-1, board.getCurrentClueIndex());
    }

    @Test
    public void gamesParsedFromOneFileAreEqualAndHashAlike() throws Exception {
        CrosswordGame game = new CrosswordParser().parse(Fixtures.SMALL);
        CrosswordGame again = new CrosswordParser().parse(Fixtures.SMALL);
        assertEquals(game, again);
        assertEquals(game.hashCode(), again.hashCode());
    }

    @Test
    public void revealedLettersStayWhenTypedOverOrDeleted() throws Exception {
        GameBoard board = board(Fixtures.SMALL, Movement.STOP_AT_THE_END);
        board.revealLetter();
        // The revealed A stays under X while the cursor still advances. Two deletes then return to
        // (0,0) without removing it.
        board.enterLetter('X');
        assertEquals("1,0", at(board));
        board.deleteLetter();
        board.deleteLetter();
        assertEquals("0,0", at(board));
        assertEquals('A', board.getGame().getTiles()[0][0].getLetter());
        // Clearing the board drops the reveal, so typing now replaces the corner letter.
        board.clearBoard();
        board.enterLetter('X');
        assertEquals('X', board.getGame().getTiles()[0][0].getLetter());
    }
}
