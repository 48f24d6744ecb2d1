/*
 * Builds the navigation drawer's content: a header with the user's name, email and photo, and a
 * RecyclerView of items whose taps open the app's screens, the store page, a share chooser or the
 * logout flow. onCreateView finds the views. onStart starts a CursorLoader on the profile provider
 * for verified users. onResume sets the guest or verified header state and attaches an adapter
 * wired to DrawerItemListener, and the loader fills in the name, email and photo from the first
 * profile row. Every item tap and header tap casts the host activity to HomeScreen to close the
 * drawer, so this fragment must be hosted by a HomeScreen.
 */
package com.dalvavel.app.dashboard;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bribetro.blooper.Blooper;
import com.bribetro.blooper.config.Config;
import com.bribetro.network.VolleyManager;
import com.dalvavel.app.activity.WebviewActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.facebook.FacebookLogin;
import com.dalvavel.app.authenticate.google.GoogleLogin;
import com.dalvavel.app.authenticate.google.GoogleLoginCallback;
import com.dalvavel.app.authenticate.logout.LogoutTask;
import com.dalvavel.app.car.MyCarsActivity;
import com.dalvavel.app.common.helper.sync.model.UserData;
import com.dalvavel.app.common.model.Attachment;
import com.dalvavel.app.common.ui.RoundNetworkImageView;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.deals.DealsActivity;
import com.dalvavel.app.feedback.FeedbackScreen;
import com.dalvavel.app.getquote.QuoteCategoryScreen;
import com.dalvavel.app.getquote.QuoteRequestListScreen;
import com.dalvavel.app.profile.UserProfileActivity;
import com.dalvavel.app.splash.MeterScreen;
import com.dalvavel.app.suggestvendor.SuggestVendorActivity;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;

/**
 * Drawer fragment with a header (name, email, photo) and an item list. Header content depends on
 * UserPreferences.isUserVerified(), and onResume() attaches a new adapter each time it runs.
 */
public class NavigationDrawer extends TrackedFragment {
	/**
	 * Gets its LinearLayoutManager once in onCreateView and a new adapter on every onResume.
	 */
	private RecyclerView navigationList=null;
	/**
	 * Sent as the coming_from extra when a guest taps the header; nothing shown here assigns it,
	 * so it stays 0.
	 */
	int comingFrom=0;



	/**
	 * Header views shared by onResume, which sets the guest state, and the profile loader, which
	 * fills them in for verified users.
	 */
	TextView nameTextView;
	TextView emailTextView;
	NetworkImageView profileImageView;

	/**
	 * Calls execute() on a new LogoutTask and, right after it returns, opens MeterScreen and
	 * finishes the host activity. startActivity comes before finish() so the next screen is
	 * launched while the activity is still running.
	 */
	private void logout(){
		LogoutTask logoutTask = new LogoutTask();
		logoutTask.execute();
		Intent intent = new Intent(getActivity(), MeterScreen.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view=inflater.inflate(com.pitzop.app.R.layout.fragment_navigation_drawer, container, false);

		nameTextView=(TextView) view.findViewById(com.pitzop.app.R.id.textViewName);
		emailTextView=(TextView) view.findViewById(com.pitzop.app.R.id.textViewEmail);
		// The layout's view is a RoundNetworkImageView, but the field only needs the
		// NetworkImageView calls for the default image and URL loading.
		profileImageView=(RoundNetworkImageView)view.findViewById(com.pitzop.app.R.id.roundedImageView);
		// Placeholder only until onResume() runs, which sets it again for guest or verified users.
		profileImageView.setDefaultImageResId(com.pitzop.app.R.drawable.img_default_user);
		navigationList=(RecyclerView) view.findViewById(com.pitzop.app.R.id.recyclerView);

		LinearLayout linearLayoutTopSection=(LinearLayout) view.findViewById(com.pitzop.app.R.id.linearLayoutTopSection);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());

		navigationList.setLayoutManager(linearLayoutManager);
		// Only the header section gets a click listener here; item taps arrive through the
		// adapter's NavigationItemListener instead.
		linearLayoutTopSection.setOnClickListener(new TopSectionClickListener());

		// The same typeface goes on the two header texts and on the follower and following labels,
		// which are not kept as fields.
		Typeface typeface=CommonUtils.getRegularTypeface();


		TextView textViewFollowers=(TextView) view.findViewById(com.pitzop.app.R.id.textViewFollowers);
		TextView textViewFollowing=(TextView) view.findViewById(com.pitzop.app.R.id.textViewFollowing);
		nameTextView.setTypeface(typeface);
		emailTextView.setTypeface(typeface);
		textViewFollowers.setTypeface(typeface);
		textViewFollowing.setTypeface(typeface);

		return view;
	}

