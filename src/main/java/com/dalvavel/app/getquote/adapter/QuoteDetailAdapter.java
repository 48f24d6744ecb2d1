/*
 * Lists quote replies from a cursor. Each row shows the vendor photo, name, locality, price,
 * summary, a greeting built from first_name in the default preferences, detail text and time. The
 * phone number and vendor id of a row are stored as view tags when it is bound. A click on the
 * call icon or the service label reads the tag back and hands it to ActionListener. The cursor is
 * a public field, and an empty or missing cursor gives no rows.
 */
package com.dalvavel.app.getquote.adapter;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.ui.RoundNetworkImageView;
import com.dalvavel.app.searchresult.CategoryDrawables;
import com.dalvavel.app.util.CommonUtils;

public final class QuoteDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Assigned by the caller after construction; while it is null or empty the list has no rows.
	 */
	public Cursor cursor = null;

	/**
	 * Set in the constructor before any holder exists; each holder applies it once, when created.
	 */
	Typeface typeface = null;

	/**
	 * May be null, in which case both kinds of click are ignored.
	 */
	ActionListener listener = null;

	private LayoutInflater inflater = null;

	

	public interface ActionListener {
		void onServiceLabelClick(String vendorId);
		void onCall(String phoneNumber);
	}

	@Override
	public final int getItemCount() {
		return CommonUtils.isCursorEmpty(cursor) ? 0 : cursor.getCount();

	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.quote_detail_item, parent, false);
		return new QuoteDetailViewHolder(view);
	}
	
	 /**
	  * Fonts and listeners are attached once per holder here, so each bind only changes text, tags
	  * and images.
	  */
	 private final class QuoteDetailViewHolder extends RecyclerView.ViewHolder {

			private RoundNetworkImageView photoView = null;

			private TextView nameView = null;

			private TextView addressView = null;

			private ImageView callView = null;

		

			private ImageView quotePicView = null;
			

			private TextView quoteView = null;
			
			private TextView priceView = null;
			
			private TextView textView = null;
			
			private TextView dearTextView = null;
			
			private TextView summaryTextView= null;
			
			private TextView detailView=null;
			
			private TextView timeView=null;
			
			private LinearLayout serviceLabelView=null;

			public QuoteDetailViewHolder(View itemView) {
				super(itemView);
				photoView = (RoundNetworkImageView) itemView.findViewById(R.id.roundNetworkImageView);
				nameView = (TextView) itemView.findViewById(R.id.textViewName);
				addressView = (TextView) itemView.findViewById(R.id.textViewAddress);
				quoteView = (TextView) itemView.findViewById(R.id.textViewQuote);
				priceView=(TextView) itemView.findViewById(R.id.textViewRS);
				textView = (TextView) itemView.findViewById(R.id.textViewText);
				dearTextView = (TextView) itemView.findViewById(R.id.textViewDearText);
				summaryTextView = (TextView) itemView.findViewById(R.id.textViewSummaryText);
				detailView=(TextView) itemView.findViewById(R.id.textViewDetail);
				timeView=(TextView) itemView.findViewById(R.id.textViewTime);
				callView = (ImageView) itemView.findViewById(R.id.imageViewCall);
				quotePicView = (ImageView) itemView.findViewById(R.id.imageViewQuotePic);
				serviceLabelView = (LinearLayout) itemView.findViewById(R.id.linearLayoutServiceLabel);
				ActionClickListener actionClickListener = new ActionClickListener();
				serviceLabelView.setOnClickListener(actionClickListener);
				callView.setOnClickListener(actionClickListener);
				TextView[] textViews = {addressView,textView, dearTextView, summaryTextView,detailView};
				// The count matches the five views in the array above.
				int count = 5;
				for (int i = 0; i < count; i++) {
					textViews[i].setTypeface(typeface);
				}
				
				// The italic font is loaded from the app assets again for every holder created.
				Typeface corbelTypeface=Typeface.createFromAsset(RpmApplication.appContext.getAssets(),
						"corbel_italic.ttf");
				timeView.setTypeface(corbelTypeface);
				Typeface boldTypeface=CommonUtils.getBoldTypeface();
				nameView.setTypeface(boldTypeface);
				priceView.setTypeface(boldTypeface);
				quoteView.setTypeface(boldTypeface);
			}
		
			private final class ActionClickListener implements View.OnClickListener {

				/**
				 * Tags are read at click time, so a recycled holder reports the phone number or
				 * vendor id of the row it was bound to last.
				 */
				@Override
				public final void onClick(View v) {
					switch (v.getId()) {
					case R.id.imageViewCall:
						// A null contact column reaches onCall as null.
						String phoneNumber=(String)v.getTag();
						if (listener != null) {
							listener.onCall(phoneNumber);
						}
						break;
					case R.id.linearLayoutServiceLabel:
						String vendorId = (String) v.getTag();

						if (listener != null) {
							listener.onServiceLabelClick(vendorId);
						}
						break;

					default:
						break;
					}
				}

			}

		}


	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		// The column reads below all come from the row at position.
		cursor.moveToPosition(position);
		
	        String name = cursor.getString(cursor.getColumnIndex("vendor_name"));
	        
	        String locality = cursor.getString(cursor.getColumnIndex("locality"));
			
			String photoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
			
			// The target_url column serves as the vendor id that onServiceLabelClick receives
			// through the label's tag.
			String vendorId = cursor.getString(cursor.getColumnIndex("target_url"));
			
			String summaryText = cursor.getString(cursor.getColumnIndex("summary"));
			
			String detailText = cursor.getString(cursor.getColumnIndex("detail"));
			
			String additionalText = cursor.getString(cursor.getColumnIndex("additional_text"));
			
			String time = cursor.getString(cursor.getColumnIndex("quote_time"));
			
			String price = cursor.getString(cursor.getColumnIndex("price"));

			String phoneNumber = cursor.getString(cursor.getColumnIndex("contact"));
			
			
			QuoteDetailViewHolder quoteViewHolder = (QuoteDetailViewHolder) holder;
			
			quoteViewHolder.nameView.setText(name);	
			
			quoteViewHolder.addressView.setText(locality);
			
			quoteViewHolder.priceView.setText(price);
			
			quoteViewHolder.textView.setText(summaryText);
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
		    // Read on every bind; a first_name of "X" shows "Dear X,".
		    String firstName = CommonUtils.trimSafe(sp.getString("first_name", null));
			
			String dear="Dear "+firstName+",";
			
			quoteViewHolder.dearTextView.setText(dear);
			
			// Detail and additional text are joined by one blank line; Java concatenation writes a
			// null column as the word null.
			String textView = detailText+"\n";
			textView+="\n";
			textView += additionalText+"";
		
			quoteViewHolder.detailView.setText(textView);
			
			quoteViewHolder.timeView.setText(time);
			
			quoteViewHolder.callView.setTag(phoneNumber);
			
			quoteViewHolder.serviceLabelView.setTag(vendorId);
		
			// Stays 1 when the category column is missing, null or not an integer; e.g. "abc"
			// makes parseInt throw and leaves 1.
			int catId=1;
			try{
				String catStr = cursor.getString(cursor.getColumnIndex("category"));
				catId = Integer.parseInt(catStr);
			}catch (Exception e) {
			}
			int drawable = CategoryDrawables.getCategoryDrawable(catId);
			// The category drawable is shown while the photo loads and again if loading fails.
			quoteViewHolder.photoView.setDefaultImageResId(drawable);
			quoteViewHolder.photoView.setErrorImageResId(drawable);
			// The image loader comes from the shared VolleyManager instance, so rows share its
			// loader.
			quoteViewHolder.photoView.setImageUrl(photoUrl, VolleyManager.getInstance(RpmApplication.appContext).getImageLoader());

	}

	/**
	 * Uses the application context for the inflater and typefaces, so the adapter holds no
	 * activity.
	 */
	public QuoteDetailAdapter(ActionListener actionListener) {
		inflater = (LayoutInflater) RpmApplication.appContext.
				getSystemService(RpmApplication.appContext.LAYOUT_INFLATER_SERVICE);
		typeface = CommonUtils.getRegularTypeface();
		listener = actionListener;
	}
	
}
