/*
 * Base for screens that edit one database-backed item of type T. On a fresh start the item is
 * loaded from the intent extras: first by local id, then by platform id, and otherwise a new item
 * comes from the subclass. After recreation the item is restored from the parcel written in
 * onSaveInstanceState. Subclasses supply the item class, the platform-id column and the factory
 * for new items, and read the item through getEditableItem. Leaving by the Up button or Back
 * clears the DAO session's cached entities.
 */
package com.belbevan.ui.common.fragments.base;

import android.os.Bundle;
import android.view.MenuItem;

import com.belbevan.model.IEditableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.ui.common.BaseHomeAsUpActivity;
import com.belbevan.ui.common.BaseLoggedInActivity;

import de.greenrobot.dao.Property;

public abstract class BaseEditActivity<T extends IEditableItem> extends BaseLoggedInActivity {

    /**
     * Item being edited; null if a lookup found no row or if the saved state held none.
     */
    private T mEditableItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads or restores mEditableItem before any subclass onCreate code that follows its super
        // call.
        readArguments(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout set through this method gets the customized Up arrow, once the action bar
        // exists.
        showHomeAsUp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null item is not saved, so readArguments restores null on recreation.
        if (getEditableItem() != null) {
            outState.putParcelable("extra_parceled_item", getEditableItem());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen like Back does, then drops cached entities from the
                // session.
                finish();
                clearDaoCache();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearDaoCache();
    }

    protected void clearDaoCache() {
        OAGreenDao.getDaoSession(this).clear();
    }

    protected void readArguments(Bundle savedInstanceState) {
        // Extras are read only on a fresh start, and -1 marks an absent extra, so an id of -1
        // cannot be loaded. Example: extra_editable_id 42 loads row 42, and the platform id is
        // never read.
        if (savedInstanceState == null) {
            long itemToLoadId = getIntent().getLongExtra("extra_editable_id", -1L);
            if (itemToLoadId != -1L) {
                mEditableItem = fetchEditableItem(itemToLoadId);
            } else {
                long itemToLoadPlatformId = getIntent().getLongExtra("extra_platform_id", -1L);
                if (itemToLoadPlatformId != -1L) {
                    mEditableItem = fetchEditableItemByPlatformId(itemToLoadPlatformId);
                } else {
                    resetEditableItem();
                }
            }
        } else {
            // Unchecked cast that relies on the parcel having been written by onSaveInstanceState
            // for the same T.
            mEditableItem = (T) savedInstanceState.getParcelable("extra_parceled_item");
        }
    }

    private void showHomeAsUp() {
        if (getSupportActionBar() != null) {
            BaseHomeAsUpActivity.customizeHomeAsUp(this, getSupportActionBar());
        }
    }

    private T fetchEditableItem(long itemToLoadId) {
        return OAGreenDao.getDaoSession(this).load(getEditableItemClass(), itemToLoadId);
    }

    private T fetchEditableItemByPlatformId(long itemToLoadId) {
        // unique() yields null when no row has this platform id.
        return OAGreenDao.getDaoSession(this).queryBuilder(getEditableItemClass()).where(getPlatformIdProperty().eq(itemToLoadId)).build().forCurrentThread().unique();
    }

    protected T getEditableItem() {
        return mEditableItem;
    }

    protected boolean isEditMode() {
        // A new item from createNewEditableItem counts as edit mode only if it reports itself as
        // persisted.
        return mEditableItem == null ? false : mEditableItem.isPersisted();
    }

    protected void resetEditableItem() {
        mEditableItem = createNewEditableItem();
    }

    protected abstract T createNewEditableItem();

    protected abstract Class<T> getEditableItemClass();

    protected abstract Property getPlatformIdProperty();

}
