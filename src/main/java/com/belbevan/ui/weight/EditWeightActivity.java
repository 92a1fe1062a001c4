/*
 * Hosts the weight log editing fragment inside the shared log editing screen, marks the screen as
 * a WEIGHT_LOG editor and names it for analytics. When the screen is opened from a notification,
 * the layout is reduced to a single save button.
 */
package com.belbevan.ui.weight;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.model.ILoggableItem;
import com.belbevan.ui.common.log.BaseEditLogActivity;

public class EditWeightActivity extends BaseEditLogActivity<EditWeightFragment> {

    @Bind(R.id.form_no)
    protected Button mNoButton;

    @Override
    protected Fragment instantiateFragment() {
        return new EditWeightFragment();
    }

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.WEIGHT_LOG;
    }

    @Override
    protected void showFromNotificationLayout() {
        super.showFromNotificationLayout();
        // The no button is removed, and giving the yes button a weight of 1 lets it fill the row
        // alone; its label changes to save.
        mNoButton.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) mYesButton.getLayoutParams()).weight = 1;
        mYesButton.setText(R.string.save);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Log Weight";
    }

}
