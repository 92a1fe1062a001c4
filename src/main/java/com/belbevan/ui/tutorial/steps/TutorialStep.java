/*
 * Lists the tutorial steps in order, each carrying a numeric stage from 1 to 4.
 */
package com.belbevan.ui.tutorial.steps;

public enum TutorialStep {

    ADD_TREATMENT(1),
    OPEN_DRAWER(2),
    OPEN_FAB(3),
    FINISHED(4);

    public final int stage;

    TutorialStep(int stage) {
        this.stage = stage;
    }

}
