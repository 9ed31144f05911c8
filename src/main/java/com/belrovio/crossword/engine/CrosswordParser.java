/*
 * Turns a plain-text puzzle into a CrosswordGame by reading it in order through one Scanner: a
 * date line, a title, the column, row and clue counts, one grid line per row with '#' for black
 * squares, then the across clues and the down clues, with blank lines between sections. The grid
 * goes to CrosswordGame.setTiles first, which numbers the tiles. Only then is the grid scanned
 * again to collect the number of each word start in reading order, giving arrays that line up
 * index by index with the clue texts. Any other failure is printed and resurfaces as an
 * IOException carrying only its message.
 */
package com.belrovio.crossword.engine;

import com.belrovio.crossword.engine.game.Clue;
import com.belrovio.crossword.engine.game.CrosswordGame;
import com.belrovio.crossword.engine.game.Tile;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Scanner;

public class CrosswordParser {
    public CrosswordGame parse(String input) throws IOException {
        final CrosswordGame game = new CrosswordGame();
        try {
            final Scanner scanner = new Scanner(input);

            // Date
            String dateString = scanner.nextLine();
            // Two-digit year, month and day. A line that does not parse is only printed, so the
            // game keeps its default date of its creation time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
            try {
                game.setDate(sdf.parse(dateString).getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Blank Line
            scanner.nextLine();

            // Title
            game.setTitle(scanner.nextLine());

            // Blank Line
            scanner.nextLine();

            // Dimensions
            int columns = scanner.nextInt();
            int rows = scanner.nextInt();

            game.setColumns(columns);
            game.setRows(rows);

            // Number of clues in each direction
            int numAcrossClues = scanner.nextInt();
            int numDownClues = scanner.nextInt();

            // Grid
            final Tile[][] tiles = new Tile[rows][columns];
            scanner.nextLine(); // End of the line holding the clue counts
            scanner.nextLine(); // Blank line

            for (int row = 0; row < rows; row++) {
                String rowString = scanner.nextLine();
                for (int col = 0; col < columns; col++) {
                    // A row line shorter than columns makes charAt throw, which ends in the
                    // IOException below; extra characters on a row are ignored.
                    final char letter = rowString.charAt(col);
                    if (letter != '#') {
                        tiles[row][col] = new Tile();
                        tiles[row][col].setCorrectLetter(letter);
                        // A space means unfilled: getFilledRatio counts non-space letters, and
                        // isComplete compares letters against the correct ones.
                        tiles[row][col].setLetter(' ');
                    }
                }
            }

            game.setTiles(tiles);

            // Blank Line
            scanner.nextLine();

            final String[] acrossClues = new String[numAcrossClues];
            final String[] downClues = new String[numDownClues];
            final ArrayList<Integer> acrossCluesLookup = new ArrayList<Integer>();
            final ArrayList<Integer> downCluesLookup = new ArrayList<Integer>();

            // Across clues
            for (int i = 0; i < acrossClues.length; i++) {
                acrossClues[i] = scanner.nextLine();
            }

            // Blank Line
            scanner.nextLine();

            // Down clues
            for (int i = 0; i < downClues.length; i++) {
                downClues[i] = scanner.nextLine();
            }

            // Needs the numbers that setTiles assigned above. A tile opens an across word when no
            // open tile is to its left and an open tile is to its right, and a down word the same
            // way upward and downward. Row-major order makes both lists ascending, which the
            // binary searches in findAcrossClue and findDownClue depend on.
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    if (tiles[row][col] != null) {
                        if ((col == 0 || tiles[row][col - 1] == null) && col < columns - 1 &&
                                tiles[row][col + 1] != null) {
                            acrossCluesLookup.add(tiles[row][col].getNumber());
                        }

                        if ((row == 0 || tiles[row - 1][col] == null) && row < rows - 1 &&
                                tiles[row + 1][col] != null) {
                            downCluesLookup.add(tiles[row][col].getNumber());
                        }
                    }
                }
            }

            game.setAcrossClues(acrossClues);
            game.setDownClues(downClues);
            game.setAcrossClueNumbers(acrossCluesLookup.toArray(new Integer[acrossCluesLookup.size()]));
            game.setDownClueNumbers(downCluesLookup.toArray(new Integer[downCluesLookup.size()]));

            return game;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Linear search by Clue.equals, so a match needs the same number and the same text. Returns -1
     * when absent, and every array element must be non-null.
     */
    public static int indexOf(Clue[] array, Clue item) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(item))
                return i;
        }

        return -1;
    }
}
