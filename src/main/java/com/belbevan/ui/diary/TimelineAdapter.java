/*
 * Timeline list adapter for activity items. Its only addition is the row image: the acting user's
 * round avatar thumbnail loaded with Picasso, or a placeholder when there is no actor or no
 * thumbnail URL.
 */
package com.belbevan.ui.diary;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belbevan.R;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Activity;
import com.belbevan.ui.common.adapters.ListableAdapter;
import com.squareup.picasso.PicassoUtils;

import java.util.List;

public class TimelineAdapter extends ListableAdapter<Activity> {

    public TimelineAdapter(Context context, List<Activity> items) {
        super(context, items);
    }

    @Override
    protected void setImage(ImageView imageView, Activity item) {
        if (item.getUser_actor() == null || TextUtils.isEmpty(item.getUser_actor().getThumbUrl(getContext()))) {
            imageView.setImageResource(R.drawable.avatar_placeholder_thumb);
        } else {
            // A detached entity is attached to the session from OAGreenDao before its actor is
            // read again.
            if (item.isDettached()) {
                item.__setDaoSession(OAGreenDao.getDaoSession(imageView.getContext()));
            }
            PicassoUtils.fitRoundAvatarThumb(getContext(), item.getUser_actor().getThumbUrl(getContext()), imageView);
        }
    }
}
