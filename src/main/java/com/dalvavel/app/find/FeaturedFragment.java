package com.dalvavel.app.find;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.searchresult.SearchResultScreen;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;

/**
 * Card for one featured category. Its arguments are set by newInstance and copied to fields in onCreate.
 */
public final class FeaturedFragment extends TrackedFragment {
  private String title;
  private String description;
  private String imageUrl;
  private String detailUrl;
  private String vendorUrl;
  private int categoryId;
  private boolean showMap;

  /**
   * Creates a new fragment instance from given arguments.
   *
   * @param title
   *          Title to show
   * @param description
   *          Description to show
   * @param imageUrl
   *          URL of category image to show
   * @param detailUrl
   *          Url to load the list of vendors
   * @param vendorUrl
   *          Url of a single vendor; if set, its detail screen is opened
   * @param categoryId
   *          Category id
   * @param showMap
   *          True if want to show vendors on map
   * @return the new fragment
   */
  public static FeaturedFragment newInstance(String title, String description,
                                             String imageUrl, String detailUrl, String vendorUrl,
                                             int categoryId, boolean showMap) {
    FeaturedFragment fragment = new FeaturedFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("description", description);
    args.putString("imageUrl", imageUrl);
    args.putString("detailUrl", detailUrl);
    args.putString("vendorUrl", vendorUrl);
    args.putInt("categoryId", categoryId);
    args.putBoolean("showMap", showMap);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.featured_fragment_layout,
        container, false);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      title = args.getString("title");
      description = args.getString("description");
      imageUrl = args.getString("imageUrl");
      detailUrl = args.getString("detailUrl");
      vendorUrl = args.getString("vendorUrl");
      categoryId = args.getInt("categoryId");
      showMap = args.getBoolean("showMap");
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    View v = getView();

    // featured_fragment_layout must contain featuredRoot. The whole card is the click target.
    RelativeLayout root = (RelativeLayout) v.findViewById(R.id.featuredRoot);
    final NetworkImageView networkImageViewFeaturedIcon = (NetworkImageView)
        v.findViewById(R.id.imageViewFeaturedIcon);
    TextView textViewFeaturedTitle = (TextView) v.findViewById(R.id.featuredTitle);
    TextView textViewFeaturedDesc = (TextView) v.findViewById(R.id.featuredDesc);

    Typeface regularFont = CommonUtils.getRegularTypeface();
    textViewFeaturedTitle.setTypeface(regularFont);
    textViewFeaturedDesc.setTypeface(regularFont);

    textViewFeaturedTitle.setText(title);
    textViewFeaturedDesc.setText(description);
    networkImageViewFeaturedIcon.setImageUrl(imageUrl, VolleyManager.getInstance(
        RpmApplication.appContext).getImageLoader());
    // The same category placeholder covers both the default and the error image.
    networkImageViewFeaturedIcon.setDefaultImageResId(
        R.drawable.img_category_default);
    networkImageViewFeaturedIcon.setErrorImageResId(
        R.drawable.img_category_default);


    root.setOnClickListener(new CardClickListener());
  }
  /**
   * Opens the vendor list, or the vendor detail when a vendor url is set.
   */
  private final class CardClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // handle click
      if (CommonUtils.isBlank(vendorUrl)) {
        AnalyticsHelper.sendEvent(
            getString(R.string.ga_category_find_screen),
            getString(R.string.ga_action_button_click),
            getString(R.string.ga_label_find_featured_cat_click, detailUrl));
        Intent showVdr = new Intent(getActivity(), SearchResultScreen.class);
        showVdr.putExtra("srp_detail_url", detailUrl);
        // showMap is passed only on the list path.
        showVdr.putExtra("srp_is_show_map", showMap);
        startActivity(showVdr);
      } else {
        Intent sinVdr = new Intent(getActivity(), VendorDetailActivity.class);
        // The detail screen receives the vendor URL under the same "srp_detail_url" key that the
        // list uses for detailUrl.
        sinVdr.putExtra("srp_detail_url", vendorUrl);
        startActivity(sinVdr);
      }
    }

  }
}
