package org.lormetro.softmty.data.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List of items. Subclasses supply getView and may override onDataChanged
 * to learn the new size after each change.
 */
public abstract class ActualArrayAdapter<T> extends BaseAdapter {

    private final List<T> mItems;

    /**
     * @param items The items to show; null is taken as an empty list.
     */
    public ActualArrayAdapter(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getItems() {
        return mItems;
    }

    public void add(T item) {
        mItems.add(item);
        onDataChanged(mItems.size());
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mItems.remove(position);
        onDataChanged(mItems.size());
        notifyDataSetChanged();
    }

    /**
     * Called after each add or remove with the new number of items.
     */
    protected void onDataChanged(int size) {
    }
}
