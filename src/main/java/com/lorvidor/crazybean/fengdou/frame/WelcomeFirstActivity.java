/*
 * Shows a first-run guide of five full-screen images in a ViewPager, with a row of dot indicators
 * below it and a button that appears only on the last page. onCreate builds the dots, attaches the
 * adapter and registers the activity as the page listener. It then calls onPageSelected(0) itself,
 * so the first dot and the hidden button are set before any swipe. Tapping the button opens
 * MainFrameFragmentActivity and finishes this screen.
 */
package com.lorvidor.crazybean.fengdou.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvidor.crazybean.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeFirstActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	private ViewGroup viewGroup;

	private Button buttonGo;
	
	private List<ImageView> indicators;

	/**
	 * Builds the five page ImageViews once, in its constructor, and keeps them for the adapter's
	 * lifetime, so a page is reused rather than rebuilt each time its position comes back.
	 */
	public class DataAdapter extends PagerAdapter {
		private List<ImageView> imageViews = new ArrayList<ImageView>();	

		public DataAdapter() {
			imageViews.add(getImageView(R.drawable.welcome_1));
			imageViews.add(getImageView(R.drawable.welcome_2));
			imageViews.add(getImageView(R.drawable.welcome_3));
			imageViews.add(getImageView(R.drawable.welcome_4));
			imageViews.add(getImageView(R.drawable.welcome_5));
		}

		private ImageView getImageView(int id) {
			ImageView result = new ImageView(WelcomeFirstActivity.this);
			result.setImageResource(id);
			result.setScaleType(ImageView.ScaleType.FIT_XY);
			return result;
		}
		
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		/**
		 * Returns the cached view for the position and adds it to the pager only when it has no
		 * parent. destroyItem leaves views attached, and Android rejects an addView of a child
		 * that already has a parent.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ImageView v = imageViews.get(position);
			if (v.getParent() == null) {
				((ViewPager) container).addView(v, position);
			}
			return v;
		}
	}
	
	/**
	 * Adds one dot ImageView per page, with 5px margins on each side. The loop count of 5 must
	 * match the adapter's five pages, because onPageSelected treats the last indicator index as
	 * the last page.
	 */
	private void fillData(List<ImageView> indicators, ViewGroup viewGroup){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		params.leftMargin = 5;
		params.rightMargin = 5;
		for (int i = 0; i<5; i++) {
			ImageView imageView = new ImageView(this);
			indicators.add(imageView);
			viewGroup.addView(imageView, params);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_first);
		indicators = new ArrayList<ImageView>();
		buttonGo = (Button) findViewById(R.id.buttonGo);
		buttonGo.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		this.fillData(indicators, viewGroup);
		viewPager.setAdapter(new DataAdapter());
		viewPager.setOnPageChangeListener(this);
		onPageSelected(0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Exactly one dot is focused. For example, position 2 of 5 gives dot 2 focused and dots 0,
		// 1, 3 and 4 unfocused.
		for(int i = 0; i<indicators.size(); i++){
			if(i == position)
				indicators.get(i).setImageResource(R.drawable.page_indicator_focused);
			else
				indicators.get(i).setImageResource(R.drawable.page_indicator_unfocused);
		}
		
		// With five dots the button shows only at position 4. GONE, rather than INVISIBLE, gives
		// its space back on the other pages.
		if(position == indicators.size() - 1){
			buttonGo.setVisibility(View.VISIBLE);
		} else {
			buttonGo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(WelcomeFirstActivity.this, MainFrameFragmentActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so Back from the main screen does not
        // return here.
        finish();
	}
	
}
