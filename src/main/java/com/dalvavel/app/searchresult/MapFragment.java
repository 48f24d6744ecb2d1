/*
 * Shows search results from a cursor as markers on a Google map and opens a bottom sheet listing
 * the tapped result. The cursor comes from newInstance or onCursorLoaded. onActivityCreated
 * requests the map asynchronously, and onMapReady draws markers with addMarkers, which titles each
 * one with its cursor row position and frames the camera on them. A marker tap parses that title
 * back, copies the row into a SearchResultItem for MapListAdapter, slides the sheet up and posts
 * CameraOffsetRunnable, which reads googleMap and the paddings shared here. toggleBottomSheet
 * closes the sheet, and canToggleSheet keeps its closing animations from overlapping.
 */
package com.dalvavel.app.searchresult;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.searchresult.adapter.MapListAdapter;
import com.dalvavel.app.searchresult.model.SearchResultItem;
import com.dalvavel.app.searchresult.listener.SearchResultCallback;
import com.dalvavel.app.searchresult.listener.SearchResultClickListener;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

public final class MapFragment extends TrackedFragment implements View.OnClickListener, OnMapReadyCallback, SearchResultCallback {

    /**
     * Receives a fresh list of at most one item on every marker tap that maps to a row.
     */
    private MapListAdapter adapter;
    /**
     * Set from app preferences or from restored state. When non-null, hideEmpty centres on it and
     * addMarkers draws an untitled user marker there.
     */
    private LatLng userLocation;
    private final int resultLimit = 30;
    /**
     * Zoom used by moveCamera, both for a single result and for the user location.
     */
    private final int zoomLevel = 14;
    /**
     * Camera animation time in milliseconds for moveCamera and fitBounds.
     */
    private final int animationDuration = 2000;
    private final int slideDuration = 1000;
    /**
     * Marker titles are row positions in this cursor, so a marker tap reads whatever cursor is
     * current. onCursorLoaded redraws the markers when it swaps cursors on a ready map.
     */
    private Cursor cursor;
    /**
     * Only assigned when addMarkers finds at least one point, so a later load with no usable
     * coordinates keeps the previous bounds.
     */
    private LatLngBounds bounds;
    /**
     * Null until onMapReady. It is package-private so CameraOffsetRunnable can read it.
     */
    GoogleMap googleMap;
    RelativeLayout bottomSheet;
    View lockLayer;
    /**
     * Cleared while the closing animation runs, so clicks during it start no second one.
     */
    boolean canToggleSheet = true;
    Projection projection;
    /**
     * Half the screen width here and a quarter of its height below, both set in onActivityCreated.
     * CameraOffsetRunnable moves a tapped marker to this screen point.
     */
    int horizontalPadding;
    int verticalPadding;
    /**
     * Host activity from onAttach, nulled in onDetach, which is why its calls here are
     * null-checked.
     */
    SearchResultClickListener listener;

