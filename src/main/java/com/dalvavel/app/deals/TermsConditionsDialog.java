package com.dalvavel.app.deals;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.deals.contract.DealDetailContract;
import com.dalvavel.app.util.CommonUtils;

/**
 * Dialog that shows the terms and conditions of a deal.
 */
public final class TermsConditionsDialog extends DialogFragment implements
		DealDetailContract.DealDetailView {

	/**
	 * Only the Done button is given this listener, so the default branch never does anything.
	 */
	private final class DoneClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonDone:
				dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * dealId is kept in a field and in the arguments, so it survives recreation.
	 */
	public static TermsConditionsDialog newInstance(int dealId) {
		TermsConditionsDialog fragment = new TermsConditionsDialog();
		// The field gives the id a value before onActivityCreated reads the arguments, where it
		// serves as the fallback.
		fragment.dealId = dealId;
		Bundle args = new Bundle();
		args.putInt("dealId", dealId);
		fragment.setArguments(args);
		return fragment;
	}

	private TextView errorView;
	private LinearLayout termsContainer;
	private int dealId;
	private RelativeLayout bottomLayout;
	private ImageView progressNeedle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.deal_term_conditions_layout,
				container, false);
		return view;
	}

	@Override
	public void showError(String errorMessage) {
		// errorView is assigned in onActivityCreated. The terms fetch that leads here also starts there, after
		// the assignment.
		this.errorView.setVisibility(View.VISIBLE);
		this.errorView.setText(errorMessage);
	}

	@Override
	public void showTerms(String[] terms) {
		// Missing or empty terms are shown as the generic technical error, not as an empty list.
		if (CommonUtils.isEmptyArray(terms)) {
			showError(getString(R.string.error_tech_error));
		} else {
			// Each term becomes one inflated row; termsContainer is passed as parent for layout
			// params, with attachToRoot false, and addView attaches the row.
			LayoutInflater inflater = LayoutInflater.from(getContext());
			Typeface regular = CommonUtils.getRegularTypeface();
			for (String term : terms) {
				View view = inflater.inflate(
						R.layout.terms_conditions_item_layout,
						this.termsContainer, false);
				TextView textView = (TextView) view.findViewById(R.id.textView);
				textView.setTypeface(regular);
				textView.setText(term);
				this.termsContainer.addView(view);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature has to run before the dialog's content is set, which happens later in the
		// DialogFragment lifecycle.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = this.getView();
		this.termsContainer = (LinearLayout) view.findViewById(R.id.layoutParent);
		TextView textViewTitle = (TextView) view
				.findViewById(R.id.textViewTitle);
		Button buttonDone = (Button) view.findViewById(R.id.buttonDone);
		this.errorView = (TextView) view.findViewById(R.id.textViewError);
		bottomLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutBottom);
		// The progress bar stays hidden until the presenter calls showLoading.
		bottomLayout.setVisibility(View.GONE);
		progressNeedle = (ImageView) view.findViewById(R.id.imageViewNeedle);
		Typeface regular = CommonUtils.getRegularTypeface();
		buttonDone.setTypeface(regular);
		textViewTitle.setTypeface(regular);
		this.errorView.setTypeface(regular);

		buttonDone.setOnClickListener(new DoneClickListener());
		// Get Terms
		if (getArguments() != null) {
			// The value in the arguments wins; the field value is used only if the "dealId" key is
			// missing.
			this.dealId = getArguments().getInt("dealId", this.dealId);
		}
		// The fetch starts only after every view field is assigned, because the presenter's
		// callbacks use errorView, bottomLayout and progressNeedle.
		DealTermsPresenter presenter = new DealTermsPresenter(this);
		presenter.fetchTerms(this.dealId);
	}

	// Sizes the dialog window from the dimension resources
	@Override
	public void onResume() {
		super.onResume();
		// The window is sized here, while the dialog is showing, in pixels taken from the
		// tnc_dialog_width and tnc_dialog_height dimensions.
		int height = (int) getResources().getDimensionPixelSize(
				R.dimen.tnc_dialog_height);
		int width= (int) getResources().getDimensionPixelSize(
				R.dimen.tnc_dialog_width);
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	public void showLoading() {
		// The animation is loaded again on each call and restarted on the needle.
		Animation animation = AnimationUtils.loadAnimation(RpmApplication.appContext,
				R.anim.progress_anim);
		progressNeedle.startAnimation(animation);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		progressNeedle.clearAnimation();
		bottomLayout.setVisibility(View.GONE);
	}
}
