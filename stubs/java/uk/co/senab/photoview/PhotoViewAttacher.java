// Replacement for the PhotoView library's attacher: only its tap listener type is used.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
