/*
 * Base for one box of the today screen, which shows one kind of today's data. onCreateView
 * inflates a shared layout and gives it a weighted height. onViewCreated then takes the box id,
 * colors, image and title from the subclass and asks it to load data. Subclasses fill the box
 * through the protected setters and can show or hide the right-hand part. A string passed to
 * onEventMainThread reloads the data when the subclass accepts it. The summary text shrinks in
 * steps whenever its layout or text changes, and a static helper builds a query for today's log
 * entries of one type.
 */
package com.belbevan.ui.today;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.common.fragments.base.BaseFragment;
import com.belbevan.utils.OADateUtils;
import com.belbevan.utils.TextViewUtils;

import de.greenrobot.dao.query.QueryBuilder;

public abstract class BaseTodayBoxFragment extends BaseFragment {
    @Bind(R.id.today_box_image) ImageView mBoxImage;
    @Bind(R.id.today_box_top) TextView mBoxTitle;
    @Bind(R.id.today_box_bottom) TextView mBoxSummary;
    @Bind(R.id.today_box_right_main_text) TextView mRightMainText;
    @Bind(R.id.today_box_right_container) LinearLayout mBoxRightContainer;
    @Bind(R.id.today_box_container) LinearLayout mMainContainer;
    @Bind(R.id.today_box_left_container) RelativeLayout mBoxLeftContainer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container, R.layout.fragment_today_box);
        // A height of 0 with weight 0.25 lets a parent LinearLayout share its height out by
        // weight; for example, four boxes of weight 0.25 each get a quarter.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.25f);
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The main container takes the view id the subclass supplies, and a click anywhere on it
        // goes to the subclass's onClick.
        mMainContainer.setId(getBoxId());
        mMainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTodayBoxFragment.this.onClick();
            }
        });

        // Colors, image and title are set before loadData, so a title that loadData sets through
        // setTitle replaces the one from getBoxTitle.
        setColors();
        initViews();
        loadData();
    }

    private void setColors() {
        mBoxLeftContainer.setBackgroundResource(getBoxBackgroundColor());
        mBoxRightContainer.setBackgroundResource(getBoxBackgroundColor());

        // getTextColor gives a color resource id, which is turned into a color value here before
        // it is applied.
        mBoxTitle.setTextColor(getResources().getColor(getTextColor()));
    }

    public void onEventMainThread(String event) {
        // Strings the subclass does not accept are ignored, and nothing is reloaded.
        if (eventForcesReload(event)) {
            loadData();
        }
    }

    private void initViews() {
        setBoxImage(getBoxImageResource());

        mBoxTitle.setText(getBoxTitle());
        // Whether the summary is ellipsized depends on both its laid-out width and its text, so
        // both listeners run the shrink check. The check only ever lowers the size, so a later
        // shorter text keeps the reduced size.
        mBoxSummary.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                determineBoxSummaryTextSize();
            }
        });
        mBoxSummary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                determineBoxSummaryTextSize();
            }
        });
    }

    protected abstract boolean eventForcesReload(String event);

    protected abstract void onClick();
    protected abstract void loadData();
    protected abstract int getBoxId();
    protected abstract int getBoxImageResource();
    /**
     * Passed to TextView.setText(int), so the value is a string resource id.
     */
    protected abstract int getBoxTitle();

    /**
     * Used as a background resource for both the left and the right container.
     */
    @ColorRes protected abstract int getBoxBackgroundColor();
    @ColorRes protected abstract int getTextColor();

    protected void setBoxImage(@DrawableRes int boxImageResource) {
        mBoxImage.setImageResource(boxImageResource);
    }

    protected LinearLayout getRightBoxContainer() {
        return mBoxRightContainer;
    }
    protected ViewGroup getLeftBoxContainer() {
        return mBoxLeftContainer;
    }
    protected ViewGroup getMainContainer() {
        return mMainContainer;
    }
    protected TextView getRightMainText() {
        return mRightMainText;
    }
    protected void setSummary(CharSequence summary) {
        mBoxSummary.setText(summary);
    }
    protected void setTitle(CharSequence title) {
        mBoxTitle.setText(title);
    }
    protected void setTitle(@StringRes int titleResId) {
        mBoxTitle.setText(titleResId);
    }
    protected void setRightMainText(CharSequence text) {
        mRightMainText.setText(text);
    }
    protected void showRightBox() {
        mBoxRightContainer.setVisibility(View.VISIBLE);
    }
    protected void hideRightBox() {
        // GONE, unlike INVISIBLE, also gives up the space the right box took in its parent.
        mBoxRightContainer.setVisibility(View.GONE);
    }

    // Shrinks the summary text in two steps while it does not fit without ellipsis.
    private void determineBoxSummaryTextSize() {
        if (TextViewUtils.isTextViewEllipsized(mBoxSummary)) {
            // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling
            // it twice. The second, smaller step with text_standard is applied only if the text is
            // still ellipsized at the first size.
            mBoxSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.today_bottom_right_box_visible));
            if(TextViewUtils.isTextViewEllipsized(mBoxSummary)) {
                mBoxSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_standard));
            }
        }
    }

    /**
     * Matches entries not deleted locally, of the given type, whose HappenedAt falls between the
     * start of the current UTC day and 23:59:59.999 of it, with both ends included. The builder is
     * returned without being built, so callers can add ordering or limits.
     */
    protected static QueryBuilder<OALog> createTodayQueryBuilder(Context context, String type) {
        return OAGreenDao.getDaoSession(context).getOALogDao().queryBuilder()
                .where(OALogDao.Properties.IsDeletedLocally.eq(false),
                        OALogDao.Properties.Type.eq(type),
                        OALogDao.Properties.HappenedAt.between(OADateUtils.currentTimeUTC().withTimeAtStartOfDay().getMillis(),OADateUtils.currentTimeUTC().withTime(23,59,59,999).getMillis()));
    }

}
