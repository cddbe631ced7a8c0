package com.teltarix.instavideo;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	public static final String INSTALFLIM_ADMOB_ID="YOUR_ADMOB_ID";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This runs before any activity so the shared ImageLoader is ready to display images.
		initImageLoader(this);

	
	}
	
	private void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Cached bitmaps are capped at one third of the screen width. For example, a 1080 px
		// screen gives at most 360x360 in memory.
		int width = dm.widthPixels/3;
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.memoryCacheExtraOptions(width, width) 
		.memoryCache(new WeakMemoryCache())
		.denyCacheImageMultipleSizesInMemory()
		.build();
		
		ImageLoader.getInstance().init(config);
	}
}
