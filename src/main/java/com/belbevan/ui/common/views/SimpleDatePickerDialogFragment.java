package com.belbevan.ui.common.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;
import org.mivonex.timeui.fragments.DatePickerDialogFragment;

/**
 * Date picker limited to today and earlier. The picked day is posted on the default EventBus as a
 * joda DateTime that keeps the time of day of the initial timestamp.
 */
public class SimpleDatePickerDialogFragment extends DatePickerDialogFragment implements DatePickerDialog.OnDateSetListener {

    public static SimpleDatePickerDialogFragment newInstance(long timestamp) {
        SimpleDatePickerDialogFragment fragment = new SimpleDatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putLong("extra_timestamp", timestamp);
        args.putBoolean("extra_only_past", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on every creation, so a dialog recreated after rotation still reports the date.
        setOnDateListener(this);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months run 0-11, joda months 1-12.
        EventBus.getDefault().post(new DateTime(getArguments().getLong("extra_timestamp"))
                .withDate(year, monthOfYear + 1, dayOfMonth));
    }
}
