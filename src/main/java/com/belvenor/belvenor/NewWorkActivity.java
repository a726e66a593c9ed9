/*
 * Shows five starter tasks as rows and marks the ones the server reports done. getData fetches the
 * current user's progress with a GET built from the User stored under "USER" in Sp. It keeps the
 * returned Starter in a field and calls updateView, which greys and disables the row of each true
 * flag. Tapping an enabled row opens FirstPageActivity with an int "type" from 0 to 4 and closes
 * this screen, while the back controls go through back(), which depends on the boolean "type"
 * extra read in onCreate.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenor.beans.Starter;
import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.Sp;

public class NewWorkActivity extends BaseActivity {

	/**
	 * One row per Starter flag: updateView maps has_user_profile to button1 through
	 * has_first_answer to button5, and onClick maps R.id.button1 to button5 to type values 0 to 4.
	 */
	private View has_user_profile,has_first_signin,has_first_group,has_first_question,has_first_answer;
	
	private View backView;
	private ImageButton backButton;
	private TextView backText;
	/**
	 * Last Starter received in getData; it stays null until a reply parses, and updateView does
	 * nothing while it is null.
	 */
	private Starter starter;
	/**
	 * True when the launching intent passed "type" as true; back() then reopens FirstPageActivity
	 * before closing, otherwise it only closes.
	 */
	private boolean type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type=getIntent().getBooleanExtra("type", false);
		Log.i("newworktype==", type+"");
	}
	
	@Override
	public int getContentView() {
		return R.layout.activity_new_work;
	}

	@Override
	public void findViews() {
		backView=findViewById(R.id.back);
		backButton=(ImageButton)backView.findViewById(R.id.back_btn_back);
		backText=(TextView)backView.findViewById(R.id.back_text_back);
		has_user_profile=findViewById(R.id.button1);
		has_first_signin=findViewById(R.id.button2);
		has_first_group=findViewById(R.id.button3);
		has_first_question=findViewById(R.id.button4);
		has_first_answer=findViewById(R.id.button5);
	}
	
	/**
	 * Applies the done look to the first row: swaps both icons to their _p drawables, greys the
	 * three labels, replaces the third label's text and disables the row. A disabled view delivers
	 * no clicks, so its onClick case stops firing. button2 to button5 repeat this on their own
	 * rows, differing only in view ids and the first icon.
	 */
	private void button1(){
		ImageView image1=(ImageView)has_user_profile.findViewById(R.id.imageView1);
		image1.setImageResource(R.drawable.geren_p);
		ImageView image2=(ImageView)has_user_profile.findViewById(R.id.imageView2);
		image2.setImageResource(R.drawable.eggnew_p);
		TextView text1=(TextView)has_user_profile.findViewById(R.id.text1);
		text1.setTextColor(getResources().getColor(R.color.grey5));
		TextView text2=(TextView)has_user_profile.findViewById(R.id.text2);
		text2.setTextColor(getResources().getColor(R.color.grey5));
		TextView text3=(TextView)has_user_profile.findViewById(R.id.text3);
		text3.setText("已完成");
		text3.setTextColor(getResources().getColor(R.color.grey5));
		has_user_profile.setEnabled(false);
	}
	
	private void button2(){
		ImageView image3=(ImageView)has_first_signin.findViewById(R.id.imageView3);
		image3.setImageResource(R.drawable.qiandaonew_p);
		ImageView image4=(ImageView)has_first_signin.findViewById(R.id.imageView4);
		image4.setImageResource(R.drawable.eggnew_p);
		TextView text4=(TextView)has_first_signin.findViewById(R.id.text4);
		text4.setTextColor(getResources().getColor(R.color.grey5));
		TextView text5=(TextView)has_first_signin.findViewById(R.id.text5);
		text5.setTextColor(getResources().getColor(R.color.grey5));
		TextView text6=(TextView)has_first_signin.findViewById(R.id.text6);
		text6.setText("已完成");
		text6.setTextColor(getResources().getColor(R.color.grey5));
		has_first_signin.setEnabled(false);
	}
	
	private void button3(){
		ImageView image5=(ImageView)has_first_group.findViewById(R.id.imageView5);
		image5.setImageResource(R.drawable.xingqu_p);
		ImageView image6=(ImageView)has_first_group.findViewById(R.id.imageView6);
		image6.setImageResource(R.drawable.eggnew_p);
		TextView text7=(TextView)has_first_group.findViewById(R.id.text7);
		text7.setTextColor(getResources().getColor(R.color.grey5));
		TextView text8=(TextView)has_first_group.findViewById(R.id.text8);
		text8.setTextColor(getResources().getColor(R.color.grey5));
		TextView text9=(TextView)has_first_group.findViewById(R.id.text9);
		text9.setText("已完成");
		text9.setTextColor(getResources().getColor(R.color.grey5));
		has_first_group.setEnabled(false);
	}
	
	private void button4(){
		ImageView image7=(ImageView)has_first_question.findViewById(R.id.imageView7);
		image7.setImageResource(R.drawable.tiwen_p);
		ImageView image8=(ImageView)has_first_question.findViewById(R.id.imageView8);
		image8.setImageResource(R.drawable.eggnew_p);
		TextView text10=(TextView)has_first_question.findViewById(R.id.text10);
		text10.setTextColor(getResources().getColor(R.color.grey5));
		TextView text11=(TextView)has_first_question.findViewById(R.id.text11);
		text11.setTextColor(getResources().getColor(R.color.grey5));
		TextView text12=(TextView)has_first_question.findViewById(R.id.text12);
		text12.setText("已完成");
		text12.setTextColor(getResources().getColor(R.color.grey5));
		has_first_question.setEnabled(false);
	}
	
	private void button5(){
		ImageView image9=(ImageView)has_first_answer.findViewById(R.id.imageView9);
		image9.setImageResource(R.drawable.lianji_p);
		ImageView image10=(ImageView)has_first_answer.findViewById(R.id.imageView10);
		image10.setImageResource(R.drawable.eggnew_p);
		TextView text13=(TextView)has_first_answer.findViewById(R.id.text13);
		text13.setTextColor(getResources().getColor(R.color.grey5));
		TextView text14=(TextView)has_first_answer.findViewById(R.id.text14);
		text14.setTextColor(getResources().getColor(R.color.grey5));
		TextView text15=(TextView)has_first_answer.findViewById(R.id.text15);
		text15.setText("已完成");
		text15.setTextColor(getResources().getColor(R.color.grey5));
		has_first_answer.setEnabled(false);
	}
	
	@Override
	public void setValues() {
		
	}

	@Override
	public void setListener() {
		// A single listener serves every control; onClick tells the sources apart by view id.
		backText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		has_first_group.setOnClickListener(this);
		has_first_answer.setOnClickListener(this);
		has_first_question.setOnClickListener(this);
		has_user_profile.setOnClickListener(this);
		has_first_signin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		// Each row case sends FirstPageActivity an int "type" (R.id.button3 sends 2, for example).
		// It then sets result 111 for a caller that started this screen for a result and finishes,
		// so this screen leaves the stack.
		case R.id.button1:
			intent.putExtra("type", 0);
			intent.setClass(NewWorkActivity.this, FirstPageActivity.class);
			setResult(111);
			startActivity(intent);
			finish();
			break;
		case R.id.button2:
			intent.putExtra("type", 1);
			intent.setClass(NewWorkActivity.this, FirstPageActivity.class);
			setResult(111);
			startActivity(intent);
			finish();
			break;
		case R.id.button3:
			intent.putExtra("type", 2);
			intent.setClass(NewWorkActivity.this, FirstPageActivity.class);
			setResult(111);
			startActivity(intent);
			finish();
			break;
		case R.id.button4:
			intent.putExtra("type", 3);
			intent.setClass(NewWorkActivity.this, FirstPageActivity.class);
			setResult(111);
			startActivity(intent);
			finish();
			break;
		case R.id.button5:
			intent.putExtra("type", 4);
			intent.setClass(NewWorkActivity.this, FirstPageActivity.class);
			setResult(111);
			startActivity(intent);
			finish();
			break;
		case R.id.back_btn_back:
			back();
			break;
		case R.id.back_text_back:
			back();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Launched with type=true, back starts FirstPageActivity and then finishes; launched without
	 * it, back only finishes.
	 */
	public void back(){
		if(type){
			Intent intent=new Intent();
			intent.setClass(NewWorkActivity.this, FirstPageActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so it follows the same "type" rule as the on-screen
        // back controls; the event is still passed on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)  {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
	public void getData() {
		showProgress("......");
		// Expects a User saved under "USER", as RegisterActivity.login does after signing in; its
		// id selects whose progress URLs.getNewWork asks for.
		User user=(User)Sp.getInstance().getSerializable("USER");
		final HttpTaskExecuter  httpTaskExecuter=new HttpTaskExecuter(this,"",-1);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setUrl(URLs.getNewWork(user.getId()));
		Log.i("useria", user.getId());
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
			
			@Override
			public void getEndStatus(String string, boolean isNetTaskOk) {
				// The progress dialog is dismissed first in both callbacks, so it closes whether
				// the reply parses, is rejected or the request errors.
				cancelProgress();
				Status status;
				try {
					// getStatus throws ExceptionUtil for replies it rejects; then starter keeps
					// its previous value, nothing is redrawn and the error is only printed.
					status = httpTaskExecuter.getStatus(string);
					starter=status.getData().getStarter();
					updateView();
				} catch (ExceptionUtil e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void exception() {
				cancelProgress();
			}
		});
	}
	
	private void updateView(){
		// Rows are only ever marked done here, never reset, so a false flag leaves its row in the
		// layout's default enabled state.
		if(starter!=null){
			Boolean geren=starter.getHas_user_profile();
			Log.i("starter", "isnotnull");
			Log.i("starter", "geren"+geren);
			if(geren){
				button1();
			}
			Boolean qiandao=starter.getHas_first_signin();
			if(qiandao){
				button2();
			}
			Boolean xiaozu=starter.getHas_first_group();
			if(xiaozu){
				button3();
			}
			Boolean tiwen=starter.getHas_first_question();
			if(tiwen){
				button4();
			}
			Boolean huida=starter.getHas_first_answer();
			if(huida){
				button5();
			}
		}
	 }

}
