package com.dalvavel.app.categorydetail.util;

/**
 * Text forms kept in the cache tables: a vendor's image list, and the key of a vendor's reviews.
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

    /**
     * The key of one vendor's reviews in a category, the same as HashIdHelper.createHashId.
     */
    public static String serialize(int catId, String vendorId) {
        return catId + "_" + vendorId;
    }
}
