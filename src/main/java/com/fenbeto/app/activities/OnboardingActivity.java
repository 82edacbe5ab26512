/*
 * Onboarding slideshow. A ViewPager filled by SliderAdapter shows the pages. On each page change
 * the dot row is rebuilt, and the background color and the login button's visibility are set for
 * that page. The login button opens LoginActivity and forwards the web intent that MainActivity
 * passed in.
 */
package com.fenbeto.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenbeto.app.R;
import com.fenbeto.app.adapters.SliderAdapter;
import com.fenbeto.app.models.WebIntent;

public class OnboardingActivity extends Activity {

	private ViewPager mSlideViewPager;
	private LinearLayout mDotLayout;
	private TextView[] mDots;
	private SliderAdapter sliderAdapter;
	private Button mStartLoginBtn;
	private WebIntent webIntent;

	private int mCurrentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webIntent = getIntent().getParcelableExtra(WebIntent.WebTriggerIntentKey);

		setContentView(R.layout.activity_onboarding);
		mSlideViewPager = (ViewPager) findViewById(R.id.slideViewPager);
		mDotLayout = (LinearLayout) findViewById(R.id.dots);

		mStartLoginBtn = (Button) findViewById(R.id.startLoginBtn);

		sliderAdapter = new SliderAdapter(this);
		mSlideViewPager.setAdapter(sliderAdapter);
		mSlideViewPager.addOnPageChangeListener(viewListener);

		// Draws the first dot row by hand, because onPageSelected does not fire for the page shown
		// at start.
		addDotsIndicator(0);

		setListeners();
	}

	ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// addDotsIndicator resets the background to onboarding_1, so the color branches below
			// must run after it for the page's own color to stick.
			addDotsIndicator(position);
			mCurrentPage  = position;

			// The login button is visible only on pages 1 and 3 and hidden on pages 0 and 2; any
			// other position leaves the color and the button unchanged.
			if(position == 0){
				mSlideViewPager.setBackgroundColor(getResources().getColor(R.color.onboarding_1));
				mStartLoginBtn.setVisibility(View.INVISIBLE);
			}else if(position == 1){
				mSlideViewPager.setBackgroundColor(getResources().getColor(R.color.onboarding_2));
				mStartLoginBtn.setVisibility(View.VISIBLE);
			}else if(position==2){
				mSlideViewPager.setBackgroundColor(getResources().getColor(R.color.onboarding_3));
				mStartLoginBtn.setVisibility(View.INVISIBLE);
			}else if(position==3){
				mSlideViewPager.setBackgroundColor(getResources().getColor(R.color.onboarding_4));
				mStartLoginBtn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Rebuilds the row from scratch on each call: it clears the old views, adds dim bullet
	 * TextViews, and then colors the one at position white. For example, position 1 gives a dim
	 * first dot and a white second dot.
	 */
	public void addDotsIndicator(int position){
		mDots = new TextView[2];
		mDotLayout.removeAllViews();

		for(int i = 0; i < mDots.length; i++){
			mDots[i] = new TextView(this);
			// The HTML entity &#8226 is the bullet character.
			mDots[i].setText(Html.fromHtml("&#8226"));
			mDots[i].setTextSize(50);
			mSlideViewPager.setBackgroundColor(getResources().getColor(R.color.onboarding_1));
			mDots[i].setTextColor(getResources().getColor(R.color.whiteAlpha30Percent));

			mDotLayout.addView(mDots[i]);
		}


		if(mDots.length > 0){
			mDots[position].setTextColor(getResources().getColor(R.color.white));
		}
	}

	private void setListeners(){
		mSlideViewPager.addOnPageChangeListener(viewListener);

		mStartLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnboardingActivity.this, LoginActivity.class);
				// Forwarded so LoginActivity can show its share-list dialog and pass the intent on
				// after login.
				if (webIntent!=null){
					intent.putExtra(WebIntent.WebTriggerIntentKey, webIntent);
				}
				startActivity(intent);
			}
		});
	}
}
