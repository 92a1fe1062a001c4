/*
 * Base fragment that carries one parcelable editable item and an edit-mode flag through creation
 * and state saves. onCreate reads both from saved state when there is any, otherwise from the
 * arguments built by createArguments. onStart calls onEditableItemLoaded whenever an item exists.
 * onSaveInstanceState stores either an unvalidated item from createItem or the current item.
 */
package com.belbevan.ui.common.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbevan.model.IEditableItem;

public abstract class AbstractEditFragment<T extends IEditableItem> extends BaseFragment {
    private static final String TAG = AbstractEditFragment.class.getSimpleName();

    private boolean mIsEditMode;
    private T mEditableItem;
    private Class<T> mClazz;

    @SuppressWarnings("unchecked")
    protected static <T extends IEditableItem> Bundle createArguments(T editableItem, boolean isEditMode) {
        Bundle args = new Bundle();
        args.putParcelable("extra_parceled_item", editableItem);
        args.putBoolean("extra_is_edit_mode", isEditMode);
        return args;
    }

    public AbstractEditFragment() {
        // Calls an abstract method from the constructor, before subclass fields are initialized,
        // so implementations must not rely on their own instance state.
        this.mClazz = (Class<T>) getEditableItemClass();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, getLayoutResId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getEditableItem() != null) {
            // Saving createItem(false) lets subclasses fold pending changes into the item; this is
            // skipped when shouldSaveItemOnRotation returns false.
            outState.putParcelable("extra_parceled_item", (shouldSaveItemOnRotation() ? createItem(false) : getEditableItem()));
        }
        outState.putBoolean("extra_is_edit_mode", mIsEditMode);
        super.onSaveInstanceState(outState);
    }

    protected boolean shouldSaveItemOnRotation() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mEditableItem != null) {
            // Runs on every start, so onEditableItemLoaded repeats each time the fragment becomes
            // visible again.
            onEditableItemLoaded();
        }
    }

    protected Bundle readArguments(Bundle savedInstanceState) {
        Bundle bundleToUse;
        if (savedInstanceState == null) {
            bundleToUse = getArguments();
        } else {
            bundleToUse = savedInstanceState;
        }
        if (bundleToUse != null) {
            mEditableItem = bundleToUse.getParcelable("extra_parceled_item");
            // When the key is absent, edit mode defaults to true only for an item that exists and
            // is already persisted.
            mIsEditMode = bundleToUse.getBoolean("extra_is_edit_mode", mEditableItem != null && mEditableItem.isPersisted());
        }
        return bundleToUse;
    }

    protected abstract int getLayoutResId();

    protected abstract Class<? extends IEditableItem> getEditableItemClass();

    protected abstract void onEditableItemLoaded();

    public T createItemFromFields() {
        // Callers outside the fragment always get the validated build.
        return createItem(true);
    }

    protected abstract T createItem(boolean validate);

    protected boolean isEditMode() {
        return mIsEditMode;
    }

    protected T getEditableItem() {
        return mEditableItem;
    }

    public abstract boolean isValidForm(boolean explain);
}
