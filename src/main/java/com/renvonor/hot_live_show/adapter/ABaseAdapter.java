package com.renvonor.hot_live_show.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Inflates itemLayoutRes() for each new row, keeps one ViewHolder with each row view and hands
 * both on to the four-argument getView.
 */
public abstract class ABaseAdapter extends BaseAdapter {

    protected Context context;

    public ABaseAdapter(Context context) {
        this.context = context;
    }

    public abstract int itemLayoutRes();

    public abstract View getView(int position, View convertView, ViewGroup parent, ViewHolder holder);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutRes(), parent, false);
            convertView.setTag(new ViewHolder());
        }
        return getView(position, convertView, parent, (ViewHolder) convertView.getTag());
    }

    /**
     * Finds each child of a row view once and then remembers it.
     */
    public static class ViewHolder {

        private SparseArray<View> views = new SparseArray<>();

        public View obtainView(View convertView, int id) {
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
