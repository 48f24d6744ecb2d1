/*
 * Request body for the model indicator list: the model id, and the page number sent under the key
 * "p".
 */
package com.dalvavel.app.diagnostic.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class ModelPage extends ResponseModel {

	@SerializedName("modelId")
	public String modelId;

	@SerializedName("p")
	public int page;
}
