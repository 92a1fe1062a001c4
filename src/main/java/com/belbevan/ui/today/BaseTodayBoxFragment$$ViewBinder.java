/*
 * Connects the views of an inflated today-box layout to the fields of a BaseTodayBoxFragment, and
 * later clears them. bind looks up each of seven view ids in source through the ButterKnife finder
 * and casts the found view to the widget type of the matching field. unbind sets the same seven
 * fields to null, so it belongs after bind, once the views are no longer in use.
 */
package com.belbevan.ui.today;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belbevan.R;

public class BaseTodayBoxFragment$$ViewBinder<T extends BaseTodayBoxFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field takes two finder calls: findRequiredView fails when the id is absent from source,
     * and castView fails when the view has another type, so no field is quietly left null. The
     * description string names the field the error is about.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.today_box_image, "field 'mBoxImage'");
        target.mBoxImage = (ImageView) finder.castView(view, R.id.today_box_image, "field 'mBoxImage'");
        view = (View) finder.findRequiredView(source, R.id.today_box_top, "field 'mBoxTitle'");
        target.mBoxTitle = (TextView) finder.castView(view, R.id.today_box_top, "field 'mBoxTitle'");
        view = (View) finder.findRequiredView(source, R.id.today_box_bottom, "field 'mBoxSummary'");
        target.mBoxSummary = (TextView) finder.castView(view, R.id.today_box_bottom, "field 'mBoxSummary'");
        view = (View) finder.findRequiredView(source, R.id.today_box_right_main_text, "field 'mRightMainText'");
        target.mRightMainText = (TextView) finder.castView(view, R.id.today_box_right_main_text, "field 'mRightMainText'");
        view = (View) finder.findRequiredView(source, R.id.today_box_right_container, "field 'mBoxRightContainer'");
        target.mBoxRightContainer = (LinearLayout) finder.castView(view, R.id.today_box_right_container, "field 'mBoxRightContainer'");
        view = (View) finder.findRequiredView(source, R.id.today_box_container, "field 'mMainContainer'");
        target.mMainContainer = (LinearLayout) finder.castView(view, R.id.today_box_container, "field 'mMainContainer'");
        view = (View) finder.findRequiredView(source, R.id.today_box_left_container, "field 'mBoxLeftContainer'");
        target.mBoxLeftContainer = (RelativeLayout) finder.castView(view, R.id.today_box_left_container, "field 'mBoxLeftContainer'");
    }

    /**
     * Drops the view references that bind stored, so the fragment no longer holds the old views;
     * the fields stay null until bind runs again.
     */
    @Override public void unbind(T target) {
        target.mBoxImage = null;
        target.mBoxTitle = null;
        target.mBoxSummary = null;
        target.mRightMainText = null;
        target.mBoxRightContainer = null;
        target.mMainContainer = null;
        target.mBoxLeftContainer = null;
    }
}
