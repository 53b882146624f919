/*
 * Treats a skin as an installed app package: a name counts as a skin when the package manager
 * knows it, and reapplying passes that package's source archive path to d_2.a().a.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.pm.PackageManager;

import com.h.a.d_2;

/** Skins installed as app packages. */
public class ApkSkinHelper {

    public static boolean isApkSkin(String packageName) {
        try {
            // A null name gives false before any lookup, and an unknown package throws
            // NameNotFoundException, which also gives false.
            return packageName != null && JZApp.getAppContext().getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Applies the skin again from its installed package. */
    public static void updateApkSkin(Context context, String packageName) throws PackageManager.NameNotFoundException {
        d_2.a().a(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir, null);
    }
}
