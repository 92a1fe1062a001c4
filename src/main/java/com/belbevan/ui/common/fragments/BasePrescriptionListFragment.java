/*
 * Shows one type of prescription in a grid, filled from a shared list of that type's rows in the
 * greenDAO database that are not flagged as locally deleted. onActivityCreated builds the adapter
 * over that list and then loads it. Later String events from EventBus reload the list, refresh the
 * adapter and switch between the grid and an empty view that opens the subclass's activity.
 * Tapping a row opens the same activity with the row's id. A flag carried through events, saved
 * state and onResume shows a tutorial add-more dialog once, and a sticky event can show a dialog
 * naming deleted prescriptions.
 */
package com.belbevan.ui.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.async.preferences.TutorialPreferences;
import com.belbevan.model.DeletedPrescriptionList;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.reminder.PrescriptionAnimationManager;
import com.belbevan.ui.common.SectionActivity;
import com.belbevan.ui.common.adapters.SquareGridAdapter;
import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.belbevan.ui.tutorial.AddMoreDialogFragment;
import com.belbevan.ui.tutorial.steps.TutorialStep;
import com.belbevan.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public abstract class BasePrescriptionListFragment extends BaseSectionFragment {

  private static final String TAG = BasePrescriptionListFragment.class.getSimpleName();
  @Bind(R.id.square_gridview) GridView mGridView;
  @Bind(R.id.square_list_empty) protected TextView mEmptyLayout;
  /**
   * Built in initList over mPrescriptionList itself, so it stays null until onActivityCreated.
   */
  SquareGridAdapter mPrescriptionsAdapter;
  /**
   * A single instance shared with the adapter; it is refilled in place and never reassigned.
   */
  List<Prescription> mPrescriptionList = new LinkedList<>();
  /**
   * Set by onEvent, saved in onSaveInstanceState, restored in onViewCreated and consumed once in
   * showAddMoreDialogIfNeeded.
   */
  private boolean mShowAddMoreDialogOnReturn;

  protected abstract Class<? extends Activity> getActivityClassToStart();

  protected abstract Prescription.PRESCRIPTION_TYPE getPrescriptionType();

  protected abstract int getEmptyDrawable();

  protected abstract CharSequence getEmptyText();

  protected abstract SquareGridAdapter createSquareAdapter(List<Prescription> items);

  protected abstract int getPrescriptionsDeletedResId();

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflateView(inflater, container, R.layout.fragment_prescriptions);
  }

  @Override public void onResume() {
    super.onResume();
    showAddMoreDialogIfNeeded();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Without saved state the flag resets to false, so only a restored bundle can turn it on here.
    mShowAddMoreDialogOnReturn = savedInstanceState != null && savedInstanceState.getBoolean("extra_show_add_more");
  }

  private void showAddMoreDialogIfNeeded() {
    if (mShowAddMoreDialogOnReturn) {
      // Cleared before posting so a later onResume does not queue a second dialog.
      mShowAddMoreDialogOnReturn = false;
      // The tag check skips showing when a dialog with this tag is already attached, for example
      // one restored by the child fragment manager.
      if (getChildFragmentManager().findFragmentByTag("add_more_tag") == null) {
        // Shown 50 ms later through the grid view's message queue instead of directly inside
        // onResume.
        mGridView.postDelayed(new Runnable() {
          @Override public void run() {
            AddMoreDialogFragment.newInstance().show(getChildFragmentManager(), "add_more_tag");
          }
        }, 50); // delay of 50ms
      }
    }
  }

  @Override protected void registerEventBus() {
    // Sticky registration delivers the latest sticky event of each subscribed type at once. The
    // isRegistered check avoids a second registration, which EventBus rejects.
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().registerSticky(this);
  }

  protected void onPrescriptionsDeletedReceived(final DeletedPrescriptionList deletedPrescriptionList) {
    // Nothing happens while the fragment is not visible. The sticky event then stays in EventBus
    // and can be delivered again on a later registration.
    if (isVisible() && deletedPrescriptionList != null) {
      if (getChildFragmentManager().findFragmentByTag("deleted_prescriptions_tag") == null) {
        CharSequence deletedPrescriptions = formatDeletedPrescriptions(deletedPrescriptionList);
        if (!TextUtils.isEmpty(deletedPrescriptions)) {
          DeletedPrescriptionsDialogFragment dialog = DeletedPrescriptionsDialogFragment
              .newInstance(formatDeletedPrescriptions(deletedPrescriptionList),
                  getPrescriptionsDeletedResId());
          dialog.show(getChildFragmentManager(), "deleted_prescriptions_tag");
        }
      }
      // Removed even when a dialog was already showing, so the same deletion list is not reported
      // twice.
      EventBus.getDefault().removeStickyEvent(deletedPrescriptionList);
    }
  }

  private CharSequence formatDeletedPrescriptions(final DeletedPrescriptionList deletedPrescriptionList) {
    // A null or empty list yields "", which makes the caller skip the dialog. Otherwise the names
    // are joined with ", ".
    return (deletedPrescriptionList.getDeletedPrescriptionList() != null)
        && !deletedPrescriptionList.getDeletedPrescriptionList().isEmpty() ?
        StringUtils.join(deletedPrescriptionList.getDeletedPrescriptionList(), ", ") : "";
  }

  public void onEventMainThread(final String event) {
    // Events are plain strings: two fixed names, plus any that a subclass accepts through
    // eventForcesUpdate, trigger a reload.
    if (event.equals("medications_updated") || event.equals("event_prescription_deleted") || eventForcesUpdate(event)) {
      onItemsUpdated();
      flagAsViewed();
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initList has to come first so the adapter exists when onItemsUpdated notifies it.
    initList();
    onItemsUpdated();
  }

  @Override protected void flagAsViewed() {
    super.flagAsViewed();
  }

  @OnClick(R.id.square_list_empty) protected void onEmptyClicked() {
    startActivity(new Intent(getActivity(), getActivityClassToStart()));
  }

  protected void onItemsUpdated() {
    // Refilled in place so the instance handed to createSquareAdapter stays the one holding the
    // rows. mPrescriptionsAdapter is null until initList runs.
    mPrescriptionList.clear();
    mPrescriptionList.addAll(fetchPrescriptions());
    determineEmptyLayoutVisibility();
    // On the first call from onActivityCreated the adapter was just created over the filled list.
    if (mPrescriptionsAdapter != null) mPrescriptionsAdapter.notifyDataSetChanged();
  }

  private void determineEmptyLayoutVisibility() {
    // The grid is shown when shouldShowEmptyLayout returns true, which by default means the list
    // has rows. With 0 rows, showEmptyLayout runs instead.
    if (shouldShowEmptyLayout()) {
      hideEmptyLayout();
    } else {
      showEmptyLayout();
    }
  }

  /**
   * Subclasses may override this; returning true keeps the grid visible.
   */
  protected boolean shouldShowEmptyLayout() {
    return !mPrescriptionList.isEmpty();
  }

  protected void showEmptyLayout() {
    // Text and icon are refreshed from the subclass each time the empty view appears.
    prepareEmptyLayout();
    mEmptyLayout.setVisibility(View.VISIBLE);
    mGridView.setVisibility(View.GONE);
  }

  protected void hideEmptyLayout() {
    mEmptyLayout.setVisibility(View.GONE);
    mGridView.setVisibility(View.VISIBLE);
  }

  private void prepareEmptyLayout() {
    mEmptyLayout.setText(getEmptyText());
    // Arguments are left, top, right and bottom resource ids, and 0 means none, so only a top icon
    // is set.
    mEmptyLayout.setCompoundDrawablesWithIntrinsicBounds(0, getEmptyDrawable(), 0, 0);
  }

  private void initList() {
    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(position);
      }
    });
    mPrescriptionsAdapter = createSquareAdapter(mPrescriptionList);
    mGridView.setAdapter(mPrescriptionsAdapter);
  }

  /**
   * position indexes mPrescriptionList directly, so the adapter must present items in that list's
   * order.
   */
  protected void onItemClicked(int position) {
    Intent i = new Intent(getActivity(), getActivityClassToStart());
    // The target activity receives the row's database id under extra_editable_id.
    i.putExtra("extra_editable_id", mPrescriptionList.get(position).getId());
    flagAsWatched(mPrescriptionList.get(position));
    startActivity(i);
  }

  private void flagAsWatched(Prescription prescription) {
    // Rows without a platform id are not marked; for marked rows the adapter refreshes so the row
    // can redraw.
    if (prescription.getPlatformId() != null) {
      PrescriptionAnimationManager.flagAsWatched(getActivity(), prescription.getPlatformId());
      mPrescriptionsAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Loads every row whose type matches the subclass and whose IsDeletedLocally is false, all at
   * once through list().
   */
  private List<Prescription> fetchPrescriptions() {
    return OAGreenDao
        .getDaoSession(getActivity())
        .getPrescriptionDao()
        .queryBuilder()
        .where(PrescriptionDao.Properties.Type.eq(getPrescriptionType()),
            PrescriptionDao.Properties.IsDeletedLocally.eq(false))
        .build()
        .list();
  }

  public void onEvent(SectionActivity.SectionActivityActionStarted event) {
    // Each action event overwrites the flag. Any other action id, or a completed ADD_TREATMENT
    // step, sets it to false.
    mShowAddMoreDialogOnReturn = (event.actionId == R.id.action_add_medication ||
        event.actionId == R.id.action_add_therapy) &&
        !TutorialPreferences.hasCompletedStep(getActivity(), TutorialStep.ADD_TREATMENT);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so the dialog can still appear if the fragment is recreated while the started activity
    // is on top.
    outState.putBoolean("extra_show_add_more", mShowAddMoreDialogOnReturn);
  }

  protected boolean eventForcesUpdate(final String event) {
    // Subclasses override this to reload on extra event names.
    return false;
  }
}
