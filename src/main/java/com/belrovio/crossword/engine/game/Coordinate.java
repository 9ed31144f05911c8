/*
 * A grid position where across is the column and down the row, as CrossBoard computes them from
 * the x and y of a tap, compared by value.
 */
package com.belrovio.crossword.engine.game;

public class Coordinate {
    public int across;
    public int down;

    public Coordinate(int across, int down) {
        this.down = down;
        this.across = across;
    }

    public Coordinate(Coordinate p) {
        this.across = p.across;
        this.down = p.down;
    }

    @Override
    public int hashCode() {
        // XOR gives mirrored positions such as (1,2) and (2,1) the same hash of 3; equals still
        // tells them apart.
        return across ^ down;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;

        if (o != null && o.getClass() == getClass()) {
            Coordinate p = (Coordinate) o;
            equal = p.down == down && p.across == across;
        }

        return equal;
    }
}
