/*
 * Hosts the diary screen: three tabs from SectionActivity, a floating actions menu whose buttons
 * launch logging activities, and two one-off tutorial overlays pointing at the drawer button and
 * the menu button. Menu clicks reach startAction, which picks an activity by button id and sets
 * mStartingAction so onStop collapses the menu. Tutorials are chosen in onResume and
 * onDrawerClosed and placed over mDrawerLayout after a layout pass. Drawer or menu events tear
 * them down and record the step in TutorialPreferences.
 */
package com.belbevan.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.belbevan.R;
import com.belbevan.async.preferences.TutorialPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.ui.blood_pressure.EditBloodPressureActivity;
import com.belbevan.ui.body.BodyActivity;
import com.belbevan.ui.calendar.CalendarFragmentHolder;
import com.belbevan.ui.common.SectionActivity;
import com.belbevan.ui.common.listeners.HorizontalFlingGestureListener;
import com.belbevan.ui.dose.EditDoseActivity;
import com.belbevan.ui.medication.EditDosePrescriptionActivity;
import com.belbevan.ui.stats.StatsFragment;
import com.belbevan.ui.therapy.EditTherapyLogActivity;
import com.belbevan.ui.therapy.EditTherapyPrescriptionActivity;
import com.belbevan.ui.today.NextDoseData;
import com.belbevan.ui.today.TodayFragment;
import com.belbevan.ui.tutorial.steps.TutorialStep;
import com.belbevan.ui.weight.EditWeightActivity;
import com.belbevan.utils.ToastUtils;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class DiaryActivity extends SectionActivity {
  private static final String TAG = DiaryActivity.class.getSimpleName();
  /**
   * Resolved only after this activity is injected through the application, which the tutorial
   * animation code does right before reading it; when true the bounce animations are skipped.
   */
  @Inject
  Lazy<Boolean> mAreTestsRunning;
  @Bind(R.id.fab_button)
  FloatingActionsMenu mFloatingActionsMenu;
  private GestureDetectorCompat mDetector;
  /**
   * Set when a menu action starts an activity, so onStop collapses the menu. onStop resets
   * it.
   */
  private boolean mStartingAction;
  /**
   * Non-null while the drawer overlay is attached or found by shouldShowDrawerTutorial; while set,
   * it blocks the menu tutorial.
   */
  private ViewGroup tutorialOpenDrawerView;
  /**
   * Non-null while the menu tutorial overlay is attached; cleared when the menu expands or the
   * drawer opens.
   */
  private ViewGroup tutorialOpenFABView;
  /**
   * Registered only while the menu tutorial is showing, to keep its pointer in step with the
   * selected tab.
   */
  private ViewPager.OnPageChangeListener mOnTutorialPageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override public void onPageSelected(int position) {
      if (tutorialOpenFABView != null) {
        tutorialOpenFABView.clearAnimation();

        // Tab 2 is the stats tab, where the pointer is hidden; on any other tab it is shown again
        // and its bounce restarted after clearAnimation stopped the old one.
        if (position == 2) {
          tutorialOpenFABView.setVisibility(View.GONE);
        }
        else {
          tutorialOpenFABView.setVisibility(View.VISIBLE);
          startTutorialOpenFABAnimation();
        }
      }
    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDetector = new GestureDetectorCompat(this, new HorizontalFlingGestureListener());
  }

  @Override public int getFABLayoutResId() {
    return R.layout.layout_fab_progress;
  }

  @Override protected CharSequence getTabTitle(int position) {
    String tabTitle;
    switch (position) {
    case 0:
      tabTitle = getString(R.string.today_tab);
      break;
    case 1:
      tabTitle = getString(R.string.calendar_tab);
      break;
    case 2:
    default:
      tabTitle = getString(R.string.stats_tab);
    }

    return tabTitle;
  }

  @Override protected void onResume() {
    super.onResume();

    // A menu that is still expanded on resume gets the expanded layout reapplied, which also
    // finishes the menu tutorial if it is showing.
    if (mFloatingActionsMenu != null && mFloatingActionsMenu.isExpanded()) {
      showExpandedLayout();
    }

    // The drawer tutorial takes priority; the menu tutorial is only checked when the drawer one is
    // not due.
    if (shouldShowDrawerTutorial()) {
      showDrawerTutorial();
    }
    else if (shouldShowFABTutorial()) {
      showFABTutorial();
    }
  }

  @Override protected Fragment getTabFragment(int index) {
    Fragment tabFragment;

    switch (index) {
    case 0:
      tabFragment = TodayFragment.newInstance();
      break;
    case 1:
      tabFragment = CalendarFragmentHolder.newInstance();
      break;
    case 2:
    default:
      tabFragment = StatsFragment.newInstance();
    }

    return tabFragment;
  }

  /**
   * Expanding the menu is what completes the OPEN_FAB tutorial step, so the overlay and its tab
   * listener are removed and the step is recorded.
   */
  @Override protected void showExpandedLayout() {
    super.showExpandedLayout();

    if (tutorialOpenFABView != null) {
      mViewPager.removeOnPageChangeListener(mOnTutorialPageChangeListener);

      // runOnUiThread runs the Runnable at once when already on the UI thread, so it reads the
      // field before the next line clears it.
      runOnUiThread(new Runnable() {
        @Override public void run() {
          removeTutorialView(tutorialOpenFABView);
        }
      });

      tutorialOpenFABView = null;
      TutorialPreferences.flagAsCompleted(this, TutorialStep.OPEN_FAB);
    }
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    this.mDetector.onTouchEvent(event);

    return super.onTouchEvent(event);
  }

  @Override protected void collapseFAB() {
    super.collapseFAB();
    if (mFloatingActionsMenu != null && mFloatingActionsMenu.isExpanded()) {
      mFloatingActionsMenu.collapse();
    }
  }

  @Override protected void onStop() {
    super.onStop();

    // The collapse happens only after a menu action launched an activity, so the menu is closed
    // when the user returns.
    if (mStartingAction) {
      mStartingAction = false;
      collapseFAB();
    }
  }

  @OnClick({ R.id.action_log_dose, R.id.action_symptom, R.id.action_weight, R.id.action_blood, R.id.action_log_therapy }) public void onActionClick(
      View view) {
    startAction(view.getId());
  }

  /**
   * Maps the button id to an analytics label and an Intent. Dose and therapy logging need at least
   * one matching prescription; without one the Intent stays null and an alert toast offers an Add
   * button that opens the prescription editor. An unknown id sets neither.
   */
  @Override protected void startAction(int id) {
    super.startAction(id);

    String actionString;
    Intent actionIntent = null;

    switch (id) {
    case R.id.action_log_dose:
      actionString = "Dose";
      if (hasPrescriptionType(Prescription.PRESCRIPTION_TYPE.DOSE)) {
        actionIntent = createEditDoseIntent();
      }
      else {
        // Launching from the toast does not set mStartingAction, so the menu is not collapsed on
        // stop.
        ToastUtils.showMessage(this, R.string.warn_add_medication, ToastUtils.ToastStyle.ALERT, R.string.add, new View.OnClickListener() {
          @Override public void onClick(View view) {
            startActivityFromFAB(new Intent(DiaryActivity.this, EditDosePrescriptionActivity.class));
          }
        });
      }
      break;
    case R.id.action_symptom:
      actionString = "Symptom";
      actionIntent = new Intent(this, BodyActivity.class);
      break;
    case R.id.action_weight:
      actionString = "Weight";
      actionIntent = new Intent(this, EditWeightActivity.class);
      break;
    case R.id.action_blood:
      actionString = "Blood";
      actionIntent = new Intent(this, EditBloodPressureActivity.class);
      break;
    case R.id.action_log_therapy:
      actionString = "Therapy";
      if (hasPrescriptionType(Prescription.PRESCRIPTION_TYPE.THERAPY)) {
        actionIntent = new Intent(this, EditTherapyLogActivity.class);
      }
      else {
        ToastUtils.showMessage(this, R.string.warn_add_therapy, ToastUtils.ToastStyle.ALERT, R.string.add, new View.OnClickListener() {
          @Override public void onClick(View view) {
            startActivityFromFAB(new Intent(DiaryActivity.this, EditTherapyPrescriptionActivity.class));
          }
        });
      }
      break;
    default:
      actionString = null;
    }

    // Only a real launch sets the flag and logs the event, so a refused dose or therapy action
    // logs nothing.
    if (actionIntent != null) {
      mStartingAction = true;
      startActivityFromFAB(actionIntent);

      if (!TextUtils.isEmpty(actionString)) {
        logAnalyticsEvent(actionString, "Action");
      }
    }
  }

  @Override protected void onDrawerClosed() {
    super.onDrawerClosed();

    if (shouldShowFABTutorial()) {
      showFABTutorial();
    }
  }

  /**
   * An open drawer removes the menu overlay without marking OPEN_FAB completed, so onDrawerClosed
   * can offer it again.
   */
  @Override protected void onDrawerOpened() {
    super.onDrawerOpened();

    if (tutorialOpenFABView != null) {
      removeTutorialView(tutorialOpenFABView);
      tutorialOpenFABView = null;
    }
  }

  protected void startActivityFromFAB(Intent intent) {
    startActivity(intent);
  }

  protected Intent createEditDoseIntent() {
    Intent actionIntent;
    // A sticky NextDoseData on the default EventBus, if present, builds an intent for that
    // upcoming dose; otherwise a plain EditDoseActivity intent is used.
    NextDoseData nextDoseData = EventBus.getDefault().getStickyEvent(NextDoseData.class);

    // Just-in-time dose logging
    if (nextDoseData != null) {
      actionIntent = nextDoseData.createIntentForNextDose(this);
    }
    // Default dose logging
    else {
      actionIntent = new Intent(this, EditDoseActivity.class);
    }

    return actionIntent;
  }

  /**
   * Counts prescriptions of the given type not flagged IsDeletedLocally; a list holding only
   * locally deleted entries counts as empty.
   */
  private boolean hasPrescriptionType(Prescription.PRESCRIPTION_TYPE type) {
    return OAGreenDao.getDaoSession(this)
        .getPrescriptionDao()
        .queryBuilder()
        .where(PrescriptionDao.Properties.IsDeletedLocally.eq(false), PrescriptionDao.Properties.Type.eq(type))
        .count() > 0;
  }

  /**
   * True only when the intent carries extra_origin_add_more and no drawer overlay is in the view
   * tree. Because && short-circuits, the lookup assignment runs only when the extra is set.
   */
  private boolean shouldShowDrawerTutorial() {
    return getIntent().getBooleanExtra("extra_origin_add_more", false)
        && (tutorialOpenDrawerView = (ViewGroup) findViewById(R.id.tutorial_open_drawer_container)) == null;
  }

  /**
   * Requires a visible pager, an unfinished tutorial, an unfinished OPEN_FAB step and no menu
   * overlay already in the tree, storing the lookup result in tutorialOpenFABView as it goes.
   */
  private boolean shouldShowFABTutorial() {
    return mViewPager.getVisibility() == View.VISIBLE && !TutorialPreferences.hasCompletedTutorial(this) && !TutorialPreferences.hasCompletedStep(
        this,
        TutorialStep.OPEN_FAB) && (tutorialOpenFABView = (ViewGroup) findViewById(R.id.tutorial_open_fab_container)) == null;
  }

  @SuppressWarnings("deprecation") private void showFABTutorial() {
    // Waits for the next global layout so the menu button has a measured position; the listener
    // removes itself so it runs once, using the method name available on the running API level.
    mDrawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          mDrawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        else {
          mDrawerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        // While the drawer tutorial is showing, don't show this tutorial
        if (tutorialOpenDrawerView == null) {
          // Skipped while the drawer overlay is set, and when the menu button cannot be found.
          View fabExpandButton = findViewById(R.id.fab_expand_menu_button);

          if (fabExpandButton != null) {
            tutorialOpenFABView = (ViewGroup) (LayoutInflater.from(DiaryActivity.this).inflate(R.layout.tutorial_open_fab, mDrawerLayout, false));

            Rect globalVisibleRect = new Rect();
            fabExpandButton.getGlobalVisibleRect(globalVisibleRect);
            ImageView tutorialPointer = (ImageView) tutorialOpenFABView.findViewById(R.id.tutorial_open_fab_pointer);
            int globalVisibleXCenter = globalVisibleRect.centerX();
            // Centers the pointer on the button and lifts it above the button's top: a button
            // centered at x 980, a 48 px drawable and a button top of 1700 in a 1920 px drawer
            // give leftMargin 956 and bottomMargin 220.
            int margin = globalVisibleXCenter - (tutorialPointer.getDrawable().getIntrinsicWidth() / 2);
            ((RelativeLayout.LayoutParams) tutorialPointer.getLayoutParams()).leftMargin = margin;
            ((RelativeLayout.LayoutParams) tutorialPointer.getLayoutParams()).bottomMargin = mDrawerLayout.getHeight() - globalVisibleRect.top;
            mDrawerLayout.addView(tutorialOpenFABView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tutorialOpenFABView.animate().setStartDelay(150).alpha(0.9f).setDuration(800);

            startTutorialOpenFABAnimation();
            mViewPager.addOnPageChangeListener(mOnTutorialPageChangeListener);
          }
        }
      }
    });
  }

  /**
   * Injects before reading mAreTestsRunning so the field is set on first use; callers need
   * tutorialOpenFABView non-null.
   */
  public void startTutorialOpenFABAnimation() {
    ((Injectator) getApplication()).inject(this);

    if (!mAreTestsRunning.get()) {
      Animation animation = AnimationUtils.loadAnimation(DiaryActivity.this, R.anim.tutorial_bounce_downwards);
      tutorialOpenFABView.startAnimation(animation);
    }
  }

  private void showDrawerTutorial() {
    // Removing the extra makes this tutorial a one-time event for this intent, so later onResume
    // calls skip it.
    getIntent().removeExtra("extra_origin_add_more");

    final ViewGroup toolbar = (ViewGroup) findViewById(R.id.toolbar);
    // Waits for the toolbar's layout so the home button's screen bounds are known, then attaches
    // the overlay once; without a home button carrying a drawable nothing is shown.
    toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @SuppressWarnings("deprecation") @Override public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        else {
          toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        ImageButton hamburgerImageView = getHomeIconView();
        if (hamburgerImageView != null && hamburgerImageView.getDrawable() != null) {
          Rect landmarkRect = new Rect();
          hamburgerImageView.getGlobalVisibleRect(landmarkRect);

          View createdChildView = createView(landmarkRect);
          mDrawerLayout.addView(createdChildView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
      }

      private View createView(final Rect landmarkRect) {
        tutorialOpenDrawerView = (ViewGroup) LayoutInflater.from(DiaryActivity.this).inflate(R.layout.tutorial_open_drawer, mDrawerLayout, false);
        tutorialOpenDrawerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @SuppressWarnings("deprecation") @Override public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              tutorialOpenDrawerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            else {
              tutorialOpenDrawerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            ImageView tutorialPointer = (ImageView) tutorialOpenDrawerView.findViewById(R.id.tutorial_drawer_pointer);
            int landmarkXCenter = landmarkRect.centerX();
            // Centers the pointer on the home button, so a center x of 72 and a 48 px drawable
            // give leftMargin 48, and places it below the action bar by using the bar's height as
            // topMargin.
            int margin = landmarkXCenter - (tutorialPointer.getDrawable().getIntrinsicWidth() / 2);
            ((RelativeLayout.LayoutParams) tutorialPointer.getLayoutParams()).leftMargin = margin;
            ((RelativeLayout.LayoutParams) tutorialPointer.getLayoutParams()).topMargin = getSupportActionBar().getHeight();

            tutorialOpenDrawerView.animate().setStartDelay(150).alpha(0.9f).setDuration(800);

            ((Injectator) getApplication()).inject(DiaryActivity.this);
            if (!mAreTestsRunning.get()) {
              Animation animation = AnimationUtils.loadAnimation(DiaryActivity.this, R.anim.tutorial_bounce_upwards);
              tutorialOpenDrawerView.startAnimation(animation);
            }
          }
        });

        return tutorialOpenDrawerView;
      }

      ImageButton getHomeIconView() {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
          if (toolbar.getChildAt(i) instanceof ImageView) {
            return (ImageButton) toolbar.getChildAt(i);
          }
        }

        return null;
      }
    });
  }

  /**
   * Any drawer state change while the drawer overlay is present removes it and records OPEN_DRAWER
   * as completed.
   */
  @Override protected void onDrawerStateChanged() {
    super.onDrawerStateChanged();

    if (tutorialOpenDrawerView != null) {
      removeTutorialView(tutorialOpenDrawerView);
      tutorialOpenDrawerView = null;

      TutorialPreferences.flagAsCompleted(this, TutorialStep.OPEN_DRAWER);
    }
  }

  private void removeTutorialView(View view) {
    if (view != null) {
      view.clearAnimation();
      mDrawerLayout.removeView(view);
    }
  }
}
