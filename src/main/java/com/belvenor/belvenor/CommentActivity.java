/*
 * Shows one answer with its comments, lets the user post a comment, vote on the answer and, if
 * they asked the question, accept it. onCreate reads the answer and the caller's flags from the
 * Intent, and findViews builds the list with the answer as a header row. setValues prepares a GET
 * request that getData and getDatas reuse to fill the comment list. Voting, accepting and posting
 * each send their own POST request and update the header counters locally without waiting for a
 * reply. One scratch map is cleared and refilled by getDatas, collectionOper and comment, so each
 * request's parameters start empty.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvenor.adapters.CommentListAdapter;
import com.belvenor.beans.Answer;
import com.belvenor.beans.Attachment;
import com.belvenor.beans.Comment;
import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.customviews.Audiowidget;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.ImageLoaderUtil;
import com.belvenor.util.Sp;
import com.belvenor.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 评论
 */
public class CommentActivity extends BaseActivity {
    private ImageButton backButton;
    private TextView backTextView;
    private Button commentButton;
    private TextView nicknameTextView;
    private TextView createTime;
    private EditText commentEditText;
    private TextView schoolName;
    private LinearLayout imageLayout;
    private ImageView headicon;
    private View backView;
    private TextView content;
    private TextView textFor;
    private TextView emptyTextView;
    /**
     * The answer passed in through the Intent; the header row and every request URL are built from
     * it.
     */
    private Answer answer;
    private String answer_id;
    private View headView;
    private Audiowidget radio;
    private TextView commentcount;
    private TextView agreecount;
    private ImageView agreeImageView;
    private TextView caiNaTextView;
    private TextView addNiaoDan;
    /**
     * Local copy of the comment count, seeded from the answer in updateAnswer and raised by
     * refleshData after each posted comment.
     */
    private int comments_count;
    /**
     * Local copy of the vote count, changed by one per tap on the vote icon so the header updates
     * before the server replies.
     */
    private int voteCount;
    private PullToRefreshListView listView;
    /**
     * Backing list handed to the adapter in findViews; it is changed in place so the adapter keeps
     * seeing the same instance.
     */
    private final List<Comment> list = new ArrayList<>();
    private int offset = 0;
    private CommentListAdapter adapter;
    private HttpTaskExecuter httpTaskExecuter;
    private boolean isMe;
    private boolean isVote;
    private ImageView voteImageView;
    /**
     * Id of the answer already accepted for the question, or -1 when the Intent has no
     * "accepted_id" extra.
     */
    private int caiNaId;
    private PopupWindow imagePopupWindow;
    private boolean is_teacher;
    private User meUser;
    private final String TAG = "CommentActivity";
    /**
     * Scratch parameter map shared by getDatas, collectionOper and comment; each one clears it
     * before filling it.
     */
    private final Map<String, Object> map = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are read before super.onCreate because findViews calls initHeadView and
        // then updateAnswer, and those read answer, isMe, caiNaId and is_teacher; they must
        // already be set when those hooks run.
        Intent intent = getIntent();
        answer = (Answer) intent.getSerializableExtra("answer");
        answer_id = answer.getId();
        isMe = intent.getBooleanExtra("isMe", false);
        caiNaId = intent.getIntExtra("accepted_id", -1);
        is_teacher = intent.getBooleanExtra("is_teacher", false);
        // The signed-in user, read from stored preferences; the accept handler compares its id
        // with the answer author's id.
        meUser = (User) Sp.getInstance().getSerializable("USER");
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getContentView() {
        return R.layout.activity_comment;
    }

    @Override
    public void findViews() {
        backView = findViewById(R.id.back);
        backButton = (ImageButton) backView.findViewById(R.id.back_btn_back);
        backTextView = (TextView) backView.findViewById(R.id.back_text_back);
        textFor = (TextView) backView.findViewById(R.id.textfor);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        emptyTextView = (TextView) findViewById(R.id.emptytext);
        // The adapter gets the list before initHeadView runs, because initHeadView attaches the
        // adapter to the list view.
        adapter = new CommentListAdapter(this, list);
        commentEditText = (EditText) findViewById(R.id.commentcontent);
        commentButton = (Button) findViewById(R.id.commentbtn);
        initHeadView();
    }

    @Override
    public void getData() {
        // Shows a progress indicator here; getDatas hides it in both its success and failure
        // callbacks.
        showProgress("");
        getDatas();
    }

    @Override
    public void refleshData() {
        // Raises the count shown in the header by one after a comment is posted, without fetching
        // the real total again.
        comments_count++;
        commentcount.setText(comments_count + "");
    }

