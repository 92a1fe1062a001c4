/*
 * Gives every screen built on it an action bar with the title, an Up arrow and toolbar elevation
 * once setContentView runs. It maps the Up item to onHomeClicked, which finishes by default.
 * customizeHomeAsUp is static, so other code can style an action bar the same way.
 */
package com.belbevan.ui.common;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.belbevan.R;

public abstract class BaseHomeAsUpActivity extends OABaseActivity {

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        showHomeAsUp();
    }

    /**
     * With no support action bar, nothing is styled.
     */
    private void showHomeAsUp() {
        if (getSupportActionBar() != null) {
            customizeHomeAsUp(this, getSupportActionBar());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onHomeClicked();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    protected void onHomeClicked() {
        finish();
    }

    public static void customizeHomeAsUp(Context context, ActionBar actionBar) {
        // setDisplayOptions with a single mask replaces all display flags, so only the title and
        // Up remain set.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setElevation(context.getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));
    }
}