	@Override
	protected final String getScreenName() {
		return "";
	}

	/**
	 * The profile loader with id 0 starts only for verified users. Guests keep the greeting that
	 * onResume() sets.
	 */
	@Override
	public final void onStart(){
		super.onStart();
		if(UserPreferences.isUserVerified()){
			// On later onStart calls, initLoader reuses the loader with id 0 and just swaps in the
			// new callbacks, delivering its last result again, so the profile query is not
			// restarted each time.
			getLoaderManager().initLoader(0, null, new UserLoaderCallbacks());
		}
	}

	@Override
	public final void setUserVisibleHint(boolean flag) {
		super.setUserVisibleHint(flag);
	}


	@Override
	public final void onResume(){
		super.onResume();	
		// Runs after onStart each time the fragment resumes, so a user who is no longer verified
		// sees the guest greeting again. For verified users only the placeholder image and the
		// email visibility are reset here; the name, the email text and the photo URL come from
		// the loader.
		if(!UserPreferences.isUserVerified()){
			profileImageView.setDefaultImageResId(com.pitzop.app.R.drawable.nav_logo);
			nameTextView.setText(getString(com.pitzop.app.R.string.text_hello_guest));
			emailTextView.setVisibility(View.GONE);
		}else{
			profileImageView.setDefaultImageResId(com.pitzop.app.R.drawable.img_default_user);
			emailTextView.setVisibility(View.VISIBLE);
		}
		// Each adapter gets the current activity and a new DrawerItemListener, through which item
		// taps come back as positions.
		NavigationDrawerAdapter navigationDrawerAdapter=new NavigationDrawerAdapter(getActivity(),new DrawerItemListener());
		navigationList.setAdapter(navigationDrawerAdapter);
	}

	/**
	 * Maps tapped positions to actions using two position tables. The secondary table has no quote
	 * request list or logout entry, so from Suggest Vendor onward its positions are one lower; for
	 * example, Deals is 4 in onItemSelected and 3 in onSecondaryItemSelected.
	 */
	private final class DrawerItemListener implements NavigationItemListener{

		@Override
		public void onItemSelected(int position) {
			Intent intent;
			// Positions without a case (5, 9 or any other value) only close the drawer, which the
			// code after the switch does for every position.
			switch (position) {

			// Most branches send a navigation-drawer button-click analytics event labelled for the
			// item before starting its screen; position 2 opens QuoteRequestListScreen without
			// one.
			case 0:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_my_cars));
				intent=new Intent(getActivity(),MyCarsActivity.class);
				startActivity(intent);
				break;

