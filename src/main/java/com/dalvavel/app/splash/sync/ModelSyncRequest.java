/*
 * Downloads the car model list with a GET request, replaces the model table with it through a
 * DbWriteTask, then passes the models to the callback. CarModelValues.toContentValues does the row
 * conversion. ModelsDoneCallback reports onItemsLoaded only when the write finishes without error,
 * and network errors go to MessageUtils.handleResponse.
 */
package com.dalvavel.app.splash.sync;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.carsearch.db.CarModelValues;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.splash.model.ModelItem;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class ModelSyncRequest extends BaseRequest {

	RequestCallback callback = null;
	
	private HttpRequest request = null;

	/**
	 * Constructor takes the request type and a callback, which may be null.
	 */
	public ModelSyncRequest(int requestType, RequestCallback listener) {

		this.requestType = requestType;
		this.callback = listener;

		// Status is reported at construction, before execute sends the request.
		if(callback != null)
			callback.onStatusChanged(requestType);		
	}

	@Override
	public final void onErrorResponse(VolleyError error) {

		super.onErrorResponse(error);
		MessageUtils.handleResponse(error, callback, requestType);	

	}

	@Override
	public final void onResponse(Object result) {

		super.onResponse(result);

		ModelItem[] models = (ModelItem[]) result;
		
		// Logs only the array size to standard output and does not change the flow.
		System.out.println(CommonUtils.isEmptyArray(models) ? "Array Null" : "Array Length = "+models.length);
		
		new DbWriteTask(ProviderUris.tableModelUri
				, CarModelValues.toContentValues(models)
				, new ModelsDoneCallback(models)).execute();

	}

	@Override
	public final void execute(Object... params) {

		// 0 is a GET request
		new HttpRequest(RpmApplication.appContext).sendRequest(0, "https://api.motorapp.example/v1/models", null, ModelItem[].class, RequestFactory.getDefaultHeaders(), this, this);		

	}
	
	
	private final class ModelsDoneCallback implements DoneCallback{
		
		private ModelItem[] models = null;

		ModelsDoneCallback(ModelItem[] response){
			models = response;
		}

		@Override
		public final void onComplete() {

			// The callback gets the same array reference that arrived, which may be null, rather
			// than the written rows.
			if(callback != null)
				callback.onItemsLoaded(models, requestType);
		}	
	}
	
}
