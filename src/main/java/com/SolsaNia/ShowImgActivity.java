/*
 * Loads the image whose URL comes in the "url" extra into a full-screen ImageView with Glide; a
 * tap on the image closes the activity.
 */
package com.SolsaNia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 全屏显示一张图片,点击关闭
 */
public class ShowImgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showimg);
		ImageView iv_img = (ImageView) findViewById(R.id.iv_img);
		Glide.with(this).load(getIntent().getStringExtra("url")).into(iv_img);
		iv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
