/*
 * Shows one vendor's details: a header with image, rating, review count and tags, four tabbed
 * fragments in a pager, and bottom buttons for quote and call. onCreate builds the tabs, reads the
 * intent extras and asks a DetailPresenterImpl to load srpDetailUrl. The presenter answers through
 * showProgress, hideProgress, showDetails, showError and hideContent. showDetails stores the
 * provider in detail, which the fragments read back through getProvider, and then either jumps to
 * the offers tab or tells every ReviewActions fragment to retry. onNewIntent handles returns from
 * the login flow, and the location callbacks drive openDirections.
 */
package com.dalvavel.app.categorydetail;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.activity.LocationActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.LoginScreen;
import com.dalvavel.app.categorydetail.callback.ReviewActions;
import com.dalvavel.app.categorydetail.callback.ReviewFormState;
import com.dalvavel.app.categorydetail.contract.DetailContract;
import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;
import com.dalvavel.app.categorydetail.presenter.DetailPresenterImpl;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.QuoteCategoryScreen;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.searchresult.CategoryDrawables;
import com.dalvavel.app.splash.LoginSignupScreen;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.List;

public class VendorDetailActivity extends LocationActivity implements View.OnClickListener,
    DetailContract.DetailView, ReviewFormState {

  /**
   * Loads and reloads the vendor details, reporting back through the DetailView methods of this
   * activity.
   */
  private DetailContract.DetailPresenter presenter;

  /**
   * Null until showDetails gets a non-empty array; openReviewScreen and openDirections dereference
   * it without a check.
   */
  private ProviderDetail detail;

  private CoordinatorLayout rootLayout;
  private AppBarLayout appBar;
  private TabLayout tabLayout;
  private VendorPagerAdapter pagerAdapter;
  private ViewPager viewPager;

  private Dialog progressDialog;

  private View topSection;
  private FrameLayout noInternetLayout;
  private RelativeLayout noResultLayout;
  TextView vendorName;
  TextView address;
  TextView totalReviews;
  TextView ratingText;
  RatingBar ratingBar;
  TextView tagsText;
  private NetworkImageView vendorImage;
  CollapsingToolbarLayout collapsingToolbar;

  private FloatingActionButton reviewFab;

  /**
   * From the "deal_id" extra, defaulting to 0, and handed to VendorDealsFragment when the pager
   * creates page 3.
   */
  private int dealId;

  /**
   * From the "coming_from" extra; showDetails compares it with three values to decide whether to
   * open the offers tab.
   */
  private int comingFrom;

  /**
   * getVendorId returns srpDetailUrl and getProviderId returns requestHashcode, and
   * openReviewScreen forwards both to the review screen.
   */
  private String requestHashcode, srpDetailUrl;

  /**
   * Set by the tab listener and re-tracked in onResume, so the returning screen view names the tab
   * on show.
   */
  private int currentTab = 0;

  @Override protected final String getScreenName() {
    return "";
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vendor_detail);

    toolbar = setupToolbar("");
    // toolbar is inherited; a transparent background lets the header image show behind it.
    toolbar.setBackgroundColor(CommonUtils.getColor(android.R.color.transparent));

    rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
    topSection = rootLayout.findViewById(R.id.vendorDetailTopSection);
    vendorImage = (NetworkImageView) rootLayout.findViewById(R.id.imageViewVendor);
    tabLayout = (TabLayout) findViewById(R.id.tabView);
    viewPager = (ViewPager) findViewById(R.id.viewPagerVendorDetail);
    collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbarCollapse);
    appBar = (AppBarLayout) findViewById(R.id.appBar);

    noInternetLayout = (FrameLayout) findViewById(R.id.frameLayoutNoInternet);
    noResultLayout = (RelativeLayout) findViewById(R.id.relativeLayoutNoResultFound);
    reviewFab = (FloatingActionButton) findViewById(R.id.fabReview);
    vendorName = (TextView) findViewById(R.id.textViewVendorName);
    address = (TextView) findViewById(R.id.textViewAddress);
    totalReviews = (TextView) findViewById(R.id.textViewTotalReviews);
    ratingText = (TextView) findViewById(R.id.textViewRating);
    ratingBar = (RatingBar) findViewById(R.id.ratingBarTop);
    tagsText = (TextView) findViewById(R.id.textViewTags);
    Button buttonGetQuote = (Button) findViewById(R.id.buttonGetQuote);
    Button buttonCall = (Button) findViewById(R.id.buttonCall);
    Button buttonRetry = (Button) findViewById(R.id.buttonRetry);

    Typeface typeface = CommonUtils.getRegularTypeface();

    buttonRetry.setTypeface(typeface);
    buttonGetQuote.setTypeface(typeface);

    buttonCall.setTypeface(typeface);

    buttonGetQuote.setOnClickListener(this);
    buttonCall.setOnClickListener(this);
    buttonRetry.setOnClickListener(this);
    reviewFab.setOnClickListener(this);

    // The adapter must be set before setupWithViewPager, which creates one tab per page, so the
    // loop below finds 4 tabs.
    pagerAdapter = new VendorPagerAdapter(this.getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    tabLayout.setupWithViewPager(viewPager);

    tabLayout.addOnTabSelectedListener(new VendorTabSelectedListener());

    String tabName = "";

    Typeface latoTypeface = CommonUtils.getRegularTypeface();
    final int tabSize = tabLayout.getTabCount();

    // Index 3 swaps in the offer layout, which also has the count badge that showDetails fills
    // later; every index then sets its name on the shared tabItem text view.
    for (int index = 0; index < tabSize; index++) {
      TabLayout.Tab tab = tabLayout.getTabAt(index);
      View view = this.getLayoutInflater().inflate(R.layout.tab_item_vendor_details_layout, null);
      switch (index) {
        case 0:
          tabName =
              this.getString(R.string.tab_name_vendor_overview);
          break;
        case 1:
          tabName =
              this.getString(R.string.tab_name_vendor_photos);
          break;
        case 2:
          tabName =
              this.getString(R.string.tab_name_vendor_reviews);
          break;
        case 3:
          view = this.getLayoutInflater()
              .inflate(R.layout.tab_item_vendor_details_offer_layout, null);
          TextView textView = (TextView) view.findViewById(R.id.tabItemOfferCount);
          textView.setTypeface(latoTypeface);
          tabName =
              this.getString(R.string.tab_name_vendor_offers);
          break;
      }
      TextView textView = (TextView) view.findViewById(R.id.tabItem);
      textView.setTypeface(latoTypeface);
      textView.setText(tabName);
      tab.setCustomView(view);
    }

    // The extras are read after the tabs are built, and the int ones default to 0 when absent.
    this.comingFrom = this.getIntent().getIntExtra("coming_from", 0);
    this.dealId = this.getIntent().getIntExtra("deal_id", 0);
    this.srpDetailUrl = this.getIntent().getStringExtra("srp_detail_url");
    this.requestHashcode =
        this.getIntent().getStringExtra("request_hashcode");

    this.presenter = new DetailPresenterImpl(this);
    // The detail request goes out at the end of onCreate, once every view the callbacks touch is
    // bound.
    this.presenter.loadDetails(this.srpDetailUrl);
  }

  /**
   * For 5008 the activity moves to the reviews tab, opens the review screen and retries the first
   * VendorDealsFragment found; for 5011 it moves to the offers tab and refreshes every
   * ReviewActions fragment. setIntent is not called, so getIntent() elsewhere still returns the
   * original intent.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null) {
      int cmoingFrom = intent.getIntExtra("coming_from", -1);
      if (cmoingFrom == 5008) {
        viewPager.setCurrentItem(2);
        openReviewScreen();
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
          // Entries in the fragment manager's list can be null and are skipped.
          if (fragment == null) continue;
          if (fragment instanceof VendorDealsFragment) {
            ((ReviewActions) fragment).onRetry();
            break;
          }
        }
      } else if (cmoingFrom == 5011) {
        viewPager.setCurrentItem(3);
        refreshFragments();
      }
      handleNotificationIntent();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // The dialog last shown by showProgress is dismissed so it does not outlive the activity.
    MessageUtils.dismissDialog(progressDialog);
  }

  @Override protected void onResume() {
    super.onResume();
    this.trackTab(currentTab);
  }

  @Override public final void showProgress() {
    // Each call replaces the reference, so hideProgress and onDestroy dismiss only the latest
    // dialog.
    progressDialog = MessageUtils.showProgressDialog(this);
  }

  @Override public final void hideProgress() {
    MessageUtils.dismissDialog(progressDialog);
  }

  @Override public final void showDetails(final ProviderDetail[] providerDetails) {
    // A null or empty array leaves the screen as it was; only the first provider is used.
    if (!CommonUtils.isEmptyArray(providerDetails)) {
      //Give priority to provider list details
      detail = providerDetails[0];

      // The distance passed in the intent overrides whatever the loaded provider carried.
      this.detail.distance =
          CommonUtils.trimSafe(getIntent().getStringExtra("distance"));

      setContentVisible(true);
      final int offersCount = detail.offers;

      if (tabLayout != null) {
        // Tab 3 carries the custom view from the offer layout, so it has the tabItemOfferCount
        // badge; a count of 0 hides the badge.
        TabLayout.Tab tab = tabLayout.getTabAt(3);
        if (tab != null) {
          TextView textViewOfferCount =
              (TextView) tab.getCustomView().findViewById(R.id.tabItemOfferCount);
          if (offersCount != 0) {
            textViewOfferCount.setText(String.valueOf(offersCount));
            textViewOfferCount.setVisibility(View.VISIBLE);
          } else {
            textViewOfferCount.setVisibility(View.GONE);
          }
        }
      }

      //Show image
      final ProviderDetail provider = detail;

      // Without a first photo the URL becomes "dummy"; with photo "a.jpg" it becomes
      // buildPath(imageBaseUrl, "thumbs", "a.jpg").
      String imageName = "";
      if (!CommonUtils.isEmptyArray(provider.images)) {
        imageName = provider.images[0].photo;
      }
      if (CommonUtils.isBlank(imageName)) {
        imageName = "dummy";
      } else {
        imageName =
            InputValidator.buildPath(provider.imageBaseUrl, "thumbs",
                imageName);
      }
      // The category drawable stands as both the placeholder and the error image while the network
      // image loads.
      final int defaultImage = CategoryDrawables.getCategoryDrawable(provider.catId);

      try {
        View topSection = this.topSection;
        String categoryName = InputValidator.getCategoryName(provider.catId);
        // The header background is looked up by name, as "jd_" plus the category name; if that
        // lookup raises NotFoundException, jd_service is used instead.
        int imageId = RpmApplication.appContext.getResources()
            .getIdentifier("jd_" + categoryName, "drawable", RpmApplication.appContext.getPackageName());
        CommonUtils.setBackground(topSection, CommonUtils.getDrawable(imageId));
      } catch (Resources.NotFoundException exception) {
        CommonUtils.setBackground(this.topSection,
            CommonUtils.getDrawable(R.drawable.jd_service));
      }

      vendorImage.setErrorImageResId(defaultImage);
      vendorImage.setDefaultImageResId(defaultImage);
      vendorImage.setImageUrl(imageName,
          VolleyManager.getInstance(RpmApplication.appContext).getImageLoader());

      vendorName.setText(provider.name);
      address.setText(provider.locality);

      int totalReviewCount = 0;
      // Null reviews count as 0: a total of 0 shows text_no_reviews, 1 shows the single-review
      // text, and 7 formats jd_total_reviews with "7".
      if (provider.reviews != null) totalReviewCount = provider.reviews.total;
      if (totalReviewCount == 0) {
        totalReviews.setText(getString(R.string.text_no_reviews));
      } else if (totalReviewCount == 1) {
        totalReviews.setText(getString(R.string.jd_one_review));
      } else {
        totalReviews.setText(
            String.format(getString(R.string.jd_total_reviews), String.valueOf(totalReviewCount)));
      }

      // An unparsable rating such as "abc" leaves 0, so the bar shows empty instead of failing.
      float rating = 0.0f;
      final String strRating = CommonUtils.trimSafe(provider.rating);
      try {
        rating = Float.parseFloat(strRating);
      } catch (NumberFormatException e) {
        // Silently suppress
        // Certainly not a number, set zero and continue
      }

      ratingBar.setRating(rating);

      // The rating text is shown as given, trimmed, with a background from getRatingColor, and is
      // hidden when blank.
      if (CommonUtils.isBlank(provider.rating)) {
        ratingText.setVisibility(View.GONE);
      } else {
        ratingText.setVisibility(View.VISIBLE);
        ratingText.setText(CommonUtils.trimSafe(provider.rating));
        ratingText.setBackgroundColor(CommonUtils.getRatingColor(provider.rating));
      }

      tagsText.setText(detail.tags);

      // verticalOffset runs from 0 when fully expanded to minus the scroll range when fully
      // collapsed; with a range of 300, -300 sets the name, while 0 or -150 clear both titles.
      appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
        @Override public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
          // Show the vendor name in the toolbar only when the app bar is fully collapsed
          if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
            textViewToolbarTittle.setText(provider.name);
          } else if (verticalOffset == 0) {
            textViewToolbarTittle.setText("");
            collapsingToolbar.setTitle("");
          } else {
            textViewToolbarTittle.setText("");
            collapsingToolbar.setTitle("");
          }
        }
      });

      // For these three values the pager moves to the offers tab; for any other value every
      // ReviewActions fragment is told to retry now that getProvider returns the loaded detail.
      if (comingFrom == 5010
          || comingFrom == 5016
          || comingFrom == 5017
          ) {
        viewPager.setCurrentItem(3);
      } else {
        refreshFragments();
      }
    }
  }

  @Override public final void openLoginScreen(int requestCode) {
    Intent intent = new Intent(this, LoginSignupScreen.class);
    // The request code travels as "coming_from"; 5008 is the value onNewIntent handles by
    // reopening the review screen.
    intent.putExtra("coming_from", requestCode);
    startActivity(intent);
  }

  /**
   * showError and hideContent both hide the content and show one of the two message layouts,
   * hiding the other one.
   */
  @Override public final void showError(String errorMsg) {
    setContentVisible(false);
    TextView textViewErrorMessage = (TextView) findViewById(R.id.textViewNoResultFoundMessage);
    textViewErrorMessage.setText(errorMsg);
    textViewErrorMessage.setTypeface(CommonUtils.getRegularTypeface());
    noResultLayout.setVisibility(View.VISIBLE);
    noInternetLayout.setVisibility(View.GONE);
  }

  @Override public final void hideContent() {
    setContentVisible(false);
    noInternetLayout.setVisibility(View.VISIBLE);
    TextView textView = (TextView) noInternetLayout.findViewById(R.id.textViewNoInternet);
    textView.setTypeface(CommonUtils.getRegularTypeface());
    noResultLayout.setVisibility(View.GONE);
  }

  @Override public final void onLocationFound() {
    // Opens directions from the location stored in the application preferences.
    openDirections(RpmApplication.appPreferences);
  }

  @Override public final void onLocationDenied() {
    MessageUtils.showSnackbarAction(rootLayout,
        getString(R.string.msg_permission_enable_location_permission),
        getString(R.string.action_settings),
        new View.OnClickListener() {
          // The snackbar action opens this app's system settings page, where the location
          // permission can be granted.
          @Override public final void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
          }
        });
  }

  @Override public final void openLoginForDeals() {
    Intent intent = new Intent(this, LoginScreen.class);
    // 5011 is the same value onNewIntent checks for to jump to the offers tab and refresh the
    // fragments.
    intent.putExtra("coming_from", 5011);
    startActivity(intent);
  }

  @Override public final ProviderDetail getProvider() {
    return detail;
  }

  @Override public final String getVendorId() {
    return srpDetailUrl;
  }

  @Override public final String getProviderId() {
    return requestHashcode;
  }

  @Override public final void onSubmit() {
    // With a stored location, directions open at once; otherwise a location request is made first.
    if (RpmApplication.appPreferences != null) {
      openDirections(RpmApplication.appPreferences);
    } else {
      requestLocation();
    }
  }

  @Override public final void onDismiss() {
    openReviewScreen();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.buttonGetQuote:
        AnalyticsHelper.sendEvent(getString(R.string.ga_category_vendor_detail_screen),
            getString(R.string.ga_action_button_click),
            getString(R.string.ga_label_vendor_detail_get_quote));
        // detail is null until the details load, so the tap does nothing before then.
        if (detail == null) break;
        // quotes decides between opening the quote flow for this provider and a snackbar saying
        // quotes are unavailable.
        if (detail.quotes) {
          Intent intent = new Intent(this, QuoteCategoryScreen.class);
          intent.putExtra("coming_from", 5015);
          intent.putExtra("vendor_id", detail.providerId);
          startActivity(intent);
        } else {
          MessageUtils.showSnackbar(rootLayout, getString(R.string.text_quote_not_availble));
        }
        break;
      case R.id.buttonCall:
        AnalyticsHelper.sendEvent(getString(R.string.ga_category_vendor_detail_screen),
            getString(R.string.ga_action_button_click),
            getString(R.string.ga_label_vendor_detail_call_click));
        if (detail != null) {
          MessageUtils.showContactOptions(detail.contact, rootLayout, getFragmentManager(),
              this);
        }
        break;
      case R.id.fabReview:
        openReviewScreen();
        break;
      case R.id.buttonRetry:
        noInternetLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
        // The reload reads "srp_detail_url" from the original intent, the same value that onCreate
        // loaded.
        presenter.reloadDetails(getIntent().getStringExtra("srp_detail_url"));
        break;

      default:
        break;
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // resultCode 1115 shows the review-submitted message whatever the request code; request 1025
    // needs RESULT_OK to show the report message.
    if (resultCode == 1115) {
      MessageUtils.showSnackbar(rootLayout, getString(R.string.text_review_submitted));
    } else if (requestCode == 1025
        && resultCode == RESULT_OK) {
      MessageUtils.showSnackbar(rootLayout, getString(R.string.success_report_error));
    }
  }

  /**
   * Needs detail to be non-null for the destination coordinates.
   */
  private void openDirections(GeoLocation location) {

    String sourceLat = String.valueOf(location.latitude);
    String sourceLon = String.valueOf(location.longitude);
    String destinationLat = "" + detail.lat;
    String destinationLon = "" + detail.lon;

    // The source and destination pairs go into a maps directions URL as "lat,lon" strings.
    String path = "http://maps.google.com/maps?f=d&hl=en&saddr=" + sourceLat + "," + sourceLon + "&daddr="
        + destinationLat
        + "," + destinationLon;

    String uri = path;
    boolean isMapFound = false;

    // The maps app is tried first; if it cannot handle the intent, any app that can view the URL
    // is tried, and if neither resolves, a snackbar is shown.
    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
    i.setPackage("com.google.android.apps.maps");
    if (i.resolveActivity(getPackageManager()) != null) {
      startActivity(i);
      isMapFound = true;
    } else {
      i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(path));
      if (i.resolveActivity(getPackageManager()) != null) {
        startActivity(i);
        isMapFound = true;
      }
    }
    if (!isMapFound) {
      MessageUtils.showSnackbar(rootLayout, getString(R.string.map_unavailable));
    }
  }

  /**
   * Shows or hides the header, the tabs, the pager and the bottom buttons together, so loaded
   * content and the message layouts never appear at once.
   */
  private void setContentVisible(boolean isVisible) {
    View buttonLayout = rootLayout.findViewById(R.id.bottomButtons);
    if (isVisible) {
      topSection.setVisibility(View.VISIBLE);
      tabLayout.setVisibility(View.VISIBLE);
      viewPager.setVisibility(View.VISIBLE);
      buttonLayout.setVisibility(View.VISIBLE);
    } else {
      topSection.setVisibility(View.GONE);
      tabLayout.setVisibility(View.GONE);
      viewPager.setVisibility(View.GONE);
      buttonLayout.setVisibility(View.GONE);
    }
  }

  private void trackTab(int tabNumber) {
    //ga tracking
    String screenName = "";
    // A tab number outside 0 to 3 sends a screen view with an empty name.
    if (tabNumber == 0) {
      screenName = getString(R.string.ga_vendor_overview);
    } else if (tabNumber == 1) {
      screenName = getString(R.string.ga_vendor_photos);
    } else if (tabNumber == 2) {
      screenName = getString(R.string.ga_vendor_reviews);
    } else if (tabNumber == 3) {
      screenName = getString(R.string.ga_vendor_offers);
    }

    // Send a screen view.
    tracker.setScreenName(screenName);
    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
  }

  private void openReviewScreen() {
    AnalyticsHelper.sendEvent(getString(R.string.ga_category_vendor_detail_screen),
        getString(R.string.ga_action_button_click),
        getString(R.string.ga_label_vendor_detail_write_review));
    // A verified user opens the review screen with request code 1114; anyone else goes to login
    // with 5008, which onNewIntent turns back into this call. detail must be non-null here.
    if (UserPreferences.isUserVerified()) {
      Intent intent = new Intent(this, ReviewScreen.class);
      intent.putExtra("vendor_id", detail.providerId);
      intent.putExtra("cat_id", detail.catId);
      intent.putExtra("srp_detail_url", srpDetailUrl);
      intent.putExtra("request_hashcode", requestHashcode);
      startActivityForResult(intent, 1114);
    } else {
      openLoginScreen(5008);
    }
  }

  /**
   * Asks every ReviewActions fragment the manager currently holds to load again.
   */
  private void refreshFragments() {
    final List<Fragment> fragments = getSupportFragmentManager().getFragments();
    for (Fragment fragment : fragments) {
      if (fragment == null) continue;

      if (fragment instanceof ReviewActions) {
        ((ReviewActions) fragment).onRetry();
      }
    }
  }

  private final class VendorPagerAdapter extends FragmentStatePagerAdapter {

    public VendorPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Positions outside 0 to 3 return null, so getCount() must stay at 4.
     */
    @Override public final Fragment getItem(int position) {
      Fragment fragment = null;
      switch (position) {
        case 0:
          fragment = VendorOverviewFragment.newInstance();
          break;
        case 1:
          fragment = VendorPhotosFragment.newInstance();
          break;
        case 2:
          fragment = VendorReviewFragment.newInstance();
          break;
        case 3:
          fragment = VendorDealsFragment.newInstance(dealId);
          break;
      }

      return fragment;
    }

    @Override public final int getCount() {
      return 4;
    }

    /**
     * Titles stay empty because each tab shows its text through the custom view set in onCreate.
     */
    @Override public final CharSequence getPageTitle(int position) {
      return "";
    }
  }

  /**
   * The review button appears only while tab 2 is selected: leaving any tab hides it, and
   * selecting tab 2 shows it, so moving from 2 to 3 hides it.
   */
  private final class VendorTabSelectedListener implements TabLayout.OnTabSelectedListener {

    @Override public final void onTabUnselected(TabLayout.Tab tab) {
      reviewFab.hide();
    }

    @Override public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override public final void onTabSelected(TabLayout.Tab tab) {
      int position = tab.getPosition();
      currentTab = position;
      trackTab(position);
      if (position == 2) {
        reviewFab.show();
      }
    }
  }
}
