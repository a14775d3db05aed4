/*
 * Binds MainEntity rows to the list item layout, showing either the video content block or the ad
 * block for each row. setData swaps in the whole list and notifies the list view. getCount,
 * getItem and getView all read that same list and treat a null list as empty.
 */
package com.renvonor.hot_live_show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.hot_live_show.R;
import com.renvonor.hot_live_show.entity.MainEntity;
import com.bumptech.glide.Glide;

import java.util.List;

public class MainAdapter extends ABaseAdapter {

    private List<MainEntity> mData;

    public MainAdapter(Context context) {
        super(context);
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.activity_main_item;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public MainEntity getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is outside it.
        return mData != null && position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
        // Out-of-range positions hand back the row view untouched.
        if (mData == null || position < 0 || position >= mData.size()) {
            return convertView;
        }
        final MainEntity entity = getItem(position);
        // Rows are recycled, so each branch sets the visibility of both blocks; otherwise a row
        // reused after an ad would keep its content hidden. Types other than 0 and 1 leave the row
        // as it was.
        if (entity != null && entity.type == 0) {
            holder.obtainView(convertView, R.id.content_layout).setVisibility(View.VISIBLE);
            holder.obtainView(convertView, R.id.ad_layout).setVisibility(View.GONE);

            ImageView imageView = (ImageView) holder.obtainView(convertView, R.id.image_view);
            TextView timeText = (TextView) holder.obtainView(convertView, R.id.time_text_view);
            TextView titleText = (TextView) holder.obtainView(convertView, R.id.title_text_view);
            TextView labelText = (TextView) holder.obtainView(convertView, R.id.label_text_view);
            timeText.setText(entity.time);
            titleText.setText(entity.title);
            labelText.setText(entity.publisher);
            // Glide loads the picture into imageView each time the row is bound.
            Glide.with(context).load(entity.pictureUrl).into(imageView);
        } else if (entity != null && entity.type == 1) {    // 广告item
            holder.obtainView(convertView, R.id.content_layout).setVisibility(View.GONE);
            holder.obtainView(convertView, R.id.ad_layout).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Stores the given list reference rather than a copy, so later changes the caller makes to it
     * show up after the next notify.
     */
    public void setData(List<MainEntity> data) {
        mData = data;
        notifyDataSetChanged();
    }
}
