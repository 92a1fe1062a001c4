/*
 * Builds a non-cancelable alert dialog that asks whether the user likes the app. A happy answer
 * slides to a scene offering rating, sharing and feedback; an unhappy answer slides to one
 * offering feedback. All three scenes are inflated into one container through a TransitionManager,
 * and each scene's enter action re-attaches this fragment as click listener because entering
 * inflates fresh views. currentScene drives the title, the positive button text and which buttons
 * exist, and it is saved along with the rate button's disabled state so a recreated dialog reopens
 * on the same scene. Answers go through ExperienceUtils: answering resets the visit record, while
 * rating or sharing stops future prompts.
 */
package com.belbevan.ui.experience;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.transition.Scene;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;
import com.belbevan.utils.Utils;

/**
 * Shows a dialog asking user if they like the app. If they like it, asks them to rate or share
 * the app, if they don't, asks them for feedback.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ExperienceDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private static final String TAG = ExperienceDialogFragment.class.getSimpleName();


    /**
     * INITIAL is the question; GOOD and BAD are the follow-up scenes that isSubscene counts.
     */
    private enum SCENE {
        INITIAL,
        GOOD,
        BAD
    }

    private TransitionManager txManager;
    private Scene initialScene;
    private Scene badScene;
    private Scene goodScene;
    /**
     * True when the saved state shows the rate button had already been disabled.
     */
    private boolean disableRate;
    private SCENE currentScene;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Create the dialog itself, then set the title according to the current state.

        if(savedInstanceState != null) {
            // State is restored before the builder runs because createView, getTitle and
            // getPositiveButtonStringRes all read currentScene.
            currentScene = (SCENE) savedInstanceState.getSerializable("extra_current_scene");
            disableRate = savedInstanceState.getBoolean("extra_disable_rate");
        }

        // Argument order matters: createView runs first, and for a fresh dialog it sets
        // currentScene to INITIAL before getTitle reads it.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity()).setCancelable(false).setView(createView(savedInstanceState)).setTitle(getTitle());
        alertBuilder.setPositiveButton(getPositiveButtonStringRes(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In a follow-up scene the positive button only closes the dialog. In the first
                // scene it means ask later, which resets the visit record before dismissing.
                if(isSubscene()) {
                    dismiss();
                }
                else {
                    onAskMeLater();
                }
            }
        });
        // The don't-ask button is added only when the dialog is built on the first scene; after a
        // transition, updateButtons hides it.
        if(!isSubscene()) {
            alertBuilder.setNegativeButton(R.string.experience_dont_ask, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDontAskMe();
                }
            });
        }
        final Dialog dialog = alertBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // button1 and button2 are the platform ids of the positive and negative buttons,
                // and each is shrunk to 12 only if found.
                Button btnPositive = (Button) dialog.findViewById(android.R.id.button1);
                if( btnPositive != null)
                    btnPositive.setTextSize(12);
                Button btnNegative = (Button) dialog.findViewById(android.R.id.button2);
                if( btnNegative != null)
                    btnNegative.setTextSize(12);
            }
        });
        return  dialog;

    }

    public boolean isSubscene() {
        return  !currentScene.equals(SCENE.INITIAL);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Stretches the dialog to full width while keeping its height to its content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // If we have already rated, we should make the rate button disabled again
            if(currentScene.equals(SCENE.GOOD) && getDialog().getWindow().findViewById(R.id.experience_rate) != null && disableRate) {
                disableView(getDialog().getWindow().findViewById(R.id.experience_rate));
            }
        }
    }


    /**
     * Falls back to the first question for INITIAL and also while currentScene is still null.
     */
    public int getTitle() {
        if(currentScene != null) {
            switch(currentScene) {
                case GOOD:
                    return R.string.experience_good_message;
                case BAD:
                    return R.string.experience_bad_message;
            }
        }
        return R.string.experience_first_message;
    }

    /**
     * INITIAL gives the ask-later label, while GOOD and BAD give the done label.
     */
    public int getPositiveButtonStringRes() {
        int ret;

        if(currentScene != null) {
            switch (currentScene) {
                case INITIAL:
                    ret = R.string.experience_ask_later;
                    break;
                default:
                    ret = R.string.i_am_done;
            }
        }
        else {
            ret = R.string.experience_first_message;
        }

        return  ret;
    }

    private View createView(final Bundle savedInstanceState) {
        final View container = inflateView(LayoutInflater.from(getActivity()), null, R.layout.dialog_experience_container);
        createScenes((ViewGroup) container, savedInstanceState);
        return container;
    }

    /**
     * All scenes share one container, so entering a scene replaces the container's children with a
     * fresh inflation of its layout. That is why the listeners are attached in the enter actions
     * rather than once.
     */
    private void createScenes(final ViewGroup container, Bundle savedInstanceState) {
        txManager = new TransitionManager();

        initialScene = Scene.getSceneForLayout(container, R.layout.dialog_experience_initial, getActivity());
        initialScene.setEnterAction(new Runnable() {
            @Override
            public void run() {
                initialScene.getSceneRoot().findViewById(R.id.experience_button_good).setOnClickListener(ExperienceDialogFragment.this);
                initialScene.getSceneRoot().findViewById(R.id.experience_button_bad).setOnClickListener(ExperienceDialogFragment.this);
            }
        });

        goodScene = Scene.getSceneForLayout(container, R.layout.dialog_experience_good, getActivity());
        goodScene.setEnterAction(new Runnable() {
            @Override
            public void run() {
                if(initialScene != null && goodScene.getSceneRoot().getLayoutParams() != null) {
                    // Make this scene the same size as the initial scene
                    goodScene.getSceneRoot().getLayoutParams().height = initialScene.getSceneRoot().getHeight();
                }
                // While onCreateDialog is still running getDialog() is null, so a restored
                // follow-up scene takes its title and buttons from the builder instead of from
                // here.
                if(getDialog() != null) {
                    getDialog().setTitle(R.string.experience_good_message);
                    updateButtons();
                }
                goodScene.getSceneRoot().findViewById(R.id.experience_rate).setOnClickListener(ExperienceDialogFragment.this);
                goodScene.getSceneRoot().findViewById(R.id.experience_share).setOnClickListener(ExperienceDialogFragment.this);
                goodScene.getSceneRoot().findViewById(R.id.experience_feedback).setOnClickListener(ExperienceDialogFragment.this);
            }
        });
        badScene = Scene.getSceneForLayout(container, R.layout.dialog_experience_bad, getActivity());
        badScene.setEnterAction(new Runnable() {
            @Override
            public void run() {
                if(initialScene != null && badScene.getSceneRoot().getLayoutParams() != null) {
                    // Make this scene the same size as the initial scene
                    badScene.getSceneRoot().getLayoutParams().height = initialScene.getSceneRoot().getHeight();
                }
                if(getDialog() != null) {
                    getDialog().setTitle(R.string.experience_bad_message);
                    updateButtons();
                }
                badScene.getSceneRoot().findViewById(R.id.experience_feedback).setOnClickListener(ExperienceDialogFragment.this);
            }
        });

        // Slide transitions are set only on Lollipop and later; on KitKat, transitionTo uses the
        // manager's default transition.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            txManager.setTransition(initialScene, goodScene, new Slide(Gravity.LEFT));
            txManager.setTransition(initialScene, badScene, new Slide(Gravity.RIGHT));
        }

        // A restored state keeps its scene, and a fresh dialog starts on INITIAL.
        if(savedInstanceState == null) {
            currentScene = SCENE.INITIAL;
        }
        // Entering the scene directly, not through the manager, shows it without animation and
        // still runs its enter action.
        getCurrentScene().enter();
    }

    /**
     * Switches the buttons to the follow-up form, with done on the positive button and the
     * negative hidden; it has an effect only once the dialog exists.
     */
    private void updateButtons() {
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.i_am_done);
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
    }

    /**
     * Maps currentScene to its Scene, defaulting to the initial scene when the value is null or
     * INITIAL.
     */
    private Scene getCurrentScene() {

        if(currentScene != null) {
            switch (currentScene) {
                case GOOD:
                    return goodScene;
                case BAD:
                    return badScene;
            }
        }
        return initialScene;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_current_scene", currentScene);
        // The rate view exists only in the good scene. Its clickable flag, cleared by disableView,
        // is saved inverted as the disabled state.
        View rate = (getDialog().getWindow().findViewById(R.id.experience_rate));
        if(rate != null) {
            outState.putBoolean("extra_disable_rate", !rate.isClickable());
        }
    }

    /**
     * Remember that the user has clicked DONT ASK ME AGAIN. Don't bother them anymore ever.
     */
    private void onDontAskMe() {
        // Once set, this flag makes shouldAskForExperience return false from then on.
        ExperienceUtils.dontAskAnymore(getActivity());
    }

    /**
     * Remember that the user has clicked MAYBE LATER to the main dialog. Ask again some time later.
     */
    private void onAskMeLater() {
        // askMeLater clears the stored visit times and records one new visit. At least seven
        // visits spanning fifteen days must then build up again before shouldAskForExperience can
        // return true.
        ExperienceUtils.askMeLater(getActivity());
        dismiss();
    }

    /**
     * Defines what happens when the user selects that they don't like the app. Shows the scene prompting
     * for feedback.
     *
     */

    void onBadClicked() {
        // Answering either way resets the visit record. currentScene is set before the transition
        // so that a later state save or feedback click sees the new scene.
        ExperienceUtils.askMeLater(getActivity());
        currentScene = SCENE.BAD;
        txManager.transitionTo(badScene);
    }

    /**
     * Defines what happens when the user selects that they like the app. Shows the scene asking for a
     * rating.
     *
     */

    void onGoodClicked() {
        ExperienceUtils.askMeLater(getActivity());
        currentScene = SCENE.GOOD;
        txManager.transitionTo(goodScene);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.experience_feedback:
                logAnalyticsEvent("Feedback");
                Utils.sendFeedback(getActivity());
                // In the good scene feedback is one of three options, so only this button is
                // dimmed and the dialog stays open; in the bad scene it is the only option, so the
                // dialog closes.
                if (currentScene.equals(SCENE.GOOD)) {
                    disableView(v);
                }
                else {
                    dismiss();
                }
                break;
            case R.id.experience_rate:
                logAnalyticsEvent("Rate");
                // Rating also stops future prompts, and the dimmed button's state is carried
                // through disableRate on recreation.
                onDontAskMe();
                Utils.rateApp(getActivity());
                disableView(v);
                break;
            case R.id.experience_share:
                logAnalyticsEvent("Share");
                // Sharing stops future prompts too but leaves the button active.
                onDontAskMe();
                Utils.shareApp(getActivity());
                break;
            case R.id.experience_button_bad:
                logAnalyticsEvent("Sad");
                onBadClicked();
                break;
            case R.id.experience_button_good:
                logAnalyticsEvent("Happy");
                onGoodClicked();
                break;
        }
    }

    private void logAnalyticsEvent(final String event) {
        // Every event from this dialog is logged with Experience as the second argument.
        logAnalyticsEvent(event, "Experience");
    }

    private void disableView(final View view) {
        // Fades to 30% opacity over 50 ms and clears clickable only when the fade ends, so a state
        // save during those 50 ms still records the button as enabled.
        view.animate().alpha(.3f).setDuration(50).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setClickable(false);
            }
        }).start();
    }
}
