package com.belrovio.crossword.engine.game;

import com.belrovio.crossword.db.DataSource;
import com.belrovio.crossword.engine.CrosswordParser;

/**
 * The play state over a CrosswordGame: the current cell and the direction. A word is the longest
 * run of letter tiles through the cell in the direction; its offset is its first tile, whose
 * number is its clue's number.
 */
public class GameBoard {
    private final CrosswordGame game;
    private final long gameId;
    private final Tile[][] tiles;
    private final Clue[] acrossClues;
    private final Clue[] downClues;
    private Movement movement;
    private Coordinate current;
    private boolean across = true;
    private boolean showErrors;

    /**
     * Starts on the first letter tile in row-major order, facing across.
     */
    public GameBoard(CrosswordGame game, long gameId, Movement movement) {
        this.game = game;
        this.gameId = gameId;
        this.movement = movement;
        tiles = game.getTiles();
        acrossClues = clues(game.getAcrossClueNumbers(), game.getAcrossClues());
        downClues = clues(game.getDownClueNumbers(), game.getDownClues());

        for (int row = 0; row < tiles.length && current == null; row++) {
            for (int col = 0; col < tiles[row].length && current == null; col++) {
                if (tiles[row][col] != null)
                    current = new Coordinate(col, row);
            }
        }
    }

    private static Clue[] clues(Integer[] numbers, String[] texts) {
        Clue[] clues = new Clue[numbers.length];
        for (int i = 0; i < clues.length; i++) {
            clues[i] = new Clue();
            clues[i].number = numbers[i];
            clues[i].text = texts[i];
        }
        return clues;
    }

    /**
     * Null for a block or a position outside the grid.
     */
    public Tile getTile(int across, int down) {
        boolean inGrid = down >= 0 && down < tiles.length && across >= 0 && across < tiles[down].length;
        return inGrid ? tiles[down][across] : null;
    }

    private Tile getTile(Coordinate pos) {
        return getTile(pos.across, pos.down);
    }

    public CrosswordGame getGame() {
        return game;
    }

    public long getGameId() {
        return gameId;
    }

    public int getColumns() {
        return game.getColumns();
    }

    public int getRows() {
        return game.getRows();
    }

    public Clue[] getAcrossClues() {
        return acrossClues;
    }

    public Clue[] getDownClues() {
        return downClues;
    }

    public boolean isAcross() {
        return across;
    }

    public void toggleDirection() {
        across = !across;
    }

    public void setMovementType(Movement movement) {
        this.movement = movement;
    }

    public boolean isShowErrors() {
        return showErrors;
    }

    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    public Coordinate getCurrentLetter() {
        return current;
    }

    public Word getCurrentWord() {
        int stepAcross = across ? 1 : 0;
        int stepDown = across ? 0 : 1;
        Coordinate start = new Coordinate(current);
        while (getTile(start.across - stepAcross, start.down - stepDown) != null) {
            start.across -= stepAcross;
            start.down -= stepDown;
        }
        Word word = new Word();
        word.offset = start;
        word.across = across;
        word.length = 1;
        while (getTile(start.across + stepAcross * word.length, start.down + stepDown * word.length) != null)
            word.length++;
        return word;
    }

    public Coordinate getCurrentWordOffset() {
        return getCurrentWord().offset;
    }

    /**
     * The clue of the current word; its text is null where the cell has no word this way.
     */
    public Clue getClue() {
        Clue clue = new Clue();
        clue.number = getTile(getCurrentWordOffset()).getNumber();
        clue.text = across ? game.findAcrossClue(clue.number) : game.findDownClue(clue.number);
        return clue;
    }

    /**
     * The current clue's index in its direction's list, or -1.
     */
    public int getCurrentClueIndex() {
        return CrosswordParser.indexOf(across ? acrossClues : downClues, getClue());
    }

