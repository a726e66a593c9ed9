/*
 * Base fragment that inflates getContentView into mView and then runs findViews, setListener,
 * setValues and getData in that order before returning the view.
 */
package com.belvenor.libs.fragment.ex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvenor.lib.interfaces.CustomMethod;

public abstract class FragmentEx extends Fragment implements CustomMethod {

	public View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The null root means the layout root's own layout parameters are not resolved against the
		// container; mView must be set before findViews.
		mView = inflater.inflate(getContentView(), null);

		findViews();

		setListener();

		setValues();

		getData();
		return mView;
	}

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

	/**
	 * Looks only inside mView, so it works only after onCreateView has inflated it.
	 */
	protected View findViewById(int id) {

		return mView.findViewById(id);
	}

}
