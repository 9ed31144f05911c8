package com.belrovio.crossword.ui.horizontal_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A horizontal strip of an adapter's views, built on the framework's Gallery: a tap selects an
 * item and reports it, setSelection brings an item into view and getSelectedItem returns it.
 */
public abstract class HorizontalListAdapterView<T extends Adapter> extends Gallery {

    public interface OnItemClickListener {
        void onItemClick(HorizontalListAdapterView<?> parent, View view, int position, long id);
    }

    public HorizontalListAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(HorizontalListAdapterView.this, view, position, id);
            }
        });
    }
}
