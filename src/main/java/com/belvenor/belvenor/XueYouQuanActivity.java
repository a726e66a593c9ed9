/*
 * Hosts an interest-group screen with two pages, Mine and Search fragments, switched by a pair of
 * radio buttons kept in step with a ViewPager, and a full-height popup for finding groups by
 * keyword. A search can start from the popup's field or from a broadcast delivered to operate().
 * It clears the shared groups list, sends a GET request with the keyword and appends the returned
 * groups, which the grid adapter displays. findViews builds the popup before the page views, and
 * setValues needs the ViewPager those views assign. Creating a group requires a stored login flag,
 * and a success code from the creation screen is passed back to this screen's caller.
 */
package com.belvenor.belvenor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.adapters.FragmentAdapter;
import com.belvenor.adapters.GridViewGroupAdapter;
import com.belvenor.beans.Data;
import com.belvenor.beans.Group;
import com.belvenor.beans.Status;
import com.belvenor.fragments.Mine;
import com.belvenor.fragments.Search;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.OperateInterface;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.Sp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with BroadCaseUtil from onStart until onDestroy so broadcasts can call operate().
 * setValues uses viewPager, so it depends on findViews having run initViews first.
 */
public class XueYouQuanActivity extends BaseActivity implements OperateInterface {
    private ImageButton backButton;
    private ImageButton back;
    private TextView backTextView;
    private String TAG = "XueYouQuanActivity";
    private View backinludeView, view, listLayout;
    /**
     * 通过搜索值查询到的组集合
     */
    private List<Group> groups;
    /**
     * 搜索结果网格视图
     */
    private GridView gridView;
    /**
     * 指定的网格视图适配器
     */
    private GridViewGroupAdapter adapter;
    /**
     * Root of the inflated search layout; the field, back button, grid and empty text are all
     * looked up inside it, not in the activity layout.
     */
    private View popView;
    /**
     * 搜索框
     */
    private EditText searchEditText;
    /**
     * 没有搜索结果显示
     */
    private TextView emptyTextView;
    /**
     * A new executor replaces this one on each search, and the response callback parses the reply
     * through this field.
     */
    private HttpTaskExecuter httpTaskExecuter;
    /**
     * 搜索关键字
     */
    private String keyword;
    /**
     * Built once in initPopupWindow at screen width and screen height less 40 pixels; onClick
     * resets its height to the content view's height before each show.
     */
    private PopupWindow popupWindow;
    private ImageView searchImageView;
    /**
     * Read from the default display when the popup is built and used only for its initial size.
     */
    private int screenHeight;
    private int screenWidth;
    private TextView textfor;
    private View chuangjianView;
    // viewpager
    private ViewPager viewPager;
    private RadioButton mine, search;
    /**
     * Page order fixes the indices used below: 0 is Mine and 1 is Search, matching
     * setCurrentItem(0/1) in the check listener and position 0 in onPageSelected.
     */
    private List<Fragment> list;
    private FragmentAdapter viewPagerAdapter;

    @Override
    public int getContentView() {
        return R.layout.activity_xue_you_quan;
    }

    @Override
    public void findViews() {
        // The popup, the groups list and its adapter exist before the page views, so every search
        // path has a list to fill.
        initPopupWindow();
        initViews();
    }

    @Override
    public void setListener() {

    }

