/*
 * A contract for tabbed screens that can switch tab and scroll to a view.
 */
package com.belbevan.ui.common;

public interface ITabScreen {

    class ScrollOrder {
        public int viewId;

        public ScrollOrder(int viewId) {
            this.viewId = viewId;
        }
    }

    void switchTab(int position, int viewId);
}
