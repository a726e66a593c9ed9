/*
 * Gives a wheel its item count and the view for each index, with cachedView offered for reuse, and
 * lets observers register for changes to the data.
 */
package com.belvenor.libs.antistatic.spinnerwheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();
	View getItem(int index, View cachedView, ViewGroup parent);
	void registerDataSetObserver(DataSetObserver observer);
	void unregisterDataSetObserver(DataSetObserver observer);
	View getEmptyItem(View convertView, ViewGroup parent);
}
