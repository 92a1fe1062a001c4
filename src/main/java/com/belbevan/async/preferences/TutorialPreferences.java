/*
 * Records progress through the tutorial steps and whether the floating action button was ever
 * clicked. flagAsCompleted stores the step's name as the last viewed step. The completion checks
 * read that name back and compare enum ordinals, so the declaration order of TutorialStep defines
 * progress. Every write uses apply, so values are persisted asynchronously.
 */
package com.belbevan.async.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbevan.ui.tutorial.steps.TutorialStep;

public abstract class TutorialPreferences {

    private static final String TAG = TutorialPreferences.class.getSimpleName();

    public static final String TUTORIAL_PREFERENCES = "tutorial_preferences";
    public static final String LAST_VIEWED_STEP = "last_viewed_step";
    public static final String FAB_CLICKED_KEY = "fab_clicked_key";

    public static void flagAsCompleted(Context context, TutorialStep step) {
        // The step just before FINISHED counts as finishing the tutorial. For example, if FINISHED
        // has ordinal 5, flagging the step with ordinal 4 stores FINISHED, and
        // hasCompletedTutorial then returns true.
        if (step.ordinal() == TutorialStep.FINISHED.ordinal() - 1) {
            step = TutorialStep.FINISHED;
        }
        // The last write wins, so flagging an earlier step lowers the stored progress.
        getPrefsEditor(context)
            .putBoolean(step.toString(), true)
            .putString(LAST_VIEWED_STEP, step.toString())
            .apply();
    }

    @Nullable
    public static TutorialStep getLastCompletedStep(Context context) {
        String lastCompleted = getPrefs(context).getString(LAST_VIEWED_STEP, null);
        TutorialStep step = null;
        if (!TextUtils.isEmpty(lastCompleted)) {
            try {
                // A stored name that no longer matches any constant is removed, and null is
                // returned.
                step = TutorialStep.valueOf(lastCompleted);
            } catch (IllegalArgumentException e) {
                getPrefsEditor(context).remove(LAST_VIEWED_STEP).apply();
            }
        }
        return step;
    }

    public static boolean hasCompletedTutorial(Context context) {
        return hasCompletedStep(context, TutorialStep.FINISHED);
    }

    public static boolean hasCompletedStep(Context context, TutorialStep step) {
        TutorialStep lastStep = getLastCompletedStep(context);
        // With nothing stored, every step reads as not completed. Otherwise, any step at or before
        // the last one counts as done.
        return lastStep != null ? lastStep.ordinal() >= step.ordinal() : false;
    }

    public static void flagFABASClicked(Context context) {
        getPrefsEditor(context).putBoolean(FAB_CLICKED_KEY, true).apply();
    }

    public static boolean hasClickedFAB(Context context) {
        // Defaults to false until flagFABASClicked runs.
        return getPrefs(context).getBoolean(FAB_CLICKED_KEY, false);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(TUTORIAL_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPrefsEditor(Context context) {
        return getPrefs(context).edit();
    }

}
