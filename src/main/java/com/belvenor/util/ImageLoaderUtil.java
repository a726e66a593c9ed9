package com.belvenor.util;

import android.graphics.Bitmap;

import com.belvenor.belvenor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtil {

	// avatars and group heads: the head placeholder while loading, for no URL and on failure
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.btn_register_head)
			.showImageForEmptyUri(R.drawable.btn_register_head)
			.showImageOnFail(R.drawable.btn_register_head)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * The loader MyApplication initialises.
	 */
	public static ImageLoader getInstance() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		return options;
	}
}
