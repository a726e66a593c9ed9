/*
 * Shows one image full screen in a popup the caller passes in: the popup is sized to the display,
 * holds a PhotoView loaded from a local file or a remote path, and closes when the image is
 * tapped.
 */
package com.belvenor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.belvenor.belvenor.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImageView {
	

	
	/**
	 * 显示图片
	 */
	public static void showImage(final Context context,final PopupWindow popupWindow,View parent,String filePath,boolean is_local){
		// The context must be an Activity, because it is cast to one to read the display size; any
		// other context throws ClassCastException.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// 屏幕宽数据
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int width = mDisplayMetrics.widthPixels;
		int height = mDisplayMetrics.heightPixels;
		
		// Width and height are the whole display's, so the popup covers the screen when shown.
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.black));
		Bitmap bitmap = null;
		LayoutInflater inflater = (LayoutInflater) context
				  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View center = inflater.inflate(R.layout.imageviewclick,
				   null);
		PhotoView showImg_photoview = (PhotoView) center.findViewById(R.id.imageView);
		// Local paths are decoded on the calling thread; other paths are handed to
		// ImageLoaderUtil's instance.
		if(is_local){
			bitmap = BitmapFactory.decodeFile(filePath);
			showImg_photoview.setImageBitmap(bitmap);
		}else{
			ImageLoaderUtil.getInstance().displayImage(filePath, showImg_photoview);
		}
		//点击图片关闭显示
		showImg_photoview.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				popupWindow.dismiss();
				
				
			}
					    });
		popupWindow.setContentView(center);
		// 显示
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}
}
