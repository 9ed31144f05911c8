/*
 * Builds a clue list from one array, adding a "number. text" label per clue so each row position
 * is also an index into all.
 */
package com.belrovio.crossword.adapter;

import android.content.Context;

import com.belrovio.crossword.engine.game.Clue;

public class AnimatedListAdapter extends StickyListAdapter {
    public AnimatedListAdapter(Context context, Clue[] all) {
        mContext = context;
        this.all = all;
        for (Clue clue : all) {
            this.add(clue.number + ". " + clue.text);
        }
    }
}
