/*
 * Hosts the Croper view: it takes the read and write paths from the launch intent and hands them
 * to the view before layout, so onSizeChanged can decode the image. On the save menu item it
 * writes the crop and returns the output path under "path" with RESULT_OK. Missing paths, a failed
 * decode in the view or a save exception end it with RESULT_CANCELED.
 */
package com.dalvavel.app.photoupload;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bribetro.blooper.Blooper;
import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.util.CommonUtils;

public class CropperActivity extends BaseActivity {
	
	
	private Croper cropView = null;
	private String outputPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropper_layout);
		Toolbar toolbar = setupToolbar("Crop Image");
		toolbar.inflateMenu(R.menu.croppermenu);
		toolbar.setOnMenuItemClickListener(new MenuItemClickListener());
		cropView = (Croper) findViewById(R.id.imageCroper);
		String imageUri = null;
		Intent intent = getIntent();
		if(intent != null){
			imageUri = intent.getStringExtra("read_location");
			outputPath = intent.getStringExtra("write_location");
		}
		// Cancels when either path is invalid. finish() does not return, so the lines below still
		// run.
		if(!CommonUtils.isValidText(imageUri) || !CommonUtils.isValidText(outputPath)){
			setResult(RESULT_CANCELED);
			finish();
		}
		cropView.sourcePath = imageUri;
		cropView.destinationPath = outputPath;
		// Requests layout and a redraw after the paths are set, since the view decodes sourcePath
		// when it is sized.
		cropView.requestLayout();
		cropView.invalidate();
	}
	
	private final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			switch (menuItem.getItemId()) {
			case R.id.saveCropImage:
				try {
					cropView.getImage();
					Intent intent = getIntent();
					// The launching intent is reused as the result, with the output path added
					// under "path".
					intent.putExtra("path", outputPath);
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					Blooper.logException(getClass().getName(), e);
					Intent intent = getIntent();
					setResult(RESULT_CANCELED, intent);
					finish();
				}
				return true;
			}
			// Other menu items are left unhandled.
			return false;
		}
	}
}
