/*
 * Pairs a clue number with its text; equality needs both to match, and hashCode uses only the
 * number, which equal clues always share.
 */
package com.belrovio.crossword.engine.game;

public class Clue {
    public int number;
    public String text;

    @Override
    public int hashCode() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;

        if (o != null && getClass() == o.getClass()) {
            Clue clue = (Clue) o;
            equal = ((text == null) ? clue.text == null : text.equals(clue.text)) &&
                    number == clue.number;
        }

        return equal;
    }
}
