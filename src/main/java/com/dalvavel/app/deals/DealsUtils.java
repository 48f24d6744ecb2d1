/*
 * Static helpers for the deals screens: a cache key built from a request, category images for a
 * deal row, and coloured highlighting of keywords in a text view.
 */
package com.dalvavel.app.deals;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.pitzop.app.R;
import com.dalvavel.app.deals.query.DealsRequest;
import com.dalvavel.app.util.CommonUtils;

public final class DealsUtils {
    /**
     * Serialises the request's fields to JSON with Gson and hashes the resulting text; Gson leaves
     * out null fields.
     */
    public static int hashPage(DealsRequest request) {
        JsonObject jsonObject = new GsonBuilder().create().toJsonTree(request).getAsJsonObject();

        // The page number is not part of the cache key
        jsonObject.remove("page");

        // Requests that differ only in page give the same key, for example pages 1 and 4 of one
        // category. A different dealCatId, location or radius changes the string and, in general,
        // the key.
        return jsonObject.toString().hashCode();
    }

    public static void setRibbon(View relativeLayout, ImageView imageView, int imageRibbon) {

        // Codes 2 to 6 choose the breakdown, battery, wheels, fuel and accessories images. Every
        // other value, including 0 and 1, falls back to the services pair.
        switch (imageRibbon) {
            case 2:
                CommonUtils.setBackground(relativeLayout, CommonUtils.getDrawable(R.drawable.img_deals_breakdown));
                imageView.setImageDrawable(CommonUtils.getDrawable(R.drawable.img_deals_ribbon_breakdown));
                break;
            case 3:
                CommonUtils.setBackground(relativeLayout, CommonUtils.getDrawable(R.drawable.img_deals_battery));
                imageView.setImageDrawable(CommonUtils.getDrawable(R.drawable.img_deals_ribbon_battery));
                break;
            case 4:
                CommonUtils.setBackground(relativeLayout, CommonUtils.getDrawable(R.drawable.img_deals_wheels));
                imageView.setImageDrawable(CommonUtils.getDrawable(R.drawable.img_deals_ribbon_wheels));
                break;
            case 5:
                CommonUtils.setBackground(relativeLayout, CommonUtils.getDrawable(R.drawable.img_deals_fuel));
                imageView.setImageDrawable(CommonUtils.getDrawable(R.drawable.img_deals_ribbon_fuel));
                break;
            case 6:
                CommonUtils.setBackground(relativeLayout, CommonUtils.getDrawable(R.drawable.img_deals_accessories));
                imageView.setImageDrawable(CommonUtils.getDrawable(R.drawable.img_deals_ribbon_accessories));
                break;
            default:
                CommonUtils.setBackground(relativeLayout, CommonUtils.getDrawable(R.drawable.img_deals_services));
                imageView.setImageDrawable(CommonUtils.getDrawable(R.drawable.img_deals_ribbon_service));
                break;
        }
    }

    public static void highlightKeywords(String text, String[] highlightWords, String color, TextView textView) {
        Spannable spannable = new SpannableString(text);

        // A null or empty word list leaves the text unstyled, but the text is still set.
        if (!CommonUtils.isEmptyArray(highlightWords)) {

            for (int index = 0; index < highlightWords.length; index++) {
                String highlightText = highlightWords[index];

                // Blank words are skipped so that they do not mark an empty or whitespace range.
                if (CommonUtils.isBlank(highlightText)) {
                    continue;
                }

                // The search ignores case and finds only the first match of each word. For
                // example, "car" in "Free Car Wash" starts at 5 and colours positions 5 to 8,
                // while a second "car" later in the text would stay plain.
                int startPosition = text.toLowerCase().indexOf(highlightText.toLowerCase());

                if (startPosition != -1) {

                    // A blank color uses the app's default highlight color. Any other value goes
                    // through Color.parseColor, which accepts forms such as "#RRGGBB".
                    if (CommonUtils.isBlank(color))
                        spannable.setSpan(
                                new ForegroundColorSpan(CommonUtils.getColor(R.color.highlight_color_deafault)),
                                startPosition,
                                startPosition + highlightText.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    else
                        spannable.setSpan(
                                new ForegroundColorSpan(Color.parseColor(color)),
                                startPosition,
                                startPosition + highlightText.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        textView.setText(spannable);
    }
}
