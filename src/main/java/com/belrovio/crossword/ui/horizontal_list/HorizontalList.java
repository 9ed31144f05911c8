package com.belrovio.crossword.ui.horizontal_list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

/**
 * The clue strip of the game screen.
 */
public class HorizontalList extends HorizontalListAdapterView<SpinnerAdapter> {

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
