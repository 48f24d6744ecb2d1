/*
 * Collects the vehicle details of a quote request: a car, a mileage bucket and a fuel type, each
 * stored on the QuoteSearchRequest. Every change re-runs updateNextButtonState, which enables Next
 * only when the fields the category needs are set. Next passes the request to
 * CarServiceRepairScreen; a result with code 1035 replaces the local request, and the buttons are
 * restored from it. The request also survives recreation through the saved instance state, and it
 * goes back to the caller on Back with that same result code.
 */
package com.dalvavel.app.getquote;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.carsearch.CarSearchScreen;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.util.CommonUtils;

public class VehicalInformationScreen extends QuoteProgressActivity {
    private TextView                   selectCarText         = null;
    private QuoteSearchRequest         quoteRequest          = null;
    private RadioGroup                 fuelRadioGroup        = null;
    /**
     * Mileage buttons map, in order, to the codes "1" to "4"; MileageClickListener keeps only one
     * of them checked.
     */
    private AppCompatRadioButton       lessThan10kButton     = null;
    private AppCompatRadioButton       mileage10kTo50kButton = null;
    private AppCompatRadioButton       mileage50kTo100kButton = null;
    private AppCompatRadioButton       moreThan100kButton    = null;
    /**
     * Fuel codes are "1" for petrol, "2" for diesel and "3" for CNG.
     */
    private AppCompatRadioButton       petrolButton          = null;
    private AppCompatRadioButton       dieselButton          = null;
    private AppCompatRadioButton       cngButton             = null;
    private TextView                   nextView              = null;

