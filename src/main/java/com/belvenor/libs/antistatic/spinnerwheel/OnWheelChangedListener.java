/*
 * Callback fired when a wheel's value moves from oldValue to newValue.
 */
package com.belvenor.libs.antistatic.spinnerwheel;

public interface OnWheelChangedListener {
	
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
