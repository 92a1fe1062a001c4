package com.squareup.picasso;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belbevan.R;
import com.belbevan.ui.picasso.RoundedTransformation;

/**
 * The app's Picasso helpers. It sits in Picasso's package to reach the memory cache, which
 * Picasso keeps package-private.
 */
public final class PicassoUtils {

    public static final Transformation ROUNDED_TRANSFORMATION = new RoundedTransformation();

    private PicassoUtils() {}

    /**
     * Empties the memory cache, so an image whose URL stays the same while its content changed is
     * loaded again.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }

    /**
     * A round avatar thumbnail fitted to the view. Without a URL the placeholder is shown.
     */
    public static void fitRoundAvatarThumb(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.avatar_placeholder_thumb);
        } else {
            Picasso.with(context)
                    .load(url)
                    .placeholder(R.drawable.avatar_placeholder_thumb)
                    .error(R.drawable.avatar_placeholder_thumb)
                    .fit()
                    .transform(ROUNDED_TRANSFORMATION)
                    .into(imageView);
        }
    }
}
