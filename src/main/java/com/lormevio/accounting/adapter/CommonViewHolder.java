/*
 * Wraps one RecyclerView row and gives chainable setters for its child views by id. Every setter
 * goes through findView, which searches the row once per id and then serves the view from a cache.
 * Each setter does nothing when the id is not in the row.
 */
package com.lormevio.accounting.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder{
    /**
     * Maps a view id to the child found under itemView. Only found views are stored, so an id
     * missing from the layout is searched again on every call.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with ClassCastException where
     * the caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                viewCache.put(viewId, view);
            }
        }
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int imageRes) {
        ImageView imageView = findView(viewId);
        if (imageView != null) {
            imageView.setImageResource(imageRes);
        }
        return this;
    }

    public CommonViewHolder setBackground(int viewId, Drawable drawable){
        View view = findView(viewId);
        if (view != null) {
            // setBackground exists from API 16; older platforms take the same drawable through
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
        return this;
    }

    public CommonViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = findView(viewId);
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        return this;
    }

    public CommonViewHolder setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }
}
