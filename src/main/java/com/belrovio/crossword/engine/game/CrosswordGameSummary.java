/*
 * Lightweight listing entry for a saved game. Two summaries are equal when id and date match, and
 * they sort by ascending date; date must be set before either is used.
 */
package com.belrovio.crossword.engine.game;

import java.util.Calendar;

/**
 * Contains just general data and not the full game state.
 */
public class CrosswordGameSummary implements Comparable {
    public long id;
    public String filename;
    public String title;
    public Calendar date;
    public int completionRatio;

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, so equal summaries, which share an id, share a hash.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CrosswordGameSummary) {
            CrosswordGameSummary cgs = (CrosswordGameSummary) o;
            return this.id == cgs.id && this.date.equals(cgs.date);
        }
        return false;
    }

    @Override
    public int compareTo(Object another) {
        int ret = 0;

        if (another != null && another instanceof CrosswordGameSummary) {
            CrosswordGameSummary cgs = (CrosswordGameSummary) another;

            // Earlier dates sort first; a null or non-summary argument yields 0.
            ret = Long.compare(date.getTimeInMillis(), cgs.date.getTimeInMillis());
        }

        return ret;
    }
}
