/*
 * Turns a bitmap into a circle for Picasso. It first cuts the largest centred square, then draws
 * that square through a shader as a filled circle on a new bitmap.
 */
package com.belbevan.ui.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops the image to a centred circle, as avatars are shown.
 */
public class RoundedTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // For a 200x100 source, size is 100, x is 50 and y is 0, which gives the middle 100x100
        // square.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the square covers it entirely. Recycling
        // it then would destroy the bitmap still being drawn.
        if (squared != source) {
            source.recycle();
        }

        // getConfig is null for some bitmap formats. ARGB_8888 keeps an alpha channel for the
        // transparent corners.
        Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(size, size, config);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key, keeping rounded and plain copies apart.
        return "rounded";
    }
}
