/*
 * Builds and migrates the app's local SQLite schema through SQLiteOpenHelper. The framework calls
 * onCreate once for a new database file, and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. onCreate issues the whole current schema in one pass. onUpgrade replays only
 * the changes made after the stored version, so both paths have to end with the same tables and
 * columns. Neither method reads or writes rows.
 */
package com.dalvavel.app.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name in the app's database directory; a different name opens a new, empty database and
     * leaves the old file where it is.
     */
    private static final String DATABASE_NAME = "appdb.db"; //Name of database
    /**
     * onUpgrade has cases only for stored versions 1 to 3; raising this to 5 calls onUpgrade with
     * oldVersion 4, which matches no case, so no migration step runs for it.
     */
    private static final int DATABASE_VERSION = 4; //Current Version of Database

    /**
     * Only the application context is passed on, so the helper keeps no reference to a
     * shorter-lived context such as an Activity; the null factory selects the default cursor
     * factory.
     */
    public AppDatabaseHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. A fresh install gets version 4
     * directly, so none of the onUpgrade steps run for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // brand_id, not _id, is the primary key, so inserting a second row with the same brand_id
        // violates the key, while repeated _id values are accepted.
        db.execSQL("CREATE TABLE table_brand ( _id INT , brand_id TEXT PRIMARY KEY , brand_label TEXT, brand_logo TEXT, brand_priority TEXT )");

        // Models link to table_brand through brand_id. SQLite applies ON DELETE CASCADE only while
        // foreign key enforcement is on for the connection, and then deleting a brand also deletes
        // its models.
        db.execSQL("CREATE TABLE table_model ( _id INT , brand_id TEXT, model_id TEXT PRIMARY KEY, model_label TEXT, model_top_car TEXT, FOREIGN KEY(brand_id) REFERENCES table_brand(brand_id ) ON DELETE CASCADE)");


        // variant_id has no key or unique constraint, so the same variant can be stored more than
        // once; the cascade from table_model follows the same enforcement rule as for models.
        db.execSQL("CREATE TABLE table_variant ( _id INT , variant_id TEXT, model_id TEXT, fuel_option_id TEXT, alt_fuel_option_id TEXT, variant_label TEXT, transmission TEXT, engine TEXT, vehicle_type_id TEXT, make_year TEXT, status TEXT, drivetrain TEXT, FOREIGN KEY(model_id) REFERENCES table_model(model_id ) ON DELETE CASCADE)");

        // is_email_verified, is_mob_verified, gender, birth_date and about are also added by the
        // case 3 upgrade step, so this definition and that step have to stay in step.
        db.execSQL("CREATE TABLE profile ( _id INT PRIMARY KEY, first_name TEXT, last_name TEXT, email_id TEXT, mobile_number TEXT, verified_uers INT, is_email_verified INTEGER, is_mob_verified INTEGER, social_logined_user INT, gender INTEGER, birth_date TEXT, about TEXT, profile_image_url TEXT, profile_image_name TEXT )");


        db.execSQL("CREATE TABLE car_srp ( _id TEXT PRIMARY KEY, profile_id TEXT, car_label TEXT, vrn TEXT, car_profile_image_url TEXT, car_profile_image_name TEXT, car_rc_url TEXT, car_rc_name TEXT, car_pollution_url TEXT, car_pollution_name TEXT, car_insurance TEXT, car_insurance_name TEXT  ) ");

        // No key, so several rows can exist for one table_name and content_id pair.
        db.execSQL("CREATE TABLE expiry_table_time ( table_name TEXT, content_id TEXT, expiry_time INT  ) ");

        db.execSQL("CREATE TABLE car_detail ( profile_id TEXT PRIMARY KEY, car_id TEXT, vin TEXT  ) ");
        db.execSQL("CREATE TABLE srp ( hash_id TEXT , page_no INT , vendor_id TEXT, vendor_name TEXT, contact TEXT, category TEXT, coord TEXT, locality TEXT, distance TEXT, accessories TEXT, accessories_brand TEXT, tyre_brand TEXT, battery_brand TEXT, car_brand TEXT, facilities TEXT, rating TEXT, open_now TEXT, timing TEXT, imagebaseurl TEXT, images TEXT, fuel_types TEXT, detail_url TEXT, tags TEXT, services TEXT, count INT, offers INTEGER  )");

        db.execSQL("CREATE TABLE db_helpler ( hash_id TEXT, table_name TEXT, total_record INT, cache_page INT, cache_record INT  ) ");


        db.execSQL("CREATE TABLE jd ( id TEXT, detail TEXT  ) ");

        db.execSQL("CREATE TABLE total_review ( hash_id TEXT, reviewer TEXT, comment TEXT, date INT, rating INT, photos TEXT, page_no INT  ) ");

        // An insert that leaves out saved stores 1.
        db.execSQL("CREATE TABLE write_review ( hash_id TEXT, vendor_id TEXT, rating INT, comment TEXT, saved INT DEFAULT 1 ) ");

        db.execSQL("CREATE TABLE diagnostic( hash_id TEXT, id TEXT PRIMARY KEY, diagnostic_icon TEXT, diagnpstic_name TEXT )");

        db.execSQL("CREATE TABLE diagnostic_detail(hash_id TEXT,diagnostic_detail TEXT)");

        // id is INTEGER PRIMARY KEY, so SQLite assigns it from the rowid when an insert omits it;
        // an insert without location_name or palce_id fails on NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_used_locations(id INTEGER PRIMARY KEY, location_name TEXT NOT NULL, palce_id TEXT NOT NULL, timestamp INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS browse_category(id INTEGER PRIMARY KEY, name TEXT NOT NULL, priority INTEGER, bg_img_url TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS browse_sub_category(_id INTEGER PRIMARY KEY, id INTEGER, parent_category_id INTEGER, name TEXT NOT NULL, description TEXT, type TEXT, priority INTEGER, icon_url TEXT, bg_color TEXT, value TEXT, target_url TEXT, is_show_map INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS filter ( id INTEGER PRIMARY KEY , label TEXT , view_type TEXT , key TEXT , priority INT , result TEXT ,count INT ,request_key TEXT  ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS filter_sub_category ( id INTEGER PRIMARY KEY, label TEXT , request_key TEXT , view_type INTEGER , key TEXT , value TEXT , priority TEXT , count INT , selected INT ,shown_count INT  ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS recent_searched_keyword(id INTEGER PRIMARY KEY, name TEXT NOT NULL, value TEXT, url TEXT, timestamp INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS popular_searched_keyword(id INTEGER PRIMARY KEY, name TEXT NOT NULL, value TEXT, url TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS table_filter_count( request_key TEXT , filter_count INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS deal_category( category_id INTEGER, category_name TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS deals( hash_id TEXT, deal_id INTEGER, product_cat_id INTEGER, deal_title TEXT, deal_desc TEXT, deal_img TEXT, deal_target_url TEXT, deal_loc TEXT, deal_expiry TEXT, deal_views TEXT, highlight_words TEXT, highlight_color TEXT )");

        // FTS3 virtual table searched with MATCH; the case 2 upgrade step drops and recreates it
        // with this same definition.
        db.execSQL("CREATE VIRTUAL TABLE car_search using fts3 ( car_name TEXT , car_id TEXT PRIMARY KEY, top_car TEXT  ) ");

        db.execSQL("CREATE TABLE quote_service ( service_group_id TEXT, service_group_label TEXT, service_child_id TEXT, service_child_label TEXT, service_type TEXT, service_key TEXT  ) ");

        db.execSQL("CREATE TABLE quote_list ( id INTEGER PRIMARY KEY , quote_id TEXT , quote_title TEXT , services TEXT , accessories TEXT , wheels TEXT , battery TEXT , status_text TEXT , status_code TEXT , quote_time TEXT ,  rejected_text TEXT ,vendor_id TEXT   ) ");

        db.execSQL("CREATE TABLE quote_detail ( quote_id TEXT , price TEXT , vendor_id TEXT , vendor_name TEXT , locality TEXT , photo_url TEXT , target_url TEXT , summary TEXT , detail TEXT , additional_text TEXT , quote_time TEXT , category TEXT , contact TEXT  ) ");

        db.execSQL("CREATE TABLE notification( id INTEGER PRIMARY KEY , notification_id TEXT, title TEXT, body TEXT, expiryDate INTEGER, target INTEGER, autoCancel INTEGER, type INTEGER, clickStatus INTEGER, clickTime INTEGER )");
    }

    /**
     * The framework runs this inside one transaction, so if any statement throws, all changes roll
     * back and the stored version stays as it was. Work starts at the case for the stored version
     * and falls through to break. Example: stored version 2 runs the notification, model_top_car,
     * car_search and profile steps but not the version 1 steps. A stored version outside 1 to 3
     * matches no case and changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step falls through so that older databases receive all later changes
        switch (oldVersion) {
            case 1:
                // IF NOT EXISTS leaves these two creations harmless if the tables already exist;
                // the other creations in this case have no such guard.
                db.execSQL("CREATE TABLE IF NOT EXISTS deal_category( category_id INTEGER, category_name TEXT )");

                db.execSQL("CREATE TABLE IF NOT EXISTS deals( hash_id TEXT, deal_id INTEGER, product_cat_id INTEGER, deal_title TEXT, deal_desc TEXT, deal_img TEXT, deal_target_url TEXT, deal_loc TEXT, deal_expiry TEXT, deal_views TEXT, highlight_words TEXT, highlight_color TEXT )");

                // Existing srp rows get NULL in the new offers column.
                db.execSQL("ALTER TABLE srp ADD offers INTEGER");

                // The case 2 step reached by fall-through drops and recreates this table, so a
                // version 1 database ends up with the case 2 definition.
                db.execSQL("CREATE VIRTUAL TABLE car_search using fts3 ( car_name TEXT , car_id TEXT PRIMARY KEY, top_car TEXT  ) ");

                db.execSQL("CREATE TABLE quote_service ( service_group_id TEXT, service_group_label TEXT, service_child_id TEXT, service_child_label TEXT, service_type TEXT, service_key TEXT  ) ");

                db.execSQL("CREATE TABLE quote_list ( id INTEGER PRIMARY KEY , quote_id TEXT , quote_title TEXT , services TEXT , accessories TEXT , wheels TEXT , battery TEXT , status_text TEXT , status_code TEXT , quote_time TEXT ,  rejected_text TEXT ,vendor_id TEXT   ) ");

                db.execSQL("CREATE TABLE quote_detail ( quote_id TEXT , price TEXT , vendor_id TEXT , vendor_name TEXT , locality TEXT , photo_url TEXT , target_url TEXT , summary TEXT , detail TEXT , additional_text TEXT , quote_time TEXT , category TEXT , contact TEXT  ) ");

            case 2:

                // Created without IF NOT EXISTS, so if a notification table is already present
                // this step throws and the whole upgrade rolls back.
                db.execSQL("CREATE TABLE notification( id INTEGER PRIMARY KEY , notification_id TEXT, title TEXT, body TEXT, expiryDate INTEGER, target INTEGER, autoCancel INTEGER, type INTEGER, clickStatus INTEGER, clickTime INTEGER )");

                // Existing model rows get NULL in the new column.
                db.execSQL("ALTER TABLE table_model ADD model_top_car INTEGER");

                // Dropping before recreating lets this step work whether car_search was just
                // created by case 1 or already existed in a version 2 database.
                db.execSQL("DROP TABLE IF EXISTS car_search");

                db.execSQL("CREATE VIRTUAL TABLE car_search using fts3 ( car_name TEXT , car_id TEXT PRIMARY KEY, top_car TEXT  ) ");

                // onCreate never creates top_car, so only upgraded databases can have it; IF
                // EXISTS keeps the drop from failing when it is absent.
                db.execSQL("DROP TABLE IF EXISTS top_car");

            case 3:

                // SQLite rejects ADD for a column that already exists, so each of these five
                // statements assumes profile lacks that column; one failure rolls back the whole
                // upgrade.
                db.execSQL("ALTER TABLE profile ADD is_email_verified INTEGER");

                db.execSQL("ALTER TABLE profile ADD is_mob_verified INTEGER");

                db.execSQL("ALTER TABLE profile ADD gender INTEGER");

                db.execSQL("ALTER TABLE profile ADD birth_date TEXT");

                db.execSQL("ALTER TABLE profile ADD about TEXT");

                // Every case above reaches this break by fall-through.
                break;
        }
    }
}
