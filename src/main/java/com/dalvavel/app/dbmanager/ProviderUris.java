/*
 * Holds the content URIs as constants of one interface. Fields in an interface are implicitly
 * public, static and final, so each Uri is parsed once when the interface is first used and then
 * shared by every reader. All the URIs share one authority and differ only in the last path
 * segment, which for most of them equals a table name created by AppDatabaseHelper. carDataUri,
 * getCarDataUri and carDetailTempUri match no such table. The last two fields are aliases that
 * pair the car list URI with the car detail URI.
 */
package com.dalvavel.app.dbmanager;

import android.net.Uri;

public interface ProviderUris {

    Uri profileUri = Uri.parse("content://com.pitzop.app.provider/profile");

    Uri tableBrandUri = Uri.parse("content://com.pitzop.app.provider/table_brand");

    Uri tableModelUri = Uri.parse("content://com.pitzop.app.provider/table_model");

    Uri tableVariantUri = Uri.parse("content://com.pitzop.app.provider/table_variant");

    Uri carDataUri = Uri.parse("content://com.pitzop.app.provider/car_data");

    Uri carSrpUri = Uri.parse("content://com.pitzop.app.provider/car_srp");

    Uri carDetailUri = Uri.parse("content://com.pitzop.app.provider/car_detail");

    Uri expiryTableTimeUri = Uri.parse("content://com.pitzop.app.provider/expiry_table_time");

    Uri srpUri = Uri.parse("content://com.pitzop.app.provider/srp");

    /**
     * The path segment is db_helpler, spelled like the table it matches, although the field is
     * named dbHelperUri.
     */
    Uri dbHelperUri = Uri.parse("content://com.pitzop.app.provider/db_helpler");

    Uri jdUri = Uri.parse("content://com.pitzop.app.provider/jd");

    Uri totalReviewUri = Uri.parse("content://com.pitzop.app.provider/total_review");

    Uri writeReviewUri = Uri.parse("content://com.pitzop.app.provider/write_review");

    Uri getCarDataUri = Uri.parse("content://com.pitzop.app.provider/get_car_data");

    Uri diagnosticUri = Uri.parse("content://com.pitzop.app.provider/diagnostic");

    Uri diagnosticDetailUri = Uri.parse("content://com.pitzop.app.provider/diagnostic_detail");

    Uri recentUsedLocationsUri = Uri.parse("content://com.pitzop.app.provider/recent_used_locations");

    Uri recentSearchedKeywordUri = Uri.parse("content://com.pitzop.app.provider/recent_searched_keyword");

    Uri popularSearchedKeywordUri = Uri.parse("content://com.pitzop.app.provider/popular_searched_keyword");

    Uri browseCategoryUri = Uri.parse("content://com.pitzop.app.provider/browse_category");

    Uri browseSubCategoryUri = Uri.parse("content://com.pitzop.app.provider/browse_sub_category");

    Uri filterUri = Uri.parse("content://com.pitzop.app.provider/filter");

    Uri filterSubCategoryUri = Uri.parse("content://com.pitzop.app.provider/filter_sub_category");

    Uri tableFilterCountUri = Uri.parse("content://com.pitzop.app.provider/table_filter_count");

    Uri carDetailTempUri = Uri.parse("content://com.pitzop.app.provider/car_detail_temp");

    Uri dealCategoryUri = Uri.parse("content://com.pitzop.app.provider/deal_category");

    Uri dealsUri = Uri.parse("content://com.pitzop.app.provider/deals");

    Uri carSearchUri = Uri.parse("content://com.pitzop.app.provider/car_search");

    Uri quoteServiceUri = Uri.parse("content://com.pitzop.app.provider/quote_service");

    Uri quoteListUri = Uri.parse("content://com.pitzop.app.provider/quote_list");

    Uri quoteDetailUri = Uri.parse("content://com.pitzop.app.provider/quote_detail");

    Uri notificationUri = Uri.parse("content://com.pitzop.app.provider/notification");

    /**
     * The car list rows: the car detail query joins them, so a change to them is also a change
     * to the car detail.
     */
    Uri WATCHED_URI = carSrpUri;

    /**
     * Holds the same Uri instance as carDetailUri, so code using either name works with the same
     * URI, and any change to carDetailUri's initializer carries over here.
     */
    Uri DEPENDENT_URI = carDetailUri;
}
