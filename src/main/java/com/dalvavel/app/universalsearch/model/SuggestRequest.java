/*
 * Body of the suggestion request; Gson serializes the query under the key "q".
 */
package com.dalvavel.app.universalsearch.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class SuggestRequest extends ResponseModel {

	@SerializedName("q")
	public String query = null;
}
