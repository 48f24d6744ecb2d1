package com.dalvavel.app.categorydetail.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.model.detail.AccessoryItem;
import com.dalvavel.app.categorydetail.model.detail.BrandItem;
import com.dalvavel.app.categorydetail.model.detail.BrandLogoItem;
import com.dalvavel.app.categorydetail.model.detail.FacilityItem;
import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;
import com.dalvavel.app.categorydetail.model.detail.SpecializationItem;
import com.dalvavel.app.categorydetail.model.detail.TyreSizeItem;
import com.dalvavel.app.util.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Vendor detail screen shown as a list of section rows. Each row's view type is a fixed section
 * id. The constructor picks which ids appear, and their add order is the display order, not the
 * numeric order of the ids.
 */
public final class VendorOverviewAdapter extends RecyclerView.Adapter
{
	/**
	 * parent activity
	 */
	Activity activity;

	/**
	 * layout inflater
	 */
	LayoutInflater inflater;

	/**
	 * vendor detail model
	 */
	ProviderDetail vendor;

	/**
	 * the list of all section types
	 */
	private ArrayList<Integer> sections;

	/**
	 * the onclick listener
	 */
	View.OnClickListener clickListener;

	/**
	 * text typeface
	 */
	Typeface typeface;

	/**
	 * constructor
	 * 
	 * @param activity the parent activity
	 * @param vendor the vendor to be shown
	 * @param clickListener the click listener
	 */
	public VendorOverviewAdapter(Activity activity, ProviderDetail vendor, View.OnClickListener clickListener)
	{
		// The vendor may be null. That leaves the section list empty, so no bind code or holder
		// below ever reads the null vendor.
		this.activity = activity;
		this.vendor = vendor;
		this.clickListener = clickListener;

		// add sections
		{
			// create new list
			ArrayList<Integer> sections = new ArrayList<Integer>();

			// condition
			boolean hasVendor = (vendor != null);

			if (hasVendor)
			{
				// address and timings
				{
					// For a non-null vendor, address (2) and timing (3) are always the first two
					// rows, and report-an-error (18) is always the last.
					sections.add(2);
					sections.add(3);
				}

				// specialization
				if (!CommonUtils.isEmptyArray(vendor.specializations))
				{
					// Optional sections are added only when their data is non-empty, so the bind
					// helpers can assume the field is present. The list is fixed here: later
					// changes to the vendor model neither add nor remove rows.
					sections.add(4);
				}

				// brands
				if (!CommonUtils.isEmptyArray(vendor.brands))
				{
					sections.add(5);
				}

				// tow charges
				if (!CommonUtils.isBlank(vendor.towCharges))
				{
					sections.add(6);
				}

				// fuel types
				if (!CommonUtils.isBlank(vendor.fuelTypes))
				{
					sections.add(7);
				}

				// puncture timing
				if (!CommonUtils.isBlank(vendor.punctureTiming))
				{
					sections.add(8);
				}

				// accessories
				if (!CommonUtils.isEmptyArray(vendor.accessories))
				{
					sections.add(9);
				}

				// accessory brands
				if (!CommonUtils.isEmptyArray(vendor.accessoriesBrands))
				{
					sections.add(10);
				}

				// battery brands
				if (!CommonUtils.isEmptyArray(vendor.batteryBrands))
				{
					sections.add(11);
				}

				// tyre brands
				if (!CommonUtils.isEmptyArray(vendor.tyreBrands))
				{
					sections.add(12);
				}

				// tyre sizes
				if (!CommonUtils.isEmptyArray(vendor.tyreSizes))
				{
					sections.add(13);
				}

				// payment methods
				{
					if (!CommonUtils.isBlank(vendor.payment))
					{
						// Payment (17) is added before facilities (14), so it is shown above them
						// despite its larger id.
						sections.add(17);
					}
				}

				// facilities
				if (!CommonUtils.isEmptyArray(vendor.facilities))
				{
					sections.add(14);
				}

				// report an error
				{
					sections.add(18);
				}
			}

			// assign back to main list
			this.sections = sections;
		}

		// get typeface
		typeface = CommonUtils.getRegularTypeface();

		// get layout inflator
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getItemCount()
	{
		return (sections.size());
	}

	@Override
	public int getItemViewType(int position)
	{
		// The view type is the section id itself. Every id added in the constructor needs a case
		// in onCreateViewHolder, which otherwise returns null.
		return (sections.get(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder viewHolder = null;
		View view;

		switch (viewType)
		{
			// address
			case 2:
				{
					view = inflater.inflate(R.layout.vendor_overview_address_layout, parent, false);
					viewHolder = new AddressViewHolder(view);
				}
				break;

			// timing
			case 3:
				{
					view = inflater.inflate(R.layout.vendor_overview_timing_layout, parent, false);
					viewHolder = new TimingViewHolder(view);
				}
				break;

			// car brands
			case 5:
				{
					view = inflater.inflate(R.layout.vendor_overview_manufecturer_layout, parent, false);
					viewHolder = new CarBrandsViewHolder(view);
				}
				break;

			// specialization, fuel types, tow charges, puncture timing, payment methods,
			// accessories, accessory brands, battery brands, tyre brands, tyre sizes
			case 4:
			// All these sections share the label/value layout. RecyclerView recycles holders only
			// within one view type, so each bind sets both the label and the value text.
			case 7:
			case 6:
			case 8:
			case 17:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				{
					view = inflater.inflate(R.layout.vendor_overview_services_layout, parent, false);
					viewHolder = new ServicesViewHolder(view);
				}
				break;

			// facilities
			case 14:
				{
					view = inflater.inflate(R.layout.vendor_overview_facilities_layout, parent, false);
					viewHolder = new FacilitiesViewHolder(view);
				}
				break;

			// report an error
			case 18:
				{
					view = inflater.inflate(R.layout.vendor_overview_report_error_layout, parent, false);
					viewHolder = new ReportErrorViewHolder(view);
				}
				break;
		}

		return (viewHolder);
	}

	/**
	 * Car brands (5), facilities (14) and report-an-error (18) have no case here. Their content is
	 * set up once in the holder constructor, from the vendor model.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		// get view type
		int viewType = getItemViewType(position);

		// bind data by section type
		switch (viewType)
		{
			// timing
			case 3:
				{
					bindTiming(viewHolder);
				}
				break;

			// address
			case 2:
				{
					AddressViewHolder addressHolder = (AddressViewHolder) viewHolder;

					// A blank address shows a placeholder string instead.
					if (CommonUtils.isBlank(vendor.address))
					{
						addressHolder.addressText.setText(RpmApplication.appContext.getString(R.string.text_no_address_available));
					}
					else
					{
						addressHolder.addressText.setText(CommonUtils.trimSafe(vendor.address));
					}

					// When the model carries no distance, it is computed from the saved user
					// coordinates.
					if (CommonUtils.isBlank(vendor.distance))
					{
						if (RpmApplication.appPreferences != null)
						{
							try
							{
								double userLatitude = RpmApplication.appPreferences.latitude;
								double userLongitude = RpmApplication.appPreferences.longitude;

								double vendorLatitude = 0;
								double vendorLongitude = 0;

								try
								{
									// A blank lat or lon becomes 0. If either fails to parse,
									// no distance can be computed, so the distance text is hidden.
									vendorLatitude = (CommonUtils.isBlank(vendor.lat)) ? 0 : Double.parseDouble(vendor.lat);
									vendorLongitude = (CommonUtils.isBlank(vendor.lon)) ? 0 : Double.parseDouble(vendor.lon);
								}
								catch (NumberFormatException e)
								{
									addressHolder.distanceText.setVisibility(View.GONE);
									break;
								}

								Location userLocation = new Location("point A");
								userLocation.setLatitude(userLatitude);
								userLocation.setLongitude(userLongitude);
								Location vendorLocation = new Location("point B");
								vendorLocation.setLatitude(vendorLatitude);
								vendorLocation.setLongitude(vendorLongitude);
								// distanceTo returns metres, and dividing by 1000 gives km. The
								// ".#" pattern keeps at most one decimal and no leading zero:
								// 12000 m gives "12" and 300 m gives ".3", each followed by the km
								// unit string.
								float distanceInM = userLocation.distanceTo(vendorLocation);
								double distanceInKm = distanceInM / 1000;
								DecimalFormat decimalFormat = new DecimalFormat(".#");
								String unit = RpmApplication.appContext.getString(R.string.filter_km);
								String distance = decimalFormat.format(distanceInKm) + unit;
								addressHolder.distanceText.setText(distance);
							}
							catch (NumberFormatException e)
							{
							}
						}
						else
						{
							// Without saved preferences no distance can be computed, so the
							// distance text is hidden.
							addressHolder.distanceText.setVisibility(View.GONE);
						}
					}
					else
					{
						// A distance supplied by the model is shown as given, with no unit
						// appended.
						addressHolder.distanceText.setText(String.valueOf(vendor.distance));
					}
				}
				break;

			// specialization
			case 4:
				{
					bindServices(viewHolder);
				}
				break;

			// tow charges
			case 6:
				{
					String label = RpmApplication.appContext.getString(R.string.srp_item_crane_cost);
					String value = vendor.towCharges;
					bindLabelValue(viewHolder, label, value);
				}
				break;

			// fuel types
			case 7:
				{
					String label = RpmApplication.appContext.getString(R.string.label_fuel_type);
					String value = vendor.fuelTypes;
					bindLabelValue(viewHolder, label, value);
				}
				break;

			// puncture timing
			case 8:
				{
					String label = RpmApplication.appContext.getString(R.string.label_puncture_timing);
					String value = vendor.punctureTiming;
					bindLabelValue(viewHolder, label, value);
				}
				break;

			// accessories
			case 9:
				{
					String label = RpmApplication.appContext.getString(R.string.label_accessories);
					AccessoryItem[] value = vendor.accessories;
					bindAccessories(viewHolder, value, label);
				}
				break;

			// accessory brands
			case 10:
				{
					String label = RpmApplication.appContext.getString(R.string.label_accessories_brands);
					BrandItem[] value = vendor.accessoriesBrands;
					bindBrands(viewHolder, value, label);
				}
				break;

			// battery brands
			case 11:
				{
					String label = RpmApplication.appContext.getString(R.string.label_battery_brands);
					BrandItem[] value = vendor.batteryBrands;
					bindBrands(viewHolder, value, label);
				}
				break;

			// tyre brands
			case 12:
				{
					String label = RpmApplication.appContext.getString(R.string.label_tyre_brands);
					BrandItem[] value = vendor.tyreBrands;
					bindBrands(viewHolder, value, label);
				}
				break;

			// tyre sizes
			case 13:
				{
					bindTyreSizes(viewHolder, vendor);
				}
				break;

			// payment methods
			case 17:
				{
					String label = RpmApplication.appContext.getString(R.string.jd_payment_methods);
					String value = vendor.payment;
					bindLabelValue(viewHolder, label, value);
				}
				break;
		}
	}

	/**
	 * binds the label and services for the vednor layout
	 * 
	 * @param holder the view holder
	 */
	private void bindServices(RecyclerView.ViewHolder holder)
	{
		ServicesViewHolder viewHolder = (ServicesViewHolder) holder;

		// get array and container
		String services = "";
		SpecializationItem[] specializations = vendor.specializations;
		StringBuilder sb = new StringBuilder(services);

		// check if not empty
		if (!CommonUtils.isEmptyArray(specializations))
		{
			int count = specializations.length;

			for (int index = 0; index < count; index++)
			{
				SpecializationItem item = specializations[index];

				// if not null
				if (item != null)
				{
					// get title and check if not blank
					if (!CommonUtils.isBlank(item.specialization))
					{
						// append specialization
						{
							sb.append(item.specialization);

							// append separator
							{
								// The comma depends on array position. It follows each appended
								// name unless that name sits in the last slot, so {"A", "B"} gives
								// "A, B".
								boolean canInsert = (index < count - 1) ? true : false;

								if (canInsert)
								{
									sb.append(", ");
								}
							}
						}
					}
				}
			}
		}

		// set values
		{
			String label = RpmApplication.appContext.getString(R.string.jd_services);
			viewHolder.labelText.setText(label);
			viewHolder.servicesText.setText(sb.toString());
		}
	}

	/**
	 * binds the data to the timing view holder
	 * 
	 * @param holder the view holder
	 */
	private void bindTiming(RecyclerView.ViewHolder holder)
	{
		TimingViewHolder viewHolder = (TimingViewHolder) holder;

		// open now
		{
			boolean showOpenNow = vendor.openNow;
			// The open-now badge is hidden unless the vendor is open now.
			int visibility = (showOpenNow) ? View.VISIBLE : View.GONE;

			viewHolder.openNowText.setVisibility(visibility);
		}

		// time
		{
			String time = vendor.timing;
			viewHolder.timeText.setText(CommonUtils.trimSafe(time));
		}

		// days of week
		{
			// days holds one entry per weekday, with index 0 for Sunday through 6 for Saturday. A
			// value of 1 gives that day a green background. Other values and indexes past 6 leave
			// the day text as inflated, and a null array leaves every day unchanged.
			int[] days = vendor.days;

			if (days != null)
			{
				int count = days.length;

				for (int index = 0; index < count; index++)
				{
					switch (index)
					{
						// sunday
						case 0:
							{
								// condition
								boolean isOpen = (days[index] == 1);

								if (isOpen)
								{
									CommonUtils.setBackground(viewHolder.sunText, CommonUtils.getDrawable(R.drawable.shape_round_text_green));
								}
							}
							break;

						// monday
						case 1:
							{
								boolean isOpen = (days[index] == 1);

								if (isOpen)
								{
									CommonUtils.setBackground(viewHolder.monText, CommonUtils.getDrawable(R.drawable.shape_round_text_green));
								}
							}
							break;

						// tuesday
						case 2:
							{
								boolean isOpen = (days[index] == 1);

								if (isOpen)
								{
									CommonUtils.setBackground(viewHolder.tuesdayText, CommonUtils.getDrawable(R.drawable.shape_round_text_green));
								}
							}
							break;

						// wednesday
						case 3:
							{
								boolean isOpen = (days[index] == 1);

								if (isOpen)
								{
									CommonUtils.setBackground(viewHolder.wednesdayText, CommonUtils.getDrawable(R.drawable.shape_round_text_green));
								}
							}
							break;

						// thursday
						case 4:
							{
								boolean isOpen = (days[index] == 1);

								if (isOpen)
								{
									CommonUtils.setBackground(viewHolder.thursdayText, CommonUtils.getDrawable(R.drawable.shape_round_text_green));
								}
							}
							break;

						// friday
						case 5:
							{
								boolean isOpen = (days[index] == 1);

								if (isOpen)
								{
									CommonUtils.setBackground(viewHolder.fridayText, CommonUtils.getDrawable(R.drawable.shape_round_text_green));
								}
							}
							break;

						// saturday
						case 6:
							{
								boolean isOpen = (days[index] == 1);

								if (isOpen)
								{
									CommonUtils.setBackground(viewHolder.saturdayText, CommonUtils.getDrawable(R.drawable.shape_round_text_green));
								}
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * binds the tyre sizes data to the view holder
	 * 
	 * @param holder the view holder
	 * @param vendor the vendor detail model
	 */
	private static void bindTyreSizes(RecyclerView.ViewHolder holder, ProviderDetail vendor)
	{
		ServicesViewHolder viewHolder = (ServicesViewHolder) holder;

		// get array and container
		String services = "";
		// Sizes are appended as stored. Only null items are skipped; unlike the other lists there
		// is no blank check.
		TyreSizeItem[] specializations = vendor.tyreSizes;
		StringBuilder sb = new StringBuilder(services);

		// check if not empty
		if (!CommonUtils.isEmptyArray(specializations))
		{
			int count = specializations.length;

			for (int index = 0; index < count; index++)
			{
				TyreSizeItem item = specializations[index];

				// if not null
				if (item != null)
				{

					// append value
					{
						sb.append(item.size);

						// append separator
						{
							boolean canInsert = (index < count - 1) ? true : false;

							if (canInsert)
							{
								sb.append(", ");
							}
						}
					}
				}
			}
		}

		// set values
		{
			String label = RpmApplication.appContext.getString(R.string.label_tyre_sizes);
			viewHolder.labelText.setText(label);
			viewHolder.servicesText.setText(sb.toString());
		}
	}

	/**
	 * bind the brands info to the view holder
	 * 
	 * @param holder view holder
	 * @param value the list of brands
	 * @param label card title for the brand list
	 */
	private static void bindBrands(RecyclerView.ViewHolder holder, BrandItem[] value, String label)
	{
		// Shared by the accessory, battery and tyre brand sections; the label decides which one
		// the card shows. Null items and blank names are skipped, and the separator rule is the
		// same as in bindServices.
		ServicesViewHolder viewHolder = (ServicesViewHolder) holder;

		StringBuilder sb = new StringBuilder("");

		BrandItem[] brands = value;

		if (!CommonUtils.isEmptyArray(brands))
		{
			int count = brands.length;

			for (int index = 0; index < count; index++)
			{
				BrandItem brandItem = brands[index];

				if (brandItem != null)
				{
					// brand
					{
						String brandName = brandItem.brands;

						if (!CommonUtils.isBlank(brandName))
						{
							sb.append(brandName);

							// append separator if valid index
							{
								boolean shouldAppendSpace = (index < count - 1) ? true : false;

								if (shouldAppendSpace)
								{
									sb.append(", ");
								}
							}
						}
					}
				}
			}
		}

		// set value
		{
			viewHolder.servicesText.setText(sb.toString());
		}

		// set label
		{
			viewHolder.labelText.setText(CommonUtils.trimSafe(label));
		}
	}

	/**
	 * bind the accessories info to the view holder
	 * 
	 * @param holder view holder
	 * @param value the list of accessories
	 * @param label card title for the accessory list
	 */
	private static void bindAccessories(RecyclerView.ViewHolder holder, AccessoryItem[] value, String label)
	{
		// Same joining rules as bindBrands, applied to accessory names.
		ServicesViewHolder viewHolder = (ServicesViewHolder) holder;

		StringBuilder sb = new StringBuilder("");

		AccessoryItem[] accessories = value;

		if (!CommonUtils.isEmptyArray(accessories))
		{
			int count = accessories.length;

			for (int index = 0; index < count; index++)
			{
				AccessoryItem accessoryItem = accessories[index];

				if (accessoryItem != null)
				{
					// accessory
					{
						String accessoryName = accessoryItem.accessory;

						if (!CommonUtils.isBlank(accessoryName))
						{
							sb.append(accessoryName);

							// append separator if valid index
							{
								boolean shouldAppendSpace = (index < count - 1) ? true : false;

								if (shouldAppendSpace)
								{
									sb.append(", ");
								}
							}
						}
					}
				}
			}
		}

		// set value
		{
			viewHolder.servicesText.setText(sb.toString());
		}

		// set label
		{
			viewHolder.labelText.setText(CommonUtils.trimSafe(label));
		}
	}

	/**
	 * Bind the label and value for components like tow charges, puncture timings etc
	 * 
	 * @param holder view holder
	 * @param label label string
	 * @param value value string
	 */
	private static void bindLabelValue(RecyclerView.ViewHolder holder, String label, String value)
	{
		// The value is shown untrimmed. Callers reach this only for fields that passed the
		// non-blank check in the constructor.
		ServicesViewHolder viewHolder = (ServicesViewHolder) holder;
		viewHolder.labelText.setText(label);
		viewHolder.servicesText.setText(value);
	}

	/**
	 * view holder for the address card with the map image
	 */
	private final class AddressViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * address label
		 */
		TextView labelText;

		/**
		 * Address text
		 */
		TextView addressText;

		/**
		 * Distance text
		 */
		TextView distanceText;

		/**
		 * Map Image
		 */
		ImageView mapImage;

		/**
		 * constructor
		 * 
		 * @param itemView
		 */
		public AddressViewHolder(View itemView)
		{
			super(itemView);

			// get views
			{
				labelText = (TextView) itemView.findViewById(R.id.textViewLabelAddress);
				addressText = (TextView) itemView.findViewById(R.id.textViewVendorAddress);
				distanceText = (TextView) itemView.findViewById(R.id.textViewDistance);
				mapImage = (ImageView) itemView.findViewById(R.id.imageViewMap);
			}

			// set typefaces
			{
				TextView[] textViews = { labelText, addressText, distanceText };

				for (TextView textView : textViews)
				{
					textView.setTypeface(typeface);
				}
			}
			// The map image shares its click listener with the report-an-error text, so that
			// listener receives both views.
			mapImage.setOnClickListener(clickListener);
		}
	}

	/**
	 * view holder for the timing layout
	 */
	private final class TimingViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * timing label
		 */
		TextView labelText;

		/**
		 * open now text
		 */
		TextView openNowText;

		/**
		 * time text
		 */
		TextView timeText;

		/**
		 * sunday text
		 */
		TextView sunText;

		/**
		 * monday text
		 */
		TextView monText;

		/**
		 * tuesday text
		 */
		TextView tuesdayText;

		/**
		 * wednesday text
		 */
		TextView wednesdayText;

		/**
		 * thursday text
		 */
		TextView thursdayText;

		/**
		 * friday text
		 */
		TextView fridayText;

		/**
		 * saturday text
		 */
		TextView saturdayText;

		/**
		 * constructor
		 * 
		 * @param itemView
		 */
		public TimingViewHolder(View itemView)
		{
			super(itemView);

			// get views
			{
				labelText = (TextView) itemView.findViewById(R.id.textViewLabelTiming);
				openNowText = (TextView) itemView.findViewById(R.id.textViewOpenNow);
				timeText = (TextView) itemView.findViewById(R.id.textViewTime);
				sunText = (TextView) itemView.findViewById(R.id.textViewSun);
				monText = (TextView) itemView.findViewById(R.id.textViewMon);
				tuesdayText = (TextView) itemView.findViewById(R.id.textViewTu);
				wednesdayText = (TextView) itemView.findViewById(R.id.textViewWed);
				thursdayText = (TextView) itemView.findViewById(R.id.textViewTh);
				fridayText = (TextView) itemView.findViewById(R.id.textViewFri);
				saturdayText = (TextView) itemView.findViewById(R.id.textViewSat);
			}

			// set typefaces
			{
				TextView[] textViews = { labelText, openNowText, timeText, sunText, monText, tuesdayText, wednesdayText, thursdayText, fridayText, saturdayText };

				for (TextView textView : textViews)
				{
					textView.setTypeface(typeface);
				}
			}
		}
	}

	/**
	 * view holder for services cards
	 */
	private final class ServicesViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * label text
		 */
		TextView labelText;

		/**
		 * service text
		 */
		TextView servicesText;

		/**
		 * constructor
		 * 
		 * @param itemView
		 */
		public ServicesViewHolder(View itemView)
		{
			super(itemView);

			// get views
			{
				labelText = (TextView) itemView.findViewById(R.id.textViewLabelServices);
				servicesText = (TextView) itemView.findViewById(R.id.textViewVendorServices);
			}

			// set typefaces
			{
				TextView[] textViews = { labelText, servicesText };

				for (TextView textView : textViews)
				{
					textView.setTypeface(typeface);
				}
			}
		}
	}

	/**
	 * view holder for car brands
	 */
	private final class CarBrandsViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * logos layout
		 */
		LinearLayout brandsLayout;

		/**
		 * constructor
		 * 
		 * @param itemView
		 */
		public CarBrandsViewHolder(View itemView)
		{
			super(itemView);

			// get views
			{
				brandsLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutCarBrands);
			}

			// add logos
			{
				// number of logos
				int logosCount = 0;

				// get valid logos
				String[] logos = null;
				{
					// get all
					BrandLogoItem[] brandLogos = vendor.brands;

					// non-null
					if (brandLogos != null)
					{
						// Logos are collected once here, from the vendor held at construction
						// time; binding never refreshes them.
						int logosIndex = 0;
						int totalLength = brandLogos.length;
						// The array is sized to the full input, so null entries leave trailing
						// slots unfilled. The logosCount below is the array length, and it counts
						// those slots too.
						logos = new String[totalLength];

						// iterate
						for (BrandLogoItem brandLogo : brandLogos)
						{
							// non-null
							if (brandLogo != null)
							{
								logos[logosIndex] = brandLogo.brandLogo;

								logosIndex++;
							}
						}
					}
				}

				// valid
				if (logos != null)
				{
					logosCount = logos.length;
				}

				// add logos
				for (int count = 0; count < logosCount; count++)
				{
					// inflate image
					NetworkImageView brandImage = (NetworkImageView) inflater.inflate(R.layout.vendor_detail_car_brand_image_item, brandsLayout, false);

					// default image
					brandImage.setDefaultImageResId(R.drawable.img_default_brand_logo);

					// url
					{
						String url = logos[count];
						// Each logo loads through the shared Volley image loader. The placeholder
						// logo serves as both the default and the error image.
						brandImage.setImageUrl(url, VolleyManager.getInstance(RpmApplication.appContext).getImageLoader());
					}

					// error image
					{
						brandImage.setErrorImageResId(R.drawable.img_default_brand_logo);
					}

					// add to layout
					brandsLayout.addView(brandImage);
				}
			}
		}
	}

	/**
	 * view holder for facilities card
	 */
	private final class FacilitiesViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * label text
		 */
		TextView labelText;

		/**
		 * facilities layout
		 */
		LinearLayout facilitiesLayout;

		/**
		 * constructor
		 * 
		 * @param itemView
		 */
		public FacilitiesViewHolder(View itemView)
		{
			super(itemView);

			// get views
			{
				labelText = (TextView) itemView.findViewById(R.id.textViewLabelFacilities);
				facilitiesLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutFacilities);
			}

			// set typefaces
			{
				TextView[] textViews = { labelText };

				for (TextView textView : textViews)
				{
					textView.setTypeface(typeface);
				}
			}

			// add facilities
			{
				// get layout and vendor model
				LinearLayout layout = facilitiesLayout;
				// This holder is created only when the facilities section exists, and that
				// requires a non-null vendor.
				ProviderDetail vendor = VendorOverviewAdapter.this.vendor;

				// facilities array
				ArrayList<String> facilities = new ArrayList<String>();

				// Any children from the inflated layout are cleared first, so the row logic below
				// starts from an empty container.
				layout.removeAllViews();

				// add valid facilities from model
				FacilityItem[] vendorFacilityArray = vendor.facilities;

				// check
				if (!CommonUtils.isEmptyArray(vendorFacilityArray))
				{
					for (FacilityItem facility : vendorFacilityArray)
					{
						if (facility != null)
						{
							// Only facilities whose text passes isValidText are shown.
							if (CommonUtils.isValidText(facility.facility))
							{
								facilities.add(facility.facility);
							}
						}
					}
				}

				// number of facilites
				int facilitiesCount = facilities.size();

				// screen size
				int screenSize[] = CommonUtils.getScreenSize(VendorOverviewAdapter.this.activity);
				int screenWidth = screenSize[0];

				// dimen values
				// icon and size same
				int iconSize = (int) RpmApplication.appContext.getResources().getDimension(R.dimen.jd_faclities_icon_size);
				int iconWidth = iconSize;
				int iconHeight = iconSize;
				int drawablePadding = (int) RpmApplication.appContext.getResources().getDimension(R.dimen.jd_facilities_drawable_padding);
				int valueMargin = (int) RpmApplication.appContext.getResources().getDimension(R.dimen.jd_facilities_value_margin);
				int facilityLayoutGap = (int) RpmApplication.appContext.getResources().getDimension(R.dimen.jd_facilities_layout_gap);
				int textSize = (int) RpmApplication.appContext.getResources().getDimension(R.dimen.text_size_normal);

				// Rows wrap by measured width. The usable width is the screen width minus two icon
				// sizes: a 1080 px screen with a 48 px icon gives 984 px. Each chip counts text
				// bounds + icon + drawable padding + margin, e.g. 200 + 48 + 8 + 16 = 272 px.
				// Three such chips fit (816 px), and a fourth (1088 px) starts a new row.
				int maxWidth = screenWidth - 2 * iconHeight;
				int takenWidth = 0;

				// iterate facilities
				for (int index = 0; index < facilitiesCount; index++)
				{
					// view text
					Paint paint = new Paint();
					// The paint uses the same pixel size and typeface as the text view below, so
					// the measured width matches what is drawn. getDimension returns pixels, which
					// is why the view sets its size in COMPLEX_UNIT_PX.
					paint.setTextSize(textSize);
					paint.setTypeface(typeface);
					String viewText = facilities.get(index);
					Rect bounds = new Rect();
					paint.getTextBounds(viewText, 0, viewText.length(), bounds);

					// number of views in layout
					int viewsCount = layout.getChildCount();

					// current view width
					int viewWidth = (int) (bounds.width() + iconWidth + drawablePadding + valueMargin);

					// create view
					TextView facilityText = new TextView(VendorOverviewAdapter.this.activity);
					facilityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					facilityText.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getDrawable(R.drawable.facility_active), null, null, null);
					facilityText.setCompoundDrawablePadding(drawablePadding);
					facilityText.setText(CommonUtils.trimSafe(facilities.get(index)));
					facilityText.setTypeface(typeface);

					LinearLayout parentLayout = null;

					// first view
					if (viewsCount == 0)
					{
						// add child
						parentLayout = new LinearLayout(VendorOverviewAdapter.this.activity);
						// The first facility always opens a new row. Each row is a horizontal
						// layout spanning the full width, with the gap as its bottom margin.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.bottomMargin = facilityLayoutGap;
						parentLayout.setLayoutParams(layoutParams);
						parentLayout.setOrientation(LinearLayout.HORIZONTAL);
						layout.addView(parentLayout);

						// width reset
						takenWidth = 0;
					}
					// not first view
					else
					{
						// check valid size
						{
							// start a new row if the view does not fit
							if ((takenWidth + viewWidth) > maxWidth)
							{
								// add child
								parentLayout = new LinearLayout(VendorOverviewAdapter.this.activity);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.bottomMargin = facilityLayoutGap;
								parentLayout.setLayoutParams(layoutParams);
								parentLayout.setOrientation(LinearLayout.HORIZONTAL);
								layout.addView(parentLayout);

								// A new row starts with zero used width. A single chip wider than
								// maxWidth still gets a row of its own.
								takenWidth = 0;
							}
						}
					}

					// get parent to add to
					{
						// parent layout
						{
							// The chip always goes into the last row, whether that row was just
							// created or is still filling.
							LinearLayout view = (LinearLayout) layout.getChildAt(layout.getChildCount() - 1);
							parentLayout = view;
						}
					}

					// margin for text view
					LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					// margin for non-first view
					if (parentLayout.getChildCount() > 0)
					{
						// Only chips after the first in a row get the left margin.
						textLayoutParams.leftMargin = valueMargin;
					}

					textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
					facilityText.setLayoutParams(textLayoutParams);

					parentLayout.addView(facilityText);

					// update taken width
					takenWidth += viewWidth;
				}
			}
		}
	}

	/**
	 * view holder for the report an error layout
	 */
	private final class ReportErrorViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * error text
		 */
		TextView reportText;

		/**
		 * constructor
		 * 
		 * @param itemView
		 */
		public ReportErrorViewHolder(View itemView)
		{
			super(itemView);

			// get views
			{
				// This row has no bound data. Its click goes to the shared click listener.
				reportText = (TextView) itemView.findViewById(R.id.textViewReportAnError);
			}

			// set typefaces
			{
				TextView[] textViews = { reportText };

				for (TextView textView : textViews)
				{
					textView.setTypeface(typeface);
				}
			}

			// set listener
			reportText.setOnClickListener(clickListener);
		}
	}

}