    /**
     * 初始化搜索框视图
     */
    private void initPopupWindow() {
        // 初始化搜索弹出窗口
        popView = LayoutInflater.from(this).inflate(R.layout.search_popview,
                null);
        searchEditText = (EditText) popView.findViewById(R.id.btn_search_edittext);
        back = (ImageButton) popView.findViewById(R.id.btn_search_back);
        // Closes the popup only if it is showing; the results stay in groups and are still there
        // when the popup is opened again.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        listLayout = popView.findViewById(R.id.list_layout);
        emptyTextView = (TextView) popView.findViewById(R.id.emptytext);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        popupWindow = new PopupWindow(popView, screenWidth, screenHeight - 40);
        // INPUT_METHOD_NEEDED together with focus lets the field inside the popup open the soft
        // keyboard. ADJUST_PAN pans the content when the keyboard appears instead of resizing it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // A finger lifted within the rightmost 50 pixels of the field counts as pressing search.
        // For a 600-pixel field, x = 560 qualifies because 560 > 550, while x = 540 is an ordinary
        // touch. With text present the results are cleared, the keyword is recorded, the search
        // runs and the keyboard is hidden. Returning true consumes the event; false leaves the
        // touch to the field's normal handling.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int x = (int) event.getX();
                        // 点击了输入框右侧的搜索区域
                        if (x > v.getWidth() - 50) {
                            if (TextUtils.isEmpty(searchEditText.getText())) {
                                // do nothing
                            } else {
                                groups.clear();
                                int inType = searchEditText.getInputType();
                                keyword = searchEditText.getText().toString();
                                // The field handles this touch while its input type is TYPE_NULL,
                                // and then its original type is restored.
                                searchEditText.setInputType(InputType.TYPE_NULL);
                                searchEditText.onTouchEvent(event);
                                searchEditText.setInputType(inType);
                                search();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(
                                            searchEditText.getWindowToken(), 0);
                                }
                                flag = true;
                            }
                        }
                        break;
                }
                return flag;
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN makes one Enter press search once rather than on both
                // down and up. Returning false still lets the field process the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The list is cleared even when the keyword is empty. In that case no request
                    // is sent and the grid shows the empty list.
                    groups.clear();
                    adapter.notifyDataSetChanged();
                    int inType = searchEditText.getInputType();
                    keyword = searchEditText.getText().toString();
                    searchEditText.setInputType(InputType.TYPE_NULL);
                    searchEditText.setInputType(inType);
                    if (keyword != null && !keyword.equals("")) {
                        search();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(searchEditText
                                        .getWindowToken(),
                                0);
                    }
                }
                return false;
            }
        });
        // The adapter holds this same list, so it is only changed in place with clear and addAll,
        // each followed by notifyDataSetChanged. Replacing the list would leave the grid showing
        // the old one.
        groups = new ArrayList<Group>();
        gridView = (GridView) popView.findViewById(R.id.search_group_list);
        adapter = new GridViewGroupAdapter(this, groups);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // position is used as an index into groups, the list the adapter was built on. The
                // chosen Group travels to GroupByIdActivity as the "group" extra.
                Intent intent = new Intent();
                intent.setClass(XueYouQuanActivity.this, GroupByIdActivity.class);
                intent.putExtra("group", groups.get(position));
                startActivity(intent);
            }
        });
        gridView.setAdapter(adapter);
    }

    /**
     * 使用网络请求api查找
     */
    public void search() {
        // Only a non-empty keyword is sent. When operate() runs before anything was entered,
        // keyword is null and the request carries no keyword parameter.
        Map<String, Object> map = new HashMap<String, Object>();
        if (keyword != null && !keyword.equals("")) {
            map.put("keyword", keyword);
        }
        httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
        httpTaskExecuter.setUrl(URLs.getSearchURL());
        // 传递参数
        httpTaskExecuter.setHttpMethod(HttpMethod.GET);
        httpTaskExecuter.setNameValuePairs(map);
        httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());

        // Both callbacks close the dialog opened here, on a parsed response and on a transport
        // failure.
        showProgress("正在查找中...");
        httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
            @Override
            public void getEndStatus(String mesg, boolean state) {
                cancelProgress();
                try {
                    // getStatus throws ExceptionUtil for a reply it rejects; that case is handled
                    // in the catch below.
                    Status status = httpTaskExecuter.getStatus(mesg);
                    Data data = status.getData();
                    List<Group> foundGroups = data.getGroups();
                    // Results are appended, not substituted. Each of the three callers clears
                    // groups first, so the list holds only this search's results.
                    groups.addAll(foundGroups);
                    // The empty message is hidden first and shown again only for a combined size
                    // of 0; three results, for example, leave it hidden.
                    emptyTextView.setVisibility(View.INVISIBLE);
                    if (groups.size() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (ExceptionUtil e) {
                    // A toast appears only when the exception carries a non-empty message.
                    if (!e.getMessage().equals("")) {
                        Toast.makeText(XueYouQuanActivity.this, e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                    // The grid shows the list as it was cleared before the request.
                    adapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }

            @Override
            public void exception() {
                // On a transport failure the progress dialog is closed and the grid shows the list
                // as it was cleared before the request.
                cancelProgress();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setValues() {
        list = new ArrayList<Fragment>();

        // Adding Mine before Search gives them indices 0 and 1, which the radio and page listeners
        // rely on.
        list.add(new Mine());
        list.add(new Search());
        viewPagerAdapter = new FragmentAdapter(
                getSupportFragmentManager(), list);
        viewPager.setAdapter(viewPagerAdapter);
        viewPagerAdapter.notifyDataSetChanged();

    }

    private void initViews() {
        // view is the anchor for the popup and supplies its height when it is shown.
        view = (View) findViewById(R.id.view);
        backinludeView = (View) findViewById(R.id.backinclude);
        backButton = (ImageButton) backinludeView
                .findViewById(R.id.back_btn_back);
        backTextView = (TextView) backinludeView
                .findViewById(R.id.back_text_back);
        // Both the back arrow and its label finish the screen through onClick.
        backButton.setOnClickListener(this);
        backTextView.setOnClickListener(this);
        textfor = (TextView) backinludeView.findViewById(R.id.textfor);
        textfor.setText("兴趣组");
        searchImageView = (ImageView) findViewById(R.id.searchbtn);
        chuangjianView = (View) findViewById(R.id.chuangjian);
        searchImageView.setOnClickListener(this);
        chuangjianView.setOnClickListener(this);

        // viewpage
        mine = (RadioButton) findViewById(R.id.radio1);
        search = (RadioButton) findViewById(R.id.radio2);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Checked Mine selects page 0, shows the create button and hides the search icon.
        // Unchecked selects page 1 and does the reverse. Text colors swap between white for the
        // selected button and blue for the other.
        mine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mine.setTextColor(getResources().getColor(R.color.white));
                    search.setTextColor(getResources().getColor(R.color.blue));
                    chuangjianView.setVisibility(View.VISIBLE);
                    searchImageView.setVisibility(View.INVISIBLE);
                    viewPager.setCurrentItem(0);
                } else {
                    search.setTextColor(getResources().getColor(R.color.white));
                    mine.setTextColor(getResources().getColor(R.color.blue));
                    chuangjianView.setVisibility(View.INVISIBLE);
                    searchImageView.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(1);
                }
            }
        });
        // Keeps the buttons in step when the user swipes. setChecked fires the check listener
        // above only when the state changes, and that listener then asks for the page already
        // selected. Only this path swaps the backgrounds, between lefttext/righttext and
        // lefttextn/righttextn.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @SuppressLint("NewApi")
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mine.setChecked(true);
                    mine.setTextColor(getResources().getColor(R.color.white));
                    mine.setBackground(getResources().getDrawable(R.drawable.lefttext));
                    search.setTextColor(getResources().getColor(R.color.blue));
                    search.setBackground(getResources().getDrawable(R.drawable.righttext));
                    chuangjianView.setVisibility(View.VISIBLE);
                    searchImageView.setVisibility(View.INVISIBLE);
                } else {
                    mine.setChecked(false);

                    search.setTextColor(getResources().getColor(R.color.white));
                    mine.setBackground(getResources().getDrawable(R.drawable.lefttextn));
                    mine.setTextColor(getResources().getColor(R.color.blue));
                    search.setBackground(getResources().getDrawable(R.drawable.righttextn));
                    chuangjianView.setVisibility(View.INVISIBLE);
                    searchImageView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The base class receives every click before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.searchbtn:

                // 显示窗口
                popupWindow.setHeight(view.getHeight());
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.chuangjian:
                Intent intent = new Intent();
                // Without the stored IS_LOGIN flag, unLogin is shown and the creation screen does
                // not open.
                if (!Sp.getInstance().getBoolean("IS_LOGIN")) {
                    unLogin.show();
                } else {
                    intent.setClass(this, NewTeamActivity.class);
                    // Request code 333 identifies this launch in onActivityResult.
                    startActivityForResult(intent, 333);
                }

                break;
            case R.id.back_btn_back:
                finish();
                break;
            case R.id.back_text_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 111 result from the creation screen is acted on. This screen then sets 111 as its
        // own result and closes, so its caller sees the same code; any other result leaves it
        // open.
        if (requestCode == 333 && resultCode == 111) {
            this.setResult(111);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lets broadcasts reach operate(). It lasts until onDestroy, not onStop, so a
        // restart must not add this screen again, or each search broadcast would search twice.
        if (!BroadCaseUtil.getBroadCaseUtils().interfaces.contains(this))
            BroadCaseUtil.getBroadCaseUtils().interfaces.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the screen here stops broadcasts from reaching it after it is destroyed.
        BroadCaseUtil.getBroadCaseUtils().interfaces.remove(this);
    }

    @Override
    public void operate(Type type, String subject, String grade) {
        // Only the search type acts. It reuses the last keyword taken from the field, and the grid
        // refreshes once the request's callback runs.
        switch (type) {
            case search:
                groups.clear();
                search();
                break;
            default:
                break;
        }
    }

}
