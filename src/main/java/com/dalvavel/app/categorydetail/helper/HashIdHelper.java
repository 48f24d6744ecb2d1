package com.dalvavel.app.categorydetail.helper;

import com.dalvavel.app.categorydetail.util.ImageListSerializer;

/**
 * Key of one vendor's reviews in a category, used for the total_review rows, their db_helpler row
 * and their expiry entry.
 */
public final class HashIdHelper {

    /**
     * Must equal ImageListSerializer.serialize(catId, vendorId), the key SaveReviewTask expires.
     */
    public static String createHashId(int catId, String vendorId) {
        return ImageListSerializer.serialize(catId, vendorId);
    }
}
