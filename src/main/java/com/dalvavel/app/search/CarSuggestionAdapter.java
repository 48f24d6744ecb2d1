/*
 * Shows car search suggestions from a cursor and records the picked row into a CarSelection. mode
 * picks the step: 1 shows brand and model rows or whole-car rows, 2 shows models and 3 shows
 * variants. bindView chooses the column to display for each mode. convertToString, which
 * CursorAdapter calls to turn a chosen row into text, also writes ids and labels into selection.
 * The selection therefore builds up across steps: mode 2 reuses the brand label stored in mode 1,
 * and mode 3 reuses both brand and model labels.
 */
package com.dalvavel.app.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.util.CommonUtils;

public final class CarSuggestionAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {

    private Typeface typeface;
    private TextView labelView;
    private LayoutInflater inflater;
    private CarFilterable filter;
    /**
     * Package-visible and never assigned in this class; convertToString dereferences it, so it
     * must be set before any row is converted.
     */
    CarSelection selection;
    /**
     * Expected to be 1, 2 or 3; any other value binds no text and converts every row to an empty
     * string after clearing carLabel.
     */
    int mode;

    @Override
    public final void bindView(View view, Context ctx, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        labelView = (TextView) view;
        if (cursor != null) {
            if (mode == 1) {
                // A row with both brand_label and model_label shows "Brand Model " with a trailing
                // space; any other row is read as a whole car and shows car_label.
                if (CommonUtils.hasColumn(cursor, "brand_label")
                        && CommonUtils.hasColumn(cursor, "model_label")) {
                    String brand = cursor.getString(cursor.getColumnIndex("brand_label")).concat(" ");
                    String model = cursor.getString(cursor.getColumnIndex("model_label")).concat(" ");
                    labelView.setText(brand + model);
                } else {
                    String car = cursor.getString(cursor.getColumnIndex("car_label"));
                    cursor.getString(cursor.getColumnIndex("car_id"));
                    labelView.setText(car);
                }
            } else if (mode == 2) {
                // In modes 2 and 3, a row without the expected column leaves the view's text
                // unchanged.
                if (CommonUtils.hasColumn(cursor, "model_label")) {
                    String model = cursor.getString(cursor.getColumnIndex("model_label")).concat(" ");
                    labelView.setText(model);
                }
            } else if (mode == 3) {
                if (CommonUtils.hasColumn(cursor, "variant_label")) {
                    String variant = cursor.getString(cursor.getColumnIndex("variant_label"));
                    labelView.setText(variant);
                }
            }
        }
    }

    @Override
    public final CharSequence convertToString(Cursor cursor) {
        StringBuilder sb = new StringBuilder("");
        // A whole-car row sets carLabel and reads car_id as the dot path, so "12.5.7" sets brand
        // 12, model 5 and variant 7.
        if (mode == 1 && CommonUtils.hasColumn(cursor, "car_label")) {
            if (cursor != null) {
                String car = cursor.getString(cursor.getColumnIndex("car_label"));
                selection.setCarLabel(car);
                selection.setIdPath(CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("car_id"))));
                sb.append(car);
            }
        } else if (cursor != null) {
            // Clearing carLabel makes getCarLabel build the name from the stored labels instead.
            selection.setCarLabel("");
            if (mode == 1) {
                String brand = cursor.getString(cursor.getColumnIndex("brand_label")).concat(" ");
                selection.brandLabel = brand;
                sb.append(brand);
                String model = cursor.getString(cursor.getColumnIndex("model_label")).concat(" ");
                selection.modelLabel = model;
                sb.append(model);
                selection.brandId = cursor.getString(cursor.getColumnIndex("brand_id"));
                selection.modelId = cursor.getString(cursor.getColumnIndex("model_id"));
                // A new brand and model pick resets the variant, so a variant from an earlier pick
                // does not carry over.
                selection.variantLabel = "";
                selection.variantId = "0";
            } else if (mode == 2) {
                String model = cursor.getString(cursor.getColumnIndex("model_label"));
                selection.modelId = cursor.getString(cursor.getColumnIndex("model_id"));
                String modelStr = model.concat(" ");
                selection.modelLabel = modelStr;
                // The text is the brand label kept from mode 1 plus the new model, so "Honda " and
                // "City " give "Honda City ".
                sb.append(selection.brandLabel);
                sb.append(modelStr);
                selection.variantLabel = "";
                selection.variantId = "0";
            } else if (mode == 3) {
                // A row that isCursorUnusable flags, or that lacks variant_label, converts to ""
                // and leaves the stored variant as it was. Otherwise "Honda ", "City " and "VX"
                // give "Honda City VX".
                if (!CommonUtils.isCursorUnusable(cursor)) {
                    int variantCol = cursor.getColumnIndex("variant_label");
                    if (variantCol >= 0) {
                        String variant = cursor.getString(cursor.getColumnIndex("variant_label"));
                        selection.variantLabel = variant;
                        selection.variantId = cursor.getString(cursor.getColumnIndex("variant_id"));
                        sb.append(selection.brandLabel);
                        sb.append(selection.modelLabel);
                        sb.append(selection.variantLabel);
                    }
                }
            }
        }
        return sb.toString();
    }

    @Override
    public final int getCount() {
        return super.getCount();
    }

    @Override
    public final View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        // The inflater is created from the first context seen and reused for every later view.
        if (inflater == null) {
            inflater = LayoutInflater.from(ctx);
        }
        labelView = (TextView) inflater.inflate(R.layout.autocompletetextview_layout, parent, false);
        labelView.setTypeface(typeface);
        return labelView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if (filter != null) {
            selection.copy();
        }
    }

    /**
     * Starts with no context and no cursor, so getCount returns 0 until a cursor is supplied
     * through CursorAdapter's change or swap methods.
     */
    protected CarSuggestionAdapter() {
        super(null, null);
    }
}
