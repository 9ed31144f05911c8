/*
 * Presents clue labels in one list grouped under Across and Down sticky headers. The main
 * constructor concatenates the across clues, then the down clues, into all, in the same order as
 * the label strings. This makes all[position] the clue for each row. Header grouping compares each
 * position with acrossPosition, which the caller sets through setAcrossPosition. Left at its
 * default of 0, every row falls under Down. The row whose clue equals currentClue is highlighted.
 */
package com.belrovio.crossword.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.belrovio.crossword.R;
import com.belrovio.crossword.engine.CrosswordParser;
import com.belrovio.crossword.engine.game.Clue;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyListAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {

    protected Context mContext;
    protected Clue[] all;
    private Clue currentClue;
    /**
     * First row index belonging to the Down group; rows below it are Across.
     */
    private int acrossPosition;

    public StickyListAdapter(Context context, Clue[] across, Clue[] down) {
        mContext = context;
        // The index i runs through the across clues and continues into the down clues. For
        // example, with 3 across and 2 down clues, the down clues land at indexes 3 and 4.
        all = new Clue[across.length + down.length];
        int i = 0;
        for (Clue clue : across) {
            this.add(clue.number + ". " + clue.text);
            all[i++] = clue;
        }

        for (Clue clue : down) {
            this.add(clue.number + ". " + clue.text);
            all[i++] = clue;
        }

    }

    /**
     * Leaves mContext and all null, so a subclass must fill both before any view is built.
     */
    public StickyListAdapter() {
        super();
    }

    public void setCurrentClue(Clue clue) {
        currentClue = clue;
    }

    @Override
    public long getItemId(int position) {
        // Ids are derived from the label text rather than the position.
        return getItem(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_sticky, parent, false);
        }

        // The inflated layout's root is cast directly, so it must be a TextView.
        textView = (TextView) convertView;
        textView.setText(getItem(position));
        Clue clue = all[position];
        // A null currentClue leaves every row transparent.
        if (currentClue != null && clue.equals(currentClue)) {
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.clue_list_selection));
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_sticky_header, parent, false);
        }

        textView = (TextView) convertView;
        textView.setText(position < acrossPosition ? mContext.getResources().getString(R.string.clue_direction_across) :
                mContext.getResources().getString(R.string.clue_direction_down));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Only two header ids exist. For example, with acrossPosition 3, rows 0 to 2 get id 0
        // (Across) and rows from 3 on get id 1 (Down).
        return position < acrossPosition ? 0 : 1;
    }

    public void setAcrossPosition(int across) {
        acrossPosition = across;
    }

    /**
     * Looks up the clue among the combined across-then-down array, so the result lines up with row
     * positions.
     */
    public int indexOf(Clue clue) {
        return CrosswordParser.indexOf(all, clue);
    }

}
