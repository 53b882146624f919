/*
 * Base for list adapters that keep their rows in an internal list, with the inflater and context
 * held for subclasses that build the row views. setItems is the one method that both changes that
 * list and tells the list view to redraw.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live internal list, so edits made through it show only after
     * notifyDataSetChanged is called.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * With isClearPrevious false the new items are appended after the current ones, so passing the
     * same list twice doubles the rows; the elements are copied in, not the list itself.
     */
    public void setItems(List<T> items, boolean isClearPrevious) {
        if (isClearPrevious) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Context getContext() {
        return context;
    }
}