    /**
     * The cursor is held in a field, not in the arguments Bundle, and onSaveInstanceState saves
     * only the location.
     */
    public static MapFragment newInstance(final Cursor cursor) {
        final MapFragment mapFragment = new MapFragment();
        mapFragment.cursor = cursor;
        if (RpmApplication.appPreferences != null) {
            mapFragment.userLocation = new LatLng(RpmApplication.appPreferences.latitude, RpmApplication.appPreferences.longitude);
        }
        return mapFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Both keys must be present. A restored pair replaces any location taken from preferences
        // in newInstance.
        if (savedInstanceState != null && savedInstanceState.containsKey("lat") && savedInstanceState.containsKey("lon")) {
            // Reads back the "lat" and "lon" pair written in onSaveInstanceState().
            userLocation = new LatLng(savedInstanceState.getDouble("lat"), savedInstanceState.getDouble("lon"));
        }
        return inflater.inflate(R.layout.fragment_srp_map_screen, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks SearchResultClickListener throws, so once attached,
        // listener is always of that type.
        if (!(context instanceof SearchResultClickListener)) {
            throw new RuntimeException(context.toString() + " must implement SrpFragmentListener");
        }
        listener = (SearchResultClickListener) context;
    }

    /**
     * The map shows no error state, so this does nothing.
     */
    @Override
    public void setError(final boolean error) {

    }

    /**
     * Selecting by position has no effect on the map.
     */
    @Override
    public void selectItem(final int position) {

    }

    /**
     * Reloads the stored location so the next hideEmpty centres on it. Markers are left untouched.
     */
    @Override
    public void showEmpty() {
        if (RpmApplication.appPreferences != null) {
            userLocation = new LatLng(RpmApplication.appPreferences.latitude, RpmApplication.appPreferences.longitude);
        }
    }

    @Override
    public void hideEmpty() {
        // With a user location, the camera centres on it at zoom 14. Otherwise one row centres on
        // that result and more rows fit all of them. bounds.getCenter() needs addMarkers to have
        // built bounds first.
        if (userLocation == null) {
            if (cursor != null && bounds != null) {
                // This uses the row count, while addMarkers uses parsed points. Two rows with one
                // valid coord fit bounds of one point here but centre there.
                if (cursor.getCount() == 1) {
                    moveCamera(bounds.getCenter());
                } else {
                    fitBounds(bounds);
                }
            }
        } else {
            moveCamera(userLocation);
        }
    }

    @Override
    public void onCursorLoaded(final Cursor cursor, final boolean isLoadMore) {
        // The cursor is stored first so both branches see the new rows. If the map is not ready,
        // onMapReady draws this.cursor once it is.
        this.cursor = cursor;
        if (googleMap == null) {
            initMap();
        } else {
            // Runs before addMarkers.
            this.googleMap.clear();
            // addMarkers leaves the cursor past its last row, so the marker tap seeks with
            // moveToPosition rather than relying on the current row.
            addMarkers(cursor);
        }
    }

    /**
     * Returns whether the sheet was showing and, if so, starts closing it. bottomSheet must
     * already have been set by onActivityCreated.
     */
    @Override
    public boolean hasMore() {
        final boolean isSheetVisible = bottomSheet.getVisibility() == View.VISIBLE;
        if (isSheetVisible) {
            toggleBottomSheet();
        }
        return isSheetVisible;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View mapScreenView = getView();
        bottomSheet = (RelativeLayout) mapScreenView.findViewById(R.id.relativeLayoutBottomSheet);
        final RecyclerView recyclerView = (RecyclerView) mapScreenView.findViewById(R.id.recyclerViewMapList);
        final TextView closeView = (TextView) mapScreenView.findViewById(R.id.textViewClose);
        lockLayer = mapScreenView.findViewById(R.id.viewLockLayer);
        closeView.setOnClickListener(this);
        lockLayer.setOnClickListener(this);
        // The map arrives later in onMapReady, which draws whatever cursor is set by then.
        initMap();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // onAttach has already set listener by this point in the lifecycle, so the adapter gets
        // the host activity.
        adapter = new MapListAdapter(listener);
        recyclerView.setAdapter(adapter);
        // Index 0 is width and index 1 is height. On a 1080 by 1920 screen the paddings become 540
        // and 480.
        final int[] screenSize = CommonUtils.getScreenSize(getActivity());
        final int width = screenSize[0];
        final int height = screenSize[1];
        horizontalPadding = width / 2;
        verticalPadding = height / 4;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only a non-null location is saved. userLocation.latitude goes under "lat" and .longitude
        // under "lon", matching what onCreateView reads.
        if (userLocation != null) {
            outState.putDouble("lat", userLocation.latitude);
            outState.putDouble("lon", userLocation.longitude);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Both the close text and the lock layer over the map close the sheet. Other ids are ignored.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.textViewClose:
            case R.id.viewLockLayer:
                toggleBottomSheet();
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.ga_srp_map_screen);
    }

    /**
     * Needs a SupportMapFragment with id mapFragment in this fragment's layout. Each call requests
     * one onMapReady callback.
     */
    private void initMap() {
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(this);
    }

    private void moveCamera(final LatLng latLng) {
        // A null location is ignored. Otherwise the camera animates over 2000 ms to latLng at
        // zoomLevel 14, with tilt and bearing set to 0.
        if (latLng != null) {
            final CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoomLevel)
                    .tilt(0.0f).bearing(0.0f).build();
            final com.google.android.gms.maps.CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            googleMap.animateCamera(cameraUpdate, animationDuration, null);
        }
    }

