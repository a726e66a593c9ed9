/*
 * Shows a two-page ViewPager of question lists under a drop-down filter for grade and subject. The
 * radio-button and page-change listeners keep the shown page and the button styling in step
 * through answered() and unanswered(). Tapping a grade or subject cell in the popup locks that
 * cell as the current choice, unlocks the other cells in its row, and stores its code and label in
 * the public fields. When the popup is dismissed, the codes are broadcast through BroadCaseUtil
 * and the summary label is rebuilt from the labels. findViews must run before onClick, because it
 * builds the popup and wires every listener.
 */
package com.belvenor.belvenor;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvenor.adapters.FragmentAdapter;
import com.belvenor.fragments.Answered;
import com.belvenor.fragments.Unanswered;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.Type;
import com.belvenor.util.SubjectUtil;

import java.util.ArrayList;
import java.util.List;

public class XBLJCActivity extends BaseActivity {
	private TextView back_text,textfor;
	private ImageButton back_btn;
	private RadioButton answeredButton, unansweredButton;
	private View back;
	private ViewPager viewPager;
	private List<Fragment> list;
	private FragmentAdapter adapter;
	private int offset = 0;
	
	private PopupWindow popupWindow;//弹出窗口
	public View popupwindowView;
	private TextView alltext;
	private ImageView alliamge;
	
	private TextView[] nianji;
	private TextView[] xueke;
	private Button selectOk ;
	/**
	 * These are display labels of the current choice; onDismiss reads "全部" in either one as no
	 * filter on that axis.
	 */
	public  String subjectString = "全部";
	public  String gradeString = "全部";
	/**
	 * These are the codes broadcast on dismiss; they start as an empty subject and grade "-1"
	 * until a cell is tapped.
	 */
	public  String subject = "";
	public  String grade = "-1";
	@Override
	public int getContentView() {
		return R.layout.activity_xbljc;
	}

	@Override
	public void findViews() {
		back = findViewById(R.id.back);
		back_btn = (ImageButton) back.findViewById(R.id.back_btn_back);
		back_text = (TextView) back.findViewById(R.id.back_text_back);
		textfor = (TextView)back.findViewById(R.id.textfor);
		textfor.setText("学霸练级场");
		alltext = (TextView)findViewById(R.id.alltext);
		alliamge = (ImageView)findViewById(R.id.allimage_);
		alliamge.setOnClickListener(this);
		alltext.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		back_text.setOnClickListener(this);
		answeredButton = (RadioButton) findViewById(R.id.radio1);
		unansweredButton = (RadioButton) findViewById(R.id.radio2);
		// Checking radio1 shows page 0; unchecking it, including from onPageSelected below, shows
		// page 1.
		answeredButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					answered();
				}else{
					unanswered();
				}
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Swipes update the radio state too; setChecked fires the check listener above
				// only when the state changes, so answered() or unanswered() may run twice, which
				// just re-applies the same page and styles.
				if(index==0){
					answeredButton.setChecked(true);
					answered();
				}else{
					answeredButton.setChecked(false);
					unanswered();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		list = new ArrayList<Fragment>();
		Answered answered = new Answered();
		Unanswered unanswered = new Unanswered();
		// The order of adds fixes the page indexes: page 0 is the Unanswered fragment and page 1
		// is the Answered fragment.
		list.add(unanswered);
		list.add(answered);
		adapter = new FragmentAdapter(getSupportFragmentManager(),list);
		viewPager.setAdapter(adapter);
		// The popup must exist before onClick can show it.
		inintPopupWindow();
	}

