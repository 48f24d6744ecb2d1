package com.dalvavel.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.l;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.util.CommonUtils;

/**
 * Base class for tracked fragment.
 * 
 */
public class TrackedFragment extends k {
  protected g tracker;
  
  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    this.tracker = AnalyticsHelper.getTracker();
  }
  
  /**
   * Method to be overridden in subclasses to specify screen name to track.
   * 
   * @return Screen name
   */
  public String getScreenName() {
    // Each tracking step below runs only when this value is not blank, so returning a name is what
    // opts a subclass in.
    return "";
  }
  
  @Override
  public void b() {
    super.b();
    if (!CommonUtils.isBlank(getScreenName())) {
      l activity = f();
      c.a((Context) activity).a(activity);
    }
  }
  
  @Override
  public final void c() {
    super.c();
    if (!CommonUtils.isBlank(getScreenName()))
      c.a((Context) f()).b();
  }
  
  @Override
  public void p() {
    super.p();
    // Uses the tracker assigned in a(Bundle). The screen name is set on the tracker before the
    // screenview is built, so the hit carries it.
    if (!CommonUtils.isBlank(getScreenName())) {
      // Set the screen name on the tracker
      tracker.a("&cd", getScreenName());
      
      // Send a screenview to Google Analytics.
      tracker.a(new d.d_2().a());
    }
    
  }
  
  @Override
  public final void q() {
    super.q();
  }
}
