/*
 * Offers five mood choices in a plain dialog and publishes the chosen one as an event. Clicks
 * reach onMoodClicked through the generated view binder. That method maps the view id to an
 * OALog.MOOD, posts it to the default EventBus for listeners such as EditMoodFragment, and closes
 * the dialog.
 */
package com.belbevan.ui.mood;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;

import de.greenrobot.event.EventBus;

public class SelectMoodDialogFragment extends BaseDialogFragment {

    public static SelectMoodDialogFragment newInstance(){
        return new SelectMoodDialogFragment();
    }

    public SelectMoodDialogFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(R.string.select_mood_title);
        View contentView = inflateView(LayoutInflater.from(getActivity()), null, R.layout.fragment_select_mood);
        dialog.setContentView(contentView);
        return dialog;
    }

    @OnClick({R.id.mood_depressed, R.id.mood_sad, R.id.mood_content, R.id.mood_happy, R.id.mood_elated})
    void onMoodClicked(View v) {
        OALog.MOOD mood = null;
        switch (v.getId()) {
            case R.id.mood_depressed:
                mood = OALog.MOOD.AWFUL;
                break;
            case R.id.mood_sad:
                mood = OALog.MOOD.BAD;
                break;
            case R.id.mood_content:
                mood = OALog.MOOD.NEUTRAL;
                break;
            case R.id.mood_happy:
                mood = OALog.MOOD.GOOD;
                break;
            // Any id not matched above, mood_elated included, falls through to GREAT, so the
            // posted mood is never null.
            default:
                mood = OALog.MOOD.GREAT;
        }

        // The dialog keeps no result of its own. The posted event is the only way the choice
        // leaves it, and this happens before dismiss.
        EventBus.getDefault().post(mood);
        dismiss();
    }
}
