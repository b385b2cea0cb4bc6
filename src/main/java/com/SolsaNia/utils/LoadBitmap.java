/*
 * Displays remote images in ImageViews through the shared Universal Image Loader singleton, using
 * one placeholder resource while loading, for an empty URI and on failure. Both option sets are
 * built the same way, with memory caching on, disc caching off, RGB_565 decoding and exact
 * scaling. clear empties the loader's disc and memory caches.
 */
package com.SolsaNia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LoadBitmap {

	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	public LoadBitmap(int defaultRes, Context context) {
		// RGB_565 uses 2 bytes per pixel instead of 4, so a 100 by 100 image takes 20,000 bytes
		// rather than 40,000, but has no alpha channel.
		options  = new DisplayImageOptions.Builder()
				.showStubImage(defaultRes)          // 设置图片下载期间显示的图片
				.showImageForEmptyUri(defaultRes)  // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(defaultRes)       // 设置图片加载或解码过程中发生错误显示的图片	
				.cacheInMemory(true)               // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false)                // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY)  //设置图片缩放方式
				.build(); //构建完成
		options1 = new DisplayImageOptions.Builder()
				.showStubImage(defaultRes)          // 设置图片下载期间显示的图片
				.showImageForEmptyUri(defaultRes)  // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(defaultRes)       // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)               // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false)                // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY)  //设置图片缩放方式
				.build(); //构建完成

	}
	public void loadBitmap(String imgURL, ImageView img) {
		  // Goes through the singleton directly and passes an empty listener, so no loading
		  // callback does any work.
		  ImageLoader.getInstance().displayImage(imgURL, img, options, new SimpleImageLoadingListener()  
		  {  
		  });  
		}
	/**
	 * 		这是不带圆角的
	 * @param imgURL
	 * @param img
	 */
	public void loadBitmapnoround(String imgURL,ImageView img){
		   // Same display call as loadBitmap, but with options1 and no listener.
		   mImageLoader.displayImage(imgURL, img, options1);

	}
	/**
	 * 		清空图片缓存
	 */
	public void clear(){
		// Clears both caches, although the options here never write to the disc cache.
		mImageLoader.clearDiscCache();
		mImageLoader.clearMemoryCache();
	}
}
