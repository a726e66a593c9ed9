package com.belvenor.libs.antistatic.spinnerwheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.belvenor.belvenor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of item views from a WheelViewAdapter, one of them current; subclasses place the items
 * and turn touches into moves of the current item.
 */
public abstract class AbstractWheel extends ViewGroup {
	protected WheelViewAdapter viewAdapter;
	protected int currentItem;
	protected final int visibleItems;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractWheelView);
		visibleItems = Math.max(1, a.getInt(R.styleable.AbstractWheelView_visibleItems, 5));
		a.recycle();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			addView(adapter.getItem(i, null, this));
		}
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Makes index the current item and tells the changing listeners. */
	protected void setCurrent(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	// The wheel takes every touch, so the items need not handle any.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}
}
