/*
 * Full-screen gallery that pages through image URLs passed in the launch intent, one PhotoFragment
 * per page. onCreate reads the URL array, start index, resource id, local-image flag and optional
 * title, then sets the toolbar title, the adapter and the page listener before jumping to the
 * start page. When no title is given, the toolbar shows a page counter that the listener refreshes
 * on each page change.
 */
package com.dalvavel.app.photogallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.util.CommonUtils;

public class PhotoGalleryScreen extends BaseActivity {
	private boolean localImageShown = false;
	private int resourceId;
	private boolean useTitle;
	/**
	 * Number of URLs, zero when the intent carries none; the page listener reads it for the
	 * counter.
	 */
	int photoCount = 0;

	@Override
	protected final String getScreenName() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery_screen);
		setupToolbar(getResources().getString(
				R.string.title_activity_photo_gallery_screen));
		Intent intent = getIntent();
		String photoUrls[] = intent.getStringArrayExtra("photo_url");
		int photoIndex = intent.getIntExtra("photo_url_index", 0);
		this.resourceId = intent.getIntExtra("resource_id", 0);
		this.localImageShown =intent.getBooleanExtra("is_local_image_shown", false);
		String title = CommonUtils.trimSafe(intent.getStringExtra("tittle_name"));
		 photoCount = photoUrls == null ? 0 : photoUrls.length;
		// A blank title switches to counter mode: the counter text is appended to the trimmed
		// title, so 5 URLs give 1/5 followed by the prefix_photos string.
		if (CommonUtils.isBlank(title)) {
			useTitle=false;
			// pager will start from 0 so to show as index 1
			String tmpTitle = title.concat("1").concat("/")
					.concat(String.valueOf(photoCount).
							concat(getString(R.string.prefix_photos)));
			
			title = tmpTitle;
		}else{
			useTitle=true;
		}	
		setToolbarTitle(title);
		LockedViewPager viewPager = (LockedViewPager) findViewById(R.id.viewPagerPhotos);
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(), photoUrls);
		viewPager.setAdapter(adapter);
		
		viewPager.addOnPageChangeListener(new PageChangeListener());
		// Called after the listener is attached, so jumping to a nonzero index fires
		// onPageSelected and refreshes the counter; index 0 keeps the initial 1/N title.
		viewPager.setCurrentItem(photoIndex);
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int index, float offset, int offsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Only counter mode with more than one photo updates the title; index is zero-based,
			// so index 1 of 5 shows 2/5 plus the suffix.
			if (!useTitle && photoCount > 1) {
				String title = String.valueOf(index + 1).concat("/")
						.concat(String.valueOf(photoCount).concat(getString(R.string.prefix_photos)));
				setToolbarTitle(title);
			}
		}
	}

	private final class PhotoPagerAdapter extends FragmentPagerAdapter {
		String imageUrls[] = null;

		public PhotoPagerAdapter(FragmentManager fm, String[] imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}

		/**
		 * Each page gets resourceId as maxSize, localImageShown as isRemote and useTitle as
		 * isCarDocs.
		 */
		@Override
		public Fragment getItem(int position) {
			return PhotoFragment.newInstance(imageUrls[position],
					 resourceId, localImageShown, useTitle);
		}

		@Override
		public int getCount() {
			// A null URL array gives an empty pager rather than a crash in getCount.
			return imageUrls != null ? imageUrls.length : 0;
		}

	}
}
