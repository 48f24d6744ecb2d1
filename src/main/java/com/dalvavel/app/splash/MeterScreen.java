/*
 * Entry screen offering skip, login and signup, shown with a rotating needle animation. onCreate
 * stores the coming_from extra in comingFrom, and the shared MeterClickListener routes each tap by
 * view id. Skip records login method 4 and closes the screen, opening HomeScreen only when
 * comingFrom is 0. Login and signup open their screens and pass comingFrom on. The value 4 set
 * here is what SplashScreen checks to send later launches straight to HomeScreen.
 */
package com.dalvavel.app.splash;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.authenticate.LoginScreen;
import com.dalvavel.app.authenticate.SignupScreen;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.util.CommonUtils;

public class MeterScreen extends BaseActivity {
	
	private int comingFrom =0;
	
	@Override
	protected final String getScreenName() {
		return getString(R.string.ga_login_signup_screen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_meter_screen);

		
		final ImageView imageViewNeedle = (ImageView) findViewById(R.id.imageViewNeedle);

		final TextView textViewSkip = (TextView) findViewById(R.id.textSkip);
		RelativeLayout skipButtonLayout = (RelativeLayout) findViewById(R.id.skipButtonLayout);
		Button btnSignup = (Button) findViewById(R.id.buttonSignup);
		TextView textViewLogin = (TextView) findViewById(R.id.textViewLogin);
		TextView textViewTagLine = (TextView) findViewById(R.id.textViewTagLine);
				
		Animation animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotator);
		
		imageViewNeedle.startAnimation(animRotate);
		
		// One listener instance serves all three views, and onClick tells them apart by id, so a
		// new clickable view needs both a setOnClickListener call here and a case below.
		MeterClickListener clickListener = new MeterClickListener();
		textViewLogin.setOnClickListener(clickListener);
		btnSignup.setOnClickListener(clickListener);
		skipButtonLayout.setOnClickListener(clickListener);
		
		Typeface regularTypeface = CommonUtils.getRegularTypeface();
		textViewSkip.setTypeface(CommonUtils.getBoldTypeface());
		btnSignup.setTypeface(CommonUtils.getBoldTypeface());
		textViewTagLine.setTypeface(regularTypeface);
		textViewLogin.setTypeface(CommonUtils.getBoldTypeface());
		
		Intent intent = getIntent();
		if(intent!=null){
			comingFrom = intent.getIntExtra("coming_from", 0);
		}

	}
	private final class MeterClickListener implements View.OnClickListener{

		@Override
		public final void onClick(View view) {
			switch (view.getId()) {
			case R.id.skipButtonLayout:
				UserPreferences.setLoginMethod(4);
				// Any nonzero coming_from skips opening HomeScreen and relies on finish() alone to
				// return to whatever activity lies below this one.
				if(comingFrom == 0){
					startActivity(new Intent(MeterScreen.this,HomeScreen.class));
				}
				AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click), getString(R.string.ga_action_skip_login), getString(R.string.ga_label_skip));
				// Skip finishes this screen, unlike login and signup, which leave it on the back
				// stack.
				finish();				
				break;
			case R.id.textViewLogin:
				Intent intent = new Intent(MeterScreen.this,LoginScreen.class);
				intent.putExtra("coming_from", comingFrom);
				startActivity(intent);
				
				break;
			case R.id.buttonSignup:
				Intent intent1 = new Intent(MeterScreen.this,SignupScreen.class);
				intent1.putExtra("coming_from", comingFrom);
				startActivity(intent1);
				
				break;
				
			default:
				break;
			}
			
		}	
	}
}