			case 1:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_get_quote));
				intent=new Intent(getActivity(), QuoteCategoryScreen.class);
				// Both position tables send the same coming_from value of 5012.
				intent.putExtra("coming_from", 5012);

				startActivity(intent);
				break;
				
			case 2:
				intent=new Intent(getActivity(), QuoteRequestListScreen.class);
				startActivity(intent);
				break;	

				
			case 3:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_drop_pin));
				intent=new Intent(getActivity(), SuggestVendorActivity.class);
				startActivity(intent);
				break;

			case 4:			
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_deals));
				intent=new Intent(getActivity(), DealsActivity.class);
				startActivity(intent);
				break;					

			case 6:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_rate_us));
				final String appPackageName = getActivity().getPackageName();
				// Tries the store app through a market: URI first. If no activity handles it,
				// startActivity throws ActivityNotFoundException and the web store page for the
				// same package id opens instead.
				try {
					Intent rateApp= new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
					startActivity(rateApp);
				} catch (android.content.ActivityNotFoundException anfe) {
					Intent rateApp= new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
					startActivity(rateApp);
				}
				break;
				
			case 7:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_share_app));	
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// The share text is the share_app_msg string with the app link appended straight
				// after it; no separator is added here.
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(com.pitzop.app.R.string.share_app_msg)+"http://app.example/mobileapp" );
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(com.pitzop.app.R.string.share_app_subject));
				Intent shareIntent=Intent.createChooser(sendIntent, getResources().getText(com.pitzop.app.R.string.chooser_send_to));
				// The chooser starts only if some activity can handle the plain-text ACTION_SEND;
				// otherwise nothing opens and the drawer just closes.
				if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(shareIntent);
				}
				break;

			case 8:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_feedback));
				intent=new Intent(getActivity(), FeedbackScreen.class);
				// Started through the host activity rather than the fragment, so the result for
				// request code 1119 goes to the activity's onActivityResult.
				getActivity().startActivityForResult(intent, 1119);
				((HomeScreen)getActivity()).closeNavigationDrawer();
				break;

			case 10:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_aboutus));
				intent=new Intent(getActivity(),AboutUs.class);
				startActivity(intent);
				break;
			case 11:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_lable_navigation_faq));
				intent=new Intent(getActivity(),WebviewActivity.class);
				intent.putExtra("webview_url", "file:///android_asset/html/FAQs.html");
				startActivity(intent);
				break;
			case 12:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_logout));
				// Login method 3 goes through GoogleLogin and method 2 through FacebookLogin. Each
				// of these resets Blooper, calls Config.saveUid and clears the user session before
				// logout(). Method 1 and any other value only run logout().
				switch(UserPreferences.getLoginMethod()){

				case 1:
					logout();
					break;

				case 3:
					Blooper.reset();
					Config.saveUid("");
					UserPreferences.clearUserSession();
					// The GoogleLogin is only constructed here, with a LogoutCallback that ignores
					// both of its callbacks; no method is called on the object.
					new GoogleLogin(new LogoutCallback(), getActivity());
					logout();
					break;

				case 2:
					Blooper.reset();
					Config.saveUid("");
					UserPreferences.clearUserSession();
					(new FacebookLogin(getActivity())).logOut();
					logout();
					break;

				default:
					logout();
					break;
				}
				break;

			}
			((HomeScreen)getActivity()).closeNavigationDrawer();
		}

		@Override
		public void onSecondaryItemSelected(int position) {
			Intent intent;
			// Same actions as onItemSelected, keyed by the shorter secondary table described on
			// the class.
			switch (position) {
			
			case 0:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_my_cars));
				intent=new Intent(getActivity(),MyCarsActivity.class);
				startActivity(intent);
				break;

			case 1:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_get_quote));
				intent=new Intent(getActivity(), QuoteCategoryScreen.class);
				intent.putExtra("coming_from", 5012);

				startActivity(intent);
				break;
				
			case 2:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_drop_pin));
				intent=new Intent(getActivity(), SuggestVendorActivity.class);
				startActivity(intent);
				break;			

			case 3:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_deals));
				intent=new Intent(getActivity(), DealsActivity.class);
				startActivity(intent);
				break;				

			case 5:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_rate_us));
				final String appPackageName = getActivity().getPackageName();
				try {
					Intent rateApp= new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
					startActivity(rateApp);
				} catch (android.content.ActivityNotFoundException anfe) {
					Intent rateApp= new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
					startActivity(rateApp);
				}
				break;
			
			case 6:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_share_app));	
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(com.pitzop.app.R.string.share_app_msg)+"http://app.example/mobileapp" );
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(com.pitzop.app.R.string.share_app_subject));
				Intent shareIntent=Intent.createChooser(sendIntent, getResources().getText(com.pitzop.app.R.string.chooser_send_to));
				if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(shareIntent);
				}
				break;
			
			case 7:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_feedback));
				intent=new Intent(getActivity(), FeedbackScreen.class);
				getActivity().startActivityForResult(intent, 1119);
				((HomeScreen)getActivity()).closeNavigationDrawer();
				break;

						
			case 9:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_label_navigation_aboutus));
				intent=new Intent(getActivity(),AboutUs.class);
				startActivity(intent);
				break;
				
			case 10:
				AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
						getString(com.pitzop.app.R.string.ga_lable_navigation_faq));
				intent=new Intent(getActivity(),WebviewActivity.class);
				intent.putExtra("webview_url", "file:///android_asset/html/FAQs.html");
				startActivity(intent);
				break;
			}
			((HomeScreen)getActivity()).closeNavigationDrawer();
		}

	}


	private final class TopSectionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			// The listener is attached only to linearLayoutTopSection, so no other id reaches this
			// method.
			case com.pitzop.app.R.id.linearLayoutTopSection:
				// Verified users open their profile. Guests go to MeterScreen with the comingFrom
				// field as the coming_from extra.
				if(UserPreferences.isUserVerified()){
					AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
							getString(com.pitzop.app.R.string.ga_label_navigation_profile_tap));
					intent=new Intent(getActivity(),UserProfileActivity.class);
					startActivity(intent);
					((HomeScreen)getActivity()).closeNavigationDrawer();
				}else{
					AnalyticsHelper.sendEvent(getString(com.pitzop.app.R.string.ga_category_navigation_drawer), getString(com.pitzop.app.R.string.ga_action_button_click), 
							getString(com.pitzop.app.R.string.ga_label_navigation_login_signup));
					intent=new Intent(getActivity(),MeterScreen.class);
					intent.putExtra("coming_from", comingFrom);
					getActivity().startActivity(intent);
					((HomeScreen)getActivity()).closeNavigationDrawer();
				}
				break;
			}
		}

	}


	/**
	 * Declared with raw LoaderCallbacks, so onLoadFinished receives an Object and casts it to the
	 * Cursor that the CursorLoader delivers.
	 */
	private final class UserLoaderCallbacks implements LoaderManager.LoaderCallbacks{

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Ignores id and args and queries every column of all rows at ProviderUris.profileUri.
			// It uses the application context, so the loader holds no reference to the activity.
			return new CursorLoader(RpmApplication.appContext, 
					ProviderUris.profileUri, null, null, null, null);

		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			Cursor cursor=(Cursor) data;
			// A null or empty cursor leaves the header as onResume() left it.
			if(cursor!=null&&cursor.moveToFirst()){
				// Only the first row is read, and the columns are looked up by name on each load.
				UserData userData=new UserData();
				userData.email=cursor.getString(cursor.getColumnIndex("email_id"));
				userData.firstName=cursor.getString(cursor.getColumnIndex("first_name"));
				userData.lastName=cursor.getString(cursor.getColumnIndex("last_name"));
				userData.socialLoginType=cursor.getInt(cursor.getColumnIndex("social_logined_user"));
				Attachment attachment=new Attachment();
				attachment.url=cursor.getString(cursor.getColumnIndex("profile_image_url")); //image url
				attachment.name=cursor.getString(cursor.getColumnIndex("profile_image_name"));
				userData.image=attachment;
				// Builds the greeting from the hello string, a space, the trimmed first name and
				// the exclamation string; a first name of " Ann " contributes "Ann".
				nameTextView.setText(NavigationDrawer.this.getString(com.pitzop.app.R.string.text_hello)+" "+CommonUtils.trimSafe(userData.firstName)+NavigationDrawer.this.getString(com.pitzop.app.R.string.text_exclamation_symbol));
				emailTextView.setText(CommonUtils.trimSafe(userData.email));
				String imageUrl=userData.image!=null?userData.image.url:"dummy";
				// NetworkImageView fetches the trimmed URL through the shared Volley ImageLoader
				// and shows the default image set in onResume until a bitmap arrives.
				profileImageView.setImageUrl(CommonUtils.trimSafe(imageUrl), VolleyManager.getInstance(getActivity()).getImageLoader());
			}
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}

	}


	/**
	 * Both callbacks do nothing, so any result from the GoogleLogin created during logout is
	 * ignored.
	 */
	private final class LogoutCallback implements GoogleLoginCallback{

		@Override
		public void onPersonLoaded(com.google.android.gms.plus.model.people.Person person, String eMail,
				String displayName) {
		}

		@Override
		public void onError(String message) {
		}

	}
}