    private void initHeadView() {
        // The answer row is inflated from the same layout as a list item and reused as the list
        // header.
        headView = LayoutInflater.from(this).inflate(R.layout.answer_item, null);
        headicon = (ImageView) headView.findViewById(R.id.headicon);
        nicknameTextView = (TextView) headView.findViewById(R.id.nickname);
        createTime = (TextView) headView.findViewById(R.id.createtime);
        content = (TextView) headView.findViewById(R.id.content);
        imageLayout = (LinearLayout) headView
                .findViewById(R.id.container);
        radio = (Audiowidget) headView.findViewById(R.id.radio);
        agreeImageView = (ImageView) headView.findViewById(R.id.imageView1);

        schoolName = (TextView) headView.findViewById(R.id.schoolname);

        // Disabling the header view keeps it from reacting like a normal list row.
        headView.setEnabled(false);

        // The adapter is removed before the header is added and then set again; older ListView
        // versions only accept a header added before an adapter is set, and this order works on
        // all of them.
        listView.setAdapter(null);
        listView.getRefreshableView().addHeaderView(headView);
        listView.setAdapter(adapter);

        commentcount = (TextView) headView.findViewById(R.id.comment_count);
        // agreeImageView and voteImageView below are looked up from the same id, so both fields
        // point at one view.
        agreecount = (TextView) headView.findViewById(R.id.textView2);
        caiNaTextView = (TextView) headView.findViewById(R.id.textView3);
        addNiaoDan = (TextView) headView.findViewById(R.id.addniaodan);

        // Only the person who asked the question can accept an answer, and teachers never can.
        // INVISIBLE rather than GONE keeps the header layout the same size.
        if (is_teacher || !isMe) {
            addNiaoDan.setVisibility(View.INVISIBLE);
            caiNaTextView.setVisibility(View.INVISIBLE);
        }

        voteImageView = (ImageView) headView.findViewById(R.id.imageView1);

        ImageView xueshenImageView = (ImageView) headView.findViewById(R.id.xueshen);
        TextView xheshenTextView = (TextView) headView.findViewById(R.id.xueshentext);
        // A teacher's answer gets a badge and a colored nickname. Both visibility states are set
        // each time, so the header never carries over state from an earlier view.
        if (answer.isIs_from_teacher()) {
            xueshenImageView.setVisibility(View.VISIBLE);
            xheshenTextView.setVisibility(View.VISIBLE);
            nicknameTextView.setTextColor(getResources().getColor(R.color.xueshen));
        } else {
            xueshenImageView.setVisibility(View.INVISIBLE);
            xheshenTextView.setVisibility(View.INVISIBLE);
        }
        updateAnswer();
    }

