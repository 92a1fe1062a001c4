/*
 * Event carrying which hand or foot was tapped, posted on the EventBus by FullBodyFragment.
 */
package com.belbevan.ui.body;

public class ZoomableBodyPart {

    public enum ZOOMABLE_BODY_PART {
        HAND_LEFT, HAND_RIGHT, FOOT_LEFT, FOOT_RIGHT
    }

    public final ZOOMABLE_BODY_PART zoomableBodyPart;

    ZoomableBodyPart(ZOOMABLE_BODY_PART zoomableBodyPart) {
        this.zoomableBodyPart = zoomableBodyPart;
    }
}
