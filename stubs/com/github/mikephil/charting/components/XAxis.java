// Stand-in for MPAndroidChart (not served here): the x axis, its labels and how many of them are drawn.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    /**
     * Width and height in pixels of a label, set by the renderer.
     */
    public int mLabelWidth = 1;
    public int mLabelHeight = 1;

    /**
     * Every mAxisLabelModulus-th label is drawn.
     */
    public int mAxisLabelModulus = 1;

    protected List<String> mValues = new ArrayList<>();

    private int mXLabelsToSkip = 0;
    private boolean mIsAxisModulusCustom = false;
    private boolean mAvoidFirstLastClipping = false;
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }

    /**
     * Draws one label, then skips the given number; fixes the modulus at count + 1.
     */
    public void setLabelsToSkip(int count) {
        if (count < 0) {
            count = 0;
        }
        mIsAxisModulusCustom = true;
        mXLabelsToSkip = count;
        mAxisLabelModulus = count + 1;
    }

    public boolean isAxisModulusCustom() {
        return mIsAxisModulusCustom;
    }

    public int getLabelsToSkip() {
        return mXLabelsToSkip;
    }

    public void setValues(List<String> values) {
        mValues = values;
    }

    public List<String> getValues() {
        return mValues;
    }
}
