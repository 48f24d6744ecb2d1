/*
 * Turns a database cursor of vendor search results into a RecyclerView list of cards, followed by
 * one footer row that plays a loading animation and asks for the next page. Each card reads its
 * fields from named cursor columns when it is bound. The cursor, totalCount and the error flag are
 * shared state that callers change from outside, and setError refreshes the whole list. When the
 * footer is bound with fewer positions than totalCount and no error, the load-more callback fires,
 * so the caller is expected to fetch more rows, hand in a new cursor and update totalCount. Card
 * clicks and retry clicks both go to one click handler.
 */
package com.dalvavel.app.searchresult.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.callback.SuccessCallback;
import com.dalvavel.app.searchresult.CategoryDrawables;
import com.dalvavel.app.searchresult.listener.SearchResultClickListener;
import com.dalvavel.app.util.CommonUtils;

import java.util.StringTokenizer;

public final class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Comes from the application context in the constructor, so inflation does not depend on any
	 * activity.
	 */
	private LayoutInflater inflater = null;
	Typeface typeface = null;
	/**
	 * Total number of results the caller reports, compared against the footer's position. With 20
	 * rows loaded and totalCount 45, the footer sits at position 20 and asks for more. Callers
	 * must keep it current, because it is public and never set here.
	 */
	public int totalCount = 0;
	/**
	 * Run each time the footer binds while more results remain and no error is flagged.
	 */
	private SuccessCallback loadMoreListener = null;
	SearchResultClickListener clickHandler = null;
	/**
	 * Set through setError. While true, the footer hides its bottom layout and does not ask for
	 * more rows.
	 */
	private boolean hasError = false;
	/**
	 * Picks which of the comma-separated image names becomes the thumbnail. At its initial 0, the
	 * first name is used.
	 */
	private int imageIndex = 0;
	/**
	 * Recomputed from the row's category on every item bind, then used as both the loading and the
	 * failure image.
	 */
	private int placeholderResId;
	/**
	 * Rows are read by absolute adapter position. Callers replace this reference when new data
	 * arrives.
	 */
	public Cursor cursor = null;
	
	/**
	 * The regular typeface is loaded once here and reused by every view holder that this adapter
	 * creates.
	 */
	public SearchResultAdapter(
            Cursor cursor,
            final SuccessCallback loadMoreHandler,
            final SearchResultClickListener clickHandler) {
		inflater = (LayoutInflater) RpmApplication.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = CommonUtils.getRegularTypeface();
		this.loadMoreListener = loadMoreHandler;
		this.clickHandler = clickHandler;
        this.cursor = cursor;
	}
	
	/**
	 * Hides the whole label row when the value is blank and shows it with the text otherwise. Both
	 * branches set visibility because holders are recycled: a row hidden for one vendor must
	 * reappear for the next.
	 */
	private static void bindOptionalText(String value,
                                         LinearLayout labelContainer,
                                         TextView valueText) {
		if (CommonUtils.isBlank(value)) {
			labelContainer.setVisibility(View.GONE);
		} else {
			labelContainer.setVisibility(View.VISIBLE);
			valueText.setText(value);
		}
	}

	// One extra row at the end holds the progress footer.
	@Override
	public final int getItemCount() {
		// A null or empty cursor, as judged by isCursorEmpty, gives zero items, so the footer is
		// not shown either. With 20 rows there are 21 items: positions 0 to 19 are results and 20
		// is the footer.
		return CommonUtils.isCursorEmpty(cursor) ? 0 : cursor.getCount() + 1;
	}

	// 1 = result item, 2 = progress footer, 3 = error row.
	@Override
	public final int getItemViewType(final int position) {
		// Only the position equal to the cursor's row count is the footer. Every other position,
		// and any position when the cursor is null, is treated as a result.
		return (cursor != null && position == cursor.getCount()) ? 2 : 1;  
	}

	/**
	 * Inflates the layout for the view type without attaching it, since RecyclerView attaches the
	 * view itself. A type other than 1, 2 or 3 leaves the holder null.
	 */
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
			final int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		View view = null;
		if (viewType == 1) {
			view = inflater.inflate(R.layout.srp_item_layout, parent, false);
			viewHolder = new ItemViewHolder(view);
		} else if (viewType == 2) {
			view = inflater.inflate(R.layout.progress_dialog_layout, parent,
					false);
			viewHolder = new ProgressViewHolder(view);
			// The footer's root view is shown from creation. The bind step only changes
			// bottomLayout and the needle animation.
			view.setVisibility(View.VISIBLE);
		} else if (viewType == 3) {
			view = inflater.inflate(R.layout.search_result_error_layout, parent,
					false);
			viewHolder = new ErrorViewHolder(view);
		}
		return viewHolder;
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
			final int position) {

		if (viewHolder.getItemViewType() == 1) {
            if (cursor != null) {
                // Aligns the cursor with the adapter position. This holds because result positions
                // run from 0 to count minus 1, before the footer.
                cursor.moveToPosition(position);
                ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
                // Each column index is looked up by name on every bind, so renaming a column in
                // the query breaks only the field that uses it.
                itemHolder.name.setText(CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("vendor_name"))));
                itemHolder.address.setText(CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("locality"))));
                final String time = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("timing")));
                // Without usable timing text a fixed string is shown, and the open-now flag is not
                // consulted.
                if (!CommonUtils.isValidText(time)) {
                    itemHolder.time.setText(R.string.text_no_timing_available);
                } else {
                    // Boolean.valueOf on a string is true only for "true", ignoring case. Null or
                    // any other text gives false, and the plain time is shown.
                    Boolean status = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("open_now")));
                    boolean isOpen = (status != null) && status.booleanValue();
                    if (isOpen) {
                        // The time is inserted into the srp_open_now format, and the result is
                        // parsed as HTML so that markup in that string styles the text.
                        String format = RpmApplication.appContext.getString(R.string.srp_open_now, time);
                        itemHolder.time.setText(Html.fromHtml(format));
                    } else {
                        itemHolder.time.setText(time);
                    }
                }

                final String rating = cursor.getString(cursor.getColumnIndex("rating"));
                if (CommonUtils.isBlank(rating)) {
                    // INVISIBLE rather than GONE keeps the rating's space, so the card layout does
                    // not shift between rows with and without a rating.
                    itemHolder.rating.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder.rating.setVisibility(View.VISIBLE);
                    itemHolder.rating.setText(CommonUtils.trimSafe(rating));
                    // The background color is derived from the raw rating string, while the shown
                    // text is trimmed.
                    final int ratingColor = CommonUtils.getRatingColor(rating);
                    itemHolder.rating.setBackgroundColor(ratingColor);
                }

                final String accessory = cursor.getString(cursor.getColumnIndex("accessories"));
                bindOptionalText(accessory, itemHolder.accessoriesLayout, itemHolder.accessoriesValue);

                final String accessoryBrand = cursor.getString(cursor.getColumnIndex("accessories_brand"));
                bindOptionalText(accessoryBrand, itemHolder.accessoriesBrandLayout, itemHolder.accessoriesBrandValue);

                final String tyreBrand = cursor.getString(cursor.getColumnIndex("tyre_brand"));
                bindOptionalText(tyreBrand, itemHolder.wheelBrandLayout, itemHolder.wheelBrandValue);

                final String carBrand = cursor.getString(cursor.getColumnIndex("car_brand"));
                bindOptionalText(carBrand, itemHolder.carBrandLayout, itemHolder.carBrandValue);

                final String batteryBrand = cursor.getString(cursor.getColumnIndex("battery_brand"));
                bindOptionalText(batteryBrand, itemHolder.batteryBrandLayout, itemHolder.batteryBrandValue);

                final String facilities = cursor.getString(cursor.getColumnIndex("facilities"));
                bindOptionalText(facilities, itemHolder.facilitiesLayout, itemHolder.facilitiesValue);

                final String services = cursor.getString(cursor.getColumnIndex("services"));
                bindOptionalText(services, itemHolder.serviceLayout, itemHolder.serviceValue);

                int offersCount = cursor.getInt(cursor.getColumnIndex("offers"));
                // Zero offers hides the line. One offer uses the singular string, and 3 offers
                // fills srp_offers_line with "3".
                if (offersCount == 0) {
                    itemHolder.offers.setVisibility(View.GONE);
                } else {
                    String formatOffers = (offersCount == 1) ? RpmApplication.appContext.getString(R.string.srp_one_offer)
                            : RpmApplication.appContext.getString(R.string.srp_offers_line, String.valueOf(offersCount));
                    itemHolder.offers.setVisibility(View.VISIBLE);
                    itemHolder.offers.setText(formatOffers);
                }

                final String fuelTypesVal = cursor.getString(cursor.getColumnIndex("fuel_types"));
                // Fuel types are checked with isValidText, not isBlank, and the trimmed value is
                // shown.
                if (CommonUtils.isValidText(fuelTypesVal)) {
                    itemHolder.fuelTypeLayout.setVisibility(View.VISIBLE);
                    itemHolder.fuelTypeValue.setText(CommonUtils.trimSafe(fuelTypesVal));
                } else {
                    itemHolder.fuelTypeLayout.setVisibility(View.GONE);
                }

                final String distance = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("distance")));
                // Distance is shown and also stored on the card for the click handler only when
                // app preferences exist.
                if (RpmApplication.appPreferences != null) {
                    itemHolder.distance.setText(distance);
                    itemHolder.distance.setVisibility(View.VISIBLE);
                    itemHolder.card.setTag(R.id.DISTANCE, distance);
                } else {
                    itemHolder.distance.setVisibility(View.INVISIBLE);
                }

                String value = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("images")));
                // StringTokenizer treats runs of commas as one delimiter, so "a.jpg,,b.jpg" yields
                // two names and never an empty one.
                StringTokenizer tokenizer = new StringTokenizer(value, ",");

                int category =  cursor.getInt(cursor.getColumnIndex("category"));
                final String detailUrl = cursor.getString(cursor.getColumnIndex("detail_url"));
                final String vendorId = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("vendor_id")));
                // The card carries the vendor id, category, detail URL, distance and tags as view
                // tags, which travel with the clicked view to the click handler.
                itemHolder.card.setTag(R.id.VENDOR_ID, vendorId);
                // The array is sized from countTokens before any token is consumed, so the loop
                // below fills it exactly.
                String filteredImage[] = new String[tokenizer.countTokens()];
                int index = 0;
                while (tokenizer.hasMoreTokens()) {
                    filteredImage[index] = tokenizer.nextToken();
                    index++;
                }

                final String img = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("imagebaseurl")));
                // No names gives an empty string, and a blank name becomes "dummy". Otherwise the
                // path joins the base URL, "thumbs" and the chosen name; for "a.jpg,b.jpg" at
                // index 0 that name is "a.jpg".
                String resultUrl = CommonUtils.isEmptyArray(filteredImage) ? "" : filteredImage[imageIndex];
                resultUrl = CommonUtils.isBlank(resultUrl) ? "dummy" : InputValidator.buildPath(img, "thumbs", resultUrl);
                placeholderResId = CategoryDrawables.getCategoryDrawable(category);
                itemHolder.card.setTag(R.id.CAT_ID, Integer.valueOf(category));
                itemHolder.card.setTag(R.id.DETAIL_URL, detailUrl);


                final String tags = cursor.getString(cursor.getColumnIndex("tags"));
                itemHolder.card.setTag(R.id.TAGS, tags);

                // Tags are stored on the card even when blank, but the tags row is shown only when
                // they have text.
                if (CommonUtils.isBlank(tags)) {
                    itemHolder.tagsLayout.setVisibility(View.GONE);
                } else {
                    itemHolder.tagsLayout.setVisibility(View.VISIBLE);
                    itemHolder.tagsText.setText(tags);
                }

                // The placeholder is set before the URL so that Volley shows it while the image
                // loads and if the load fails.
                itemHolder.image.setDefaultImageResId(placeholderResId);
                itemHolder.image.setErrorImageResId(placeholderResId);

                // Every card shares the image loader of the VolleyManager singleton.
                itemHolder.image.setImageUrl(resultUrl,
                        VolleyManager.getInstance(RpmApplication.appContext).getImageLoader());
            }
		} else if (viewHolder.getItemViewType() == 2) {
			ProgressViewHolder progressHolder = (ProgressViewHolder) viewHolder;
			System.out.println("posiion = " + position);
			System.out.println("totalCount = " + totalCount);
			System.out.println("IsError = " + hasError);
			// The footer stays active only while loaded rows are fewer than totalCount. With
			// totalCount 45 and the footer at 20, the needle animates; with totalCount 20 the else
			// branch stops it.
			if (position < totalCount) {
				System.out.println("if-----------------");
				Animation progress = AnimationUtils.loadAnimation(
						RpmApplication.appContext, R.anim.progress_anim);
				progressHolder.needleImage.startAnimation(progress);

				// On error the needle keeps turning but the bottom layout is hidden and no further
				// page is requested.
				if (hasError) {
					progressHolder.bottomLayout.setVisibility(View.INVISIBLE);
				} else {
					progressHolder.bottomLayout.setVisibility(View.VISIBLE);
					if (loadMoreListener != null) {
						// Called synchronously during binding, and again on every rebind of the
						// footer, such as after scrolling or notifyDataSetChanged. The listener
						// must tolerate repeated calls.
						loadMoreListener.onSuccess();
					}
				}
			} else {
				System.out.println("else-----------------");
				// Clearing the animation matters because a recycled footer may still carry the
				// animation from an earlier bind.
				progressHolder.needleImage.clearAnimation();
				progressHolder.bottomLayout.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * A full refresh rebinds the footer with the new flag. Clearing the error after a retry
	 * therefore makes the footer request the next page again if positions remain below totalCount.
	 */
	public final void setError(final boolean errorOccured) {
		hasError = errorOccured;
		notifyDataSetChanged();
	}

	/**
	 * View holder for a single search result item.
	 * 
	 */
	private final class ItemViewHolder extends RecyclerView.ViewHolder {
		/**
		 * The card is the click target and carries the row's view tags.
		 */
		public CardView card = null;
		public NetworkImageView image = null;
		public TextView name = null;
		public TextView address = null;
		public TextView timeLabel = null;
		public TextView time = null;
		public TextView rating = null;
		/**
		 * Each holder gets its own listener, which it attaches to the card once at creation rather
		 * than on every bind.
		 */
		private ItemClickListener clickListener = null;
		public LinearLayout accessoriesLayout = null;
		public TextView accessoriesLabel = null;
		public TextView accessoriesValue = null;
		public LinearLayout accessoriesBrandLayout = null;
		public TextView accessoriesBrandLabel = null;
		public TextView accessoriesBrandValue = null;
		public LinearLayout batteryBrandLayout = null;
		public TextView batteryBrandLabel = null;
		public TextView batteryBrandValue = null;
		public LinearLayout facilitiesLayout = null;
		public TextView facilitiesLabel = null;
		public TextView facilitiesValue = null;
		public LinearLayout carBrandLayout = null;
		public TextView carBrandLabel = null;
		public TextView carBrandValue = null;
		public LinearLayout wheelBrandLayout = null;
		public TextView wheelBrandLabel = null;
		public TextView wheelBrandValue = null;
		public LinearLayout serviceLayout = null;
		public TextView serviceLabel = null;
		public TextView serviceValue = null;
		public LinearLayout fuelTypeLayout = null;
		public TextView fuelTypeLabel = null;
		public TextView fuelTypeValue = null;
		public TextView tagsText = null;
		public LinearLayout tagsLayout = null;
        public TextView distance;
        public TextView offers;
		/**
		 * Looks up the item views, sets their typefaces and assigns the click
		 * listener.
		 * 
		 * @param view
		 *            {@link View} the view that needs to be recycled.
		 */
		public ItemViewHolder(final View view) {
			// Looks up every field view, attaches the click listener to the card, and sets the
			// name in bold and all other text in the adapter's regular typeface. Binding later
			// changes only content and visibility.
			super(view);
			this.clickListener = new ItemClickListener();
			this.card = (CardView) view.findViewById(R.id.cardViewSrpItem);
			this.name = (TextView) view.findViewById(R.id.textViewName);
			this.address = (TextView) view.findViewById(R.id.textViewAddress);
			this.time = (TextView) view.findViewById(R.id.textViewTime);
			this.accessoriesLayout = (LinearLayout) view
					.findViewById(R.id.linearLayoutAccessories);
			this.accessoriesBrandLayout = (LinearLayout) view
					.findViewById(R.id.linearLayoutAccessoiresBrand);
			this.accessoriesLabel = (TextView) view
					.findViewById(R.id.textViewAccessoires);
			this.accessoriesValue = (TextView) view
					.findViewById(R.id.textViewValueAccessories);
			this.accessoriesBrandLabel = (TextView) view
					.findViewById(R.id.textViewAccessoiresBrand);
			this.accessoriesBrandValue = (TextView) view
					.findViewById(R.id.textViewValueAccessoiresBrand);
			this.batteryBrandLayout = (LinearLayout) view
					.findViewById(R.id.linearLayoutBatteryBrand);
			this.batteryBrandLabel = (TextView) view
					.findViewById(R.id.textViewBatteryBrand);
			this.batteryBrandValue = (TextView) view
					.findViewById(R.id.textViewValueBatteryBrand);
			this.facilitiesLayout = (LinearLayout) view
					.findViewById(R.id.linearLayoutFacilitiesSection);
			this.facilitiesLabel = (TextView) view
					.findViewById(R.id.textViewFacilitiesLabel);
			this.facilitiesValue = (TextView) view
					.findViewById(R.id.textViewFacilities);
			carBrandLayout = (LinearLayout) view
					.findViewById(R.id.linearLayoutCarBrand);
			carBrandLabel = (TextView) view
					.findViewById(R.id.textViewCarBrand);
			carBrandValue = (TextView) view
					.findViewById(R.id.textViewValueCarBrand);
			wheelBrandLayout = (LinearLayout) view
					.findViewById(R.id.linearLayoutWheelBrand);
			wheelBrandLabel = (TextView) view
					.findViewById(R.id.textViewWheelBrand);
			wheelBrandValue = (TextView) view
					.findViewById(R.id.textViewValueWheelBrand);
			this.serviceLayout = (LinearLayout) view
					.findViewById(R.id.linearLayoutService);
			this.serviceLabel = (TextView) view
					.findViewById(R.id.textViewServices);
			this.serviceValue = (TextView) view
					.findViewById(R.id.textViewValueService);
			this.fuelTypeLayout = (LinearLayout) view
					.findViewById(R.id.linearLayoutFuleType);
			this.fuelTypeLabel = (TextView) view
					.findViewById(R.id.textViewFuelType);
			this.fuelTypeValue = (TextView) view
					.findViewById(R.id.textViewValueFuelType);
			this.timeLabel = (TextView) view
					.findViewById(R.id.textViewTimeLabel);
			this.rating = (TextView) view.findViewById(R.id.textViewRating);
			this.tagsText = (TextView) view.findViewById(R.id.textViewTags);
			this.tagsLayout = (LinearLayout) view
					.findViewById(R.id.linearLayoutTags);
			this.image = (NetworkImageView) view
					.findViewById(R.id.imageViewSrp);
			this.distance = (TextView) view.findViewById(R.id.textViewDistance);
			this.offers = (TextView) view.findViewById(R.id.textViewOffers);
			card.setOnClickListener(clickListener);
			Typeface boldTypeface = CommonUtils.getBoldTypeface();
			this.name.setTypeface(boldTypeface);
			this.address.setTypeface(typeface);
			this.time.setTypeface(typeface);
			this.accessoriesLabel.setTypeface(typeface);
			this.accessoriesValue.setTypeface(typeface);
			this.accessoriesBrandLabel.setTypeface(typeface);
			this.accessoriesBrandValue.setTypeface(typeface);
			this.batteryBrandLabel.setTypeface(typeface);
			this.batteryBrandValue.setTypeface(typeface);
			this.wheelBrandLabel.setTypeface(typeface);
			this.wheelBrandValue.setTypeface(typeface);
			this.carBrandLabel.setTypeface(typeface);
			this.carBrandValue.setTypeface(typeface);
			this.facilitiesValue.setTypeface(typeface);
			this.facilitiesLabel.setTypeface(typeface);
			this.serviceLabel.setTypeface(typeface);
			this.serviceValue.setTypeface(typeface);
			this.fuelTypeLabel.setTypeface(typeface);
			this.fuelTypeValue.setTypeface(typeface);
			this.timeLabel.setTypeface(typeface);
			this.serviceValue.setTypeface(typeface);
			this.rating.setTypeface(typeface);
			this.tagsText.setTypeface(typeface);
			this.distance.setTypeface(typeface);
			this.offers.setTypeface(typeface);
		}

		/**
		 * Callback that handles all the events for each item in the list.
		 * 
		 */
		private final class ItemClickListener implements View.OnClickListener {
			@Override
			public final void onClick(final View view) {

				// The clicked card is passed on with its tags. When no handler was supplied, the
				// click is ignored.
				if (clickHandler != null) {
					clickHandler.handleFragementClick(view);
				}
			}
		}
	}
	
	/**
	 * View holder for displaying the progress indicator at the end of the list.
	 * It displays the current loading status of List.
	 * 
	 */
	private final class ProgressViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Shown or hidden by the bind step depending on whether loading continues and whether an
		 * error is flagged.
		 */
		RelativeLayout bottomLayout = null;
		ImageView meterImage = null;
		/**
		 * Runs the progress_anim animation while more results are expected.
		 */
		ImageView needleImage = null;

		/**
		 * Looks up the progress views.
		 * 
		 * @param view
		 *            {@link View} the view that needs to be recycled.
		 */
		public ProgressViewHolder(final View view) {
			super(view);
			this.meterImage = (ImageView) view.findViewById(R.id.imageViewMeter);
			this.bottomLayout = (RelativeLayout) view
					.findViewById(R.id.relativeLayoutBottom);
			this.needleImage = (ImageView) view
					.findViewById(R.id.imageViewNeedle);
		}
	}
	
	/**
	 * Created for view type 3. It shows an error message and a retry control whose click goes to
	 * the same handler as card clicks.
	 */
	private final class ErrorViewHolder extends RecyclerView.ViewHolder {
		TextView errorMessage = null;
		TextView retryButton = null;


		/**
		 * Looks up the error views and assigns the retry listener.
		 * 
		 * @param view
		 *            {@link View} the view that needs to be recycled.
		 */
		public ErrorViewHolder(final View view) {
			super(view);
			errorMessage = (TextView) view.findViewById(R.id.textViewErrorMessage);
			retryButton = (TextView) view.findViewById(R.id.textViewRetry);
			// The retry listener is attached once, when the holder is created.
			retryButton.setOnClickListener(new RetryClickListener());
			retryButton.setTypeface(typeface);
			errorMessage.setTypeface(typeface);
		}
		
		/**
		 * Call back that will handle the events of clicking on the retrying
		 * button.
		 * 
		 */
		private final class RetryClickListener implements View.OnClickListener {
			@Override
			public final void onClick(final View view) {
				// The retry view is passed rather than a card, so the shared handler has to tell
				// the two apart from the view it receives.
				if (clickHandler != null) {
					clickHandler.handleFragementClick(view);
				}
			}
		}
	}


	
}
