/*
 * Shows contact numbers in a fixed-size dialog and calls the number the user taps. onCreate
 * restores the list from the arguments when the field is null, and onCreateView builds the adapter
 * from it. Row positions come back to ContactDialogListener, which looks them up in the same list
 * and passes the string to CommonUtils.callNumber.
 */
package com.dalvavel.app.contact;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

public final class ContactDialogFragment extends DialogFragment {

	private ArrayList contacts = null;
	private ContactAdapter adapter = null;

	/**
	 * The list is stored on the instance and in the fragment arguments, so it survives recreation.
	 * The same list backs both the rows and the click handling.
	 */
	public static ContactDialogFragment newInstance(ArrayList contacts) {
		ContactDialogFragment frag = new ContactDialogFragment();
		frag.contacts = contacts;
		Bundle args = new Bundle();
		// putSerializable needs the list and its elements to be Serializable for the arguments to
		// be saved.
		args.putSerializable(ARG_CONTACTS, contacts);
		frag.setArguments(args);
		return frag;
	}

	private static final String ARG_CONTACTS = "contacts";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (contacts == null && getArguments() != null) {
			contacts = (ArrayList) getArguments().getSerializable(ARG_CONTACTS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.contact_layout,
				container, false);

		// Requesting no title works here because DialogFragment sets the dialog's content only
		// after onCreateView returns; requesting a window feature after content is set throws.
		this.getDialog().getWindow()
				.requestFeature(Window.FEATURE_NO_TITLE);

		TextView title = (TextView) view
				.findViewById(R.id.textViewContactTitle);
		RecyclerView recyclerView = (RecyclerView) view
				.findViewById(R.id.recyclerViewContact);

		adapter = new ContactAdapter(contacts, new ContactDialogListener());
		recyclerView.setLayoutManager(new LinearLayoutManager(
				getActivity()));
		boolean hasFixedSize = recyclerView.hasFixedSize();
		recyclerView.setAdapter(adapter);
		title.setTypeface(CommonUtils.getRegularTypeface());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// getDimension returns pixels as a float, and the cast truncates, so 300.7 becomes 300.
		int width = (int) (RpmApplication.appContext.getResources()
				.getDimension(R.dimen.contact_dialog_fragment_width));
		int height = (int) (RpmApplication.appContext.getResources()
				.getDimension(R.dimen.contact_dialog_fragment_height));
		getDialog().getWindow().setLayout(width, height);
	}

	private final class ContactDialogListener implements
			ContactSelectListener {

		@Override
		public void onItemClick(int position) {
			// A null list makes every tap a no-op.
			if (contacts != null) {
				String number = (String) contacts.get(position);
				CommonUtils.callNumber(number, getActivity());
			}
		}
	}
}
