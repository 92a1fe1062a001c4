package com.belbevan.ui.common.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Spinner that shows a free text (or its prompt, when no text is set) in place of the selected row
 * until the user picks one. Until then getSelectedValue() is null, and selections the spinner makes
 * by itself (a new adapter, a restore, a setSelection(int, boolean) from code) are not reported to
 * the OnItemSelectedListener; the user's picks always are, even of the row already selected.
 * setSelection(int) is the popup's path, so a call to it counts as the user's pick.
 */
public class NoDefaultSpinner extends AppCompatSpinner {

    private CharSequence mTextToDisplay;
    private boolean mShowText = true;
    private boolean mUserHasSelectedValue;
    private OnItemSelectedListener mListener;

    private final OnItemSelectedListener mUserSelectionFilter = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (mUserHasSelectedValue && mListener != null) {
                mListener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (mListener != null) {
                mListener.onNothingSelected(parent);
            }
        }
    };

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextToDisplay(CharSequence text) {
        mTextToDisplay = text;
        // The shown row is rebuilt on the next layout.
        requestLayout();
    }

    /**
     * Shows the text again and forgets the user's pick.
     */
    public void showTextToDisplay() {
        mShowText = true;
        mUserHasSelectedValue = false;
        // The layout reuses the shown row without rebuilding it, so write the text into it here.
        writeTextInto(getSelectedView());
        requestLayout();
    }

    /**
     * Writes the text, or the prompt when no text is set, into a row that is a TextView.
     */
    private void writeTextInto(View view) {
        CharSequence text = mTextToDisplay != null ? mTextToDisplay : getPrompt();
        if (text != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public Object getSelectedValue() {
        return mUserHasSelectedValue ? getSelectedItem() : null;
    }

    public boolean userHasSelectedValue() {
        return mUserHasSelectedValue;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A new list has no pick yet.
        mShowText = true;
        mUserHasSelectedValue = false;
        super.setAdapter(adapter == null ? null : new TextDisplayingAdapter(adapter));
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
        super.setOnItemSelectedListener(listener == null ? null : mUserSelectionFilter);
    }

    /**
     * The popup calls this when the user taps a row.
     */
    @Override
    public void setSelection(int position) {
        boolean repick = mShowText && position == getSelectedItemPosition();
        mShowText = false;
        mUserHasSelectedValue = true;
        super.setSelection(position);
        // The base spinner reports changes only, but picking the selected row while the text shows
        // is a change to what the user sees.
        if (repick && mListener != null) {
            mListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }

    /**
     * Passes everything to the given adapter, but writes the text into the row shown in the closed
     * spinner while the text is showing. The dropdown rows are left alone.
     */
    private class TextDisplayingAdapter implements SpinnerAdapter {

        private final SpinnerAdapter mAdapter;

        TextDisplayingAdapter(SpinnerAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mAdapter.getView(position, convertView, parent);
            if (mShowText) {
                writeTextInto(view);
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return mAdapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
