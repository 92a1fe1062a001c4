/*
 * An autocomplete search field whose right-hand icon switches between a magnifying glass and a
 * clear button as text is entered or removed; tapping the clear icon empties the field. A text
 * watcher installed by every constructor drives the icon and adds or removes the touch listener,
 * unless hideIcons() has suppressed it. The dropdown can also be resized to fit between the field
 * and a bottom view or the screen bottom. The size is recalculated on root-view layouts and after
 * filtering, and applied after a 50 ms delay.
 */
package com.belbevan.ui.common.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.belbevan.R;

import dagger.Lazy;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class SearchAutocompleteTextView extends AutoCompleteTextView {

    /**
     * Injected on demand by enableDynamicDropdownHeight and recalculateDropdownHeight through the
     * application's Injectator; when it yields true, resizing is skipped.
     */
    @Inject Lazy<Boolean> mAreTestsRunning;

    /**
     * While true, the text watcher leaves the icon and the touch listener alone; only hideIcons()
     * sets it, and enableDelete() and showMagnifyingGlass() clear it.
     */
    private boolean hideIcons = false;

    public SearchAutocompleteTextView(Context context) {
        super(context);
        init();
    }

    public SearchAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchAutocompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchAutocompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the icon watcher is active from creation.
     */
    protected void init() {
        addTextChangedListener(mIconTextWatcher);
    }

    private View.OnTouchListener mClearTextTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only finger-up is handled; every other action returns false and gets the default
            // text handling.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (getCompoundDrawables()[2] != null) {
                    // Index 2 is the right drawable. A tap clears the text only when its view-local x
                    // lies within one icon width of the view's right edge.
                    if (event.getX() >= (getWidth() - getCompoundDrawables()[2].getBounds().width())) {
                        setText("");
                        return true;
                    }
                }
            }
            return false;
        }
    };
    private final TextWatcher mIconTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!hideIcons) {
                if (s.length() > 0) {
                    enableDelete();
                    setOnTouchListener(mClearTextTouchListener);
                } else {
                    showMagnifyingGlass();

                    // With empty text there is nothing to clear, so taps near the right edge no
                    // longer clear anything.
                    setOnTouchListener(null);
                }
            }
        }
    };

    public void enableDelete() {
        hideIcons = false;
        // Clearing any error first keeps an error indicator from lingering next to the new icon.
        setError(null);

        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_empty, 0);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_clear, 0);
    }

    public void showMagnifyingGlass() {
        hideIcons = false;
        setError(null);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search, 0);
    }

    public void hideIcons() {
        hideIcons = true;
        setError(null);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_empty, 0);
    }

    public void clearDrawable() {
        // hideIcons is left unchanged, so the next text change restores an icon unless hideIcons()
        // was called.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // When Back is pressed while suggestions are showing, the soft keyboard is closed first.
        // The key is consumed only if the keyboard was actually hidden; otherwise the default
        // pre-IME handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
            InputMethodManager inputManager = (InputMethodManager)
                    getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean hidden = inputManager.hideSoftInputFromWindow(findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (hidden) {
                return true;
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }
    /**
     * Integer.MAX_VALUE marks the cached row height as not yet computed.
     */
    private int rowHeight = Integer.MAX_VALUE;

    private int getRowHeight() {
        if (rowHeight == Integer.MAX_VALUE) {
            // For example, with team_padding of 8 px and avatar_list_size of 48 px, each row
            // counts as 56 px.
            rowHeight = getResources().getDimensionPixelSize(R.dimen.team_padding)
                    + getResources().getDimensionPixelSize(R.dimen.avatar_list_size);
        }

        return rowHeight;
    }
    /**
     * It dynamically changes dropdown height depending on the global visible rect (the part of the ui that
     * is actually visible. It takes into account it part of the screen is actually covered by the keyboard)
     * and the bottomView (which is normally, the fragment that holds this view). {@see onGlobalLayout}
     *
     * @param rootView     Main single fragment in the hierarchy
     * @param bottomView   Bottom fragment
     */
    private WeakReference<View> bottomWeakReference;
    /**
     * Injection happens on every call, and each call adds another layout listener to rootView.
     * bottomView is held only weakly; once it is gone, the screen height is used as the limit.
     */
    public void enableDynamicDropdownHeight(View rootView, View bottomView) {
        ((Injectator) getContext().getApplicationContext()).inject(this);
        if (mAreTestsRunning.get() || rootView == null) {
            return;
        }

        bottomWeakReference = new WeakReference<View>(bottomView);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recalculateDropdownHeight();
            }
        });
    }

    /**
     * Computes a target height and posts it instead of applying it. Calls made within 50 ms
     * replace the pending update, so only the last one takes effect.
     */
    public void recalculateDropdownHeight() {
        ((Injectator) getContext().getApplicationContext()).inject(this);
        if (mAreTestsRunning.get()) {
            return;
        }

        try {
            if (isPopupShowing()) {
                final Rect searchTextRect = new Rect();
                final Rect bottomRect = new Rect();

                // MAX_VALUE means the total height of the rows is unknown, so the visible space
                // alone limits the height.
                int totalRowsHeight = Integer.MAX_VALUE;
                //total height of all rows
                if (isPopupShowing() && getAdapter() != null) {

                    // The row view is built only to check that the adapter produces one; its
                    // height is not measured. The fixed getRowHeight() times the count is used
                    // instead, e.g. 3 results × 56 px = 168 px.
                    View view = getAdapter().getView(0, null, null);
                    if (view != null) {
                        totalRowsHeight = getRowHeight() * getAdapter().getCount();
                    }
                }

                getGlobalVisibleRect(searchTextRect);
                int bottomCoord;
                if (bottomWeakReference != null && bottomWeakReference.get() != null) {
                    bottomWeakReference.get().getGlobalVisibleRect(bottomRect);
                    // If the bottom view starts at or above the field's bottom, its bottom edge is
                    // the limit; otherwise its top edge is.
                    bottomCoord = bottomRect.top <= searchTextRect.bottom ? bottomRect.bottom : bottomRect.top;
                } else {
                    //no bottom view: use the screen height as the bottom limit
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    bottomCoord = displaymetrics.heightPixels;
                }

                // This is the space below the field, minus general_padding.
                int heighToBottom = bottomCoord
                        - searchTextRect.bottom
                        - getResources().getDimensionPixelSize(R.dimen.general_padding);

                // The height is clamped between one row and the smaller of the space and all rows.
                // With space 400, rows 168 and a row of 56, it is 168; with space 30, it is 56, so
                // at least one row is always allowed.
                newDropdownHeight = Math.max(Math.min(heighToBottom,
                        totalRowsHeight),
                        getRowHeight());

                getHandler().removeCallbacks(changeDropdownHeightRunnable);
                postDelayed(changeDropdownHeightRunnable, 50);
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    int newDropdownHeight;
    private Runnable changeDropdownHeightRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing is done when the height is unchanged, so repeated layout callbacks with the
            // same space cause no refresh.
            if (newDropdownHeight != getDropDownHeight()) {
                setDropDownHeight(newDropdownHeight);

                if (getAdapter() != null) {
                    // An ArrayAdapter refreshes the open popup through notifyDataSetChanged; any
                    // other adapter gets the popup closed and reopened so the new height shows.
                    if (getAdapter() instanceof ArrayAdapter) {
                        ((ArrayAdapter) getAdapter()).notifyDataSetChanged();
                    } else {
                        //CursorAdapter or other adapter type
                        dismissDropDown();
                        showDropDown();
                    }
                }
            }
        }
    };

    @Override
    public void onFilterComplete(int count) {
        // Each filter pass can change the result count, so the height is recomputed while the
        // popup is open.
        super.onFilterComplete(count);

        if (isPopupShowing()) {
            recalculateDropdownHeight();
        }
    }

}
