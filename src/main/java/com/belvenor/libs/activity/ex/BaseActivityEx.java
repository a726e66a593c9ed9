/*
 * Base activity that sets its layout from getContentView and then runs the CustomMethod hooks in a
 * fixed order. Subclasses override only the hooks they need; the others do nothing.
 */
package com.belvenor.libs.activity.ex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belvenor.lib.interfaces.CustomMethod;

public abstract class BaseActivityEx extends FragmentActivity implements CustomMethod {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getContentView());

		init();
	}

	/**
	 * Views are bound before values and data, so getData can use what the earlier hooks prepared;
	 * refleshData is not called here.
	 */
	protected void init() {
		findViews();

		setListener();

		setValues();

		getData();
	}

	/**
	 * Returns 0 unless overridden, and 0 is not a valid layout resource.
	 */
	@Override
	public int getContentView() {

		return 0;
	}

	@Override
	public void findViews() {

	}

	@Override
	public void setListener() {

	}

	@Override
	public void setValues() {

	}

	@Override
	public void getData() {

	}

	@Override
	public void refleshData() {

	}

}
