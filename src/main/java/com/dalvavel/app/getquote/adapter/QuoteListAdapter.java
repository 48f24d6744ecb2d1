/*
 * Lists quote requests from a cursor and appends one footer row for pagination. Each data row
 * shows title, category text, time and status, with an icon picked by the status code. Its id,
 * status and rejection text are stored as view tags that the click listener passes to
 * QuoteItemClickListener. When bound below progressThreshold, the footer runs a meter animation
 * and asks loadMoreListener for more rows. loadingPosition makes sure each footer position asks
 * only once.
 */
package com.dalvavel.app.getquote.adapter;

import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.callback.SuccessCallback;
import com.dalvavel.app.util.CommonUtils;

public final class QuoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	
	/**
	 * Data rows and the single footer row use separate layouts and holders.
	 */
	private static final int VIEW_TYPE_DATA = 1;

	private static final int VIEW_TYPE_FOOTER = 2;

	public Cursor cursor = null;
	
	Typeface statusTypeface = null;

	Typeface titleTypeface = null;

	private LayoutInflater inflater = null;

	/**
	 * Recomputed on every footer bind from loadingPosition.
	 */
	private boolean loading = false;

	/**
	 * -1 means no request yet, so the first footer bind at any position makes one.
	 */
	private int loadingPosition = -1;
	
	private SuccessCallback loadMoreListener = null;

	/**
	 * The footer animates and loads only while its position is below this; with the default 0 it
	 * never does. E.g. threshold 50 and 20 rows put the footer at 20, which loads.
	 */
	public int progressThreshold = 0;
	
	QuoteItemClickListener itemClickListener = null;
	
	
	
	public interface QuoteItemClickListener {
		void onQuoteClick(String quoteId, int quoteStatus, String rejectionNote);
	}

	

	@Override
	public final int getItemCount() {
		// Adds one for the footer, but an empty cursor gives 0, so no footer appears without data.
		return CommonUtils.isCursorEmpty(cursor) ? 0 : cursor.getCount() + 1;
	}
	
	@Override
	public final int getItemViewType(int position) {
		// The footer sits at cursor.getCount(), one past the last data row.
		return cursor != null && position == cursor.getCount() ? VIEW_TYPE_FOOTER
				: VIEW_TYPE_DATA;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		
		if (viewType == VIEW_TYPE_DATA) {
			View view = inflater.inflate(R.layout.quote_list_item_layout, parent, false);
			viewHolder = new QuoteViewHolder(view);
		}else {
			View view = inflater.inflate(R.layout.progress_dialog_layout, parent, false);
			viewHolder = new ProgressViewHolder(view);
			// The footer view is created hidden; binding shows it while pages still load.
			view.setVisibility(View.GONE);
		}
		return viewHolder;
	}
	
	public final class QuoteViewHolder extends RecyclerView.ViewHolder { 

		TextView titleView = null;

		TextView catView = null;

		TextView timeView = null;

		TextView statusView = null;

		LinearLayout itemLayout = null;

		public QuoteViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
			catView = (TextView) itemView.findViewById(R.id.textViewCat);
			timeView = (TextView) itemView.findViewById(R.id.textViewTime);
			statusView = (TextView) itemView.findViewById(R.id.textViewStatus);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutItem);
			TextView[] textViews = { catView, statusView, timeView };
			int count = 3;
			for (int i = 0; i < count; i++) {
				// Both typefaces were set in the adapter constructor, before any holder could be
				// created.
				textViews[i].setTypeface(statusTypeface);
			}
			titleView.setTypeface(titleTypeface);
			itemLayout.setOnClickListener(new ItemClickListener());
		}

		
		private final class ItemClickListener implements View.OnClickListener {

			@Override
			public final void onClick(View v) {
				if (itemClickListener != null) {
					String quoteId = (String) v.getTag(R.id.quote_id);
					
					// Unboxes the Integer tag stored at bind time.
					int status = (int) v.getTag(R.id.quote_status);

					String rejectedText = (String) v.getTag(R.id.quote_rejected_text);

					itemClickListener.onQuoteClick(quoteId, status, rejectedText);
				}
			}

		}

	}
	


	private final class ProgressViewHolder extends RecyclerView.ViewHolder {

		RelativeLayout bottomLayout = null;

		ImageView meterView = null;

		ImageView needleView = null;

		public ProgressViewHolder(View itemView) {
			super(itemView);
			meterView = (ImageView) itemView.findViewById(R.id.imageViewMeter);
			bottomLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutBottom);
			needleView = (ImageView) itemView.findViewById(R.id.imageViewNeedle);

		}

	}
	

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder.getItemViewType() == VIEW_TYPE_DATA) {
			
			QuoteViewHolder quoteViewHolder = (QuoteViewHolder) holder;

			cursor.moveToPosition(position);

			String title = cursor.getString(cursor.getColumnIndex("quote_title"));
			
			String catStr = cursor.getString(cursor.getColumnIndex("services"));
			
			String accessories = cursor.getString(cursor.getColumnIndex("accessories"));
			
			String batteryStr = cursor.getString(cursor.getColumnIndex("battery"));
			
			String wheelStr = cursor.getString(cursor.getColumnIndex("wheels"));
			
			// Uses the first non-blank of services, accessories, battery and wheels; e.g. blank
			// services with accessories "X" shows X, and all blank shows nothing.
			String catText = "";

			if (!CommonUtils.isBlank(catStr)) {
				catText = catStr;
			} else if (!CommonUtils.isBlank(accessories)) {
				catText = accessories;
			} else if (!CommonUtils.isBlank(batteryStr)) {
				catText = batteryStr;
			} else if (!CommonUtils.isBlank(wheelStr)) {
				catText = wheelStr;
			}
			
			String time = cursor.getString(cursor.getColumnIndex("quote_time"));
			
			String status = cursor.getString(cursor.getColumnIndex("status_text"));

			String quoteId = cursor.getString(cursor.getColumnIndex("quote_id"));

			String rejectedText = cursor.getString(cursor.getColumnIndex("rejected_text"));
			
			int quoteStatus = cursor.getInt(cursor.getColumnIndex("status_code"));

			quoteViewHolder.titleView.setText(title);
			
			quoteViewHolder.catView.setText(catText);
			
			quoteViewHolder.timeView.setText(time);
			
			quoteViewHolder.statusView.setText(status);
			
			quoteViewHolder.itemLayout.setTag(R.id.quote_id, quoteId);

			quoteViewHolder.itemLayout.setTag(R.id.quote_status, quoteStatus);

			quoteViewHolder.itemLayout.setTag(R.id.quote_rejected_text, rejectedText);

			if (quoteStatus == 5) {// accepted
				quoteViewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quote_accepted, 0, 0, 0);
			} else if (quoteStatus == 2) {// rejected
				quoteViewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rejected_icon, 0, 0, 0);
			} else {
				// Any status code other than 5 or 2 gets the processing icon.
				quoteViewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.processing, 0, 0, 0);
			}
		} else if(holder.getItemViewType() == VIEW_TYPE_FOOTER){
			ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
			
			// Example: 20 rows put the footer at 20; the first bind records 20 and calls
			// onSuccess, and rebinding at 20 only hides the bottom. Once 40 rows arrive, the
			// footer at 40 differs and requests again.
			if(position < progressThreshold){
				// The animation is loaded anew on each footer bind.
				Animation animation = AnimationUtils.loadAnimation(RpmApplication.appContext, R.anim.progress_anim);
				
				progressViewHolder.itemView.setVisibility(View.VISIBLE);

				progressViewHolder.needleView.startAnimation(animation);

				// While loading, the bottom is hidden and this bind makes no further request.
				// A request stays pending until new rows move the footer to another position.
				loading = position == loadingPosition;
				if (loading) {
					progressViewHolder.bottomLayout.setVisibility(View.INVISIBLE);
				} else {
					progressViewHolder.bottomLayout.setVisibility(View.VISIBLE);
					if (loadMoreListener != null) {
						// Fires once for each footer position.
						loadingPosition = position;
						loadMoreListener.onSuccess();
					}
				}
			}else{
				// Past the threshold the needle stops and the bottom is hidden, while the footer
				// view keeps its current visibility.
				progressViewHolder.needleView.clearAnimation();
				progressViewHolder.bottomLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Uses the application context for the inflater; both listeners may be null.
	 */
	public QuoteListAdapter(Cursor cursor, SuccessCallback loadMoreListener, QuoteItemClickListener itemClickListener) {
		this.cursor = cursor;
		statusTypeface = CommonUtils.getRegularTypeface();
		titleTypeface = CommonUtils.getBoldTypeface();
		inflater = (LayoutInflater) RpmApplication.appContext
				.getSystemService(RpmApplication.appContext.LAYOUT_INFLATER_SERVICE);
		this.loadMoreListener = loadMoreListener;
		this.itemClickListener = itemClickListener;
	}
}
