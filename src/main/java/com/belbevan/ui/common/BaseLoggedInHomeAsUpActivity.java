/*
 * A logged-in activity base that turns the action bar's home button into an up control once the
 * content view is set, and finishes the activity when it is tapped unless a subclass overrides
 * onHomeClicked.
 */
package com.belbevan.ui.common;

import android.view.Menu;
import android.view.MenuItem;

public abstract  class BaseLoggedInHomeAsUpActivity extends BaseLoggedInActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This must run after super.setContentView, which installs the layout toolbar as the
        // support action bar; any earlier and there is nothing to customize.
        showHomeAsUp();
    }

    private void showHomeAsUp() {
        // A layout without a toolbar may leave no action bar at all.
        if (getSupportActionBar() != null) {
            BaseHomeAsUpActivity.customizeHomeAsUp(this, getSupportActionBar());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up arrow reports the platform home id, not a menu resource id.
            case android.R.id.home:
                onHomeClicked();
                handled = true;
                break;
            default:
                handled =  super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    protected void onHomeClicked() {
        finish();
    }
}
