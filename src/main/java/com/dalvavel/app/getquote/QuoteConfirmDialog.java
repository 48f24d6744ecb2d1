/*
 * Shows a title-less confirmation dialog with stay, exit and cancel controls, all handled by one
 * click listener that switches on the view id. Stay and cancel only dismiss the dialog. Exit
 * starts one of three activities, picked by the comingFrom code given to newInstance, and passes
 * that code on as the coming_from extra. The layout is inflated in onCreateView and its views are
 * looked up and styled in onActivityCreated, which runs after it.
 */
package com.dalvavel.app.getquote;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.util.CommonUtils;

public final class QuoteConfirmDialog extends DialogFragment{
	
	/**
	 * Defaults to 0, which sends exit to the home screen; only newInstance assigns another value.
	 */
	int comingFrom = 0;

	
	public static QuoteConfirmDialog newInstance(int comingFrom) {
		QuoteConfirmDialog quoteConfirmDialog=new QuoteConfirmDialog();
		quoteConfirmDialog.comingFrom=comingFrom;
		return quoteConfirmDialog;
	}

		
	/**
	 * getView() returns the layout inflated by onCreateView, which has already run, so the lookups
	 * below find their views; one listener instance serves all three controls.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		ImageView imageViewCancel = (ImageView) view.findViewById(R.id.imageViewCancel);
		TextView textViewDialogTitle = (TextView) view.findViewById(R.id.textViewDialogTitle);
		TextView textViewDialogSubTitle = (TextView) view.findViewById(R.id.textViewDialogSubTitle);
		TextView textViewStay = (TextView) view.findViewById(R.id.textViewStay);
		TextView textViewExit = (TextView) view.findViewById(R.id.textViewExit);
		Typeface typeface = CommonUtils.getRegularTypeface();
		textViewDialogTitle.setTypeface(typeface);
		textViewDialogSubTitle.setTypeface(typeface);
		textViewStay.setTypeface(typeface);
		textViewExit.setTypeface(typeface);
		ButtonClickListener buttonClickListener = new ButtonClickListener();
		textViewStay.setOnClickListener(buttonClickListener);
		textViewExit.setOnClickListener(buttonClickListener);
		imageViewCancel.setOnClickListener(buttonClickListener);
	}
	
	
	/**
	 * The title feature has to be requested before the dialog receives its content, which happens
	 * only after this method returns.
	 */
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the DialogFragment itself places the returned view into
		// the dialog.
		View view = inflater.inflate(R.layout.quote_confirm_cancel_dialog_layout, container, false);
		return view;
	}
	
	 
	private final class ButtonClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.textViewStay:
				dismiss();
				break;
			case R.id.textViewExit:
				// Routing example: comingFrom 5015 opens VendorDetailActivity, 501 opens
				// QuoteRequestListScreen, and any other value, including the default 0, opens
				// HomeScreen.
				if (comingFrom == 5015) {
					 intent = new Intent(getActivity(), VendorDetailActivity.class);
					intent.putExtra("coming_from", comingFrom);
					// With CLEAR_TOP and SINGLE_TOP together, a target instance already in the
					// task is brought forward, the activities above it are finished, and it
					// receives the intent through onNewIntent instead of being recreated.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					
				} else if (comingFrom == 501) {
					
					intent = new Intent(getActivity(), QuoteRequestListScreen.class);
					intent.putExtra("coming_from", comingFrom);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), HomeScreen.class);
					intent.putExtra("coming_from", comingFrom);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					
				}
				
				break;
			case R.id.imageViewCancel:
				dismiss();
				break;

			default:
				break;
			}
		}

	}

}
