/*
 * Holds one puzzle and its progress: a row-major grid of Tiles where null is a black square,
 * across and down clue texts with parallel arrays of their numbers, title, size, date and elapsed
 * time. setTiles numbers the grid as a side effect. The find methods search the number arrays to
 * reach the clue texts, and the completeness and ratio methods compare each tile's letter to its
 * correct letter. equals and hashCode cover the puzzle content but leave out date and elapsed
 * time.
 */
package com.belrovio.crossword.engine.game;

import java.util.Arrays;
import java.util.Calendar;

public class CrosswordGame {
    private String title;
    private int rows;
    private int columns;
    private String[] acrossClues;
    private String[] downClues;
    private Integer[] acrossCluesLookup;
    private Integer[] downCluesLookup;
    private Tile[][] tiles;
    /**
     * Defaults to the creation time, which is kept when no date is set.
     */
    private long dateMillis = Calendar.getInstance().getTimeInMillis();
    private long elapsedTime;

    public void setTiles(Tile[][] tiles) {
        this.tiles = tiles;

        // Numbers go out in reading order to every tile that starts a down word or an across word,
        // one number covering both. In a fully open 3x3 grid, (0,0) gets 1 for both directions,
        // (0,1) and (0,2) get 2 and 3 as down starts, and (1,0) and (2,0) get 4 and 5 as across
        // starts.
        int nTile = 1;

        for (int i = 0; i < tiles.length; i++) {
            boolean isAttached = false;

            for (int j = 0; j < tiles[i].length; j++) {
                // A down start has no open tile above and an open tile below; a lone open tile
                // with no open neighbour right or below gets neither flag nor number.
                if (tiles[i][j] != null) {
                    // if null in top or first row and normal below
                    if ((i == 0 || tiles[i - 1][j] == null) &&
                            (i + 1 < tiles.length) && tiles[i + 1][j] != null) {
                        tiles[i][j].setDown(true);

                        // if null in top or first row
                        if (i == 0 || tiles[i - 1][j] == null) {
                            tiles[i][j].setNumber(nTile);
                            isAttached = true;
                        }
                    }

                    // if null in left or first column and normal on right
                    if ((j == 0 || tiles[i][j - 1] == null) &&
                            (j + 1 < tiles[i].length) && tiles[i][j + 1] != null) {
                        tiles[i][j].setAcross(true);

                        // if null in left or first column
                        if (j == 0 || tiles[i][j - 1] == null) {
                            tiles[i][j].setNumber(nTile);
                            isAttached = true;
                        }
                    }

                    // isAttached is cleared after each numbered tile, so the counter rises once
                    // per tile, not once per direction.
                    if (isAttached) {
                        nTile++;
                        isAttached = false;
                    }
                }
            }
        }
    }

    public Tile[][] getTiles() {
        return tiles;
    }

    public Tile[] getTilesList() {
        // Flattens row by row, nulls included. The length is taken from the first row, so all rows
        // must be that wide and the grid needs at least one row.
        final Tile[] tilesArray = new Tile[tiles.length * tiles[0].length];
        int i = 0;

        for (int y = 0; y < tiles.length; y++) {
            for (int x = 0; x < tiles[y].length; x++) {
                tilesArray[i++] = tiles[y][x];
            }
        }

        return tilesArray;
    }

    public String[] getDownClues() {
        return downClues;
    }

    public void setDownClues(String[] downClues) {
        this.downClues = downClues;
    }

    public String[] getAcrossClues() {
        return acrossClues;
    }

    public void setAcrossClues(String[] acrossClues) {
        this.acrossClues = acrossClues;
    }

    public Integer[] getDownClueNumbers() {
        return downCluesLookup;
    }

    public void setDownClueNumbers(Integer[] downClueNumbers) {
        this.downCluesLookup = downClueNumbers;
    }

    public Integer[] getAcrossClueNumbers() {
        return acrossCluesLookup;
    }

