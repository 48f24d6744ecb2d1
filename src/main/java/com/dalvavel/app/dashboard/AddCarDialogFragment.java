/*
 * Shows a title-less dialog that offers to add a car: Add opens CarProfileScreen and closes the
 * dialog, and Skip only closes it. onCreateView inflates the layout, then onActivityCreated finds
 * its four text views through getView(), gives them the regular typeface and attaches one shared
 * click listener to the two buttons.
 */
package com.dalvavel.app.dashboard;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.car.CarProfileScreen;
import com.dalvavel.app.util.CommonUtils;

public final class AddCarDialogFragment extends DialogFragment {

	public static AddCarDialogFragment newInstance(){
		AddCarDialogFragment addCarDialogFragment=new AddCarDialogFragment();
		return addCarDialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		Window window = dialog.getWindow();
		// Window features must be requested before the dialog's content is set, so this is done on
		// the new dialog before it is returned.
		window.requestFeature(Window.FEATURE_NO_TITLE);


		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onCreateView has already run by this point, so getView() returns the inflated layout
		// here.
		View view = getView();

		TextView titleTextview = (TextView) view.findViewById(R.id.textViewTitle);
		TextView textViewdescription = (TextView) view.findViewById(R.id.textViewDesc);
		TextView addTextview = (TextView) view.findViewById(R.id.textViewAdd);
		TextView skipTextview = (TextView) view.findViewById(R.id.textViewSkip);

		Typeface typeface = CommonUtils.getRegularTypeface();
		titleTextview.setTypeface(typeface);
		textViewdescription.setTypeface(typeface);
		addTextview.setTypeface(typeface);
		skipTextview.setTypeface(typeface);

		AddCarClickListener addCarClickListener = new AddCarClickListener();
		addTextview.setOnClickListener(addCarClickListener);
		skipTextview.setOnClickListener(addCarClickListener);
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.add_car_dialog_fragment_layout, container, false);
		return rootView;
	}

	private final class AddCarClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Intent intent;
			// Dispatches on the tapped view's id; any other id does nothing and the dialog stays
			// open.
			switch(view.getId()){

			case R.id.textViewSkip:
				dismiss();
				break;

			case R.id.textViewAdd:
				intent =new Intent(getActivity(), CarProfileScreen.class);
				// The activity is started while the fragment is still attached, because
				// getActivity() is needed for the Intent; dismiss() follows.
				startActivity(intent);
				dismiss();
				break;
			}
		}
	}

}
