package com.dalvavel.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.util.CommonUtils;

/**
 * Base class for tracked fragment.
 * 
 */
public class TrackedFragment extends Fragment {
  protected Tracker tracker;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.tracker = AnalyticsHelper.getTracker();
  }
  
  /**
   * Method to be overridden in subclasses to specify screen name to track.
   * 
   * @return Screen name
   */
  protected String getScreenName() {
    // Each tracking step below runs only when this value is not blank, so returning a name is what
    // opts a subclass in.
    return "";
  }
  
  @Override
  public void onStart() {
    super.onStart();
    if (!CommonUtils.isBlank(getScreenName())) {
      FragmentActivity activity = getActivity();
      GoogleAnalytics.getInstance((Context) activity).reportActivityStart(activity);
    }
  }
  
  @Override
  public final void onStop() {
    super.onStop();
    if (!CommonUtils.isBlank(getScreenName()))
      GoogleAnalytics.getInstance((Context) getActivity()).reportActivityStop(getActivity());
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Uses the tracker assigned in onCreate(Bundle). The screen name is set on the tracker before the
    // screenview is built, so the hit carries it.
    if (!CommonUtils.isBlank(getScreenName())) {
      // Set the screen name on the tracker
      tracker.setScreenName(getScreenName());
      
      // Send a screenview to Google Analytics.
      tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
  }
  
  @Override
  public final void onPause() {
    super.onPause();
  }
}