    public void setAcrossClueNumbers(Integer[] acrossClueNumbers) {
        this.acrossCluesLookup = acrossClueNumbers;
    }

    public void setDate(long millis) {
        this.dateMillis = millis;
    }

    public long getDate() {
        return dateMillis;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getRows() {
        return rows;
    }

    public boolean isComplete() {
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                // Black squares are skipped, so a grid without letter tiles counts as complete.
                if (tiles[i][j] != null && tiles[i][j].getLetter() != tiles[i][j].getCorrectLetter()) {
                    return false;
                }
            }
        }

        return true;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * Percentage truncated toward zero, e.g. 45 of 60 correct gives 0.75 and so 75; with no letter
     * tiles the -1 below becomes -100.
     */
    public int getCompletionRatio() {
        return (int) (100 * calculateCompletionRatio());
    }

    public double calculateCompletionRatio() {
        int letters = 0;
        int ratio = 0;

        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                if (tiles[i][j] != null) {
                    letters++;
                    if (tiles[i][j].getLetter() == tiles[i][j].getCorrectLetter())
                        ratio++;
                }
            }
        }

        // -1 marks a grid without letter tiles.
        return ((letters > 0) ? (double) ratio / (double) letters : -1);
    }

    public int getFilledRatio() {
        int letters = 0;
        int ratio = 0;

        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                if (tiles[i][j] != null) {
                    letters++;
                    if (tiles[i][j].getLetter() != ' ')
                        ratio++;
                }
            }
        }

        // Counts any non-space letter, right or wrong; 7 of 9 filled gives 700 / 9 = 77. At least
        // one letter tile is needed, since zero makes the integer division throw
        // ArithmeticException.
        return ratio * 100 / letters;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }

    public String findAcrossClue(int number) {
        // binarySearch needs the number array in ascending order, and its index is reused on the
        // clue texts, so both arrays must be in the same order; an absent number returns null.
        int index = Arrays.binarySearch(acrossCluesLookup, number);
        return index < 0 ? null : acrossClues[index];
    }

    public String findDownClue(int number) {
        int index = Arrays.binarySearch(downCluesLookup, number);
        return index < 0 ? null : downClues[index];
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Uses the same fields that equals compares, so equal games hash alike; tiles are hashed
        // deeply through Tile.hashCode.
        result = prime * result + Arrays.hashCode(acrossClues);
        result = prime * result + Arrays.hashCode(acrossCluesLookup);
        result = prime * result + Arrays.deepHashCode(tiles);
        result = prime * result + Arrays.hashCode(downClues);
        result = prime * result + Arrays.hashCode(downCluesLookup);
        result = prime * result + rows;
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + columns;

        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        final CrosswordGame other = (CrosswordGame) object;

        boolean equals = Arrays.equals(acrossClues, other.acrossClues)
                && Arrays.equals(acrossCluesLookup, other.acrossCluesLookup);

        if (!equals) {
            return false;
        }

        // Board tiles; comparison stops at the first differing tile
        final Tile[][] b1 = tiles;
        final Tile[][] b2 = other.tiles;

        // Two nulls or the same tile instance count as equal; a null against a tile does not. Grids
        // of other sizes differ.
        equals = b1.length == b2.length;
        for (int i = 0; i < b1.length; i++) {
            for (int j = 0; j < b1[i].length; j++) {
                if (equals) {
                    equals = b1[i].length == b2[i].length
                            && (b1[i][j] == b2[i][j] || (b1[i][j] != null && b1[i][j].equals(b2[i][j])));
                }
            }
        }

        equals &= Arrays.equals(downClues, other.downClues);
        // These &= steps have no early exit, so after the tile scan every remaining field must
        // also match.
        equals &= Arrays.equals(downCluesLookup, other.downCluesLookup);
        equals &= rows == other.rows;
        equals &= ((title == null) ? other.title == null : title.equals(other.title));
        equals &= columns == other.columns;

        return equals;
    }
}
