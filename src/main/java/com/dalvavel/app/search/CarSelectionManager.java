/*
 * Drives one auto-complete field in which the user builds a car selection in three parts: brand,
 * then model, then variant, with the chosen labels joined in the text. Each edit is routed by
 * mode: the text after the labels already chosen becomes the query for suggestion loader 1, 2 or
 * 3, restarted on loaderManager with loaderCallbacks and given the parent id. Brand mode also
 * restarts loader 4 when extraLoader is set. beforeTextChanged detects deleting back over a
 * complete label, and onTextChanged then drops the last chosen part and rewrites the field.
 * applySelection restores a saved selection, filling labels from the car content provider in
 * VehicleLabelTask before writing them to the field.
 */
package com.dalvavel.app.search;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

public final class CarSelectionManager implements TextWatcher
{
    // Counts the text callbacks while a selected brand/model/variant label is being removed; 0 means idle
    private int stage = 0;
    private AutoCompleteTextView searchField = null;
    private FragmentActivity loaderManager = null;
    // 1 = brand, 2 = model, 3 = variant is being searched
    private int mode = 1;
    private CarSearchLoaderCallbacks loaderCallbacks = null;
    private CarSuggestionAdapter suggestionAdapter;
    private CarSelectable selectionListener = null;
    /**
     * Ids and labels of the current choice; brand and model labels carry a trailing space, so
     * their lengths mark where the next part's query starts.
     */
    private CarSelection selection = null;
    /**
     * Set in beforeTextChanged when a whole label is being deleted; reset at the end of every
     * afterTextChanged.
     */
    private boolean deleting = false;
    /**
     * Set once labels were loaded for a restored selection; only then does deleting a label step
     * back a level.
     */
    private boolean hasLoaded = false;
    /**
     * Set when a restore writes plain labels into the field; the next onTextChanged clears
     * extraInfo once, so the labels are not kept as free text.
     */
    private boolean resetPending = false;
    private String query = null;
    /**
     * When true, brand searches also restart loader 4 with the same query.
     */
    private boolean extraLoader = false;

    private final class VehicleLabelTask extends AsyncTask<Object, Void, Object>
    {
        private VehicleLabelTask()
        {
        }

        /**
         * Reads ids from selection, which applySelection filled before starting the task;
         * params[1] is the text given there as brandLabel.
         */
        protected final Object doInBackground(Object[] params)
        {
            Object result = null;
            String extraData = (String) params[1];
            String clause = "";
            String[] selectionArgs = null;

            // An id of "0" means that level is not chosen: no brand gives brand mode and no query,
            // no model gives model mode filtered by brand, otherwise variant mode, filtered by
            // variant too when one is chosen.
            if ("0".equals(selection.brandId))
            {
                mode = 1;
            } else if ("0".equals(selection.modelId))
            {
                clause = "table_brand.brand_id = ?";
                selectionArgs = new String[]{selection.brandId};
                mode = 2;
            } else
            {
                mode = 3;
                if ("0".equals(selection.variantId))
                {
                    clause = "table_brand.brand_id = ?".concat(" AND ").concat("table_model.model_id = ?");
                    selectionArgs = new String[]{selection.brandId, selection.modelId};
                } else
                {
                    clause = "table_brand.brand_id = ?".concat(" AND ").concat("table_model.").concat("model_id = ?").concat(" AND ").concat("table_variant.").concat("variant_id = ?");
                    selectionArgs = new String[]{selection.brandId, selection.modelId, selection.variantId};
                }
            }

            // The provider is queried only with a chosen brand, and only the first row is read.
            if (!"0".equals(selection.brandId))
            {
                Cursor cursor = RpmApplication.appContext.getContentResolver().query(ProviderUris.getCarDataUri, null, clause, selectionArgs, null);
                hasLoaded = true;

                if (cursor != null)
                {

                    if (cursor.moveToFirst())
                    {

                        if (!"0".equals(selection.brandId))
                        {
                            // Each chosen level sets its label and blanks the ones below it, so a
                            // brand-only row ends with empty model and variant labels.
                            selection.brandLabel = cursor.getString(cursor.getColumnIndex("brand_label"));
                            selection.brandLabel = selection.brandLabel.concat(" ");
                            selection.modelLabel = "";
                            selection.variantLabel = "";
                        }
                        if (!"0".equals(selection.modelId))
                        {
                            selection.modelLabel = cursor.getString(cursor.getColumnIndex("model_label"));
                            selection.modelLabel = selection.modelLabel.concat(" ");
                            selection.variantLabel = "";
                        }
                        if (!"0".equals(selection.variantId))
                        {
                            selection.variantLabel = cursor.getString(cursor.getColumnIndex("variant_label"));
                        }
                    }
                    cursor.close();
                }
            }

            // With no extra text the field gets the joined labels, for example "Bx " + "Cy " + ""
            // = "Bx Cy "; otherwise it gets the extra text itself.
            if (CommonUtils.isBlank(extraData))
            {
                resetPending = true;
                result = selection.brandLabel + selection.modelLabel + selection.variantLabel;
            } else
            {
                result = extraData;
            }

            return result;
        }

