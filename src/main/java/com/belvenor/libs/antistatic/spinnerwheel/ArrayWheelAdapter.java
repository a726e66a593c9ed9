package com.belvenor.libs.antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items from an array: each item is the item layout with the item's text in its TextView.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final Context context;
	private final T[] items;
	private int itemResource;
	private int itemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = cachedView != null ? cachedView
				: LayoutInflater.from(context).inflate(itemResource, parent, false);
		((TextView) view.findViewById(itemTextResource)).setText(String.valueOf(items[index]));
		return view;
	}

	// The array never changes, so there is nothing to tell observers.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
	}
}
