/*
 * Gives quote screens a progress bar and a car icon that advance by one third of the track.
 * animateProgress sets the bar's width for the current fraction at once. After 500 ms it grows the
 * bar and slides the car toward the next fraction over 1000 ms. Both sizes come from
 * calculateWidth, which scales the track between the side paddings. The layout must hold
 * viewProgress and progressCar inside a RelativeLayout.
 */
package com.dalvavel.app.getquote;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.util.CommonUtils;

public class QuoteProgressActivity extends BaseActivity{
	
	/**
	 * nextProgress is a fraction of the track; animateTo is taken before the clamp below, so a
	 * negative start still targets its own value plus 0.33, while 0.33 animates to 0.66.
	 */
	protected final void animateProgress(float nextProgress) {
		
		// progress reached after the animation
		float animateTo = nextProgress + 0.33F;
		
		if (nextProgress < 0) {
			nextProgress = 0;
		}
		
		ImageView viewProgress = (ImageView) findViewById(R.id.viewProgress);
		
		ImageView progressCar = (ImageView) findViewById(R.id.progressCar);
		
		int columnWidth = CommonUtils.getScreenSize(this)[0];
		
		int padding = (int) getResources().getDimension(R.dimen.quote_parent_common_left_right_padding);
		
		// Both paddings are added back to the scaled width; e.g. first screen-size value 1080,
		// padding 40 and nextProgress 0.5 give 80 + (1080 − 80) × 0.5 = 580 px.
		int progressWidth = padding + padding;
		
		progressWidth += calculateWidth(columnWidth, padding, nextProgress, 0);
		
		int progressAfterWidth = padding + padding;
		
		progressAfterWidth += calculateWidth(columnWidth, padding, animateTo, 0);
		
		int carPadding = 	(int) getResources().getDimension(R.dimen.quote_car_padding_left_right);
		
		int carWidth = (int) getResources().getDimension(R.dimen.quote_progress_car_width);
		
		// The car's width is taken off the track before scaling; e.g. 1080, car padding 20, car
		// width 100 and progress 0.5 give (1080 − 40 − 100) × 0.5 = 470 px.
		int carCurrentWidth = calculateWidth(columnWidth, carPadding, nextProgress, carWidth);
		
		int carAfterWidth = calculateWidth(columnWidth, carPadding, animateTo, carWidth);
		
		if (animateTo != 0) {
			carAfterWidth += 10;
		}

		viewProgress.setPivotX(0);
		
		AnimatorSet animatorSet = new AnimatorSet();
		
		RelativeLayout.LayoutParams params1 =  (RelativeLayout.LayoutParams) viewProgress.getLayoutParams();
		
		params1.width = progressWidth;
		
		viewProgress.setLayoutParams(params1);
		
		// Start and end are equal, so this animator only pins the car at its starting X while the
		// two delayed animators wait.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(progressCar, "X",  carCurrentWidth, carCurrentWidth);
		ValueAnimator valueAnimator = ValueAnimator.ofFloat( progressWidth,	progressAfterWidth);
		
		
			
		ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(progressCar, "X",
				carCurrentWidth, carAfterWidth);
			
		valueAnimator.addUpdateListener(new WidthUpdateListener(viewProgress));
			
		valueAnimator.setDuration(1000);
		valueAnimator.setStartDelay(500);
	
		objectAnimator2.setDuration(1000);
		objectAnimator2.setStartDelay(500);
	
		
			
		// All three start together; the two delayed ones run from 500 ms to 1500 ms after start.
		animatorSet.playTogether(objectAnimator, valueAnimator, objectAnimator2);
			
		animatorSet.start();
	}

	 // Width between both paddings, less the car width if given, scaled by the progress
	 private static int calculateWidth(int columCount, int padding, float progress, float carWidth) {

			int childWidth = (columCount - (padding * 2));

			if (carWidth > 0) {
				childWidth -= carWidth;
			}
			// The compound assignment casts the float product back to int and drops the fraction:
			// 1000 × 0.33 gives 330.
			childWidth *= progress;
			return childWidth;
	 }
	
		 
		private final class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {

			private View view = null;

			private WidthUpdateListener(View view) {
				this.view = view;
			}

			@Override
			public final void onAnimationUpdate(ValueAnimator animation) {
				int width;
				Object object = animation.getAnimatedValue();
				
				// ValueAnimator.ofFloat delivers Float values; the other branch covers an Integer
				// animator.
				if(object instanceof Float){
					width = (int) (float) object;
				}else{
					width = (int) object;
				}
				
				RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Each frame writes the width back through the layout params, which requests a new
				// layout pass.
				params.width = width;
				view.setLayoutParams(params);
			}

		}
}
