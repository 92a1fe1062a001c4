/*
 * A list adapter that shows IListable items in one shared row layout with title, summary, date and
 * image, reusing recycled rows through a tag-held view holder. Subclasses can change how the image
 * is set by overriding setImage.
 */
package com.belbevan.ui.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevan.R;
import com.belbevan.model.IListable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ListableAdapter<T extends IListable> extends ArrayAdapter<T> {

    LayoutInflater mLayoutInflater;
    List<T> mItems;

    public ListableAdapter(Context context, List<T> items) {
        // Passes 0 as the row resource because getView inflates its own layout.
        super(context, 0, items);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListableHolder holder;

        // Child lookups run only when a row is first inflated; recycled rows get their views from
        // the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_listable, parent, false);
            holder = new ListableHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_listable_title);
            holder.summary = (TextView) convertView.findViewById(R.id.item_listable_summary);
            holder.time = (TextView) convertView.findViewById(R.id.item_listable_time);
            holder.image = (ImageView) convertView.findViewById(R.id.item_listable_image);
            convertView.setTag(holder);
        } else {
            holder = (ListableHolder) convertView.getTag();
        }

        IListable listable = mItems.get(position);
        holder.title.setText(listable.getTitle(getContext()));
        holder.summary.setText(listable.getSummary(getContext()));
        // Lowercases the whole date, then capitalizes its first character, so "MONDAY 10:00"
        // becomes "Monday 10:00".
        holder.time.setText(StringUtils.capitalize(listable.getFormattedDate(getContext()).toLowerCase()));
        setImage(holder.image, mItems.get(position));

        return convertView;
    }

    /**
     * By default the image comes from the item's own drawable resource id.
     */
    protected void setImage(ImageView imageView, T item) {
        imageView.setImageResource(item.getImageResId());
    }

    private static class ListableHolder {
        TextView title;
        TextView summary;
        TextView time;
        ImageView image;
    }

}
