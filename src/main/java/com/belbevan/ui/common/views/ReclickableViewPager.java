/*
 * A ViewPager that posts a TabChangeEvent on the default EventBus each time setCurrentItem(int) is
 * called, before the page actually changes.
 */
package com.belbevan.ui.common.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import de.greenrobot.event.EventBus;

public class ReclickableViewPager extends ViewPager {
    public class TabChangeEvent {
        public boolean isReclick;

        public TabChangeEvent(boolean current) {
            isReclick = current;
        }
    }

    public ReclickableViewPager(Context context) {
        super(context);
    }

    public ReclickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // isReclick is computed before super moves the pager, so it is true when the requested
        // page is already the current one.
        EventBus.getDefault().post(new TabChangeEvent(item == getCurrentItem()));
        super.setCurrentItem(item);
    }
}
