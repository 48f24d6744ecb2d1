/*
 * Turns coded quote fields into display text from app string resources, and joins string arrays
 * into newline-separated text for storage. Each lookup reads resources through the application
 * context and returns an empty string for any code it does not map.
 */
package com.dalvavel.app.getquote.util;

import android.content.Context;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.util.CommonUtils;

public final class QuoteLabels {

    /**
     * str must not be null, since a switch on a null String throws NullPointerException; codes "1"
     * to "3" map to the three fuel labels.
     */
    public static String getFuelTypeText(String str) {
        switch (str) {
            case "1":
                return RpmApplication.appContext.getString(R.string.petrol_text);
            case "2":
                return RpmApplication.appContext.getString(R.string.diesel_text);
            case "3":
                return RpmApplication.appContext.getString(R.string.cng_text);
            default:
                return "";
        }
    }

    /**
     * context and resId are assigned only in the cases that break, so getString runs only for
     * categories 1, 3, 4 and 6, the same codes ServiceGroupLoader has endpoints for. 2, 5 and any
     * other value return an empty string.
     */
    public static String getCategoryLabel(int i) {
        Context context;
        int resId;
        switch (i) {
            case 1:
                context = RpmApplication.appContext;
                resId = R.string.quote_category_service_label;
                break;
            case 2:
            case 5:
            default:
                return "";
            case 3:
                context = RpmApplication.appContext;
                resId = R.string.quote_category_battery_label;
                break;
            case 4:
                context = RpmApplication.appContext;
                resId = R.string.quote_category_wheel_label;
                break;
            case 6:
                context = RpmApplication.appContext;
                resId = R.string.quote_category_accessory_label;
                break;
        }
        return context.getString(resId);
    }

    /**
     * Codes "1" to "4" map to four mileage bands in rising order; str must not be null.
     */
    public static String getMileageText(String str) {
        switch (str) {
            case "1":
                return RpmApplication.appContext.getString(R.string.m_less_than_10k);
            case "2":
                return RpmApplication.appContext.getString(R.string.m_10k_to_50k);
            case "3":
                return RpmApplication.appContext.getString(R.string.m_50k_to_100k);
            case "4":
                return RpmApplication.appContext.getString(R.string.m_more_than_100k);
            default:
                return "";
        }
    }

    /**
     * Uses the same category codes as getCategoryLabel but returns a hint instead of a label.
     */
    public static String getCategoryHint(int i) {
        Context context;
        int resId;
        switch (i) {
            case 1:
                context = RpmApplication.appContext;
                resId = R.string.quote_category_hint_service;
                break;
            case 2:
            case 5:
            default:
                return "";
            case 3:
                context = RpmApplication.appContext;
                resId = R.string.quote_category_hint_battery;
                break;
            case 4:
                context = RpmApplication.appContext;
                resId = R.string.quote_category_hint_wheel;
                break;
            case 6:
                context = RpmApplication.appContext;
                resId = R.string.quote_category_hint_accessory;
                break;
        }
        return context.getString(resId);
    }

    /**
     * An array that isEmptyArray treats as empty yields an empty string. A separator goes only
     * between items, so {"a","b","c"} gives "a\nb\nc" with no trailing newline.
     */
    public static String joinLines(String[] strArr) {
        int length = CommonUtils.isEmptyArray(strArr) ? 0 : strArr.length;
        String str = "";
        for (int i = 0; i < length; i++) {
            str = str + strArr[i];
            if (i < length - 1) {
                str = str + "\n";
            }
        }
        return str;
    }
}