    /**
     * Moves to the first tile of that direction's clue at the index.
     */
    public void selectClue(int index, boolean across) {
        int number = (across ? acrossClues : downClues)[index].number;
        this.across = across;
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                if (tiles[row][col] != null && tiles[row][col].getNumber() == number)
                    current = new Coordinate(col, row);
            }
        }
    }

    public void nextClue() {
        int count = (across ? acrossClues : downClues).length;
        selectClue((getCurrentClueIndex() + 1) % count, across);
    }

    public void previousClue() {
        int index = getCurrentClueIndex();
        selectClue(index <= 0 ? (across ? acrossClues : downClues).length - 1 : index - 1, across);
    }

    /**
     * Moves to a letter tile; a block leaves the cursor where it is. Returns the word that was
     * current before.
     */
    public Word setCurrentLetter(Coordinate pos) {
        Word previous = getCurrentWord();
        if (getTile(pos) != null)
            current = new Coordinate(pos);
        return previous;
    }

    public void setGameStatus(DataSource.GameStatus status) {
        setCurrentLetter(status.coordinate);
        across = status.isOrientationAcross;
    }

    public DataSource.GameStatus getGameStatus() {
        DataSource.GameStatus status = new DataSource.GameStatus();
        status.coordinate = new Coordinate(current);
        status.isOrientationAcross = across;
        return status;
    }

    /**
     * Writes the letter, unless the tile was revealed, and moves to the word's next tile; on its
     * last tile the Movement decides. Returns the word that was current before.
     */
    public Word enterLetter(char letter) {
        Word previous = getCurrentWord();
        Tile tile = getTile(current);
        if (!tile.isRevealed())
            tile.setLetter(letter);
        if (current.equals(tileOf(previous, previous.length - 1)))
            movement.atEndOfWord(this);
        else
            current = tileOf(previous, indexInWord(previous) + 1);
        return previous;
    }

    /**
     * Blanks the current letter; on a blank tile it first steps back within the word. Revealed
     * letters stay.
     */
    public Word deleteLetter() {
        Word previous = getCurrentWord();
        if (getTile(current).getLetter() == ' ' && indexInWord(previous) > 0)
            current = tileOf(previous, indexInWord(previous) - 1);
        Tile tile = getTile(current);
        if (!tile.isRevealed())
            tile.setLetter(' ');
        return previous;
    }

    /**
     * Moves to the nearest letter tile that way, over blocks; at the grid's edge the cursor stays.
     */
    public Word move(int stepAcross, int stepDown) {
        Word previous = getCurrentWord();
        Coordinate pos = new Coordinate(current.across + stepAcross, current.down + stepDown);
        while (pos.down >= 0 && pos.down < getRows() && pos.across >= 0 && pos.across < getColumns()) {
            if (getTile(pos) != null) {
                current = pos;
                break;
            }
            pos = new Coordinate(pos.across + stepAcross, pos.down + stepDown);
        }
        return previous;
    }

    /**
     * The position of the word's tile at the index.
     */
    public static Coordinate tileOf(Word word, int index) {
        return word.across ? new Coordinate(word.offset.across + index, word.offset.down)
                : new Coordinate(word.offset.across, word.offset.down + index);
    }

    private int indexInWord(Word word) {
        return word.across ? current.across - word.offset.across : current.down - word.offset.down;
    }

    public void revealLetter() {
        reveal(getTile(current));
    }

    public void revealWord() {
        Word word = getCurrentWord();
        for (int i = 0; i < word.length; i++)
            reveal(getTile(tileOf(word, i)));
    }

    public void revealBoard() {
        for (Tile[] row : tiles) {
            for (Tile tile : row) {
                if (tile != null)
                    reveal(tile);
            }
        }
    }

    private static void reveal(Tile tile) {
        tile.setLetter(tile.getCorrectLetter());
        tile.setRevealed(true);
    }

    public void clearBoard() {
        for (Tile[] row : tiles) {
            for (Tile tile : row) {
                if (tile != null) {
                    tile.setLetter(' ');
                    tile.setRevealed(false);
                }
            }
        }
    }
}
