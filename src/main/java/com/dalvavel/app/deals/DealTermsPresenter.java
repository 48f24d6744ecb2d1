/*
 * Fetches the terms and conditions for one deal and routes the request callbacks to a
 * DealDetailView. fetchTerms puts the dealId in a DealDetailRequest and runs request type 56 with
 * a new TermsRequestListener. The listener shows loading on a status change and hides it on every
 * outcome. It then shows either an error message or the tnc array of the first response item.
 */
package com.dalvavel.app.deals;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.deals.contract.DealDetailContract;
import com.dalvavel.app.deals.query.DealDetailRequest;
import com.dalvavel.app.deals.query.TncResponse;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class DealTermsPresenter implements DealDetailContract.DealDetailPresenter {

	private final class TermsRequestListener implements RequestCallback {

		@Override
		public void onErrorDetailsLoaded(ErrorDetail[] errorDetails,
				int reqType) {
			view.hideLoading();
			// Server error details are not shown; a generic technical error string replaces them.
			view.showError(RpmApplication.appContext.getString(R.string.error_tech_error));
			
		}

		@Override
		public void onFailure(Exception exception, int reqType) {
			view.hideLoading();
			view.showError(MessageUtils.getErrorMessage(exception));
		}

		@Override
		public void onItemsLoaded(ResponseItem[] items, int reqType) {
			view.hideLoading();
			// Only the first item is used; an empty array or a null first item just hides loading
			// and shows neither terms nor an error.
			if (!CommonUtils.isEmptyArray(items) && items[0] != null) {
				TncResponse response = (TncResponse) items[0];
				view.showTerms(response.tnc);
			}
		}

		@Override
		public void onStatusChanged(int reqType) {
			view.showLoading();
		}
	}

	DealDetailContract.DealDetailView view;

	public DealTermsPresenter(DealDetailContract.DealDetailView dealDetailView) {
		this.view = dealDetailView;
	}

	@Override
	public void fetchTerms(int dealId) {
		DealDetailRequest request = new DealDetailRequest();
		request.dealId = dealId;
		// Each fetch creates its own listener, and the DealDetailRequest travels as the execute
		// parameter.
		RequestFactory.createRequest(56,
				new TermsRequestListener()).execute(request);
	}
}
