/*
 * Sets a view's image, tint and circular outline in one call from an ImageState built with chained
 * setters; setImageName is the shortcut for an untinted image without a ring. Each call resets all
 * three, so a reused view keeps nothing from its previous state.
 */
package com.lormevio.accounting.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the drawable named by an ImageState, tinted with its image colour and ringed with its
 * stroke colour (0: none).
 */
public class JZImageView extends ImageView {

    public JZImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageName(String name) {
        setImageState(new ImageState().imageName(name));
    }

    public void setImageState(ImageState state) {
        // The drawable is looked up by name in this app's package; getIdentifier yields 0 for a
        // name it does not know.
        setImageResource(getResources().getIdentifier(state.imageName, "drawable", getContext().getPackageName()));
        if (state.imageColor != 0) {
            setColorFilter(state.imageColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
        GradientDrawable ring = null;
        if (state.strokeColor != 0) {
            ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            // The ring is one density-independent pixel wide, rounded to whole pixels: a density
            // of 2.625 gives a 3-pixel stroke.
            ring.setStroke(Math.round(getResources().getDisplayMetrics().density), state.strokeColor);
        }
        setBackground(ring);
    }

    public static class ImageState {
        String imageName;
        int imageColor;
        int strokeColor;

        public ImageState imageName(String imageName) {
            this.imageName = imageName;
            return this;
        }

        public ImageState imageColor(int imageColor) {
            this.imageColor = imageColor;
            return this;
        }

        public ImageState strokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }
    }
}
