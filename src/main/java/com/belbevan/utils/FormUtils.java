/*
 * Chooses window or image backgrounds from an injected array of drawable resource IDs and warms
 * Picasso's cache for them. Each public call builds a FormUtils whose constructor requires an
 * Injectator application context and fills BACKGROUNDS through it. The static nextPosition starts
 * at -1 and is set by the ImageView methods to a random index that is prefetched at once. Later
 * calls without a position then show that index instead of a fresh random one. The activity
 * methods read nextPosition but never set it.
 */
package com.belbevan.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Random;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class FormUtils {

    @Inject int [] BACKGROUNDS;
    private static int nextPosition = -1;

    private FormUtils(Context context) {
        if (!(context.getApplicationContext() instanceof Injectator)) {
            throw new IllegalArgumentException("Must be an Injectator");
        }
        ((Injectator)context.getApplicationContext()).inject(this);
    }

    private int getFormBackgroundImage(int position) {
        int resourcePosition = position;
        // An index outside the array falls back to a random one: with five backgrounds, 7 or -1
        // picks from 0 to 4.
        if (position < 0 || position >= BACKGROUNDS.length) {
            resourcePosition = getRandomPosition();
        }
        return BACKGROUNDS[resourcePosition];
    }

    private int getRandomPosition() {
        return new Random().nextInt(BACKGROUNDS.length);
    }

    public static int seActivityBackground(AppCompatActivity activity, int position) {
        FormUtils formUtils = new FormUtils(activity);
        // A negative position leaves the background unchanged and is returned as is.
        if (position >= 0) {
            activity.getWindow().getDecorView().setBackgroundResource(formUtils.getFormBackgroundImage(position));
            cacheImage(activity, formUtils, position);
        }
        return position;
    }

    public static int seActivityBackground(AppCompatActivity activity) {
        FormUtils formUtils = new FormUtils(activity);
        int position;
        if (nextPosition < 0) {
            position = new FormUtils(activity).getRandomPosition();
            activity.getWindow().getDecorView().setBackgroundResource(formUtils.getFormBackgroundImage(position));
            cacheImage(activity, formUtils, position);
        } else {
            position = seActivityBackground(activity, nextPosition);
        }
        return position;
    }

    public static int setFullscrenBackground(ImageView imageView, int position) {
        FormUtils formUtils = new FormUtils(imageView.getContext());
        if (position >= 0) {
            // With no placeholder, the view keeps its current content until Picasso delivers the
            // image.
            Picasso.with(imageView.getContext().getApplicationContext())
                    .load(formUtils.getFormBackgroundImage(position))
                    .noPlaceholder()
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView);
        }
        // Runs even for a negative position, so each call picks and prefetches the next
        // background.
        cacheNextImage(imageView.getContext(), formUtils);
        return position;
    }

    public static int setFullscrenBackground(ImageView imageView) {
        FormUtils formUtils = new FormUtils(imageView.getContext());
        int position;
        if (nextPosition < 0) {
            position = new FormUtils(imageView.getContext()).getRandomPosition();
            // Sets the resource directly, unlike the overload with a position, which loads through
            // Picasso.
            imageView.setImageResource(formUtils.getFormBackgroundImage(position));
            cacheNextImage(imageView.getContext(), formUtils);
        } else {
            position = setFullscrenBackground(imageView, nextPosition);
        }
        return position;
    }

    private static void cacheNextImage(Context context, FormUtils formUtils) {
        nextPosition = formUtils.getRandomPosition();
        cacheImage(context, formUtils, nextPosition);
    }

    private static void cacheImage(Context context, FormUtils formUtils, int position) {
        if (position >= 0) {
            // fetch() only fills Picasso's cache and has no target, so a later call that uses
            // nextPosition finds the image ready.
            Picasso.with(context.getApplicationContext())
                    .load(formUtils.getFormBackgroundImage(position))
                    .fetch();
        }
    }
}
