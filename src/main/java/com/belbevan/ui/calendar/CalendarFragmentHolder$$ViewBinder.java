/*
 * Looks up the two calendar arrow buttons in the given source and stores them on the target;
 * unbind clears both fields.
 */
package com.belbevan.ui.calendar;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.belbevan.R;

/**
 * Binds and unbinds the view fields of {@link CalendarFragmentHolder}.
 */
public class CalendarFragmentHolder$$ViewBinder<T extends CalendarFragmentHolder> implements ButterKnife.ViewBinder<T> {

    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findOptionalView is used, so a layout without either arrow id leaves that field null
        // instead of failing the bind.
        view = finder.findOptionalView(source, R.id.calendar_left_arrow, null);
        target.mLeftArrow = finder.castView(view, R.id.calendar_left_arrow, "field 'mLeftArrow'");
        view = finder.findOptionalView(source, R.id.calendar_right_arrow, null);
        target.mRightArrow = finder.castView(view, R.id.calendar_right_arrow, "field 'mRightArrow'");
    }

    public void unbind(T target) {
        target.mLeftArrow = null;
        target.mRightArrow = null;
    }
}
