/*
 * Adapts a list it owns to a RecyclerView. Subclasses pick a layout per view type, each created
 * row is wrapped in a CommonViewHolder, and rows are then filled through bindItem or, for a
 * partial update, bindPayload. setItems copies the given list in and redraws every row.
 */
package com.lormevio.accounting.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lormevio.accounting.adapter.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each bound into a CommonViewHolder; a bind with
 * payloads goes to bindPayload.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context context;
    /**
     * getItems hands out this list itself, so a caller who changes it must send the matching
     * notify call.
     */
    private final List<T> items = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public abstract void bindItem(CommonViewHolder holder, T item, int position);

    public abstract void bindPayload(CommonViewHolder holder, T item, int position, List<Object> payloads);

    public abstract int getLayoutId(int viewType);

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params,
        // while the RecyclerView does the attaching.
        return new CommonViewHolder(LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position, List<Object> payloads) {
        // Payloads come from notify calls that pass one; when none were given, or the RecyclerView
        // dropped them, the row is fully rebound instead.
        if (payloads.isEmpty()) {
            bindItem(holder, items.get(position), position);
        } else {
            bindPayload(holder, items.get(position), position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
