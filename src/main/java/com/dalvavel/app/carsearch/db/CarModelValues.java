/*
 * Converts model records into ContentValues rows keyed by column name, one row per record in the
 * same order, with each field passed through CommonUtils.trimSafe before it is stored.
 */
package com.dalvavel.app.carsearch.db;

import android.content.ContentValues;

import com.dalvavel.app.splash.model.ModelItem;
import com.dalvavel.app.util.CommonUtils;

public final class CarModelValues {

    public static ContentValues[] toContentValues(ModelItem[] modelItems) {
        // A null input array gives an empty result array, not null; a null element inside the
        // array fails when its fields are read.
        int count = modelItems != null ? modelItems.length : 0;
        ContentValues [] values = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            ContentValues cv = new ContentValues();
            ModelItem mi = modelItems[i];
            cv.put("brand_id",      CommonUtils.trimSafe(mi.brandId));
            cv.put("model_id",      CommonUtils.trimSafe(mi.modelId));
            cv.put("model_label",   CommonUtils.trimSafe(mi.modelLabel));
            cv.put("model_top_car", CommonUtils.trimSafe(mi.topCar));
            values[i] = cv;
        }
        return values;
    }
}
