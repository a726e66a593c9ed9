/*
 * Shows a freshly created group from the "group" intent extra: avatar, title, password and a
 * private-group marker. From here the user can invite a phone contact by SMS, share through the QQ
 * platform, open the member screen, or finish. Results from the contact picker and the member
 * screen both arrive under request code 100 and are told apart by result code.
 */
package com.belvenor.belvenor;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.belvenor.beans.Group;
import com.belvenor.util.ImageLoaderUtil;

import java.util.HashMap;

public class NewTeamAfter extends BaseActivity implements CompoundButton.OnCheckedChangeListener, PlatformActionListener{
    private View back;
    private ImageButton backButton;
    private TextView backTextView;
    private ImageView icon_head;
    private TextView groupcode;
    private TextView title;
    private View groupdetail;
    private TextView textFor;
    private Group group;
    private TextView complete;
    private Button tongxunlu;
    private Button qqfriend;
    private View secretView;

    /**
     * Request code for the contact picker. The member screen is also started with 100, so its
     * result reaches the same case.
     */
    private final int RESULT_CODE_CONTACTS = 100;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry a Group under "group". It is read before super.onCreate,
        // and inintViews uses it without a null check.
        group = (Group) getIntent().getSerializableExtra("group");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentView() {
        return R.layout.newteam_after;
    }

    @Override
    public void findViews() {
        inintViews();
    }

    @Override
    public void setValues() {
        // Initialises ShareSDK before any share button can be tapped.
        ShareSDK.initSDK(this);
    }

    private void inintViews() {
        back = findViewById(R.id.back);
        backButton = (ImageButton) back.findViewById(R.id.back_btn_back);
        backTextView = (TextView) back.findViewById(R.id.back_text_back);
        textFor = (TextView) back.findViewById(R.id.textfor);
        backButton.setOnClickListener(this);
        backTextView.setOnClickListener(this);

        icon_head = (ImageView) findViewById(R.id.after_icon_head);
        groupcode = (TextView) findViewById(R.id.groupcode);
        title = (TextView) findViewById(R.id.after_grouptitle);
        groupdetail = findViewById(R.id.relativeLayout3);
        tongxunlu = (Button) findViewById(R.id.button1);
        qqfriend = (Button) findViewById(R.id.button2);

        secretView = findViewById(R.id.secret);
        // The private marker stays visible only for private groups; it is hidden for public ones.
        if(!(group.isIs_private())){
            secretView.setVisibility(View.INVISIBLE);
        }

        tongxunlu.setOnClickListener(this);
        qqfriend.setOnClickListener(this);
        groupdetail.setOnClickListener(this);

        String avatar_rul = group.getAvatar_url();
        System.out.println("--------------avav"+avatar_rul);
        // Loads the avatar only when a URL is present; otherwise the layout's default image stays.
        if(avatar_rul!=null){
            ImageLoaderUtil.getInstance().displayImage(avatar_rul, icon_head, ImageLoaderUtil.getDisplayImageOptions());
        }
        String title1 = group.getTitle();
        title.setText(title1);
        String password = group.getPassword();
        groupcode.setText(password);
        complete = (TextView) findViewById(R.id.complete);
        complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                Intent i;
                // Opens the system contact picker; the chosen contact comes back in
                // onActivityResult.
                i = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(i, RESULT_CODE_CONTACTS);
                break;
            case R.id.button2:
                // Shares fixed text and image links through the QQ platform. The listener
                // callbacks are empty, so the outcome is not reported to the user.
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setTitle("好腻害的应用,用过才造哇～");
                sp.setTitleUrl("http://www.app.example");
                sp.setText("我在问题鸟创建了一个十分有趣的小组,大家快点加入吧,你我更亲近哦～");
                sp.setImageUrl("http://img.app.example/imgs/default_avatar.png");
                Platform qzone = ShareSDK.getPlatform (NewTeamAfter.this, QQ.NAME);
                qzone.setPlatformActionListener(this);
                qzone.share(sp);
                break;
            case R.id.back_btn_back:
                finish();
                break;
            case R.id.back_text_back:
                finish();
                break;
            case R.id.relativeLayout3:
                Intent intent = new Intent();
                intent.putExtra("GroupInfo", group);
                intent.setClass(this, GroupNumberActivity.class);
                intent.putExtra("is_admin", true);
                // Started with request code 100, the same value as RESULT_CODE_CONTACTS. A result
                // code of 200 from that screen finishes this one.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

    }

    @Override
    public void onCancel(Platform platform, int action) {

    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {

    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case RESULT_CODE_CONTACTS:
                if(resultCode == RESULT_OK){
                    // A RESULT_OK with no intent ends handling without messaging anyone.
                    if(data == null){
                        System.out.println("-----------------contact null");
                        return;
                    }
                    Uri uri = data.getData();
                    //获得id
                    Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
                    String contactId = "";
                    ContentResolver contentResolver = getContentResolver();
                    //调用系统方法获取所选取的联系人的电话号码
                    //一个人可能有几个号码，先取第一个
                    while(cursor.moveToNext()){
                        // Each row's _ID drives a phone lookup filtered by contact_id. For every
                        // row returned, one SMS compose screen opens.
                        contactId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                        Cursor phones =  contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);
                        String contact = "";
                        if (phones.moveToNext()) {
                            // "data1" is the number column of phone rows. If the contact has no
                            // phone, contact stays "" and the SMS screen opens with no recipient.
                            contact = phones.getString(phones.getColumnIndex("data1"));
                        }
                        phones.close();

                        //调用系统方法发送短信
                        Uri smsToUri = Uri.parse("smsto:"+contact);
                        // ACTION_SENDTO with an smsto: URI opens the SMS composer prefilled with
                        // the invite text in "sms_body".
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        intent.putExtra("sms_body", "亲爱的小伙伴，我在用闻题鸟帮助快速提高学习成绩，创建了一个小组，快快加入我吧！下载地址http://www.app.example");
                        startActivity(intent);
                    }
                    // The outer cursor is closed only after every row has been handled; each phone
                    // cursor is closed inside the loop.
                    cursor.close();
                }
                else if(resultCode==200)//从小组详情页返回
                {
                    finish();
                }
                break;
        }
    }
}
