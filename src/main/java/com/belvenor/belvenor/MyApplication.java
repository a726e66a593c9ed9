/*
 * Sets up process-wide state when the application starts: it keeps the application context in a
 * static field for ct() and configures the global ImageLoader singleton once. ct() returns null
 * until onCreate has run.
 */
package com.belvenor.belvenor;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.belvenor.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class MyApplication extends FrontiaApplication {
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this.getApplicationContext();
		this.initImageLoader(this.getApplicationContext());
	}

	public static Context ct() {
		return mContext;
	}

	private void initImageLoader(Context context) {
		FileUtil fileUtil = FileUtil.getFileUtil();
		// The cache folder sits under FileUtil's absolute path and is created if missing, before
		// the disk cache opens it.
		File cacheDir = new File(fileUtil.getAbsolutePath() + "/imageloader");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		// Defaults for every display call: the loadfail drawable covers both empty URIs and failed
		// loads. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loadfail)
				.showImageOnFail(R.drawable.loadfail)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		try {
			// The memory LRU holds 5 * 1024 * 1024 = 5,242,880 bytes. The disk LRU evicts past
			// 52,428,800 bytes or 800 files, names files by URI hash code, and gets the same
			// folder as its reserve directory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
					.diskCache(
							new LruDiscCache(cacheDir, cacheDir,
									new HashCodeFileNameGenerator(),
									50 * 1024 * 1024, 800))
					.defaultDisplayImageOptions(defaultOptions).build();
			ImageLoader.getInstance().init(config);
		} catch (IOException e) {
			// If the disk cache cannot be opened, ImageLoader runs on its default disk cache.
			e.printStackTrace();
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
					.defaultDisplayImageOptions(defaultOptions).build());
		}

	}
}
