package com.belbevan.ui.calendar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.Map;

import hirondelle.date4j.DateTime;

/**
 * Month grid adapter. Each day of this adapter's month is drawn with the background drawable and
 * the text colour resource that the background and text-colour maps hold for it. Days from the
 * neighbouring months keep the default cell, dimmed by the theme, even when another month's page
 * has styled the same date. Today is marked by the base cell state.
 */
public class CaldroidCustomAdapter extends CaldroidGridAdapter {

    public CaldroidCustomAdapter(Context context, int month, int year, Map<String, Object> caldroidData,
                                 Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @Override
    protected void setCustomResources(DateTime dateTime, View backgroundView, TextView textView) {
        if (dateTime.getMonth() == month) {
            super.setCustomResources(dateTime, backgroundView, textView);
        }
    }
}
