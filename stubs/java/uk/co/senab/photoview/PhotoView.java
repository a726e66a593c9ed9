// Replacement for the PhotoView library's view: an ImageView that reports taps to its OnViewTapListener.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private PhotoViewAttacher.OnViewTapListener onViewTapListener;
	private float tapX;
	private float tapY;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		onViewTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only lifts count: no pinch zoom or panning, unlike the PhotoView library.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			tapX = event.getX();
			tapY = event.getY();
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (onViewTapListener != null) {
			onViewTapListener.onViewTap(this, tapX, tapY);
			return true;
		}
		return handled;
	}
}
