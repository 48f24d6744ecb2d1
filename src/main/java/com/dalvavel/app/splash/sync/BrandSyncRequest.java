/*
 * Downloads the car brand list with a GET request, replaces the brand table with it, then reports
 * the brands to the callback. execute sends the request with this object as both response and
 * error listener. onResponse turns each BrandItem into a row of trimmed values and hands the rows
 * to a DbWriteTask. Its BrandsDoneCallback calls onItemsLoaded only after the write completes
 * without error. Network failures go to MessageUtils.handleResponse instead.
 */
package com.dalvavel.app.splash.sync;

import android.content.ContentValues;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.splash.model.BrandItem;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class BrandSyncRequest extends BaseRequest {

	RequestCallback callback = null;
	
	private HttpRequest request = null;

	/**
	 * Constructor takes the request type and a callback, which may be null.
	 */
	public BrandSyncRequest(int requestType, RequestCallback listener) {

		this.requestType = requestType;
		this.callback = listener;

		// The callback hears about the status change as soon as the request object is built,
		// before execute is called.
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

		BrandItem[] responseItems = (BrandItem[]) result;
		
		int length = 0;
		// A null response becomes an empty row array, so the write task still runs and empties the
		// table, and the callback receives null.
		length = responseItems!=null?responseItems.length:0;

		ContentValues[] values = new ContentValues[length];
		
		for (int i = 0; i < length; i++) {
			
			ContentValues cvalues = new ContentValues();

			BrandItem item = responseItems[i];
			cvalues.put("brand_id", CommonUtils.trimSafe(item.brandId));
			cvalues.put("brand_label", CommonUtils.trimSafe(item.brandLabel));
			cvalues.put("brand_logo", CommonUtils.trimSafe(item.brandLogo));
			cvalues.put("brand_priority", CommonUtils.trimSafe(item.brandPriority));
						
			values[i] = cvalues;
		}
		
		new DbWriteTask(ProviderUris.tableBrandUri, values, new BrandsDoneCallback(responseItems)).execute();

	}

	@Override
	public final void execute(Object... params) {

		// 0 is a GET request
		new HttpRequest(RpmApplication.appContext).sendRequest(0, "https://api.motorapp.example/v1/brands", null, BrandItem[].class, RequestFactory.getDefaultHeaders(), this, this);		

	}
	
	
	private final class BrandsDoneCallback implements DoneCallback{
		
		private BrandItem[] brands = null;

		BrandsDoneCallback(BrandItem[] brands){
			this.brands = brands;
		}

		@Override
		public final void onComplete() {

			if(callback != null)
				callback.onItemsLoaded(brands, requestType);
		}	
	}
	
}
