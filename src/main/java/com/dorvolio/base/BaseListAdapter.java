/*
 * Generic base for ListView adapters: it owns the item list and the row creation, and a subclass
 * only implements bindView. getView inflates itemViewId once per new row and wraps it in a
 * ViewHolder that stores itself as the row's tag. Recycled rows get that holder back from the tag
 * before being bound again.
 */
package com.dorvolio.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of items, each row inflated from itemViewId and bound by
 * bindView through a ViewHolder. Every change to the list refreshes the view.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private Activity mActivity;
    private int itemViewId;
    private List<T> mList = new ArrayList<>();

    public BaseListAdapter(Activity activity, int itemViewId) {
        this.mActivity = activity;
        this.itemViewId = itemViewId;
    }

    protected abstract void bindView(int position, ViewHolder holder, T item);

    /**
     * A null list adds nothing but still triggers a refresh.
     */
    public void addListData(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Returns the live backing list, so changing it directly skips notifyDataSetChanged.
     */
    public List<T> getAll() {
        return mList;
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * An index outside 0..size-1 throws from List.remove before any refresh happens.
     */
    public void deleteItem(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(itemViewId, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep whatever the previous item set, so bindView must set every view it
        // uses.
        bindView(position, holder, getItem(position));
        return convertView;
    }
}
