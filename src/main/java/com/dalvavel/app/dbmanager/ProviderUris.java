package com.dalvavel.app.dbmanager;

import android.net.Uri;

/**
 * Interface fields are implicitly public static final, so these are shared constants. All of them
 * use the same authority, and each path is matched against that authority.
 */
public interface ProviderUris {

    Uri profileUri = Uri.parse("content://app.provider.example/profile");

    Uri tableBrandUri = Uri.parse("content://app.provider.example/table_brand");

    Uri tableModelUri = Uri.parse("content://app.provider.example/table_model");

    Uri tableVariantUri = Uri.parse("content://app.provider.example/table_variant");

    /**
     * Unlike most paths here, car_data names no table that AppDatabaseHelper creates. The same
     * holds for get_car_data and car_detail_temp.
     */
    Uri carDataUri = Uri.parse("content://app.provider.example/car_data");

    Uri carSrpUri = Uri.parse("content://app.provider.example/car_srp");

    Uri carDetailUri = Uri.parse("content://app.provider.example/car_detail");

    Uri expiryTableTimeUri = Uri.parse("content://app.provider.example/expiry_table_time");

    Uri srpUri = Uri.parse("content://app.provider.example/srp");

    /**
     * The path keeps the table name exactly as spelled in AppDatabaseHelper, db_helpler.
     */
    Uri dbHelperUri = Uri.parse("content://app.provider.example/db_helpler");

    Uri jdUri = Uri.parse("content://app.provider.example/jd");

    Uri totalReviewUri = Uri.parse("content://app.provider.example/total_review");

    Uri writeReviewUri = Uri.parse("content://app.provider.example/write_review");

    /**
     * This path differs from car_data, so the two are distinct URIs.
     */
    Uri getCarDataUri = Uri.parse("content://app.provider.example/get_car_data");

    Uri diagnosticUri = Uri.parse("content://app.provider.example/diagnostic");

    Uri diagnosticDetailUri = Uri.parse("content://app.provider.example/diagnostic_detail");

    Uri recentUsedLocationsUri = Uri.parse("content://app.provider.example/recent_used_locations");

    Uri recentSearchedKeywordUri = Uri.parse("content://app.provider.example/recent_searched_keyword");

    Uri popularSearchedKeywordUri = Uri.parse("content://app.provider.example/popular_searched_keyword");

    Uri browseCategoryUri = Uri.parse("content://app.provider.example/browse_category");

    Uri browseSubCategoryUri = Uri.parse("content://app.provider.example/browse_sub_category");

    Uri filterUri = Uri.parse("content://app.provider.example/filter");

    Uri filterSubCategoryUri = Uri.parse("content://app.provider.example/filter_sub_category");

    Uri tableFilterCountUri = Uri.parse("content://app.provider.example/table_filter_count");

    Uri carDetailTempUri = Uri.parse("content://app.provider.example/car_detail_temp");

    Uri dealCategoryUri = Uri.parse("content://app.provider.example/deal_category");

    Uri dealsUri = Uri.parse("content://app.provider.example/deals");

    Uri carSearchUri = Uri.parse("content://app.provider.example/car_search");

    Uri quoteServiceUri = Uri.parse("content://app.provider.example/quote_service");

    Uri quoteListUri = Uri.parse("content://app.provider.example/quote_list");

    Uri quoteDetailUri = Uri.parse("content://app.provider.example/quote_detail");

    Uri notificationUri = Uri.parse("content://app.provider.example/notification");
}
