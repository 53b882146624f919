package com.h.a;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lormevio.accounting.jz.JZApp;

/**
 * Stand-in for the skin engine, which no registry serves: it records which skin file is applied
 * (its package, read from the file's package info) and gives the app's own colours by name.
 */
public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private final SkinResources resources = new SkinResources();
    private String skinPackage;

    public static d_2 a() {
        return INSTANCE;
    }

    public SkinResources e() {
        return resources;
    }

    /** Whether a skin is applied. */
    public boolean b() {
        return skinPackage != null;
    }

    /** The applied skin's package, or null. */
    public String g() {
        return skinPackage;
    }

    /** Back to no skin. */
    public void c() {
        skinPackage = null;
    }

    /** Applies a skin file; the callback, if any, hears whether it could be read. */
    public void a(String skinFilePath, SkinCallback callback) {
        PackageInfo info = JZApp.getAppContext().getPackageManager().getPackageArchiveInfo(skinFilePath, 0);
        if (info != null) {
            skinPackage = info.packageName;
        }
        if (callback != null) {
            callback.onFinish(info != null);
        }
    }

    public interface SkinCallback {
        void onFinish(boolean applied);
    }

    public static class SkinResources {
        /** The app's colour of that name. */
        public int b(String colorName) {
            Context context = JZApp.getAppContext();
            int id = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
            return context.getResources().getColor(id, null);
        }
    }
}
