/*
 * Fills a vertical list with photos from the host's ProviderDetail. onRetry builds one
 * NetworkImageView per image, with a thumbnail URL and the category's drawable as a placeholder,
 * and a tap opens PhotoGalleryScreen with all the URLs and that photo's index. onRetry first runs
 * from onActivityCreated, once the view exists, and the host can call it again through
 * ReviewActions when the detail arrives.
 */
package com.dalvavel.app.categorydetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.categorydetail.callback.ReviewActions;
import com.dalvavel.app.categorydetail.callback.ReviewFormState;
import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;
import com.dalvavel.app.photogallery.PhotoGalleryScreen;
import com.dalvavel.app.searchresult.CategoryDrawables;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;

/**
 * Photos tab: the vendor's photos from the host's provider detail, one under another; a tap opens
 * them in PhotoGalleryScreen at that photo.
 */
public final class VendorPhotosFragment extends TrackedFragment implements ReviewActions {

    public static VendorPhotosFragment newInstance() {
        return new VendorPhotosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vendor_photos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRetry();
    }

    /**
     * Does nothing until the host has a provider with photos; the host calls it again once the
     * detail has loaded.
     */
    @Override
    public void onRetry() {
        FragmentActivity activity = getActivity();
        // Without a view there is nothing to fill, and without a host that implements
        // ReviewFormState there is no provider to read from.
        if (getView() == null || !(activity instanceof ReviewFormState)) {
            return;
        }
        final ProviderDetail provider = ((ReviewFormState) activity).getProvider();
        if (provider == null || CommonUtils.isEmptyArray(provider.images)) {
            return;
        }
        LinearLayout photoList = (LinearLayout) getView().findViewById(R.id.linearLayoutPhotos);
        // Old photos are removed first, so calling onRetry more than once does not add them twice.
        photoList.removeAllViews();
        final String[] urls = new String[provider.images.length];
        int height = getResources().getDimensionPixelSize(R.dimen.vendor_photo_height);
        for (int i = 0; i < urls.length; i++) {
            // Each URL is built from the provider's image base URL, "thumbs" and the photo's name.
            // The same URL is loaded here and also passed to the gallery.
            urls[i] = InputValidator.buildPath(provider.imageBaseUrl, "thumbs", provider.images[i].photo);
            NetworkImageView photo = new NetworkImageView(activity);
            photo.setScaleType(NetworkImageView.ScaleType.CENTER_CROP);
            photo.setDefaultImageResId(CategoryDrawables.getCategoryDrawable(provider.catId));
            photo.setImageUrl(urls[i], VolleyManager.getInstance(activity).getImageLoader());
            // The loop index is copied to a final local so each listener keeps its own position;
            // tapping the third photo sends index 2.
            final int index = i;
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PhotoGalleryScreen.class);
                    // The whole urls array is sent along with the tapped index, so the gallery
                    // receives every photo and the one to start from.
                    intent.putExtra("photo_url", urls);
                    intent.putExtra("photo_url_index", index);
                    intent.putExtra("tittle_name", provider.name);
                    intent.putExtra("resource_id", CategoryDrawables.getCategoryDrawable(provider.catId));
                    startActivity(intent);
                }
            });
            // Each photo spans the list's width at the fixed vendor_photo_height and is cropped to
            // fill it.
            photoList.addView(photo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }
}
