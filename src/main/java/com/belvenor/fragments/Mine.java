/*
 * Lists the current user's groups from a GET to URLs.getMyGroup(). onCreateView builds the
 * executer with its header, wires the list, and fetches only when the IS_LOGIN flag is set;
 * otherwise it shows the not-logged-in text. Each successful reply replaces the whole list and
 * shows a prompt when it is empty. While alive, the fragment is registered with BroadCaseUtil, and
 * mine or update broadcasts trigger a refetch. A child result with request code 333 and result
 * code 111 is passed on to the host activity, which then finishes.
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
import android.widget.ListView;
import android.widget.TextView;

import com.belvenor.adapters.MineGroupListAdapter;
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
import com.belvenor.util.Sp;
import com.belvenor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Mine extends Fragment implements OperateInterface {

	private ListView listView;

	/**
	 * Backing list shared with MineGroupListAdapter; it is replaced rather than appended on each
	 * reply.
	 */
	private final List<Group> groups = new ArrayList<Group>();

	private TextView unloginTextView;

	private TextView emptyMessage;

	private MineGroupListAdapter mineGroupListAdapter;

	private View view;

	private HttpTaskExecuter httpTaskExecuter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_search, container, false);
		httpTaskExecuter = new HttpTaskExecuter(getActivity(),
				"/mygroups.txt", 0);
		httpTaskExecuter.setUrl(URLs.getMyGroup());
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		// The header is set only here, so every later fetch from a broadcast reuses the header map
		// taken at view creation.
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		// initViews must run before the fetch, because the callback uses the adapter and
		// emptyMessage that it creates or finds.
		initViews();
		if (Sp.getInstance().getBoolean("IS_LOGIN"))
			getData();
		else
			unloginTextView.setVisibility(View.VISIBLE);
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
		unloginTextView = (TextView) view.findViewById(R.id.unlogintext);
		listView = (ListView) view.findViewById(R.id.searchlistview);
		emptyMessage = (TextView) view.findViewById(R.id.emptymessage);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				Log.i("Mine", "position" + position);

				Intent intent = new Intent();
				intent.setClass(getActivity(), GroupByIdActivity.class);
				// A plain ListView has no header row, so position indexes groups directly.
				Group group = groups.get(position);
				intent.putExtra("group", group);
				// Opens GroupByIdActivity with type true, whereas the Search fragment passes false
				// for the same screen.
				intent.putExtra("type", true);
				startActivity(intent);

			}
		});

		mineGroupListAdapter = new MineGroupListAdapter(groups, getActivity());

		listView.setAdapter(mineGroupListAdapter);
	}

	/**
	 * No offset or progress dialog: each call asks for the full set and rebuilds the list from it.
	 */
	private void getData() {
		Log.i("Mine", "group.size===" + groups.size());

		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean type) {
				Log.i("mine", "string" + string);
				try {
					Status status = httpTaskExecuter.getStatus(string);
					// A good reply, cached or fresh, replaces the groups listed.
					groups.clear();
					groups.addAll((status.getData().getGroups()));
					mineGroupListAdapter.notifyDataSetChanged();
					// The prompt is hidden first and then shown, with its text, only when the
					// reply holds no groups.
					emptyMessage.setVisibility(View.INVISIBLE);
					if (groups.size() == 0) {
						emptyMessage.setText("快去创建你的第一个小组吧～");
						emptyMessage.setVisibility(View.VISIBLE);
					}
				} catch (ExceptionUtil e) {
					String message = e.getMessage();
					if (!message.equals(""))
						ToastUtil.makeToast(message);
					e.printStackTrace();
				}

			}

			@Override
			public void exception() {

			}
		});
	}

	@Override
	public void operate(Type type, String subject, String grade) {
		// Both mine and update trigger the same full reload; other types are ignored.
		switch (type) {
		case mine:
			Log.i("mine", "收到更新的广播了");
			getData();
			break;
		case update:
			getData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other code pair goes only to the superclass handler.
		if (requestCode == 333 && resultCode == 111) {
			getActivity().setResult(111);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
