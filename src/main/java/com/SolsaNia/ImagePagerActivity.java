/*
 * Shows a set of images in a swipeable pager. The URLs and the start index arrive as intent
 * extras; each page is an ImageView that Glide fills from its URL, and the "n of total" indicator
 * follows the selected page.
 */
package com.SolsaNia;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 图片浏览:左右滑动查看,显示当前张数
 */
public class ImagePagerActivity extends Activity {

	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager vp;
	private TextView indicator;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// A missing extra becomes an empty array so getCount and the indicator never see null.
		if (urls == null) {
			urls = new String[0];
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		vp = (ViewPager) findViewById(R.id.vp);
		indicator = (TextView) findViewById(R.id.indicator);
		vp.setAdapter(new ImageAdapter());
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		vp.setCurrentItem(index);
		// Drawn directly because staying on the page already shown, such as index 0, fires no
		// onPageSelected; reading getCurrentItem shows the page the pager actually settled on.
		showIndicator(vp.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Positions are zero-based, so the third of five images passes 3 and 5 to the
		// viewpager_indicator format.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
	}

	class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Glide.with(ImagePagerActivity.this).load(urls[position]).into(image);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the ImageView, so removing it takes the page out of the pager.
			container.removeView((View) object);
		}
	}
}
