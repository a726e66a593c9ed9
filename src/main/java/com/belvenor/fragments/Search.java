/*
 * Shows groups from URLs.getGroups() in a grid, sending an offset parameter, and opens
 * GroupByIdActivity for a tapped group. onCreateView builds the executer and grid, and onResume
 * fetches again on every resume, so the grid reloads whenever the fragment comes back into view.
 * Offset starts at 0 and this file sets it only to 0, so each reply replaces the grid contents.
 * While alive, the fragment is registered with BroadCaseUtil. An update broadcast resets the
 * offset and reloads, and a search broadcast only redraws the current list.
 */
package com.belvenor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvenor.adapters.GridViewGroupAdapter;
import com.belvenor.beans.Group;
import com.belvenor.beans.Status;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.OperateInterface;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.belvenor.GroupByIdActivity;
import com.belvenor.belvenor.R;
import com.belvenor.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Search extends Fragment implements OperateInterface {

	private View view;

	private GridView gridView;

	private GridViewGroupAdapter adapter;

	/**
	 * Created in initViews, so it exists only after onCreateView; getData, called from onResume,
	 * depends on that.
	 */
	private List<Group> list;

	private String TAG = "Search";

	private final Map<String, Object> map = new HashMap<String, Object>();

	private HttpTaskExecuter httpTaskExecuter;

	private int offset = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, container, false);
		httpTaskExecuter = new HttpTaskExecuter(getActivity(),
				"/unjoingroups", offset);
		httpTaskExecuter.setUrl(URLs.getGroups());
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		initViews();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BroadCaseUtil.getBroadCaseUtils().interfaces.add(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadCaseUtil.getBroadCaseUtils().interfaces.remove(this);
	}

	private void initViews() {
		list = new ArrayList<Group>();
		gridView = (GridView) view.findViewById(R.id.gridview);
		adapter = new GridViewGroupAdapter(getActivity(), list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i(TAG, "this is click" + position);

				Intent intent = new Intent();
				intent.putExtra("group", list.get(position));
				intent.putExtra("type", false);
				intent.setClass(getActivity(), GroupByIdActivity.class);

				startActivity(intent);
			}
		});
	}

	/**
	 * Public, yet it uses httpTaskExecuter and list, which are set only in onCreateView, so it
	 * must not be called before the view exists.
	 */
	public void getData() {
		map.put("offset", offset);
		httpTaskExecuter.setNameValuePairs(map);
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean type) {
				// Because offset is always 0 here, the grid is cleared before each reply is read.
				if (offset == 0)
					list.clear();
				try {
					Status status = httpTaskExecuter.getStatus(string);
					list.addAll(status.getData().getGroups());
					adapter.notifyDataSetChanged();
				} catch (ExceptionUtil e) {
					String message = e.getMessage();
					// A toast is shown only for a non-empty message while the fragment is still
					// attached to an activity.
					if (!message.equals("") && getActivity() != null)
						ToastUtil.makeToast(message);
					// A refused first page leaves the grid as cleared above.
					adapter.notifyDataSetChanged();
					e.printStackTrace();
				}

			}

			@Override
			public void exception() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());

		// Fetching on every resume refreshes the grid after returning from GroupByIdActivity or
		// another screen.
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());

	}

	@Override
	public void operate(Type type, String subject, String grade) {
		switch (type) {
		// The offset is reset on both the field and the executer so that the parameter map and the
		// executer agree on the first page.
		case update:
			offset = 0;
			httpTaskExecuter.setOffset(offset);
			getData();
			break;
		case search:

			// No request is made; the grid is only redrawn from the current list.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

}
