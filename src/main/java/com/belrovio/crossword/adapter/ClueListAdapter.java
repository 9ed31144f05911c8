/*
 * Shows a fixed clue array as list rows labelled "number. text" and highlights the row whose clue
 * equals the current clue, but only while the direction flag is set. The caller sets the clue and
 * the flag through the setters. Neither setter notifies the list, so the caller must trigger a
 * redraw for the highlight to move.
 */
package com.belrovio.crossword.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrovio.crossword.R;
import com.belrovio.crossword.engine.game.Clue;

public class ClueListAdapter extends ArrayAdapter<Clue> {

    private Clue[] clues;
    private Context context;
    private Clue currentClue;
    /**
     * When false, no row is highlighted even if currentClue matches.
     */
    private boolean selectedDirection = false;

    public ClueListAdapter(Context context, Clue[] clues) {
        // Resource id 0 is passed because getView inflates its own layout. The clues live in the
        // clues field rather than in the superclass storage, which is why getCount and getItem
        // read the array directly.
        super(context, 0);
        this.clues = clues;
        this.context = context;
    }

    public void setCurrentDirection(boolean selected) {
        selectedDirection = selected;
    }

    @Override
    public int getCount() {
        return clues.length;
    }

    public void setCurrentClue(Clue clue) {
        currentClue = clue;
    }

    @Override
    public Clue getItem(int position) {
        return clues[position];
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_sticky, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textview_clue);
        Clue clue = clues[position];
        textView.setText(clue.number + ". " + clue.text);

        // Every bound row has its background set in one of these two branches. Without the
        // transparent branch, a recycled view would keep the highlight from the row it last
        // showed.
        if (selectedDirection && clue.equals(currentClue)) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.clue_list_selection));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

}
