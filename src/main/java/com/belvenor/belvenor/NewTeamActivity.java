/*
 * Collects a new group's name, up to three short tags, a description, a privacy flag and an
 * optional cropped avatar, then posts them in one multipart request. setValues configures the
 * reusable POST executor and starts a GET for the remaining creation quota. Its callback rebinds
 * the views so the counter shows the server value, and locks the inputs when the quota is zero or
 * below. Tapping the avatar runs camera, then crop, then a framed preview; takePhoto and
 * onActivityResult share the image path in fileName. On success the returned group is handed to
 * NewTeamAfter and this screen closes.
 */
package com.belvenor.belvenor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImage;
import com.belvenor.beans.Status;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTeamActivity extends BaseActivity{
    private ImageView headImageView;
    private EditText teamName;
    private EditText tags;
    private EditText teamDetail;
    private CheckBox privateCheckBox;
    private Button newTeamSub;
    private View backView;
    private ImageButton btn_back;
    private TextView text_back;
    private LinearLayout tagContainer;
    private HttpTaskExecuter httpTaskExecuter;
    private TextView teamNum;
    private ImageView circle_;
    private ImageView whiteCircle;
    private boolean falg = false;
    /**
     * Accepted tags by slot. The tags watcher rebuilds them from scratch on every edit, and
     * newteamOper joins entries up to the first empty slot.
     */
    private String[] stringTags = {"","","","",""};
    /**
     * Count of filled slots in stringTags; it is reset to 0 at the start of every tags text
     * change.
     */
    private int tagCount = 0;
    /**
     * Set only when the crop screen returns RESULT_OK. It decides whether the avatar path is added
     * to fileMap on submit.
     */
    private boolean isHaveHeadImage = false;
    /**
     * Form fields sent as name-value pairs. The same keys are overwritten on each submit rather
     * than accumulated.
     */
    private final Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Remaining group-creation count as text from the server. It starts at "10" so the counter has
     * a value before the quota reply arrives, and judgeIsEdit parses it as an int.
     */
    private String limitNum = "10";

    /**
     * Request codes that tell camera results from crop results in onActivityResult.
     */
    private int CAPTURE_IMAGE_CODE = 100;
    private int CROP_IMAGE_CODE = 200;
    /**
     * Absolute path of the avatar image. takePhoto sets it, the camera and crop screens receive
     * it, and the preview decode and the upload both read it.
     */
    private String fileName;
    /**
     * File parts for the multipart request. Only the "avatar" key is ever put, and only after a
     * successful crop.
     */
    private final Map<String, Object> fileMap = new HashMap<String, Object>();

    @Override
    public int getContentView() {
        return R.layout.activity_new_team;
    }

    @Override
    public void findViews() {
        // initViews also runs again from the quota callback, so the counter can show the server
        // value once it arrives.
        initViews();
    }

    @Override
    public void setValues() {
        // One executor is built here and reused. URL, method and headers are fixed now;
        // newteamOper attaches the form and file parts at submit time.
        httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
        httpTaskExecuter.setHttpMethod(HttpMethod.POST);
        httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
        httpTaskExecuter.setUrl(URLs.getNewTeam());
        // The quota request is asynchronous. Until its callback runs, the form stays enabled and
        // shows the default "10".
        getTeamNum();
    }

    /**
     * Asks the server how many more groups this user may create, using its own GET executor so the
     * POST executor's settings stay untouched.
     */
    private void getTeamNum() {
        HttpTaskExecuter questionExecuter = new HttpTaskExecuter(this, "", -1);
        questionExecuter.setUrl(URLs.getTeamNum());
        questionExecuter.setHttpMethod(HttpMethod.GET);
        questionExecuter.setHeader(HeadMapUtils.getHeadMap());
        questionExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
            @Override
            public void getEndStatus(String result, boolean netConnectStatus) {
                try {
                    // Reads data.limit.group_create_remaining. For example,
                    // {"data":{"limit":{"group_create_remaining":"0"}}} sets limitNum to "0", the
                    // counter shows 0, and judgeIsEdit locks the form. On a JSONException the
                    // default "10" stays and nothing is locked.
                    JSONObject root = new JSONObject(result);
                    JSONObject data = root.getJSONObject("data");
                    JSONObject limit = data.getJSONObject("limit");
                    limitNum = limit.getString("group_create_remaining");
                    initViews();
                    judgeIsEdit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exception() {

            }
        });
    }

    private void judgeIsEdit() {
        // Only a count of zero or below locks the form. Then it toasts and disables the name,
        // tags, avatar, description and privacy controls.
        int count = Integer.parseInt(limitNum);
        if(count <= 0){
            Toast.makeText(this,"您创建的小组数目已满，请解散已有小组方可创建新小组。",Toast.LENGTH_SHORT).show();
            teamName.setEnabled(false);
            tags.setEnabled(false);
            headImageView.setEnabled(false);
            teamDetail.setEnabled(false);
            privateCheckBox.setEnabled(false);
        }
    }

    @SuppressLint({ "NewApi", "CutPasteId" })
    private void initViews() {
        headImageView = (ImageView) findViewById(R.id.headnewteam);
        headImageView.setOnClickListener(this);

        newTeamSub = (Button) findViewById(R.id.newteamsubmit);
        newTeamSub.setOnClickListener(this);

        teamName = (EditText) findViewById(R.id.teamnameinput);
        tags = (EditText) findViewById(R.id.taginputedit);

        backView = findViewById(R.id.back);
        btn_back = (ImageButton)backView.findViewById(R.id.back_btn_back);
        text_back = (TextView) backView.findViewById(R.id.back_text_back);

        teamNum = (TextView) findViewById(R.id.teamnum);
        // Puts the current limitNum into the counter: the default on the first call, the server
        // value on the call from the quota callback.
        teamNum.setText(limitNum);

        btn_back.setOnClickListener(this);
        text_back.setOnClickListener(this);

        teamName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                // Only warns for names over 11 characters and does not cut the text; newteamOper
                // truncates to 11 on submit.
                if(string.length()>11){
                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
                    String error = "昵称长度小于11个字";
                    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
                    ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                    teamName.setError(ssbuilder);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This watcher reads tagContainer only when the text changes. That is why it works even
        // though the field is assigned further down in this method.
        tags.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change hides all five tag views and clears all slots, then re-parses the
                // whole text. This keeps deletions in sync without tracking the edit range.
                // tagContainer needs at least five TextView children.
                tagCount = 0;
                for(int i = 0; i < 5; i++){
                    TextView t = (TextView) tagContainer.getChildAt(i);
                    t.setVisibility(View.INVISIBLE);
                    stringTags[i] = "";
                }
                // The full-width comma is normalised to an ASCII comma, so either separator splits
                // tags. String.split drops trailing empty tokens, so "ab," yields the single tag
                // "ab".
                String string = s.toString().replaceAll("，", ",");
                if(string.contains(",")){
                    String[] strings = string.split(",");
                    for(int i = 0; i < strings.length; i++){
                        // Tokens longer than 4 characters are skipped with an error. Accepted
                        // tokens fill the next slot until three are shown, so "a,b,c,d" shows a,
                        // b, c and drops d. The third accepted tag sets the tags-full error.
                        if(strings[i].length() > 4){
                            ForegroundColorSpan fgcspan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
                            String error = "标签字数小于4";
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
                            ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                            tags.setError(ssbuilder);
                        }else{
                            if (tagCount != 3){
                                TextView t = (TextView) tagContainer.getChildAt(tagCount);
                                t.setText(strings[i]);
                                t.setVisibility(View.VISIBLE);
                                stringTags[tagCount] = strings[i];
                                tagCount++;
                                if(tagCount == 3){
                                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
                                    String error = "标签个数已满";
                                    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
                                    ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                                    tags.setError(ssbuilder);
                                }
                            }
                        }
                    }
                }else{
                    // Without a comma the whole text is one candidate tag. Over 4 characters shows
                    // the error and no tag. Empty text hides slot 0. Because tagCount was just
                    // reset, a single tag always lands in slot 0.
                    if(string.length() > 4){
                        ForegroundColorSpan fgcspan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
                        String error = "标签字数小于4";
                        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
                        ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                        tags.setError(ssbuilder);
                    }else{
                        TextView t = (TextView) tagContainer.getChildAt(0);
                        if(string.equals("")){
                            t.setVisibility(View.INVISIBLE);
                        }else{
                            t.setText(string);
                            t.setVisibility(View.VISIBLE);
                            stringTags[tagCount] = string;
                            tagCount++;
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        teamDetail = (EditText) findViewById(R.id.teamdetail);
        tagContainer = (LinearLayout) findViewById(R.id.tagcontainer);

        //check_box;
        privateCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        // Only the checkbox background follows the checked state; newteamOper reads isChecked
        // itself at submit time.
        privateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if(arg1){
                    privateCheckBox.setBackground(getResources().getDrawable(R.drawable.open));
                }else{
                    privateCheckBox.setBackground(getResources().getDrawable(R.drawable.close));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id. The back arrow and the back label both just finish.
        switch (v.getId()) {
            case R.id.headnewteam:
                takePhoto();
                break;
            case R.id.newteamsubmit:
                newteamOper();
                break;
            case R.id.back_btn_back:
                finish();
                break;
            case R.id.back_text_back:
                finish();
                break;
        }
    }

    /**
     * Starts the in-app camera screen with a fixed output path, "<app dir>/question/newteam.png".
     * The directory is created on first use, and each capture reuses the same file name.
     */
    public void takePhoto(){
        Intent ask = new Intent();
        ask.setClass(this, CameraActivity.class);
        File rootFile = new File(FileUtil.getFileUtil().getAbsolutePath() + "/question");
        if(!rootFile.exists()){
            rootFile.mkdirs();
        }
        fileName = rootFile.getAbsolutePath() + "/newteam.png";
        ask.putExtra(MediaStore.EXTRA_OUTPUT, fileName);
        startActivityForResult(ask, CAPTURE_IMAGE_CODE);
    }

    /**
     * Validates the name, builds the form, and sends the create request. On success it forwards
     * the group to NewTeamAfter.
     */
    private void newteamOper() {
        String teamnameString = teamName.getText().toString();
        String tags = "";
        if(!teamnameString.equals("")){
            // Joins slots in order, stopping at the first empty one, each followed by a comma. For
            // example, slots "ab","cd","","","" give "ab,cd,", and the trailing comma is sent as
            // is.
            for(int i = 0; i < stringTags.length; i++){
                String tag = stringTags[i];
                if(tag.equals("")){
                    break;
                }
                tags += (tag + ",");
            }
            String teamdetailString = teamDetail.getText().toString();
            String isIntimate;
            // The privacy flag travels as the string "1" or "0".
            if(privateCheckBox.isChecked()){
                isIntimate = "1";
            }else{
                isIntimate = "0";
            }

            // Hard cap matching the watcher's warning: a 14-character name is sent as its first 11
            // characters.
            if(teamnameString.length()>11){
                teamnameString = teamnameString.substring(0, 11);
            }

            map.put("title", teamnameString);
            map.put("introduction", teamdetailString);
            map.put("tag", tags);
            map.put("is_private", isIntimate);
            // The avatar path is attached only after a successful crop; otherwise fileMap carries
            // no avatar entry from this pass.
            if(isHaveHeadImage){
                fileMap.put("avatar", fileName);
                Log.i("newteam", fileName);
                System.out.println("====touxiang" + fileName);
            }
            System.out.println("====touxiang" + fileName);
            httpTaskExecuter.setNameValuePairs(map);
            httpTaskExecuter.setFileValuePairs(fileMap);

            // The progress dialog is shown before the asynchronous call, and both callbacks cancel
            // it.
            showProgress("正在创建...");
            httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
                @Override
                public void getEndStatus(String result, boolean netConnectStatus) {
                    try {
                        cancelProgress();
                       // When getStatus throws ExceptionUtil, its non-empty message is toasted and
                       // the user stays on this screen. Otherwise a Type.mine broadcast goes out
                       // and the returned group is passed as the "group" extra, which NewTeamAfter
                       // reads as a Serializable.
                       Status status = httpTaskExecuter.getStatus(result);
                        //广播消息:refresh groups
                        BroadCaseUtil.getBroadCaseUtils().broadcase(Type.mine, "", "");
                        Intent intent = new Intent();
                        intent.setClass(NewTeamActivity.this,NewTeamAfter.class);
                        intent.putExtra("group", status.getData().getGroup());
                        startActivity(intent);
                        finish();
                    } catch (ExceptionUtil e) {
                        if(!e.getMessage().equals("")){
                            Toast.makeText(NewTeamActivity.this, e.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void exception() {
                    cancelProgress();
                }
            });
        }else{
            // An empty name sends nothing and shows an inline error on the name field instead.
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
            String error = "给小组起个名字吧~";
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
            ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
            teamName.setError(ssbuilder);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Camera results 200 and 202, rather than RESULT_OK, both lead to cropping. The rotation
        // extra defaults to 0 and any other result code is ignored.
        if(requestCode == CAPTURE_IMAGE_CODE){
            switch (resultCode) {
                case 200:
                    cropImage(data.getData(), fileName,
                            data.getIntExtra("rotation", 0));
                    break;
                case 202:
                    cropImage(data.getData(), fileName,
                            data.getIntExtra("rotation", 0));
                    break;
            }
        }else if(requestCode == CROP_IMAGE_CODE){
            switch (resultCode) {
                // After a successful crop the preview is decoded from fileName, the path handed to
                // the crop screen as "file". It is framed with radius 200 and marks the avatar for
                // upload.
                case RESULT_OK:
                    headImageView
                            .setImageBitmap(createFramedPhoto(
                                    BitmapFactory.decodeFile(fileName), 200));
                    isHaveHeadImage = true;
                    break;
            }
        }
    }

    /**
     * Launches the crop screen on the captured image with a 100x100 output. It passes the target
     * file and the rotation through as extras.
     */
    public void cropImage(Uri data, String filename, int rotation) {
        Intent intent = new Intent();
        intent.setClass(this, CropImage.class);
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        intent.putExtra("file", filename);
        intent.putExtra("rotation", rotation);
        startActivityForResult(intent, CROP_IMAGE_CODE);
    }

    /**
     * Returns a 320x320 copy of image clipped to a rounded square. Any input size is stretched to
     * fill it.
     */
    public Bitmap createFramedPhoto(Bitmap image, float outerRadiusRat) {
        // 根据源文件新建一个darwable对象
        Drawable imageDrawable = new BitmapDrawable(image);

        // 新建一个新的输出图片
        int photoWidth = 320;
        int photoHeight = 320;
        Bitmap output = Bitmap.createBitmap(photoWidth, photoHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // 指定图片的形状，其余周边内容为透明
        RectF outerRect = new RectF(0, 0, photoWidth, photoHeight);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // The red round rect is only a mask; its opaque alpha decides which pixels survive. With
        // outerRadiusRat 200, larger than half of 320, the radii are scaled down to fit, so the
        // mask becomes a circle.
        canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);

        // 设置两张图片相交时的模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        imageDrawable.setBounds(0, 0, photoWidth, photoHeight);

        // 绘制图片
        canvas.saveLayer(outerRect, paint, Canvas.ALL_SAVE_FLAG);
        imageDrawable.draw(canvas);
        canvas.restore();

        return output;
    }
}