    /**
     * Frames every point with no padding beyond the map padding from onMapReady, animating over
     * 2000 ms. Null bounds are ignored.
     */
    private void fitBounds(final LatLngBounds bounds) {
        if (bounds != null) {
            final com.google.android.gms.maps.CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);
            googleMap.animateCamera(cameraUpdate, animationDuration, null);
        }
    }

    /**
     * Each row's coord must be "lat,lng". For example, " 12.97, 77.59 " is trimmed and split, and
     * parseDouble accepts the inner space. Three parts or a bad number skip just that row. Markers
     * are titled with their row position. The user location gets its own marker but is not
     * included in bounds.
     */
    private void addMarkers(final Cursor cursor) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        int pointCount = 0;
        if (!CommonUtils.isCursorEmpty(cursor)) {
            do {
                try {
                    String coord = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("coord")));
                    final String[] latLngString = coord.split(",");
                    if (latLngString.length == 2) {
                        final LatLng latLng = new LatLng(Double.parseDouble(latLngString[0]), Double.parseDouble(latLngString[1]));
                        final MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_marker));
                        // MarkerClickListener parses this title back to find the row to show.
                        markerOptions.title(String.valueOf(cursor.getPosition()));
                        googleMap.addMarker(markerOptions);
                        // Longitude range may wrap around the antimeridian
                        boundsBuilder.include(latLng);
                        pointCount++;
                    }
                } catch (NumberFormatException ignored) {
                }
            } while (cursor.moveToNext());
            // This marker has no title, so tapping it yields position -1 and only recentres the
            // camera.
            if (userLocation != null) {
                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(userLocation);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_user_location_marker));
                googleMap.addMarker(markerOptions);
            }
            // build throws "no included points" when no row gave a point, so the camera is left
            // as it is then. A single point centres at zoom 14 instead of fitting bounds of zero
            // size.
            if (pointCount > 0) {
                bounds = boundsBuilder.build();
                if (pointCount == 1) {
                    moveCamera(bounds.getCenter());
                } else {
                    fitBounds(bounds);
                }
            }
        }
    }

    /**
     * Turns off the map toolbar and compass and pads all four map edges by the google_map_padding
     * dimension, which later camera fits respect. It then installs the tap handler before drawing
     * this.cursor.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        final com.google.android.gms.maps.UiSettings mapSettings = googleMap.getUiSettings();
        mapSettings.setMapToolbarEnabled(false);
        mapSettings.setCompassEnabled(false);
        final MarkerClickListener listener = new MarkerClickListener();
        this.googleMap.setOnMarkerClickListener(listener);
        final int mapPadding = getResources().getDimensionPixelSize(R.dimen.google_map_padding);
        this.googleMap.setPadding(mapPadding, mapPadding, mapPadding, mapPadding);
        this.addMarkers(this.cursor);
    }

    /**
     * Returning true consumes the tap, so the map skips its default behaviour of centring the
     * camera and opening an info window.
     */
    private final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            int position = -1;
            // A null or non-numeric title, as on the user marker, leaves position at -1.
            try {
                position = Integer.parseInt(marker.getTitle());
            } catch (NumberFormatException ignore) {
            }
            final CameraOffsetRunnable offsetRunnable = new CameraOffsetRunnable(MapFragment.this, marker.getPosition());
            // The handler uses the calling thread's looper. The 200 ms delayed offset runs for
            // every marker, including the user marker.
            final Handler handler = new Handler();
            handler.postDelayed(offsetRunnable, 200L);
            if (position != -1) {
                if (listener != null) {
                    // toggleBottomSheet sets this back to true when the sheet finishes closing.
                    listener.setRefreshing(false);
                }
                ArrayList<SearchResultItem> items = new ArrayList<>();
                // An empty cursor leaves items empty, so the sheet can open with no rows.
                if (!CommonUtils.isCursorEmpty(cursor)) {
                    cursor.moveToPosition(position);
                    SearchResultItem item = new SearchResultItem();
                    item.name = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("vendor_name")));
                    item.address = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("locality")));
                    item.timing = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("timing")));
                    // Boolean.valueOf is true only for "true" in any letter case, so "1" or null
                    // gives false.
                    item.openNow = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("open_now")));
                    item.rating = (cursor.getString(cursor.getColumnIndex("rating")));
                    item.services = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("services")));
                    item.distance = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("distance")));
                    item.contact = (cursor.getString(cursor.getColumnIndex("contact")));
                    item.id = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("vendor_id")));
                    item.coord = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("coord")));
                    item.imageBaseUrl = (CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("imagebaseurl"))));
                    String url = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("images")));
                    item.category = cursor.getInt(cursor.getColumnIndex("category"));
                    item.url = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("detail_url")));
                    item.tags = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("tags")));
                    item.accessories = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("accessories")));
                    item.accessoriesBrands = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("accessories_brand")));
                    item.carBrands = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("car_brand")));
                    item.batteryBrands = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("battery_brand")));
                    item.wheelBrands = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("tyre_brand")));
                    item.fuelTypes = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("fuel_types")));
                    item.facilities = CommonUtils.trimSafe((cursor.getString(cursor.getColumnIndex("facilities"))));
                    item.offersCount = (cursor.getInt(cursor.getColumnIndex("offers")));
                    // photos stays unset when the list is blank. Otherwise it is split on commas.
                    if (!CommonUtils.isBlank(url)) {
                        item.photos = url.split(",");
                    }
                    items.add(item);
                }
                // The sheet animates open only from GONE: over 500 ms it slides up from one screen
                // height and the lock layer fades in. If it is already shown, only its rows
                // change.
                if (bottomSheet.getVisibility() == View.GONE) {
                    final AnimatorSet animatorSet = new AnimatorSet();
                    final ObjectAnimator visibilityAnimator = ObjectAnimator.ofInt(bottomSheet, "visibility", 0, 1);
                    visibilityAnimator.setDuration(0);
                    final int height = CommonUtils.getScreenSize(getActivity())[1];
                    ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(bottomSheet, "translationY", height, 0);
                    slideUpAnimator.setDuration(500);
                    final ObjectAnimator lockVisibilityAnimator = ObjectAnimator.ofInt(lockLayer, "visibility", 0, 1);
                    lockVisibilityAnimator.setDuration(0);
                    final ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(lockLayer, "alpha", 0.0f, 1.0f);
                    fadeInAnimator.setDuration(500);
                    animatorSet.play(slideUpAnimator).with(visibilityAnimator).with(fadeInAnimator).with(lockVisibilityAnimator);
                    animatorSet.start();
                }
                // The adapter's list is replaced rather than appended to, so the sheet shows only
                // the latest tapped result.
                adapter.items = items;
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    /**
     * Only closes: the sheet slides down by one screen height and the lock layer fades out over
     * 500 ms, then onAnimationEnd hides both.
     */
    private void toggleBottomSheet() {
        if (canToggleSheet) {
            final AnimatorSet animatorSet = new AnimatorSet();
            final ObjectAnimator visibilityAnimator = ObjectAnimator.ofInt(bottomSheet, "visibility", 1, 0);
            final int height = CommonUtils.getScreenSize(getActivity())[1];
            final ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(bottomSheet, "translationY", 0, height);
            slideAnimator.setDuration(500);
            final ObjectAnimator visibilityAnimator2 = ObjectAnimator.ofInt(lockLayer, "visibility", 1, 0);
            final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(lockLayer, "alpha", 1.0f, 0.0f);
            fadeAnimator.setDuration(500);
            animatorSet.play(slideAnimator).with(visibilityAnimator).with(fadeAnimator).with(visibilityAnimator2);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    // Set as the animation starts, so further calls do nothing until
                    // onAnimationEnd.
                    canToggleSheet = false;
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (listener != null) {
                        listener.setRefreshing(true);
                    }
                    // The animators leave the sheet offscreen and the lock layer transparent.
                    // These calls make them GONE so that the next marker tap's GONE check sees the
                    // sheet closed.
                    bottomSheet.setVisibility(View.GONE);
                    lockLayer.setVisibility(View.GONE);
                    canToggleSheet = true;
                }

                @Override
                public void onAnimationCancel(final Animator animation) {

                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });
            animatorSet.start();
        }
    }
}