	/**
	 * 初始化弹出窗口
	 */
	private void inintPopupWindow() {
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.black));
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup takes the touches and can be closed by the back key or an outside tap,
		// and each way of closing runs the dismiss listener.
		popupWindow.setFocusable(true);
		popupwindowView = LayoutInflater.from(this).inflate(
				R.layout.selectlevel, null);
		popupWindow.setContentView(popupwindowView);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			// Broadcast the chosen filter and update the summary label
			@Override
			public void onDismiss() {
				// This runs on every dismissal, whether from selectOk or from an outside tap, so
				// the last tapped grade and subject are sent even if OK was never pressed.
				BroadCaseUtil.getBroadCaseUtils().broadcase(Type.test, subject,grade);
				alliamge.setImageResource(R.drawable.allimage);
				Log.i("XBLJC", "关闭了！！！");
				Log.i("XBLJC", "grade=="+grade+"subject=="+subject);
				// For example, grade "全部" with subject label S shows S alone; with both set it
				// shows the grade and the subject joined by a space; with both "全部" it shows "全部".
				if(gradeString.equals("全部")&&subjectString.equals("全部")){
					alltext.setText("全部");
				}else if(gradeString.equals("全部")&&!subjectString.equals("全部")){
					alltext.setText(subjectString);
				}else if(!gradeString.equals("全部")&&subjectString.equals("全部")){
					alltext.setText(gradeString);
				}else{
					alltext.setText(gradeString+" "+subjectString);
				}
				
			}
		});
		initPopupWindowView() ;
	}
	private void initPopupWindowView() {
		selectOk = (Button)popupwindowView.findViewById(R.id.selectok);
		selectOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing())
					popupWindow.dismiss();
			}
		});
		// Each array index becomes the cell's tag and the position passed to SubjectUtil, so index
		// 0 in each row is the all-cell, and reordering these lookups changes which code each cell
		// maps to.
		nianji = new TextView[8];
		xueke = new TextView[11];
		nianji[0] = (TextView)popupwindowView.findViewById(R.id.allnianji);
		nianji[1] = (TextView)popupwindowView.findViewById(R.id.chuyi);
		nianji[2] = (TextView)popupwindowView.findViewById(R.id.chuer);
		nianji[3] = (TextView)popupwindowView.findViewById(R.id.chusan);
		nianji[4] = (TextView)popupwindowView.findViewById(R.id.gaoyi);
		nianji[5] = (TextView)popupwindowView.findViewById(R.id.gaoer);
		nianji[6] = (TextView)popupwindowView.findViewById(R.id.gaosan);
		nianji[7] = (TextView)popupwindowView.findViewById(R.id.xiaoxue);
		xueke[0] = (TextView)popupwindowView.findViewById(R.id.allxueke);
		xueke[1] = (TextView)popupwindowView.findViewById(R.id.shuxue);
		xueke[2] = (TextView)popupwindowView.findViewById(R.id.wuli);
		xueke[3] = (TextView)popupwindowView.findViewById(R.id.huaxue);
		xueke[4] = (TextView)popupwindowView.findViewById(R.id.shengwu);
		xueke[5] = (TextView)popupwindowView.findViewById(R.id.dili);
		xueke[6] = (TextView)popupwindowView.findViewById(R.id.yingyu);
		xueke[7] = (TextView)popupwindowView.findViewById(R.id.yuwen);
		xueke[8] = (TextView)popupwindowView.findViewById(R.id.lishi);
		xueke[9] = (TextView)popupwindowView.findViewById(R.id.zhengzhi);
		xueke[10] = (TextView)popupwindowView.findViewById(R.id.xuekeother);
		for(int i =0;i<nianji.length;i++){
			nianji[i].setTag(i);
			nianji[i].setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					int tag = (Integer)v.getTag();
					// A disabled cell is the current choice, so tapping it again does nothing;
					// otherwise it gets the selected background, is locked, and the rest of its
					// row is reset.
					if(v.isEnabled()){
						v.setBackground(getResources().getDrawable(R.drawable.xueke_item));
						v.setEnabled(false);
						refleshOtherNianJiView(tag);
					}
				}
			});
		}
		
		for(int i =0;i<xueke.length;i++){
			xueke[i].setTag(i);
			xueke[i].setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					int tag = (Integer)v.getTag();
					// Subject cells follow the same lock-and-reset rule as grade cells.
					if(v.isEnabled()){
						v.setBackground(getResources().getDrawable(R.drawable.xueke_item));
						v.setEnabled(false);
						refleshOtherXueKeView(tag);
					}
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void refleshOtherNianJiView(int tag) {
		// This stores the code and label for the tapped position, where tag 0 gives the all-cell's
		// entry. Every other cell is re-enabled with the default background, so only the tapped
		// cell stays disabled.
		grade = SubjectUtil.getGradeCode(tag);
		gradeString = SubjectUtil.getGradeString(tag);
		for(int i = 0;i<nianji.length;i++){
			if(i!=tag){
				nianji[i].setEnabled(true);
				nianji[i].setBackground(getResources().getDrawable(R.color.xueke));
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void refleshOtherXueKeView(int tag) {
		// The subject row works like the grade row: store the tapped position's code and label,
		// then unlock every other cell.
		subject = SubjectUtil.getSubjectCode(tag);
		subjectString = SubjectUtil.getSubjectString(tag);
		for(int i = 0;i<xueke.length;i++){
			if(i!=tag){
				xueke[i].setEnabled(true);
				xueke[i].setBackground(getResources().getDrawable(R.color.xueke));
			}
		}
	}

	private void initViews() {

	}

	public void answered() {
		// Page 0 is selected, radio1 gets white text on its selected background and radio2 gets
		// blue text; unanswered() mirrors this for page 1.
		viewPager.setCurrentItem(0);
		answeredButton.setTextColor(getResources().getColor(R.color.white));
		unansweredButton.setTextColor(getResources().getColor(R.color.blue));
		answeredButton.setBackgroundResource(R.drawable.lefttext);
		unansweredButton.setBackgroundResource(R.drawable.righttext);
	}

	public void unanswered() {
		viewPager.setCurrentItem(1);
		answeredButton.setTextColor(getResources().getColor(R.color.blue));
		unansweredButton.setTextColor(getResources().getColor(R.color.white));
		answeredButton.setBackgroundResource(R.drawable.lefttextn);
		unansweredButton.setBackgroundResource(R.drawable.righttextn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The icon and the label both open the popup below the back bar and switch the icon to its
		// open image; onDismiss switches it back.
		case R.id.allimage_:
			alliamge.setImageResource(R.drawable.allimage_);
			popupWindow.showAsDropDown(back);
			break;
		case R.id.alltext:
			alliamge.setImageResource(R.drawable.allimage_);
			popupWindow.showAsDropDown(back);
			break;
		case R.id.back_btn_back:
			finish();
			break;
		case R.id.back_text_back:
			finish();
			break;
		case R.id.selectok:
			// Dismissing here also goes through onDismiss, which broadcasts the filter.
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

}
