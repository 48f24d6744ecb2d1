package com.dalvavel.app.categorydetail.util;

/**
 * The text form of a vendor's image list kept in the cache tables.
 */
public final class ImageListSerializer {

    /**
     * The images joined with commas, as the readers split them; null gives "".
     */
    public static String serialize(String[] images) {
        if (images == null) {
            return "";
        }
        return android.text.TextUtils.join(",", images);
    }
}
