/*
 * Callbacks that mark the start and the end of a wheel's scrolling.
 */
package com.belvenor.libs.antistatic.spinnerwheel;

public interface OnWheelScrollListener {
	
	void onScrollingStarted(AbstractWheel wheel);
	void onScrollingFinished(AbstractWheel wheel);
}
