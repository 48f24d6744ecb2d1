/*
 * Runs a five-page swipeable introduction. A pager adapter builds one WalkthroughPageFragment per
 * index, a circle indicator tracks the current page, and a scroll listener shows the continue
 * button on the last page. Pressing the button opens MeterScreen, closes this screen and stores
 * the is_show_walkthrough preference as false.
 */
package com.dalvavel.app.walkthrough;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.splash.MeterScreen;
import com.dalvavel.app.util.CommonUtils;

import me.relex.circleindicator.CircleIndicator;

public class WalkthroughActivity extends BaseActivity implements View.OnClickListener {

	private Button continueButton;
	
	/**
	 * Page count shared by the adapter and the scroll listener. The fragment maps only indices 0
	 * to 4, so the two must change together.
	 */
	public final int pageCount = 5;

	// Shows the continue button only while the last page is on screen.
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		private PageChangeListener() {
		}

		@Override
		public final void onPageScrollStateChanged(int value) {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// position is the left-most visible page. While swiping from page 3 toward page 4 it
			// stays 3, so the button stays hidden until the last page settles. Dragging back from
			// page 4 drops it to 3 at once.
			if (position != pageCount - 1) {
				continueButton.setVisibility(View.INVISIBLE);
			} else {
				continueButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public final void onPageSelected(int value) {
		}

	}

	/**
	 * The state-saving adapter may destroy off-screen pages and rebuild them later, so each page
	 * must restore its index from its arguments.
	 */
	private final class WalkthroughPagerAdapter extends FragmentStatePagerAdapter {
		public WalkthroughPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			return pageCount;
		}

		@Override
		public final Fragment getItem(int position) {
			return WalkthroughPageFragment.newInstance(position);
		}

	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_walkthrough);

		this.continueButton = (Button) findViewById(R.id.btnContinue);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

		indicator.configureIndicator(-1, -1, -1, 0, 0, R.drawable.red_radius, R.drawable.grey_radius);
		this.continueButton.setTypeface(CommonUtils.getRegularTypeface());
		viewPager.setAdapter(new WalkthroughPagerAdapter(getSupportFragmentManager()));
		// The indicator reads the pager's adapter when it is attached, so the adapter is set
		// first.
		indicator.setViewPager(viewPager);
		this.continueButton.setOnClickListener(this);
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MeterScreen.class);
		startActivity(intent);
		finish();
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
				RpmApplication.appContext).edit();
		// apply writes the flag asynchronously, so saving it doesn't hold up leaving this screen.
		edit.putBoolean("is_show_walkthrough", false);
		edit.apply();
	}
}
