/*
 * Static helpers for colours, money text, network state and streams.
 */
package com.lormevio.accounting.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Utility {

    public static int getColor(Context context, int colorRes) {
        // The theme-aware getColor overload needs API level 23 or later.
        return context.getResources().getColor(colorRes, context.getTheme());
    }

    public static int parseColor(String color) {
        // Whitespace is trimmed first, so " #ff8800 " parses; an unknown colour throws
        // IllegalArgumentException.
        return Color.parseColor(color.trim());
    }

    public static String formatMoney(double money) {
        // Locale.US keeps a dot as the separator: 12.5 becomes "12.50".
        return String.format(Locale.US, "%.2f", money);
    }

    public static boolean isNetConnected(Context context) {
        return connectedNetwork(context) != null;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = connectedNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo connectedNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // For both network checks above, an active network that is not connected counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read reports no more bytes; the stream is left open for the
        // caller.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A null closeable is skipped, and an IOException from close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
