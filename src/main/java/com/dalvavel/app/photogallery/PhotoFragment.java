/*
 * Shows one image in a zoomable TouchImageView, chosen by a URL and three other values.
 * newInstance sets the fields, onSaveInstanceState writes them to the bundle and onActivityCreated
 * reads them back before loading, so the image is fetched only once the view exists. When isRemote
 * is false the shared Volley ImageLoader fetches it; otherwise a BitmapLoadTask loads it and its
 * listener sets the bitmap when it arrives. The car-docs flag only picks which screen name
 * getScreenName reports.
 */
package com.dalvavel.app.photogallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.ui.TouchImageView;
import com.dalvavel.app.download.image.BitmapListener;
import com.dalvavel.app.download.image.BitmapLoadTask;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;

public final class PhotoFragment extends TrackedFragment {

	private String imageUrl = null;
	private TouchImageView imageView = null;
	private boolean isRemote = false;
	private int maxSize;
	private boolean isCarDocs;


	/**
	 * Fields are set directly on the instance rather than through an arguments bundle. They are
	 * written to the saved state and read back after recreation.
	 */
	public static PhotoFragment newInstance(String imageUrl, int maxSize, boolean isRemote, boolean isCarDocs) {
		PhotoFragment fragment = new PhotoFragment();
		fragment.imageUrl = imageUrl;
		fragment.maxSize = maxSize;
		fragment.isRemote = isRemote;
		fragment.isCarDocs = isCarDocs;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_photo, container, false);
	}
	
	
	@Override
	protected String getScreenName() {
		if (isCarDocs){
			return getString(R.string.ga_photo_fragment_car_docs);
		}else {
			return getString(R.string.ga_photo_fragment); 
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		// The value stored by onSaveInstanceState under "state_save_image_url" replaces the one from newInstance.
		if (savedInstanceState != null) {
			imageUrl = savedInstanceState.getString("state_save_image_url");
			// The other three keys fall back to the current field values when they are absent from
			// the bundle.
			maxSize = savedInstanceState.getInt("state_save_max_size", maxSize);
			isRemote = savedInstanceState.getBoolean("state_save_is_remote", isRemote);
			isCarDocs = savedInstanceState.getBoolean("state_save_is_car_docs", isCarDocs);
		}
		imageView = (TouchImageView) view.findViewById(R.id.imageViewPhoto);

		// sizes[0] and sizes[1] come from the screen size and are passed to both loaders; for
		// Volley they are the maximum decoded width and height.
		int sizes[] = CommonUtils.getScreenSize(getActivity());
		if (!isRemote) {
			// Volley's getImageListener takes maxSize as both its default-image and error-image
			// resource id.
			VolleyManager.getInstance(RpmApplication.appContext).getImageLoader()
					.get(imageUrl,
							ImageLoader.getImageListener(imageView, maxSize, maxSize),
							sizes[0], sizes[1]);
		} else {
			new BitmapLoadTask(new BitmapLoadListener(), 10000, sizes[0], sizes[1])
					.execute(imageUrl, "");
		}
	}

	/**
	 * Receives the result of the remote load; a null bitmap or an error leaves the image view
	 * unchanged.
	 */
	private final class BitmapLoadListener implements BitmapListener {

		@Override
		public void onBitmapLoaded(Object bitmap, int id) {
			Bitmap bmp = (Bitmap) bitmap;
			if (bmp != null)
			{
				imageView.setImageBitmap(bmp);
			}

		}

		@Override
		public void onBitmapError(int id) {
			// Do Nothing

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onActivityCreated reads back.
		outState.putString("state_save_image_url", imageUrl);
		outState.putInt("state_save_max_size", maxSize);
		outState.putBoolean("state_save_is_remote", isRemote);
		outState.putBoolean("state_save_is_car_docs", isCarDocs);
	}

}
