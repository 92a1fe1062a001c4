/*
 * Hosts the account editing screen. onCreate places an EditAccountFragment under a fixed tag. The
 * back key and the toolbar up button both look that fragment up by the tag to ask whether edits
 * are pending, and they show a confirm dialog before leaving if so. Results from picking and
 * cropping an avatar are not handled here; they are forwarded over the default EventBus as
 * UploadAvatarFragment events.
 */
package com.belbevan.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.belbevan.R;
import com.belbevan.ui.common.BaseLoggedInHomeAsUpActivity;
import com.belbevan.ui.login.UploadAvatarFragment;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

public class EditAccountActivity extends BaseLoggedInHomeAsUpActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_account);
        // Toolbar elevation can only be set from API 21 (Lollipop) onward, so older devices keep
        // the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getToolbar().setElevation(0);
        }

        // This runs only on a fresh start: after recreation the fragment manager restores the
        // tagged fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.edit_account_fragment_holder, new EditAccountFragment(),
                    "edit_account_tag").commit();
        }
    }

    protected String getAnalyticsScreenName() {
        return "Edit account";
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up mirrors onBackPressed: with pending changes the user must confirm, and either
                // way the event counts as handled.
                if (getSettingsFragment() != null && getSettingsFragment().accountNeedsToBeUpdated()) {
                    confirmExit();
                }
                else {
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (getSettingsFragment() != null && getSettingsFragment().accountNeedsToBeUpdated()) {
            confirmExit();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Returns null when no fragment holds the tag, so callers check before asking about changes.
     */
    private EditAccountFragment getSettingsFragment() {
        return (EditAccountFragment) getSupportFragmentManager().findFragmentByTag("edit_account_tag");
    }

    /**
     * OK finishes the activity and drops the edits; Cancel only closes the dialog and leaves the
     * user on the form.
     */
    private void confirmExit() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.settings_confirm_exit);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // Do nothing if cancelled
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A crop result is forwarded whatever its result code, so the receiver also sees
        // cancellations. Any other request that returns RESULT_OK is taken as a picked image and
        // starts cropping; any other request with RESULT_CANCELED posts nothing.
        if (requestCode == Crop.REQUEST_CROP) {
            EventBus.getDefault().post(new UploadAvatarFragment.HandleCrop(resultCode, result));
        }
        else if (resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new UploadAvatarFragment.BeginCrop(result));
        }
    }
}
