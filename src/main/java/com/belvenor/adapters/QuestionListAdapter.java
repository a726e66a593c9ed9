/*
 * Builds question rows showing the author's avatar and nickname, content, answer count, grade and
 * subject text, relative update time, up to two image thumbnails, one audio player and an answered
 * badge. Every bind first resets the reused row's optional parts, then splits the question's
 * attachments by file type to decide which views to show. Thumbnail views carry the full-size
 * image URL as their view tag. Tapping one calls showImage, which reads that tag and fills the
 * PopupWindow passed to the constructor with a full-screen zoomable image.
 */
package com.belvenor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenor.beans.Attachment;
import com.belvenor.beans.Question;
import com.belvenor.customviews.Audiowidget;
import com.belvenor.belvenor.R;
import com.belvenor.util.ImageLoaderUtil;
import com.belvenor.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class QuestionListAdapter extends BaseAdapter {
    private Context context;
    private List<Question> questions;
    private LayoutInflater inflater;
    /**
     * Supplied by the caller and reused for every enlarged image; showImage replaces its size,
     * background and content on each tap.
     */
    private PopupWindow popupWindow;
    /**
     * When true, the grade and subject line is set INVISIBLE on every row; the flag is fixed for
     * the adapter's life, so this line is only ever hidden, never restored.
     */
    private boolean hideTags;

    @Override
    public int getCount() {

        return questions.size();
    }

    public QuestionListAdapter(List<Question> questions, Context context,
                               PopupWindow popupWindow, boolean hideTags) {
        super();
        this.questions = questions;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.popupWindow = popupWindow;
        this.hideTags = hideTags;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    /**
     * Replaces the list reference; rows change on their next bind.
     */
    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    @Override
    public Object getItem(int position) {

        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are positions, so they do not follow a question when the list changes.
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.question_item, null);
            holder.questionHead = (ImageView) v.findViewById(R.id.headicon);
            holder.questionNickname = (TextView) v.findViewById(R.id.nickname);
            holder.questionContent = (TextView) v.findViewById(R.id.content);
            holder.questionTime = (TextView) v.findViewById(R.id.createtime);
            holder.questionAnswerCount = (TextView) v.findViewById(R.id.answercount);
            holder.image1 = (ImageView) v.findViewById(R.id.questionimage1);
            holder.image2 = (ImageView) v.findViewById(R.id.questionimage2);
            holder.voice = (Audiowidget) v.findViewById(R.id.radio);
            holder.tags = (TextView) v.findViewById(R.id.tags);

            holder.answeredImageView = (ImageView) v.findViewById(R.id.answeredimage);
            holder.answeredTextView = (TextView) v.findViewById(R.id.answerdtext);

            v.setTag(holder);
        } else {

            holder = (ViewHolder) v.getTag();
        }


        // show the base content
        Question question = questions.get(position);
        holder.questionContent.setText(question.getContent());
        holder.questionAnswerCount.setText(question.getAnswers_count());
        // Placeholder avatar and an empty nickname are set first so a recycled row does not keep
        // the previous user's while loading or when the user is null.
        holder.questionHead.setImageResource(R.drawable.btn_register_head);
        holder.questionNickname.setText("");

        if (question.getUser() != null) {

            ImageLoaderUtil
                    .getInstance()
                    .displayImage(question.getUser().getAvatar_url(), holder.questionHead,
                            ImageLoaderUtil.getDisplayImageOptions());

            if (question.getUser().getNickname() != null) {
                holder.questionNickname.setText(question.getUser().getNickname());
            }
        }

        // 获取年级和学科 为传入的字符串
        String grade_str = question.getGrade_str();
        String subject_str = question.getSubject_str();
        if (hideTags) {
            holder.tags.setVisibility(View.INVISIBLE);
        }
        holder.tags.setText(grade_str + " " + subject_str);

        // show the creattime
        String update_at = question.getUpdate_at();
        // The update time, not a creation time, is what TimeUtil turns into the displayed text.
        String createTime = TimeUtil.getCreateTime(update_at);
        holder.questionTime.setText(createTime);

        //这个默认都设置为隐藏，如果加载图片时才显示
        holder.image1.setVisibility(View.INVISIBLE);
        holder.image2.setVisibility(View.INVISIBLE);
        holder.voice.setVisibility(View.INVISIBLE);
        //判断内容
        if (question.getAttachments() != null && question.getAttachments().size() > 0) {

            // 先在这里判断一遍 有多少一张图片 有多少二张图片，有多少语音
            List<Attachment> images = new ArrayList<Attachment>();
            List<Attachment> audios = new ArrayList<Attachment>();
            for (int i = 0; i < question.getAttachments().size(); i++) {
                if (question.getAttachments().get(i).getFile_type().equals("image")) {
                    images.add(question.getAttachments().get(i));
                } else if (question.getAttachments().get(i).getFile_type().equals("audio")) {
                    audios.add(question.getAttachments().get(i));
                }
            }

            // 加载图片
            if (images.size() == 0) {
                System.out.println("====iamges==0" + position);

                holder.image1.setVisibility(View.GONE);
                holder.image2.setVisibility(View.GONE);

            }

            // The thumbnail comes from store_url_small, while the tag holds store_url so showImage
            // opens the full-size file.
            if (images.size() == 1) {
                holder.image1.setVisibility(View.VISIBLE);
                ImageLoaderUtil.getInstance().displayImage(
                        images.get(0).getStore_url_small(), holder.image1);
                holder.image1.setTag(images.get(0).getStore_url());
                holder.image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(v);
                    }
                });
                holder.image2.setVisibility(View.GONE);
            }
            // Only the first two images are shown; a third or later image is not displayed.
            if (images.size() >= 2) {
                Log.i("QuestionList", "size==2");
                holder.image1.setVisibility(View.VISIBLE);
                holder.image2.setVisibility(View.VISIBLE);

                holder.image1.setTag(images.get(0).getStore_url());
                holder.image2.setTag(images.get(1).getStore_url());

                Log.i("QuestionList", "000000" + images.get(0) + "");
                Log.i("QuestionList", "111111" + images.get(1) + "");
                ImageLoaderUtil.getInstance().displayImage(
                        images.get(0).getStore_url_small(), holder.image1);
                ImageLoaderUtil.getInstance().displayImage(
                        images.get(1).getStore_url_small(), holder.image2);

                // 设置图片的监听
                holder.image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(v);
                    }
                });

                holder.image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(v);
                    }
                });
            }

            // 加载语音
            if (audios.size() > 0) {

                holder.voice.setVisibility(View.VISIBLE);
                holder.voice.setFilePath(audios.get(0).getStore_url(), audios.get(0).getId());

            } else {

                holder.voice.setVisibility(View.GONE);
            }


        } else {
            // 那么一定是没有图片和语音
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
            holder.voice.setVisibility(View.GONE);

        }


        /**
         * 这是显示是否采纳的逻辑
         */

        holder.answeredImageView.setVisibility(View.VISIBLE);
        holder.answeredTextView.setVisibility(View.VISIBLE);
        // A teacher answer takes priority over acceptance: a question with both shows only the
        // teacher-answered text, and a nonzero accepted_answer_id selects the accepted text
        // otherwise.
        if (question.isHas_teacher_answer()) {
            holder.answeredImageView.setVisibility(View.VISIBLE);
            holder.answeredTextView.setVisibility(View.VISIBLE);
            holder.answeredTextView.setText("学神已回答");

        } else if (question.getAccepted_answer_id() != 0) {
            holder.answeredImageView.setVisibility(View.VISIBLE);
            holder.answeredTextView.setText("已采纳");
        } else {
            holder.answeredImageView.setVisibility(View.INVISIBLE);
            holder.answeredTextView.setVisibility(View.INVISIBLE);
        }

        return v;

    }

    private class ViewHolder {
        private ImageView questionHead;
        private TextView questionNickname;
        private TextView questionContent;
        private TextView questionTime;
        private TextView questionAnswerCount;
        private ImageView image1;
        private ImageView image2;
        private Audiowidget voice;
        private TextView tags;
        private ImageView answeredImageView;
        private TextView answeredTextView;
    }


    /**
     * context must be an Activity for the cast that reads display metrics; the popup is sized to
     * the full display in pixels with a black background, and its content is inflated anew on each
     * call.
     */
    private void showImage(View v) {

        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        popupWindow.setWidth(outMetrics.widthPixels);
        popupWindow.setHeight(outMetrics.heightPixels);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.black));

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.imageviewclick, null);
        PhotoView image = (PhotoView) view.findViewById(R.id.imageView);

        // 这里要从v 中获取一个tag URL 是储存图片的
        String url = (String) v.getTag();

        ImageLoaderUtil.getInstance().displayImage(url, image);

        // A tap anywhere on the zoomable image dismisses the popup.
        image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(view);
        // The clicked thumbnail serves as anchor only to find its window; Gravity.CENTER with zero
        // offsets centers the popup there.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

}
