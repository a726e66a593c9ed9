/*
 * Callback fired when the item at itemIndex on a wheel is clicked.
 */
package com.belvenor.libs.antistatic.spinnerwheel;

public interface OnWheelClickedListener {
	void onItemClicked(AbstractWheel wheel, int itemIndex);
}