        protected final void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            // Setting the text fires onTextChanged in the mode chosen in doInBackground; the
            // cursor then goes to the end.
            suggestionAdapter.selection = selection.copy();
            String label = (String) result;
            searchField.setText(label);
            searchField.setSelection(label.length());
        }
    }

    /**
     * A blank id path together with blank text clears the selection at once and returns to brand
     * mode; anything else is resolved in the background by VehicleLabelTask.
     */
    public final void applySelection(String idPath, String brandLabel)
    {
        selection.setIdPath(idPath);
        selection.extraInfo = brandLabel;
        if (CommonUtils.isBlank(idPath) && CommonUtils.isBlank(brandLabel))
        {
            mode = 1;
            selection.brandLabel = "";
            selection.modelLabel = "";
            selection.variantLabel = "";
            hasLoaded = false;
            searchField.setText("");
        } else
        {
            new CarSelectionManager.VehicleLabelTask().execute(new Object[]{idPath, brandLabel});
        }
    }

    /**
     * In the usual label deletion, stage goes to 1 in beforeTextChanged, 2 in onTextChanged, 3 in
     * the afterTextChanged fired by the rewrite, and 4 here, which wraps to 0; plain edits leave
     * it at 0.
     */
    public final void afterTextChanged(Editable s)
    {
        // At stage 2 an edit that is not a label deletion clears hasLoaded, so a later deletion no
        // longer steps back.
        if (!deleting && stage == 2)
        {
            hasLoaded = false;
        }
        if (stage == 0 || stage == 3)
        {
            if (selectionListener != null)
            {
                selection.getIdPath();
            }
        }
        if (stage > 0)
        {
            stage = stage + 1;
        }
        if (stage == 4)
        {
            stage = 0;
        }
        deleting = false;
    }

    /**
     * Counts only deletions (after == 0) where the text before the change equals the chosen labels
     * up to some level: with brand "Bx " and model "Cy ", a backspace at the end of "Bx Cy " marks
     * the model for removal.
     */
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        String newText = s.toString();
        if (after == 0 && (newText.equals(selection.brandLabel) || newText.equals(selection.brandLabel + selection.modelLabel) || newText.equals(selection.brandLabel + selection.modelLabel + selection.variantLabel)))
        {
            deleting = true;
            stage += 1;
        }
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        Log.d("pit", "char = " + s);
        if (stage == 0)
        {
            // Typed text is kept as extraInfo only outside a deletion cycle.
            selection.extraInfo = s.toString();
        } else
        {
            selection.extraInfo = "";
        }

        int start1 = 0;
        int end = 0;

        if (resetPending)
        {
            selection.extraInfo = "";
            resetPending = false;
        }
        // Acts only on the first onTextChanged of a deletion and only after labels were loaded;
        // the deepest non-blank label is removed with its id.
        if (deleting && hasLoaded && stage == 1)
        {
            // A whole selected label was deleted: drop the last selected part and step back one level
            stage = stage + 1;
            String newText = "";
            if (!CommonUtils.isBlank(selection.variantLabel))
            {
                mode = 3;
                newText = selection.brandLabel + selection.modelLabel;
                selection.variantLabel = "";
                selection.variantId = "";
            } else if (!CommonUtils.isBlank(selection.modelLabel))
            {
                mode = 2;
                newText = selection.brandLabel;
                selection.modelLabel = "";
                selection.modelId = "";
            } else if (!CommonUtils.isBlank(selection.brandLabel))
            {
                mode = 1;
                selection.brandLabel = "";
                selection.brandId = "";
            }
            // Setting the text re-enters this watcher; the cursor lands right after the remaining
            // labels, for example 3 for "Bx " once the model was removed, or 0 once the brand was.
            if (searchField != null)
            {
                searchField.setText(selection.getCarLabel());
                searchField.setSelection(newText.length());
            }
            suggestionAdapter.mode = mode;
        } else if (mode == 1)
        {
            // Brand mode searches the whole trimmed text; a blank query clears the suggestions
            // instead of restarting a loader.
            query = s.toString().trim();
            loaderCallbacks.phase = mode;
            suggestionAdapter.mode = mode;
            if (!CommonUtils.isBlank(query))
            {
                Bundle data = new Bundle();
                data.putString("search_str", CommonUtils.trimSafe(query));
                loaderManager.getSupportLoaderManager().restartLoader(1, data, loaderCallbacks);
                if (extraLoader)
                    loaderManager.getSupportLoaderManager().restartLoader(4, data, loaderCallbacks);
            } else
            {
                suggestionAdapter.swapCursor(null);
            }
        } else if (mode == 2)
        {

            // Model mode searches only what follows the brand label: with brand "Bx " and text "Bx
            // ci", start1 is 3 and end 5, so loader 2 gets "ci" with the brand id.
            if (!CommonUtils.isBlank(selection.brandLabel))
                start1 = selection.brandLabel.length();

            if (s != null)
                end = s.length();

            if (end - start1 >= 0)
            {
                query = s.subSequence(start1, end).toString().trim();
                loaderCallbacks.phase = mode;
                suggestionAdapter.mode = mode;
                if (!CommonUtils.isBlank(query))
                {
                    Bundle data = new Bundle();
                    data.putString("search_str", CommonUtils.trimSafe(query));
                    data.putString("id", selection.brandId);
                    loaderManager.getSupportLoaderManager().restartLoader(2, data, loaderCallbacks);
                } else
                {
                    // A blank remainder empties the model label and clears the suggestions.
                    selection.modelLabel = query;
                    suggestionAdapter.swapCursor(null);
                }
            } else
            {
                // Text shorter than the brand label means the brand was cut into; mode falls back
                // to brand, but this edit runs no search.
                mode = 1;
            }
        } else if (mode == 3)
        {

            // Variant mode skips both labels: with "Bx " and "Cy " the offset is 6, so "Bx Cy v2"
            // sends "v2" to loader 3 with the model id.
            int offset =
                    (CommonUtils.isBlank(selection.brandLabel) ? 0 : selection.brandLabel.length())
                            + (CommonUtils.isBlank(selection.modelLabel) ? 0 : selection.modelLabel.length());

            int end1 = 0;
            if (s != null)
                end1 = s.length();

            if (end1 - offset >= 0)
            {
                query = s.subSequence(offset, end1).toString().trim();
                loaderCallbacks.phase = mode;
                suggestionAdapter.mode = mode;
                if (!CommonUtils.isBlank(query))
                {
                    Bundle data = new Bundle();
                    data.putString("search_str", CommonUtils.trimSafe(query));
                    data.putString("id", selection.modelId);
                    loaderManager.getSupportLoaderManager().restartLoader(3, data, loaderCallbacks);
                } else
                {
                    selection.variantLabel = query;
                    suggestionAdapter.swapCursor(null);
                }
            } else
            {
                // As in model mode, cutting into the labels returns to brand mode without a search
                // on this edit.
                mode = 1;
            }
        }
    }
}