    /**
     * Opens a full-screen popup sized to the display's pixel size and loads the image URL stored
     * in the tapped view's tag by updateAnswer. A tap on the zoomable image closes it.
     */
    private void showImage(View v) {
        imagePopupWindow = new PopupWindow(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        imagePopupWindow.setWidth(outMetrics.widthPixels);
        imagePopupWindow.setHeight(outMetrics.heightPixels);
        imagePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.imageviewclick, null);
        PhotoView image = (PhotoView) view.findViewById(R.id.imageView);
        String imageUrl = (String) v.getTag();
        ImageLoaderUtil.getInstance().displayImage(imageUrl, image);
        image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View arg0, float arg1, float arg2) {
                imagePopupWindow.dismiss();
            }
        });

        imagePopupWindow.setContentView(view);
        imagePopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the image popup is open, Back only closes it. super is not called, so the activity
        // stays open; otherwise Back goes to the usual handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != imagePopupWindow && imagePopupWindow.isShowing()) {
                imagePopupWindow.dismiss();
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /*
    更新答题数据
     */
    public void updateAnswer() {
        // Fills the header from the answer: author, time, text, attachments, counters, and the
        // accept and vote controls.
        User user = answer.getUser();
        String avatar_url = user.getAvatar_url();
        ImageLoaderUtil.getInstance().displayImage(avatar_url, headicon, ImageLoaderUtil.getDisplayImageOptions());
        String nickname = user.getNickname();
        nicknameTextView.setText(nickname);
        String timeString = answer.getCreated_at();
        // A null or empty time leaves the time view as it is in the layout.
        if (timeString != null && !timeString.equals(""))
            createTime.setText(TimeUtil.getCreateTime(timeString));
        schoolName.setText(user.getSchool());
        String content = answer.getContent();
        String conclussion = answer.getConclussion();
        // Content and conclusion are joined with two spaces; the text is set even when one of them
        // is null.
        this.content.setText(content + "  " + conclussion);
        ArrayList<Attachment> attachments = answer.getList();
        ArrayList<Attachment> radioArrayList = new ArrayList<>();
        ArrayList<Attachment> images = new ArrayList<>();
        // Attachments are split by type: those with file type "image" go to images, and any other
        // type goes to radioArrayList.
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            if (attachment.getFile_type().equals("image")) {
                images.add(attachment);
            } else {
                radioArrayList.add(attachment);
            }
        }
        // The layout holds two image slots, so at most two images are shown. For example, with
        // three images, slots 0 and 1 are filled and the third is ignored; with one image, slot 0
        // is filled and the loop below hides slot 1.
        for (int i = 0; i < images.size(); i++) {
            if (i == 2) break;
            Attachment attachment = images.get(i);
            ImageView imageView = (ImageView) imageLayout.getChildAt(i);
            ImageLoaderUtil.getInstance()
                    .displayImage(attachment.getStore_url(), imageView);
            // The URL is stored as the view tag so showImage can read it from the clicked view.
            imageView.setTag(attachment.getStore_url());
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showImage(v);
                }
            });
        }
        // Hides each slot that has no image, from images.size() up to slot 1; with no images both
        // slots are hidden.
        for (int i = images.size(); i < 2; i++) {
            ImageView imageView = (ImageView) imageLayout.getChildAt(i);
            imageView.setVisibility(View.GONE);
        }
        // Only the first non-image attachment is played by the audio widget; any more are not
        // shown.
        if (radioArrayList.size() != 0) {
            radio.setVisibility(View.VISIBLE);
            radio.setFilePath(radioArrayList.get(0).getStore_url(), radioArrayList.get(0).getId());
        } else {
            radio.setVisibility(View.GONE);
        }
        comments_count = answer.getComments_count();
        commentcount.setText(comments_count + "");
        voteCount = answer.getVote_up_count();
        agreecount.setText(voteCount + "");

        // The answer id is parsed as an integer so it can be compared with caiNaId; an id that is
        // not numeric makes parseInt throw NumberFormatException.
        final int answer_id = Integer.parseInt(answer.getId());
        if (isMe) {
            // Any nonzero caiNaId, including the -1 default, takes this branch. It shows the
            // accepted state only when caiNaId equals this answer's id; otherwise both controls
            // are hidden.
            if (caiNaId != 0) {
                if (caiNaId == answer_id) {
                    addNiaoDan.setVisibility(View.GONE);
                    caiNaTextView.setText("已采纳");
                    caiNaTextView.setBackgroundResource(R.drawable.caina_h);
                } else {
                    caiNaTextView.setVisibility(View.GONE);
                    addNiaoDan.setVisibility(View.GONE);
                }
            } else {
                // With caiNaId equal to 0, accepting is still open, so the accept button gets a
                // handler. It refuses the user's own answer, marks the answer accepted on screen,
                // then posts to the accept URL.
                caiNaTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        User user = answer.getUser();
                        if (meUser.getId().equals(user.getId())) {
                            Toast.makeText(CommentActivity.this, "自己不能采纳自己的回答哦～", Toast.LENGTH_SHORT).show();
                        } else {
                            caiNaTextView.setText("已采纳");
                            addNiaoDan.setVisibility(View.GONE);
                            caiNaTextView.setBackgroundResource(R.drawable.caina_h);
                            String urlString = URLs.getCaiNa(answer_id + "");
                            collectionOper(urlString, true);
                            BroadCaseUtil.getBroadCaseUtils().broadcase(Type.answer, "", "");
                        }
                    }
                });
            }
        }

        // The icon starts from the server's voted flag; the click handler below then toggles
        // isVote, the icon and voteCount together.
        isVote = answer.isIs_voted();
        if (isVote) {
            voteImageView.setImageResource(R.drawable.agree_h);
        } else {
            voteImageView.setImageResource(R.drawable.agree_n);
        }

        voteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a voted answer takes the vote back: the count drops by one and
                // collectionOper is called with false, which adds unvote=true to the request. A
                // tap on an unvoted answer adds one and posts without parameters.
                if (isVote) {
                    isVote = false;
                    voteImageView.setImageResource(R.drawable.agree_n);
                    voteCount--;
                    agreecount.setText(voteCount + "");
                    String urlString = URLs.getVotes(answer_id + "");
                    collectionOper(urlString, false);
                } else {
                    isVote = true;
                    voteImageView.setImageResource(R.drawable.agree_h);
                    voteCount++;
                    agreecount.setText(voteCount + "");
                    String urlString = URLs.getVotes(answer_id + "");
                    collectionOper(urlString, true);
                }
                BroadCaseUtil.getBroadCaseUtils().broadcase(Type.answer, "", "");
            }
        });


    }


    private void getDatas() {
        // Sends the shared GET request built in setValues, with the current offset as its only
        // parameter.
        map.clear();
        map.put("offset", offset);
        httpTaskExecuter.setNameValuePairs(map);
        httpTaskExecuter
                .doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

                    @Override
                    public void getEndStatus(String response, boolean flag) {
                        cancelProgress();
                        // The flag from the executor decides whether the pull-to-refresh animation
                        // is stopped.
                        if (flag) {
                            listView.onRefreshComplete();
                        }
                        try {
                            Status status = httpTaskExecuter.getStatus(response);
                            // offset 0 is a fresh first page, so old comments are dropped before the
                            // new ones are appended. A failed reply leaves them as they are.
                            if (offset == 0) list.clear();
                            // Comments are added only when the reply has a data section with a
                            // comment list. The empty-list toast appears only after such a reply,
                            // never after a failed one.
                            if (status.getData() != null && status.getData().getComments() != null) {
                                list.addAll(status.getData().getComments());
                                adapter.notifyDataSetChanged();

                                if (list.size() == 0) {
                                    Toast.makeText(CommentActivity.this, "目前小伙伴还没有评论哦～", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (ExceptionUtil e) {
                            // Errors with an empty message are logged but not shown to the user.
                            String message = e.getMessage();
                            if (!message.equals("")) {
                                Toast.makeText(CommentActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void exception() {
                        cancelProgress();
                    }
                });
    }

    /*
    投票与采纳请求
     */
    public void collectionOper(String url, boolean flag) {
        map.clear();
        // A fresh executor is built for each call, so a vote or accept request does not change the
        // URL or method of the shared comment-list executor.
        HttpTaskExecuter oper = new HttpTaskExecuter(CommentActivity.this, "", -1);
        if (!flag) {
            map.put("unvote", true);
            oper.setNameValuePairs(map);
        }
        oper.setUrl(url);
        oper.setHttpMethod(HttpMethod.POST);
        oper.setHeader(HeadMapUtils.getHeadMap());
        oper.doConnectOper(null);
        BroadCaseUtil.getBroadCaseUtils().broadcase(Type.answer, "", "");
    }

    @Override
    public void setListener() {
        backButton.setOnClickListener(this);
        backTextView.setOnClickListener(this);
        commentButton.setOnClickListener(this);
    }

    @Override
    public void setValues() {
        textFor.setText("查看评论");

        // Builds the one GET executor that every getDatas call reuses. It must exist before
        // getData runs, because getDatas dereferences it.
        httpTaskExecuter = new HttpTaskExecuter(CommentActivity.this,
                "/comments/" + answer_id, offset);
        httpTaskExecuter.setUrl(URLs.getCommentsByAnswerId(answer_id));
        httpTaskExecuter.setHttpMethod(HttpMethod.GET);
        httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentbtn:
                comment();
                break;
            case R.id.back_btn_back:
                finish();
                break;
            case R.id.back_text_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void comment() {
        // Input that is empty shows a prompt and sends nothing.
        String text = commentEditText.getText().toString();
        if (text == null | text.equals("")) {
            Toast.makeText(CommentActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
            showProgress("正在提交评论...");
            // This local executor shadows the field, so a posted comment never changes the shared
            // list request.
            final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(CommentActivity.this, "", -1);
            httpTaskExecuter.setHttpMethod(HttpMethod.POST);
            httpTaskExecuter.setUrl(URLs.getCommentsByAnswerId(answer_id));
            httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());

            map.clear();
            map.put("content", text);
            // The input box is cleared as soon as the request is built, before any reply arrives.
            commentEditText.setText("");
            httpTaskExecuter.setNameValuePairs(map);
            httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

                @Override
                public void getEndStatus(String response, boolean flag) {
                    cancelProgress();
                    try {
                        // getStatus throws ExceptionUtil when the reply is an error. Only when it
                        // returns does the code reload the list and raise the count by one; on
                        // error it shows the message if there is one.
                        httpTaskExecuter.getStatus(response);
                        getDatas();
                        refleshData();
                    } catch (ExceptionUtil e) {
                        if (!e.getMessage().equals("")) {
                            Toast.makeText(CommentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void exception() {
                    cancelProgress();
                }
            });
        }

    }

}
