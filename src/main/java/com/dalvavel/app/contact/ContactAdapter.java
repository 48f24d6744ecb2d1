/*
 * Shows a list of strings, each trimmed into a single-text row, and reports row taps by adapter
 * position to a ContactSelectListener. The list reference is kept as given and not copied, so the
 * owner's later changes show up only after a notify call.
 */
package com.dalvavel.app.contact;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

public final class ContactAdapter extends RecyclerView.Adapter {

	private ArrayList contacts = null;
	Typeface typeface = null;
	private LayoutInflater inflater = null;
	ContactSelectListener listener = null;

	ContactAdapter(ArrayList contacts,
						 ContactSelectListener listener) {
		this.contacts = contacts;
		this.typeface = CommonUtils.getRegularTypeface();
		inflater = (LayoutInflater) RpmApplication.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewParent, int viewType) {

		View itemView = inflater.inflate(
				R.layout.contact_item_layout, viewParent,
				false);

		return new ContactViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows, so onBindViewHolder, which reads the list without a null
		// check, never runs with a null list.
		int count = contacts != null ? contacts.size() : 0;
		return count;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;

		// Each element is cast to String, so an element of any other type throws
		// ClassCastException here.
		String name = (String) contacts.get(position);
		name = CommonUtils.trimSafe(name);
		contactViewHolder.nameView.setText(name);
	}

	private final class ContactViewHolder extends RecyclerView.ViewHolder {

		TextView nameView = null;
		LinearLayout contactLayout = null;
		ContactClickListener clickListener = new ContactClickListener();

		public ContactViewHolder(View item) {
			super(item);
			contactLayout = (LinearLayout) item.findViewById(R.id.linearLayoutContact);
			nameView = (TextView) item.findViewById(R.id.textViewContact);

			nameView.setTypeface(typeface);

			// Taps are taken on the container layout, not the text, and are reported as
			// getAdapterPosition. The listener turns that position back into the list element.
			contactLayout.setOnClickListener(clickListener);
		}

		final class ContactClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onItemClick(getAdapterPosition());
				}
			}
		}
	}
}
