/*
 * Turns a pain value into display text and a color filter. The color is interpolated between two
 * endpoint colors in proportion to the value on a 0 to 10 scale; for example, 5 gives a fraction
 * of 0.5, midway between them.
 */
package com.belbevan.ui.body.async;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

import com.belbevan.model.greendao.OALog;

public class PainRepresentation {
    String value;
    public ColorFilter colorFilter;
    int hexColor;

    public PainRepresentation(float painValue) {
        value = OALog.PAIN_FORMAT.format(painValue);
        ArgbEvaluator evaluator = new ArgbEvaluator();
        // Interpolate between the low-pain and high-pain colors on a 0..10 scale
        int color = (Integer) evaluator.evaluate(painValue/10, 0xebee2d, 0xff0200);
        // Neither endpoint has an alpha byte, so the result prints as six hex digits, and
        // parseColor reads that as an opaque color.
        hexColor =  Color.parseColor("#"+Integer.toHexString(color));
        createColorFilter();
    }

    protected void createColorFilter()
    {
        int r = (hexColor & 0xFF0000) / 0xFFFF;
        int g = (hexColor & 0xFF00) / 0xFF;
        int b = hexColor & 0xFF;

        // Each output color channel is a constant, so the drawable becomes one flat color whatever
        // its own colors are, while its alpha is kept and raised by 60.
        float[] matrix = { 0, 0, 0, 0, r,
                0, 0, 0, 0, g,
                0, 0, 0, 0, b,
                0, 0, 0, 1, 60};

        colorFilter = new ColorMatrixColorFilter(matrix);
    }

}
