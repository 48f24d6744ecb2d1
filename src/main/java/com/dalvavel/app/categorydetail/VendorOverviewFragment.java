/*
 * Shows a provider's overview in a RecyclerView, taking the data from the host activity through
 * ReviewFormState. populateOverview runs once the activity is created and again on onRetry. It
 * stores the provider in detail and wires up a VendorOverviewAdapter whose clicks come back to
 * OverviewClickListener. That listener either opens an error report screen with the provider's
 * category and id, or hands control back to the activity's onSubmit.
 */
package com.dalvavel.app.categorydetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.adapter.VendorOverviewAdapter;
import com.dalvavel.app.categorydetail.callback.ReviewActions;
import com.dalvavel.app.categorydetail.callback.ReviewFormState;
import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;
import com.dalvavel.app.ui.TrackedFragment;

public final class VendorOverviewFragment extends TrackedFragment implements ReviewActions {

    /**
     * Set only when populateOverview finds a provider. The click listener reads it, and clicks can
     * only arrive once the adapter exists, which is created in the same step.
     */
    private ProviderDetail detail;

    public static VendorOverviewFragment newInstance() {
        return new VendorOverviewFragment();
    }

    /**
     * Does nothing if the host activity is not a ReviewFormState or has no provider yet, which
     * leaves the list empty; onRetry can call it again later. It reads getView, so it must run
     * after onCreateView has returned the layout.
     */
    private void populateOverview() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ReviewFormState) {
            ProviderDetail provider = ((ReviewFormState) activity).getProvider();
            if (provider != null) {
                detail = provider;
                RecyclerView reviewsList;
                reviewsList = (RecyclerView) getView().findViewById(R.id.recyclerViewOverview);
                reviewsList.setLayoutManager(new LinearLayoutManager(activity));
                VendorOverviewAdapter overviewAdapter = new VendorOverviewAdapter(activity, provider, new OverviewClickListener());
                reviewsList.setAdapter(overviewAdapter);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vendor_overview_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateOverview();
    }

    @Override
    public void onRetry() {
        populateOverview();
    }

    /**
     * Routes clicks by view id, and ignores any id other than the two handled here.
     */
    private final class OverviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.textViewReportAnError:
                    AnalyticsHelper.sendEvent(RpmApplication.appContext.getString(R.string.ga_category_vendor_detail_screen),
                            RpmApplication.appContext.getString(R.string.ga_action_button_click), RpmApplication.appContext.getString(R.string.ga_label_vendor_detail_report_error_click));
                    // The activity starts the report screen, not the fragment, so the result for
                    // request code 1025 is delivered to the activity's onActivityResult.
                    Intent intent = new Intent(getActivity(), ReportErrorActivity.class);
                    intent.putExtra("cat_id", detail.catId);
                    intent.putExtra("vendor_id", detail.providerId);
                    getActivity().startActivityForResult(intent, 1025);
                    break;
                case R.id.imageViewMap:
                    FragmentActivity activity = getActivity();
                    // The map click logs its analytics event and calls onSubmit only when the host
                    // implements ReviewFormState.
                    if (activity instanceof ReviewFormState) {
                        AnalyticsHelper.sendEvent(RpmApplication.appContext.getString(R.string.ga_category_vendor_detail_screen),
                                RpmApplication.appContext.getString(R.string.ga_action_button_click), RpmApplication.appContext.getString(R.string.ga_label_vendor_detail_show_direction_click));
                        ReviewFormState formState = (ReviewFormState) activity;
                        formState.onSubmit();
                    }
                    break;
            }
        }
    }
}
