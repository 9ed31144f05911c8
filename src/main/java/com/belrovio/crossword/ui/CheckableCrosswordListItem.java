/*
 * A list row that implements Checkable by keeping its own checked flag and mirroring it onto a
 * child CheckBox. The flag and the box change only after that child has been found, so calls made
 * before inflation finishes, or on a layout without that child, leave both unchanged.
 */
package com.belrovio.crossword.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.belrovio.crossword.R;

public class CheckableCrosswordListItem extends RelativeLayout implements Checkable {

    private boolean mIsChecked = false;
    private CheckBox mCheckbox;

    public CheckableCrosswordListItem(Context context) {
        super(context);
    }

    public CheckableCrosswordListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableCrosswordListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up here because child views exist only once inflation is done; setChecked and
        // toggle do nothing until this lookup succeeds.
        mCheckbox = (CheckBox)findViewById(R.id.checkbox);
    }

    @Override
    public void setChecked(boolean checked) {
        if(mCheckbox != null){
            mIsChecked = checked;
            mCheckbox.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        // Reports the stored flag, not the CheckBox's own state.
        return mIsChecked;
    }

    @Override
    public void toggle() {
        if(mCheckbox != null){
            mIsChecked = !mIsChecked;
            mCheckbox.setChecked(mIsChecked);
        }
    }
}
