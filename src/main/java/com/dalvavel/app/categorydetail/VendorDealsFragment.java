/*
 * Shows the deals of the vendor that the host activity supplies, or a login prompt when deals are
 * not open to the current user. onActivityCreated binds the views, builds the list adapter and a
 * ReviewPresenter, and then calls loadDeals. loadDeals asks the host, through ReviewFormState, for
 * the provider and passes its id and dealsPage to the presenter. The presenter reports back
 * through showLoading, hideLoading, onReviewsLoaded and onResult. onRetry runs the same load
 * again, so the host can re-request once its details or the login state change.
 */
package com.dalvavel.app.categorydetail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.adapter.DealsListAdapter;
import com.dalvavel.app.categorydetail.callback.ReviewActions;
import com.dalvavel.app.categorydetail.callback.ReviewFormState;
import com.dalvavel.app.categorydetail.contract.ReviewCallbacks;
import com.dalvavel.app.categorydetail.model.VendorIdRequest;
import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;
import com.dalvavel.app.categorydetail.presenter.ReviewPresenter;
import com.dalvavel.app.deals.TermsConditionsDialog;
import com.dalvavel.app.deals.query.DealItem;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;

public final class VendorDealsFragment extends TrackedFragment
    implements ReviewCallbacks.ReviewLoadListener, ReviewActions, View.OnClickListener  {

  /**
   * The last list handed to onReviewsLoaded, also shared with the adapter; it is null until then,
   * and onResult treats null and empty alike as "no deals".
   */
  private ArrayList<DealItem> deals;

  private RelativeLayout loadingLayout;
  private RelativeLayout noResultLayout;
  private RelativeLayout loginSignupLayout;
  private TextView noResultMessage;
  private ImageView needleImage;
  private RelativeLayout rootLayout;
  private DealsListAdapter dealsAdapter;

  /**
   * Held as the item-click contract; calling onItemClick is what starts a deals request.
   */
  private ReviewCallbacks.ReviewItemClickListener presenter;

  /**
   * Read from the "deal_id" argument in onCreate and sent with every request made by loadDeals.
   */
  private int dealsPage;

  /**
   * The given value travels in the arguments, is kept as dealsPage and later passed to the
   * presenter with each request.
   */
  public static VendorDealsFragment newInstance(int page) {
    VendorDealsFragment fragment = new VendorDealsFragment();
    Bundle args = new Bundle();
    args.putInt("deal_id", page);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_vendor_deals, container, false);
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is read without a check, so the fragment must be created through newInstance.
    dealsPage = getArguments().getInt("deal_id");
  }

  @Override protected final String getScreenName() {
    return "";
  }

  @Override public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Not null here, because onCreateView has already returned the inflated layout.
    final View root = getView();
    RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerViewDeals);
    rootLayout = (RelativeLayout) root.findViewById(R.id.rootLayout);
    noResultLayout = (RelativeLayout) root.findViewById(R.id.relativeLayoutNoResultFound);
    noResultMessage = (TextView) noResultLayout.findViewById(R.id.textViewNoResultFoundMessage);
    noResultMessage.setTypeface(CommonUtils.getRegularTypeface());
    loadingLayout = (RelativeLayout) root.findViewById(R.id.relativeLayoutBottom);
    // Both overlays start hidden; showLoading and loadDeals make them visible only when needed.
    loadingLayout.setVisibility(View.GONE);
    needleImage = (ImageView) root.findViewById(R.id.imageViewNeedle);
    loginSignupLayout = (RelativeLayout) root.findViewById(R.id.loginSignupParent);
    loginSignupLayout.setVisibility(View.GONE);

    Button btnLoginSignup = (Button) loginSignupLayout.findViewById(R.id.buttonLogin);
    btnLoginSignup.setOnClickListener(this);
    loginSignupLayout.findViewById(R.id.toolbarLayout).setVisibility(View.GONE);

    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    dealsAdapter = new DealsListAdapter(new DealClickAdapterListener());
    recyclerView.setAdapter(dealsAdapter);

    // Must be created before loadDeals, which calls presenter.onItemClick.
    presenter = new ReviewPresenter(this);
    loadDeals();
  }

  private void loadDeals() {
    // A request is made only for a verified user or when deals are enabled for users who are not
    // logged in; otherwise only the login prompt is shown and nothing loads.
    if (UserPreferences.isUserVerified()
        || UserPreferences.isDealsForNonLoggedIn()) {
      loginSignupLayout.setVisibility(View.GONE);
      FragmentActivity activity = this.getActivity();
      // If the host is not a ReviewFormState, or its provider is still null, nothing is requested
      // and nothing is shown; a later onRetry from the host repeats the attempt.
      if (activity != null && activity instanceof ReviewFormState) {
        final ProviderDetail provider =
            ((ReviewFormState) activity).getProvider();
        if (provider != null) {
          final String vendorId = provider.providerId;
          final VendorIdRequest request = new VendorIdRequest();
          request.vendorId = vendorId;
          presenter.onItemClick(request, dealsPage);
        }
      }
    } else {
      loginSignupLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The only view registered with this listener is the login button.
   */
  @Override public final void onClick(View v) {
    FragmentActivity activity = this.getActivity();
    if (activity != null && activity instanceof ReviewFormState) {
      ((ReviewFormState) activity).openLoginForDeals();
    }
  }

  @Override public final void showLoading() {
    // The check keeps repeated calls from restarting the needle animation while the overlay is
    // already visible.
    if (loadingLayout.getVisibility() != View.VISIBLE) {
      final Animation progressAnim =
          AnimationUtils.loadAnimation(RpmApplication.appContext, R.anim.progress_anim);
      needleImage.startAnimation(progressAnim);
      loadingLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override public final void hideLoading() {
    needleImage.clearAnimation();
    loadingLayout.setVisibility(View.GONE);
  }

  @Override public final void onRetry() {
    loadDeals();
  }

  /**
   * The deals last stored decide the outcome: with none, an error message "x" shows the no-result
   * view with "x", and no error shows text_no_deals; with deals present, the no-result view is
   * hidden and an error only raises a snackbar over the list.
   */
  @Override public final void onResult(String message, boolean hasError) {
    if (CommonUtils.isEmptyCollection(deals)) {
      if (hasError) {
        showNoResult(message);
      } else {
        showNoResult(RpmApplication.appContext.getString(R.string.text_no_deals));
      }
    } else {
      noResultLayout.setVisibility(View.GONE);
      if (hasError) {
        MessageUtils.showSnackbar(rootLayout, message);
      }
    }
  }

  @Override public final void onReviewsLoaded(ArrayList<DealItem> reviews) {
    // The fragment and the adapter hold the same list, so positions from adapter clicks index into
    // deals.
    deals = reviews;
    dealsAdapter.deals = reviews;
    // Notify the adapter's observers that the data set changed
    dealsAdapter.notifyDataSetChanged();
  }

  private void showNoResult(String message) {
    // A blank or null message falls back to the generic technical-error text, so the view never
    // shows empty.
    if (CommonUtils.isBlank(message)) {
      message = RpmApplication.appContext.getString(R.string.error_tech_error);
    }

    noResultLayout.setVisibility(View.VISIBLE);
    noResultMessage.setText(message);
    ((ImageView) noResultLayout.findViewById(R.id.imageView)).setVisibility(View.GONE);
  }

  private void showTermsDialog(int position) {
    // position comes from the adapter, which displays this same list.
    DealItem dealItem = deals.get(position);
    if (dealItem != null) {
      TermsConditionsDialog.newInstance(dealItem.dealId)
          .show(getFragmentManager(), "");
    }
  }

  private final class DealClickAdapterListener implements
      DealClickListener {

    @Override public final void onDealClick(View v, int position) {

      // Only a tap on the terms text acts; every other view id is ignored.
      switch (v.getId()) {
        case R.id.textViewTerms:
          showTermsDialog(position);
          break;
        default:
          break;
      }
    }
  }

  public interface OnDealClickListener {
    void onDealClick(View view, int position);
  }

}
