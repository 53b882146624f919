/*
 * Walks a view tree depth-first in child order and collects the TextViews that are visible, as are
 * all their ancestors; visibleTexts and withText both rely on this walk. writePng draws a view
 * into a PNG file.
 */
package com.lormevio.accounting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: the visible texts of a view tree, the view showing a text, a view as PNG. */
public final class Views {
    private Views() {
    }

    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView v : views) {
            out.add(v.getText().toString());
        }
        return out;
    }

    public static TextView withText(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView v : views) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        // The failure lists every visible text, which shows what the screen held instead.
        throw new AssertionError("no view shows " + text + " in " + visibleTexts(root));
    }

    private static void collect(View v, List<TextView> out) {
        // A hidden or gone group drops its whole subtree; alpha and scrolled-off position are not
        // considered.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their texts are collected as well.
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public static void writePng(View view, File file) throws IOException {
        // The bitmap takes the view's laid-out size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
