/*
 * Exposes the app's SQLite tables through a ContentProvider, first turning each URI path into a
 * numeric code and then turning each code into a table name. Reads go through SQLiteQueryBuilder:
 * code 5 runs a brand and model text search over a join, codes 8 and 14 run fixed joins, and every
 * other code selects from one table. Inserts, bulk inserts, updates and deletes resolve the table
 * the same way and notify observers of the URI. Deletes and updates on the watched URI also notify
 * the dependent URI. Every method relies on onCreate having created the database helper first.
 */
package com.dalvavel.app.dbmanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class TkrpmProvider extends ContentProvider {

    /* Matcher & Database Helper Instance */
    private static UriMatcher			uriMatcher		= new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Created in onCreate; no database is opened until a method asks the helper for one.
     */
    private AppDatabaseHelper			    databaseHelper	= null;

    /**
     * Maps each path to the code used below; some paths share a table (2 and 14 use table_brand, 3
     * and 5 use table_model, 8 and 25 use car_detail) but differ in how query reads them. A path
     * not listed matches as NO_MATCH (-1), which getTableName rejects.
     */
    static
    {
        uriMatcher.addURI("com.pitzop.app.provider","profile", 	    1);
        uriMatcher.addURI("com.pitzop.app.provider","table_brand",          2);
        uriMatcher.addURI("com.pitzop.app.provider","table_model",          3);
        uriMatcher.addURI("com.pitzop.app.provider","table_variant",        4);
        uriMatcher.addURI("com.pitzop.app.provider","car_data",             5);
        uriMatcher.addURI("com.pitzop.app.provider","car_srp",   	        6);
        uriMatcher.addURI("com.pitzop.app.provider","expiry_table_time",    7);
        uriMatcher.addURI("com.pitzop.app.provider","car_detail",           8);
        uriMatcher.addURI("com.pitzop.app.provider","srp", 	 	    9);
        uriMatcher.addURI("com.pitzop.app.provider","db_helpler",      10);
        uriMatcher.addURI("com.pitzop.app.provider","jd",                   11);
        uriMatcher.addURI("com.pitzop.app.provider","total_review",         12);
        uriMatcher.addURI("com.pitzop.app.provider","write_review",          13);
        uriMatcher.addURI("com.pitzop.app.provider","get_car_data",             14);
        uriMatcher.addURI("com.pitzop.app.provider","diagnostic",             15);
        uriMatcher.addURI("com.pitzop.app.provider","diagnostic_detail",        16);
        uriMatcher.addURI("com.pitzop.app.provider","recent_used_locations",        17);
        uriMatcher.addURI("com.pitzop.app.provider","browse_category",             18);
        uriMatcher.addURI("com.pitzop.app.provider","browse_sub_category",             19);
        uriMatcher.addURI("com.pitzop.app.provider","recent_searched_keyword",           20);
        uriMatcher.addURI("com.pitzop.app.provider","popular_searched_keyword",           21);
        uriMatcher.addURI("com.pitzop.app.provider","filter",           22);
        uriMatcher.addURI("com.pitzop.app.provider","filter_sub_category",             23);
        uriMatcher.addURI("com.pitzop.app.provider","table_filter_count",           24);
        uriMatcher.addURI("com.pitzop.app.provider","car_detail_temp",          25);
        uriMatcher.addURI("com.pitzop.app.provider","car_search",          26);
        uriMatcher.addURI("com.pitzop.app.provider","quote_service",          27);
        uriMatcher.addURI("com.pitzop.app.provider","quote_list",          28);
        uriMatcher.addURI("com.pitzop.app.provider","deal_category",          29);
        uriMatcher.addURI("com.pitzop.app.provider","deals",          30);
        uriMatcher.addURI("com.pitzop.app.provider","quote_detail",          31);
        uriMatcher.addURI("com.pitzop.app.provider","notification",          32);

    }


    /**
     * Builds the brand/model search query using an INNER JOIN
     */
     private static Cursor buildSearchQuery(Uri uri, String[] proj, String[] selectionArgs, String sortOrder,
                                           SQLiteDatabase  database,SQLiteQueryBuilder queryBuilder)
    {
        String         pattern                  = "";
        String         searchString             = "";
        StringBuilder  query                    = new StringBuilder();
        StringBuilder  arguments                = new StringBuilder();
        ArrayList<String>  searchableString     = new ArrayList<>();

        // The main table comes from the URI; query calls this only for code 5, so it starts as
        // table_model and is joined to table_brand below.
        query.append(getTableName(uri));
        // The caller's arguments fill the first two placeholders of the base clause, and only the
        // first argument is split into words. A null array throws here, and the caller's selection
        // string is never used.
        searchableString.addAll(Arrays.asList(selectionArgs));
        searchString=selectionArgs[0];
        pattern = "%";
        String[] search = tokenize(searchString);

        query.append(" INNER JOIN ");
        query.append("table_brand");
        query.append(" ON ");
        query.append("table_brand");
        query.append(".");
        query.append("brand_id");
        query.append(" = ");
        query.append("table_model");
        query.append(".");
        query.append("brand_id");

        // The base clause matches when either the brand label or the model label is like its
        // argument.
        arguments.append("table_brand");
        arguments.append(".");
        arguments.append("brand_label");
        arguments.append(" like ?");
        arguments.append(" OR ");
        arguments.append("table_model");
        arguments.append(".");
        arguments.append("model_label");
        arguments.append(" like ? ");

        // Two words are read as brand then model, for example "x y" adds "%x%" and "%y%" after the
        // caller's two arguments.
        if (search.length == 2)
        {

            // OR ( table_brand.brand_label like ? AND table_model.model_label like ? )
            arguments.append(" OR ( ");
            arguments.append("table_brand");
            arguments.append(".");
            arguments.append("brand_label");
            arguments.append(" like ?");
            arguments.append(" AND ");
            arguments.append("table_model");
            arguments.append(".");
            arguments.append("model_label");
            arguments.append(" like ? )");

            searchableString.add(pattern + search[0] + pattern);    // brand
            searchableString.add(pattern + search[1] + pattern);    // model
        }
        else if (search.length == 3)
        {
            // OR ( table_brand.brand_label like ? AND table_model.model_label like ? )
            arguments.append(" OR ( ");
            arguments.append("table_brand");
            arguments.append(".");
            arguments.append("brand_label");
            arguments.append(" like ?");
            arguments.append(" AND ");
            arguments.append("table_model");
            arguments.append(".");
            arguments.append("model_label");
            arguments.append(" like ? )");

            // OR ( table_brand.brand_label like ? AND table_model.model_label like ? )
            arguments.append(" OR ( ");
            arguments.append("table_brand");
            arguments.append(".");
            arguments.append("brand_label");
            arguments.append(" like ?");
            arguments.append(" AND ");
            arguments.append("table_model");
            arguments.append(".");
            arguments.append("model_label");
            arguments.append(" like ? )");

            // two-word brand, one-word model
            searchableString.add(pattern + search[0] + " " + search[1] + pattern);
            searchableString.add(pattern + search[2] + pattern);

            // one-word brand, two-word model
            searchableString.add(pattern + search[0] + pattern);
            searchableString.add(pattern + search[1] + " " + search[2] + pattern);
        }
        else if (search.length == 4)
        {
            // OR ( table_brand.brand_label like ? AND table_model.model_label like ? )
            arguments.append(" OR ( ");
            arguments.append("table_brand");
            arguments.append(".");
            arguments.append("brand_label");
            arguments.append(" like ?");
            arguments.append(" AND ");
            arguments.append("table_model");
            arguments.append(".");
            arguments.append("model_label");
            arguments.append(" like ? )");

            // two-word brand, two-word model
            searchableString.add(pattern + search[0] + " " + search[1] + pattern);
            searchableString.add(pattern + search[2] + " " + search[3] + pattern);
        }

        // The clause holds 2 placeholders plus 2 per added group, so the caller must pass exactly
        // two arguments for the count to match the array built below.
        String argument = arguments.toString();
        int size                     = searchableString.size();
        String[] selectionArgsArray  = new String[size];
        for (int index = 0; index < size; index++)
        {
            selectionArgsArray[index] = searchableString.get(index);
        }

        queryBuilder.setTables(query.toString());
        // No grouping or having is applied, but the caller's sortOrder is.
        return queryBuilder.query(database, proj, argument, selectionArgsArray, null, null, sortOrder);
    }


    /**
     * This method matched against the uri
     * and returns appropriate table name
     *
     * @throws IllegalArgumentException: if the uri does not match any table
     */
    private static String getTableName(Uri uri) {
        // An unregistered URI gives NO_MATCH, which falls to the default branch and throws.
        final int matchNumber = uriMatcher.match(uri);
        String tableName = "";
        /* URI Match Found */
        switch (matchNumber) {
            case 1:	tableName = "profile";break;
            case 2:	tableName = "table_brand";break;
            case 3: //same case
            case 5:	tableName = "table_model";break;
            case 4:	tableName = "table_variant";break;
            case 6:	tableName = "car_srp";break;
            case 7:	tableName = "expiry_table_time";break;
            case 9:	tableName = "srp";break;
            case 8: //same case
            case 25: tableName = "car_detail";break;
            case 10:tableName = "db_helpler";break;
            case 11:tableName = "jd";break;
            case 12:tableName = "total_review";break;
            case 13:tableName = "write_review";break;
            case 14:tableName = "table_brand";break;
            case 15:tableName = "diagnostic";break;
            case 16:tableName = "diagnostic_detail";break;
            case 17:tableName = "recent_used_locations";break;
            case 18:tableName = "browse_category";break;
            case 19:tableName = "browse_sub_category";break;
            case 20:tableName = "recent_searched_keyword";break;
            case 21:tableName = "popular_searched_keyword";break;
            case 22:tableName = "filter";break;
            case 23:tableName = "filter_sub_category";break;
            case 24:tableName = "table_filter_count";break;
            case 26:tableName = "car_search";break;
            case 27:tableName = "quote_service";break;
            case 28:tableName = "quote_list";break;
            case 29:tableName = "deal_category";break;
            case 30:tableName = "deals";break;
            case 31:tableName = "quote_detail";break;
            case 32:tableName = "notification";break;
            // The message holds the code, not the URI, so an unknown path reports -1.
            default:throw new IllegalArgumentException("Unknown Table " + matchNumber);
        }

        return tableName;
    }

    /**
     * Splits the search string into whitespace-separated tokens.
     *
     * @return String[]
     */
    private static String[] tokenize(String searchString) {
        // Uses StringTokenizer's default whitespace delimiters; an empty or all-blank string gives
        // a zero-length array.
        StringTokenizer tokens = new StringTokenizer(searchString);
        String[] searchList = new String[tokens.countTokens()];

        int i = 0;

        while (tokens.hasMoreTokens()) {
            searchList[i] = tokens.nextToken();
            i++;
        }
        return searchList;
    }

    /**
     * Bulk insertion of data in the database.
     *
     * @return int
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues values[]) {
        int count = 0;

        // An unknown URI throws here, before any transaction starts.
        final String tableName = getTableName(uri);
        final SQLiteDatabase Database = databaseHelper.getWritableDatabase();

        // All rows go in one transaction, so either every non-null row is stored or none is.
        Database.beginTransaction();

        try {
            for (ContentValues value : values) {
                // Null entries are skipped but still counted: three entries with one null insert
                // two rows and return 3.
                if (value != null) {
                    if ((Database.insertOrThrow(tableName, null, value)) < 0) {
                        // inserting failed
                        throw new SQLException("Failed to insert row into " + uri);
                    }

                }
            }

            Database.setTransactionSuccessful();
            count = values.length;
        } catch (Exception ex) {
            throw new SQLException("Database bulk insert failed for Uri  " + uri);

        } finally {
            Database.endTransaction();
        }
        // Reached only after a committed transaction, since an exception skips this notification.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int deleted = 0;
        final String tableName = TkrpmProvider.getTableName(uri);
        final SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // A null selection deletes every row in the table.
        deleted = database.delete(tableName, selection, selectionArgs);
        // Notify a uri change on delete
        getContext().getContentResolver().notifyChange(uri, null);
        // Changes to the watched uri are also reported to its dependent uri
        if (uri.toString().equals(ProviderUris.WATCHED_URI.toString())) {
            getContext().getContentResolver().notifyChange(ProviderUris.DEPENDENT_URI, null);
        }

        return deleted;
    }

    @Override
    public String getType(Uri uri) {

        // Returns null for every URI, so no MIME type is reported.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = TkrpmProvider.getTableName(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // insert returns -1 on error, and that case leads to the exception below.
        long rowID = db.insert(tableName, null, values);
        if (rowID > 0) {
            // The new URI is the table URI plus the row id, for example profile plus 7 gives
            // profile/7; that path is not registered in the matcher, so passing it back to this
            // provider would throw.
            Uri _uri = ContentUris.withAppendedId(uri, rowID);
            // Only the URI with the row id is notified, not the table URI itself.
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Database insertion failed.");
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new AppDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor;
        final SQLiteDatabase database = databaseHelper.getReadableDatabase();
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // The code chooses between the search, the two fixed joins and a plain select.
        final int matchedValue = uriMatcher.match(uri);

        switch (matchedValue) {
            /* Search Query Cursor */
            case 5:
                // The selection argument is ignored for the search; the clause is built from
                // selectionArgs alone.
                cursor = TkrpmProvider.buildSearchQuery(uri, projection, selectionArgs, sortOrder, database, queryBuilder);
                break;
            /* Query Join on car_detail and car_srp*/
            case 8:
                // Joins car_detail to car_srp on profile_id; the caller's sortOrder is not applied
                // on this path.
                queryBuilder.setTables(getTableName(uri)
                        +" INNER JOIN "+"car_srp"+" ON "
                        +"car_srp"+"."+"profile_id"+" = "
                        +"car_detail"+"."+"profile_id");
                cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, null);
                break;


            /* Query Join on three Tables */
            case 14:
                // Joins table_brand to table_model on brand_id and table_model to table_variant on
                // model_id, again without the caller's sortOrder.
                queryBuilder.setTables(getTableName(uri)
                        + " INNER JOIN "
                        +"table_model"
                        +" ON "
                        +"table_brand"+"."+"brand_id"
                        +" = "
                        +"table_model"+"."+"brand_id"
                        +" INNER JOIN "+"table_variant"+" ON "
                        +"table_model"+"."+"model_id"
                        +" = "
                        +"table_variant"+"."+"model_id");

                cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, null);
                break;

            /* Normal Select Query */
            default:
                // Any code outside the cases above reads its single table, and an unknown code
                // throws in getTableName.
                queryBuilder.setTables("" + getTableName(uri));
                cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }

        if (!cursor.isClosed())
        {
            // Registers the cursor on the requested URI so notifyChange calls on that URI mark its
            // data as changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        String tableName = TkrpmProvider.getTableName(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        count = db.update(tableName, values, selection, selectionArgs);
        // Unlike delete, observers are notified only when at least one row changed.
        if(count>0) {
            getContext().getContentResolver().notifyChange(uri, null);
            // Changes to the watched uri are also reported to its dependent uri
            if (uri.toString().equals(ProviderUris.WATCHED_URI.toString())) {
                getContext().getContentResolver().notifyChange(ProviderUris.DEPENDENT_URI, null);
            }
        }
        return count;
    }

}
