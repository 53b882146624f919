package com.lormevio.accounting.utils;

import android.content.Context;
import android.graphics.Color;

import java.util.Locale;

public class Utility {

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }

    public static int parseColor(String color) {
        return Color.parseColor(color.trim());
    }

    public static String formatMoney(double money) {
        return String.format(Locale.US, "%.2f", money);
    }
}
