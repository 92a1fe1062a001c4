/*
 * Runs the add/edit flow for an editable item. onCreate sets the layout. onPostCreate adds the
 * subclass fragments on a fresh start and sets the Delete and Save buttons from edit mode or saved
 * state. Save builds an item through the subclass, touches its timestamps, runs the request, sets
 * RESULT_OK and finishes. Delete asks for confirmation first. Subclasses provide the fragments,
 * the validation, the request and the delete.
 */
package com.belbevan.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.ui.common.fragments.base.BaseEditActivity;

public abstract class AbstractEditActivity<T extends IEditableItem> extends BaseEditActivity<T> {
    private static final String TAG = AbstractEditActivity.class.getSimpleName();
    private static final String EXTRA_SAVE_DISPLAYED = "extra_save_displayed";

    @Bind(R.id.edit_delete)
    Button mDeleteButton;
    @Bind(R.id.edit_save)
    Button mSaveButton;

    abstract protected void addFragments();

    abstract protected T createItemIfValidates();

    abstract protected void executeRequest(T item);

    abstract protected void onDeleteItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medication);
    }

    /**
     * Nothing happens when getEditableItem is null. Edit mode shows both buttons; otherwise Save
     * reappears only if it was visible when state was saved.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getEditableItem() != null) {
            createFragments(savedInstanceState);
            if (isEditMode()) {
                showDeleteButton();
                showSaveButton();
            } else if (shouldDisplaySaveButton(savedInstanceState)) {
                showSaveButton();
            }
        }
    }

    /**
     * Records whether Save is visible, so a new item's form keeps the button after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_SAVE_DISPLAYED, mSaveButton.getVisibility() == View.VISIBLE);
    }

    protected boolean shouldDisplaySaveButton(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_SAVE_DISPLAYED, false);
    }

    protected void hideDeleteButton() {
        mDeleteButton.setVisibility(View.GONE);
    }

    protected void showDeleteButton() {
        mDeleteButton.setVisibility(View.VISIBLE);
    }

    protected void hideSaveButton() {
        mSaveButton.setVisibility(View.GONE);
    }

    protected void showSaveButton() {
        mSaveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fragments are added only on a fresh start; after recreation the fragment manager restores
     * them.
     */
    private void createFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            addFragments();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Home finishes the screen and then clears the DAO cache. All other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                clearDaoCache();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Deletion runs only on OK. Timestamps are touched if an item exists, but onDeleteItem runs
     * even when none does, and then the activity finishes. Cancel closes the dialog and changes
     * nothing.
     */
    @OnClick(R.id.edit_delete)
    void deleteClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).
                setMessage(R.string.delete_confirmation);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (getEditableItem() != null) {
                            getEditableItem().touchTimestamps();
                        }
                        onDeleteItem();
                        finish();
                    }
                }
        );
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A null from createItemIfValidates means validation failed. The screen then stays open with
     * no result set.
     */
    @OnClick(R.id.edit_save)
    void saveClicked() {
        T item = createItemIfValidates();
        if (item != null) {
            item.touchTimestamps();
            executeRequest(item);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
