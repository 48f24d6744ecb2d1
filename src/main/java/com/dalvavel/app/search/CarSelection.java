/*
 * Holds the brand, model and variant picked in the car search, with labels for display and ids for
 * lookup. The three ids travel together as a dot-joined path, written by getIdPath and parsed by
 * setIdPath, with blank ids written as "0".
 */
package com.dalvavel.app.search;

import com.dalvavel.app.util.CommonUtils;

public final class CarSelection {

    protected String brandLabel = "";
    protected String brandId = null;
    protected String modelLabel = "";
    protected String modelId = null;
    protected String variantLabel = "";
    protected String variantId = null;
    protected String carLabel = "";
    protected String extraInfo = "";

    private static String nullToZero(String value) {
        return CommonUtils.isBlank(value) ? "0" : value;
    }

    /**
     * Example: brandId "12", modelId null and variantId "7" give "12.0.7".
     */
    protected final String getIdPath() {
        StringBuilder sb = new StringBuilder("");
        sb.append(nullToZero(brandId));
        sb.append(".");
        sb.append(nullToZero(modelId));
        sb.append(".");
        sb.append(nullToZero(variantId));
        return sb.toString();
    }

    protected final void setCarLabel(String label) {
        this.carLabel = label;
    }

    protected final String getCarLabel() {
        // A blank carLabel falls back to brand, model and variant labels joined with no separator,
        // so any spacing comes from the labels themselves.
        if (CommonUtils.isBlank(carLabel)) {
            return brandLabel.concat(modelLabel).concat(variantLabel);
        }
        return carLabel;
    }

    protected final void setIdPath(String path) {
        String safePath = CommonUtils.trimSafe(path);
        // The dot is escaped because split takes a regex. Any result other than exactly three
        // parts resets all ids to "0"; "12.5." gives two parts because split drops trailing empty
        // strings.
        String[] parts = safePath.split("\\.");
        if (parts.length == 3) {
            brandId = parts[0];
            modelId = parts[1];
            variantId = parts[2];
        } else {
            brandId = "0";
            modelId = "0";
            variantId = "0";
        }
    }

    protected final CarSelection copy() {
        // carLabel is not copied, so the copy keeps its empty default and getCarLabel on it
        // rebuilds the name from the labels.
        CarSelection other = new CarSelection();
        other.brandId = this.brandId;
        other.brandLabel = this.brandLabel;
        other.modelId = this.modelId;
        other.modelLabel = this.modelLabel;
        other.variantId = this.variantId;
        other.variantLabel = this.variantLabel;
        other.extraInfo = this.extraInfo;
        return other;
    }
}
