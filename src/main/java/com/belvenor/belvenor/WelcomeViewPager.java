/*
 * Shows a four-page guide in a ViewPager, with a RadioGroup of indicators kept in step both ways.
 * Tapping a radio button moves to its page, and swiping checks the matching button. The skip image
 * and the button on the last page both open FirstPageActivity and finish this screen. setValues
 * also stores IS_LOGIN as false.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvenor.adapters.MyAdatpter_ViewPager;
import com.belvenor.util.Sp;

import java.util.ArrayList;
import java.util.List;

public class WelcomeViewPager extends BaseActivity {
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private MyAdatpter_ViewPager adatpter_ViewPager;
	/**
	 * Pages in display order; a page's index here is the number used by setCurrentItem and
	 * onPageSelected.
	 */
	private final List<View> list = new ArrayList<View>();
	private RadioButton[] radioButtons;
	private RadioGroup radioGroup;
	private ImageView jump;
	private TextView tiyan;

	@Override
	public void onClick(View v) {
		// radio0 to radio3 map to pages 0 to 3; jump and lijitiyan both leave for
		// FirstPageActivity the same way.
		switch (v.getId()) {
		case R.id.radio0:
			viewPager.setCurrentItem(0);
			break;
		case R.id.radio1:
			viewPager.setCurrentItem(1);
			break;
		case R.id.radio2:
			viewPager.setCurrentItem(2);
			break;
		case R.id.radio3:
			viewPager.setCurrentItem(3);
			break;
		case R.id.jump:
			Intent intent1 = new Intent();
			intent1.setClass(WelcomeViewPager.this, FirstPageActivity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.lijitiyan:
			Intent intent = new Intent();
			intent.setClass(WelcomeViewPager.this, FirstPageActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public int getContentView() {
		return R.layout.activity_welcome_view_pager;
	}

	@Override
	public void findViews() {


		inflater=LayoutInflater.from(this);
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		View view1=inflater.inflate(R.layout.viewpager_1, null);
		View view2=inflater.inflate(R.layout.viewpager_2, null);
		View view3=inflater.inflate(R.layout.viewpager_3, null);
		View view4=inflater.inflate(R.layout.viewpager_4, null);
		// The start button lives inside the fourth page, so it is looked up in view4 rather than
		// in the activity layout.
		tiyan=(TextView) view4.findViewById(R.id.lijitiyan);
		list.add(view1);	
		list.add(view2);		
		list.add(view3);	
		list.add(view4);
		adatpter_ViewPager=new MyAdatpter_ViewPager(list);
		jump=(ImageView) findViewById(R.id.jump);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// One entry per RadioGroup child; each child is cast to RadioButton, so the group must
		// hold only radio buttons, and at least four of them for onPageSelected to index by page.
		radioButtons = new RadioButton[radioGroup.getChildCount()];
		for (int i = 0; i < radioButtons.length; i++) {

			radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
			radioButtons[i].setOnClickListener(this);
		}
	
	}

	@Override
	public void setListener() {
	
		// Only page selection is handled; for example, swiping to page 2 checks radioButtons[2].
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				radioButtons[arg0].setChecked(true);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	   jump.setOnClickListener(this);
	   tiyan.setOnClickListener(this);
	}

	@Override
	public void setValues() {
		viewPager.setAdapter(adatpter_ViewPager);
		// Writes IS_LOGIN false, the flag SettingsActivity reads to send the user to
		// RegisterActivity.
		Sp.getInstance().save("IS_LOGIN", false);

	}

}
