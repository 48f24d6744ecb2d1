package com.dalvavel.app.categorydetail.helper;

/**
 * Key of one vendor's reviews in a category, used for the total_review rows, their db_helpler row,
 * the write_review row that SaveReviewTask stores and their expiry entries.
 */
public final class HashIdHelper {

    public static String createHashId(int catId, String vendorId) {
        return catId + "_" + vendorId;
    }
}
