/*
 * Shows a fullscreen, untitled confirmation dialog for a profile social action and reports the
 * user's choice over the default EventBus. The factory picks the prompt text from the action and
 * whether the user is a doctor. It stores that text with the action in the arguments bundle, and
 * onCreate reads both back before onCreateDialog shows the text. A click on either button
 * dismisses the dialog and posts a ConfirmActionResult with the action and whether confirm was
 * tapped.
 */
package com.belbevan.ui.people.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belbevan.R;
import com.belbevan.model.user.BaseUser;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;

import de.greenrobot.event.EventBus;

public class ConfirmActionFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = ConfirmActionFragment.class.getSimpleName();
    private static final String EXTRA_ACTION = "extra_action";
    private static final String EXTRA_STRING_RESID = "extra_string_resid";

    private ProfileActivity.SOCIAL_ACTIONS mAction;
    int mTextResId;

    public ConfirmActionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ConfirmActionFragment.
     */
    public static ConfirmActionFragment newInstance(ProfileActivity.SOCIAL_ACTIONS action, BaseUser user) {
        ConfirmActionFragment fragment = new ConfirmActionFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ACTION, action);
        // The prompt is resolved now, so only an int goes into the arguments and the user object
        // itself is not kept. The user must be non-null here.
        args.putInt(EXTRA_STRING_RESID, inferTextResId(action, user));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For a doctor, ACCEPT_IN_MY_TEAM and REMOVE_FROM_TEAM get their own prompts and every other
     * action falls back to the add-doctor prompt. A non-doctor always gets the add-patient prompt,
     * so a patient with REMOVE_FROM_TEAM gets confirm_add_patient_to_team.
     */
    private static int inferTextResId(ProfileActivity.SOCIAL_ACTIONS action, BaseUser user) {
        int textResId;
        if (user.isDoctor()) {
            switch (action) {
                case ACCEPT_IN_MY_TEAM:
                    textResId = R.string.confirm_accept_doctor;
                    break;
                case REMOVE_FROM_TEAM:
                    textResId = R.string.confirm_remove_doctor;
                    break;
                default:
                    textResId = R.string.confirm_add_doctor_to_team;
                    break;
            }
        } else {
            textResId = R.string.confirm_add_patient_to_team;
        }
        return textResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so that mAction and mTextResId are set before onCreateDialog
        // needs them.
        readArguments();
    }

    private void readArguments() {
        // Without arguments, mAction stays null and mTextResId stays 0.
        if (getArguments() != null) {
            mAction = (ProfileActivity.SOCIAL_ACTIONS) getArguments().getSerializable(EXTRA_ACTION);
            mTextResId = getArguments().getInt(EXTRA_STRING_RESID);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // requestFeature has to be called before setContentView, or the window rejects it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Inflate the layout for this fragment
        dialog.setContentView(R.layout.fragment_confirm_add_to_team);
        ((TextView) dialog.findViewById(R.id.confirm_add_team_text)).setText(mTextResId);
        dialog.findViewById(R.id.confirm_add_team_got_it).setOnClickListener(this);
        dialog.findViewById(R.id.confirm_add_team_cancel).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view sets this to true, so cancel or any other view produces a rejected
        // result.
        boolean actionConfirmed = false;
        switch (v.getId()) {
            case R.id.confirm_add_team_got_it:
                actionConfirmed = true;
                break;
        }
        // The dialog dismisses first and then posts. A subscriber such as the profile activity's
        // onEventMainThread acts only when confirmed is true.
        dismiss();
        EventBus.getDefault().post(new ConfirmActionResult(mAction, actionConfirmed));
    }

    /**
     * Immutable event payload, so subscribers can read the action and the choice without any
     * further state from the dialog.
     */
    public static class ConfirmActionResult {
        public final ProfileActivity.SOCIAL_ACTIONS action;
        public final boolean confirmed;

        public ConfirmActionResult(ProfileActivity.SOCIAL_ACTIONS action, boolean confirmed) {
            this.action = action;
            this.confirmed = confirmed;
        }
    }
}
