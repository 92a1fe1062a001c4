package com.belbevan.ui.common.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Array adapter for a NoDefaultSpinner. The spinner itself shows its own text in place of the
 * selected row until the user picks one.
 */
public class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {

    public SpinnerArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }
}
