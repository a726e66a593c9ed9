/*
 * Lays the item views side by side at one shared width, shifted so the current item is centred
 * plus a drag offset, and fades the others. A drag changes the offset; past half an item it moves
 * the current item through setCurrent, so listeners hear each step. Lifting the finger snaps back
 * to centre.
 */
package com.belvenor.libs.antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the items in a row with the current one in the middle; dragging sideways moves the
 * current item.
 */
public class WheelHorizontalView extends AbstractWheel {
	private int itemWidth;
	private float lastX;
	// How far the current item is dragged from the middle.
	private float offset;

	public WheelHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int naturalWidth = 0, itemHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first pass finds each item's natural size; the widest sets the minimum item
			// width.
			child.measure(unspecified, unspecified);
			naturalWidth = Math.max(naturalWidth, child.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
		}
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		// Example: widest item 60, five visible items and no padding ask for 300. If the parent
		// allows only 200, itemWidth is max(60, 40) = 60, so items overflow rather than shrink.
		int width = resolveSize(naturalWidth * visibleItems + horizontalPadding, widthMeasureSpec);
		int height = resolveSize(itemHeight + verticalPadding, heightMeasureSpec);
		// The visible items share the width.
		itemWidth = Math.max(naturalWidth, (width - horizontalPadding) / visibleItems);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - verticalPadding), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems();
	}

	private void layoutItems() {
		int middle = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - itemWidth) / 2
				+ Math.round(offset);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Items before the current one sit left of the middle and items after it to the right,
			// one itemWidth apart.
			int left = middle + (i - currentItem) * itemWidth;
			child.layout(left, getPaddingTop(), left + itemWidth, getPaddingTop() + child.getMeasuredHeight());
			child.setAlpha(i == currentItem ? 1f : 0.5f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			// Keeps parent views from taking the drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (itemWidth == 0) {
				break;
			}
			offset += event.getX() - lastX;
			lastX = event.getX();
			// Dragging left by more than half an item brings the next one to the middle.
			int target = Math.max(0, Math.min(getChildCount() - 1, currentItem + Math.round(-offset / itemWidth)));
			if (target != currentItem) {
				// Moving the current item re-bases the offset by whole items so nothing jumps.
				// Example: with itemWidth 100, an offset of -130 gives target current+1 and a new
				// offset of -30.
				offset += (target - currentItem) * itemWidth;
				setCurrent(target);
			}
			// Limits the offset to half an item either way, which also stops a drag past the first
			// or last item.
			offset = Math.max(-itemWidth / 2f, Math.min(itemWidth / 2f, offset));
			layoutItems();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			layoutItems();
			break;
		default:
			break;
		}
		return true;
	}
}
