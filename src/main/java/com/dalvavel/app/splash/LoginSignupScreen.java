/*
 * Shows a login prompt whose button opens LoginScreen, forwarding the coming_from value read at
 * creation and the quote_id extra this screen was started with. The listener is a private inner
 * class so it can read the comingFrom field and call startActivity on the enclosing activity.
 */
package com.dalvavel.app.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.authenticate.LoginScreen;
import com.dalvavel.app.util.CommonUtils;

public class LoginSignupScreen extends BaseActivity {
	/**
	 * Stays 0 unless the starting intent carries coming_from; this screen only passes it on and
	 * never acts on it.
	 */
	private int comingFrom =0;
	
	@Override
	protected final String getScreenName() {
		return getString(R.string.ga_login_required_screen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_signup_screen);

		setupToolbar(getResources().getString(R.string.title_login_signup));
		
		Button buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setTypeface(CommonUtils.getRegularTypeface());
		
		LoginClickListener clickListener = new LoginClickListener();
		buttonLogin.setOnClickListener(clickListener);
		
		Intent intent = getIntent();
		if(intent!=null){
			comingFrom = intent.getIntExtra("coming_from", 0);
		}
		
	}
	
	private final class LoginClickListener implements View.OnClickListener{

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonLogin:
				Intent intent = new Intent(LoginSignupScreen.this,LoginScreen.class);
				intent.putExtra("coming_from", comingFrom);
				// forward the quote id this screen was started with
				Intent startIntent = getIntent();
				intent.putExtra("quote_id", startIntent != null ? startIntent.getStringExtra("quote_id") : null);
				// This screen does not finish when login opens, so pressing back from LoginScreen
				// returns here.
				startActivity(intent);				
				break;

			case R.id.imageViewCancel:
				onBackPressed();
				break;
				
			default:
				break;
			}
			
		}		
	}
}