    /**
     * Checks the button matching a stored fuel code; unknown or empty codes check nothing.
     */
    private void selectFuelButton(String fuelType) {
        switch (fuelType) {
            case "3":
                this.cngButton.setChecked(true);
                break;
            case "2":
                this.dieselButton.setChecked(true);
                break;
            case "1":
                this.petrolButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Only sets the checked state. Unlike a click, it does not update the text colour or
     * quoteRequest.mileage.
     */
    private void selectMileageButton(String mileage) {
        switch (mileage) {
            case "1":
                this.lessThan10kButton.setChecked(true);
                break;
            case "2":
                this.mileage10kTo50kButton.setChecked(true);
                break;
            case "3":
                this.mileage50kTo100kButton.setChecked(true);
                break;
            case "4":
                this.moreThan100kButton.setChecked(true);
                break;
            default:
                break;
        }

    }

    private void updateNextButtonState() {
        // Category 1 needs car, mileage and fuel, while every other category needs only the car.
        // For example, a category 3 request with a car but no mileage enables Next, but the same
        // request in category 1 keeps Next disabled and in the deselection colour.
        if (1 == this.quoteRequest.categoryId) {
            if ((!CommonUtils.isBlank(this.quoteRequest.carId)) && (!CommonUtils.isBlank(this.quoteRequest.mileage)) && (!CommonUtils.isBlank(this.quoteRequest.fuelType))) {
                this.nextView.setEnabled(true);
                this.nextView.setBackgroundColor(CommonUtils.getColor(R.color.app_color));

                return;
            }

            this.nextView.setEnabled(false);
            this.nextView.setBackgroundColor(CommonUtils.getColor(R.color.quote_deselection_color));
        }
        else if (CommonUtils.isBlank(this.quoteRequest.carId)) {
            this.nextView.setEnabled(false);
            this.nextView.setBackgroundColor(CommonUtils.getColor(R.color.quote_deselection_color));
        }
        else {
            this.nextView.setEnabled(true);
            this.nextView.setBackgroundColor(CommonUtils.getColor(R.color.app_color));
        }

    }
    @Override
    protected final String getScreenName() {
        return this.getString(R.string.ga_quote_vehicle_info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by result code: 1030 carries a chosen car as carName and carId,
        // and 1035 carries a whole request.
        switch (resultCode) {
            case 1030:
                if (data != null) {
                    String carName = data.getStringExtra("carName");
                    String carId = data.getStringExtra("carId");
                    this.selectCarText.setText(carName);
                    this.quoteRequest.carId = carId;
                    // The car name is kept in the request's pincode field, which is what onCreate
                    // and the 1035 branch read to show it again.
                    this.quoteRequest.pincode = carName;
                    this.updateNextButtonState();
                }
                break;
            case 1035:
                if (data != null) {
                    // The returned request replaces the local one, so choices made further along
                    // the flow are kept after coming back here.
                    this.quoteRequest = data.getParcelableExtra("quote_request");
                    this.selectCarText.setText(this.quoteRequest.pincode);
                    this.updateNextButtonState();
                    this.selectMileageButton(this.quoteRequest.mileage);
                    this.selectFuelButton(this.quoteRequest.fuelType);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Hands the possibly edited request back under the same extra key and the same result code
        // 1035 that this screen accepts from the next one.
        Intent result = this.getIntent();
        result.putExtra("quote_request", this.quoteRequest);
        this.setResult(1035, result);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_vehical_information_screen);
        this.setupToolbar(this.getString(R.string.title_activity_vehical_information_screen));
        this.quoteRequest = this.getIntent().getParcelableExtra("quote_request");
        this.selectCarText = (TextView) this.findViewById(R.id.textViewSelectCar);
        TextView fuelTypeText = (TextView) this.findViewById(R.id.textViewFuelType);
        this.petrolButton = (AppCompatRadioButton) this.findViewById(R.id.radioButtonPetrol);
        this.dieselButton = (AppCompatRadioButton) this.findViewById(R.id.radioButtonDiesel);
        this.cngButton = (AppCompatRadioButton) this.findViewById(R.id.radioButtonCng);
        this.lessThan10kButton = (AppCompatRadioButton) this.findViewById(R.id.radioButtonLessThan10k);
        this.mileage10kTo50kButton = (AppCompatRadioButton) this.findViewById(R.id.radioButton10kTo50k);
        this.mileage50kTo100kButton = (AppCompatRadioButton) this.findViewById(R.id.radioButtonLe50kto100k);
        this.moreThan100kButton = (AppCompatRadioButton) this.findViewById(R.id.radioButtonMoreThan100k);
        this.fuelRadioGroup = (RadioGroup) this.findViewById(R.id.radioGroupFuelType);
        FuelTypeChangeListener petrolCheckedListener = new FuelTypeChangeListener();
        this.fuelRadioGroup.setOnCheckedChangeListener(petrolCheckedListener);
        MileageClickListener mileageClickListener = new MileageClickListener();
        this.lessThan10kButton.setOnClickListener(mileageClickListener);
        this.mileage10kTo50kButton.setOnClickListener(mileageClickListener);
        this.mileage50kTo100kButton.setOnClickListener(mileageClickListener);
        this.moreThan100kButton.setOnClickListener(mileageClickListener);
        TextView[] textViewArray = {this.selectCarText, fuelTypeText};
        Typeface type = CommonUtils.getRegularTypeface();
        for (int i = 0; i < textViewArray.length; i++) {
            textViewArray[i].setTypeface(type);
        }
        
        RadioButton[] radioButtonArray = {this.petrolButton, this.dieselButton, this.cngButton, this.lessThan10kButton, this.mileage10kTo50kButton, this.mileage50kTo100kButton, this.moreThan100kButton};
        Typeface radioType = CommonUtils.getRegularTypeface();
        for (int i1 = 0; i1 < radioButtonArray.length; i1++) {
            radioButtonArray[i1].setTypeface(radioType);
        }
        this.nextView = ((TextView) this.findViewById(R.id.textViewNext));
        NavigationClickListener navigationClickListener = new NavigationClickListener();
        this.nextView.setOnClickListener(navigationClickListener);
        this.selectCarText.setOnClickListener(navigationClickListener);
        // A saved state takes priority over the intent extra, as after a configuration change.
        if (savedInstanceState != null) {
            this.quoteRequest = savedInstanceState.getParcelable("quote_request");
        }
        // Blank checks guard the string switches below, since a switch on a null String throws.
        if (!CommonUtils.isBlank(this.quoteRequest.pincode)) {
            this.selectCarText.setText(this.quoteRequest.pincode);
        }
        if (!CommonUtils.isBlank(this.quoteRequest.mileage)) {
            this.selectMileageButton(this.quoteRequest.mileage);
        }
        if (!CommonUtils.isBlank(this.quoteRequest.fuelType)) {
            this.selectFuelButton(this.quoteRequest.fuelType);
        }
        // Sets Next from whatever the request already holds before the user changes anything.
        this.updateNextButtonState();
        this.animateProgress(0.0F);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current request so that onCreate can restore it ahead of the intent extra.
        outState.putParcelable("quote_request", this.quoteRequest);
        super.onSaveInstanceState(outState);
    }

    final class FuelTypeChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Highlights the text of the selected fuel button and resets the
         * text color of the others
         */
        private void highlightFuelButton(RadioButton radioButton) {
            this.normalizeButtons();
            radioButton.setTextColor(CommonUtils.getColor(R.color.quote_category_selection_color));
        }

        /**
         * Resets the text color of all the fuel buttons
         */
        private void normalizeButtons() {
            petrolButton.setTextColor(CommonUtils.getColor(R.color.vehical_iniformation_text_color));
            dieselButton.setTextColor(CommonUtils.getColor(R.color.vehical_iniformation_text_color));
            cngButton.setTextColor(CommonUtils.getColor(R.color.vehical_iniformation_text_color));
        }

        @Override
        public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Reacts only to the fuel group: the inner switch maps the checked id to its code and
            // highlights that button. A cleared group leaves fuelType as it was but still
            // re-evaluates Next.
            switch (radioGroup.getId()) {
                case R.id.radioGroupFuelType:
                    int whichChild = checkedId;
                    switch (whichChild) {
                        case R.id.radioButtonPetrol: {
                            quoteRequest.fuelType = "1";
                            this.highlightFuelButton(petrolButton);
                            break;
                        }

                        case R.id.radioButtonDiesel: {
                            quoteRequest.fuelType = "2";
                            this.highlightFuelButton(dieselButton);
                            break;
                        }

                        case R.id.radioButtonCng: {
                            quoteRequest.fuelType = "3";
                            this.highlightFuelButton(cngButton);
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                    VehicalInformationScreen.this.updateNextButtonState();
                    break;
                default:
                    break;
            }
        }
    }
    private final class MileageClickListener implements View.OnClickListener {
        /**
         * Unchecks and resets the colour of all four mileage buttons before checking and
         * highlighting the chosen one, so exactly one is marked and its code is stored.
         */
        private void selectMileage(RadioButton radioButton, String mileage) {
            lessThan10kButton.setChecked(false);
            mileage10kTo50kButton.setChecked(false);
            mileage50kTo100kButton.setChecked(false);
            moreThan100kButton.setChecked(false);
            lessThan10kButton.setTextColor(CommonUtils.getColor(R.color.vehical_iniformation_text_color));
            mileage10kTo50kButton.setTextColor(CommonUtils.getColor(R.color.vehical_iniformation_text_color));
            mileage50kTo100kButton.setTextColor(CommonUtils.getColor(R.color.vehical_iniformation_text_color));
            moreThan100kButton.setTextColor(CommonUtils.getColor(R.color.vehical_iniformation_text_color));
            radioButton.setChecked(true);
            radioButton.setTextColor(CommonUtils.getColor(R.color.quote_category_selection_color));
            quoteRequest.mileage = mileage;
        }

        @Override
        public final void onClick(View view) {
            switch(view.getId()){
	            case R.id.radioButtonLessThan10k :
	            	this.selectMileage(lessThan10kButton, "1");
	            	break;
	            case R.id.radioButton10kTo50k :
	            	this.selectMileage(mileage10kTo50kButton, "2");
	            	break;
	            case R.id.radioButtonLe50kto100k :
	            	this.selectMileage(mileage50kTo100kButton, "3");
	            	break;
	            case R.id.radioButtonMoreThan100k :
	            	this.selectMileage(moreThan100kButton, "4");
	            	break;
	            default :
	            	break;
            }
            // A mileage choice may complete the category 1 requirements, so Next is re-evaluated
            // after each click.
            VehicalInformationScreen.this.updateNextButtonState();
        }
    }

    private final class NavigationClickListener implements View.OnClickListener {
    	@Override
    	public final void onClick(View view) {
    		Intent intent;
    		switch(view.getId()) {
    			// Next logs an analytics event and opens CarServiceRepairScreen with the request
    			// and the caller's coming_from value, which is 0 when absent.
    			case R.id.textViewNext :
    				AnalyticsHelper.sendEvent(VehicalInformationScreen.this.getString(R.string.ga_category_quote_vehical_information_screen), VehicalInformationScreen.this.getString(R.string.ga_action_button_click), VehicalInformationScreen.this.getString(R.string.ga_label_quote_vehicle_next_click));
    				intent = new Intent(VehicalInformationScreen.this, CarServiceRepairScreen.class);
    				intent.putExtra("quote_request", quoteRequest);
    				intent.putExtra("coming_from", getIntent().getIntExtra("coming_from", 0));
    				VehicalInformationScreen.this.startActivityForResult(intent, 1035);
    				break;
    			case R.id.textViewSelectCar :
    				// The car search is told through isMycarShown whether the user is verified. It
    				// starts with request code 1029, but onActivityResult matches results only by
    				// result code.
    				intent = new Intent(VehicalInformationScreen.this, CarSearchScreen.class);
    				intent.putExtra("isMycarShown", UserPreferences.isUserVerified());
    				VehicalInformationScreen.this.startActivityForResult(intent, 1029);
    				break;
    			default :
    				break;
    		}
    	}
    }
}
