/*
 * Lists saved crossword summaries, one row each, showing a full-style date, a donut progress value
 * and a title. In editing mode each row also shows a checkbox. Toggling it writes the row's state
 * into the shared sparse boolean array and mirrors it onto the ListView's checked items. getList
 * returns the list object the adapter reads from, so a caller that removes entries and then
 * notifies the adapter changes what is shown.
 */
package com.belrovio.crossword.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.belrovio.crossword.R;
import com.belrovio.crossword.engine.game.CrosswordGameSummary;
import com.belrovio.crossword.util.SparseBooleanArrayParcelable;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public class CrosswordListAdapter extends BaseAdapter {
    private Context context;
    private List<CrosswordGameSummary> summaryList;
    private SparseBooleanArrayParcelable checkedListItems;
    private ListView listView;
    /**
     * Read only while binding, so calling setEditing alone does not show or hide checkboxes on
     * rows already drawn.
     */
    private boolean editing;

    public CrosswordListAdapter(Context context, List<CrosswordGameSummary> summaryList, SparseBooleanArrayParcelable checkedListItems, ListView listView) {
        super();
        this.context = context;
        this.summaryList = summaryList;
        this.checkedListItems = checkedListItems;
        this.listView = listView;
    }

    public List<CrosswordGameSummary> getList() {
        return summaryList;
    }


    @Override
    public int getCount() {
        return summaryList.size();
    }

    @Override
    public Object getItem(int position) {
        return summaryList.get(position);
    }

    public void setEditing(boolean edit) {
        editing = edit;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_crossword, null);
        }

        CrosswordGameSummary data = summaryList.get(position);

        // The row view carries its summary as a tag, so code holding only the view can reach the
        // summary without a position.
        convertView.setTag(data);

        TextView date = (TextView) convertView.findViewById(R.id.date);
        // FULL style in the default locale produces the long form of the date, including the
        // weekday name.
        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        date.setText(dateInstance.format(data.date.getTime()));

        DonutProgress progress = (DonutProgress) convertView.findViewById(R.id.progress);
        // The stored completion ratio is handed to the donut unchanged.
        progress.setProgress(data.completionRatio);

        TextView caption = (TextView) convertView.findViewById(R.id.title);
        caption.setText(data.title);

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        // The position is stored on the checkbox and read back in the listener. Recycled views
        // therefore report the row they currently show, because every bind overwrites the tag.
        checkBox.setTag(position);
        if (!editing) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }

        // A new listener replaces the old one on every bind, so a recycled checkbox never reports
        // through a listener left over from a previous row.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Integer position = (Integer) buttonView.getTag();

                // The state is recorded in two places: the shared array and the ListView's own
                // checked state. The array can be kept and passed back into a new adapter, while
                // the ListView state drives selection.
                checkedListItems.put(position, isChecked);
                listView.setItemChecked(position, isChecked);
                Log.d("crossword_debug", "checking item:" + position);
            }
        });

        return convertView;
    }

}
