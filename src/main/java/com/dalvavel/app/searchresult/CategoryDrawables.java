/*
 * Maps a numeric category code from 1 to 6 to one default drawable resource id each.
 */
package com.dalvavel.app.searchresult;

import com.pitzop.app.R;

public final class CategoryDrawables {
    public static int getCategoryDrawable(final int category) {
        int iconId = 0;
        switch (category) {
            case 1: {
                iconId = R.drawable.img_default_category_service;
                break;
            }
            case 2: {
                iconId = R.drawable.img_default_category_breakdown;
                break;
            }
            case 3: {
                iconId = R.drawable.img_default_category_battery;
                break;
            }
            case 4: {
                iconId = R.drawable.img_default_category_wheel;
                break;
            }
            case 5: {
                iconId = R.drawable.img_default_category_fuel;
                break;
            }
            case 6: {
                iconId = R.drawable.img_default_category_accessories;
                break;
            }
            // Any other code, such as 0, 7 or a negative value, leaves iconId at 0, which is never
            // a valid resource id, so the caller gets 0 for no image.
            default: {
                break;
            }
        }
        return iconId;
    }
}
