/*
 * Builds the absolute addresses the app calls by appending fixed paths, and any ids the caller
 * passes, to HOST. HOST is read once, during class initialization, from the system property
 * belvenor.host, with a built-in default. A property set after the class has loaded has no effect.
 * Most methods keep no state and return a new string; the static fields are fixed when the class
 * first loads. Ids are concatenated as given, with no encoding, so a null id puts the text null
 * into the path.
 */
package com.belvenor.network;

import com.belvenor.util.FileUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class URLs {
    public static final String HOST = System.getProperty("belvenor.host", "http://my.app.example:80");
    public static final String BELVENOR = "http://www.app.example";
    public static final String BELVENOR_IMAGE_NET = "http://img.app.example/imgs/default_avatar.png";
    /**
     * Computed during class initialization, so the first use of URLs also calls
     * FileUtil.getFileUtil().
     */
    public static final String BELVENOR_IMAGE = FileUtil.getFileUtil().getAbsolutePath()  + "/logo.png";
    public static final String YingYongBao = "http://a.app.qq.com/o/simple.jsp?pkgname=com.belvenor.belvenor";


    /**
     * Returns null instead of throwing when spec is malformed; the stack trace is only printed, so
     * callers must check for null.
     */
    public static URL getURL(String spec){
        URL url = null;
        try {
            url = new URL(spec);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getMessageAdd(){
        return "YOUR_MESSAGE_KEY";
    }

    public static String getAAA(){
        return "aaa";
    }



    public static String getShareUrl(){
        return HOST + "/mobile/share";
    }

    /**
     * Example: getCePingUrl("12") gives HOST + /api/answers/12/thumb_up.
     */
    public static String getCePingUrl(String cepingId){
        String url = HOST + "/api/answers/" + cepingId + "/thumb_up";
        return url;
    }
    //追问
    public static String addReAskContent(String question_id){
        String url = HOST + "/api/questions/"+question_id +"/reask";
        return url;
    }
    /**
     * FindBackPasswordUrl
     */
    public static String findBackPassWord(){
        String url = HOST + "/mobile/reset_password";
        return url;
    }


    /**
     *  send message code
     */
    public static String sendMessage(){
        String url = HOST + "/api/register_sms_code";
        return url;
    }

    /**
     * 注册地址
     */
    public static  String getRegisterURL(){
        String url = HOST + "/api/users";
        return url;
    }

    /**
     * 登陆的请求地址
     */
    public static String getLoginURL(){
        String url = HOST + "/api/tokens";
        return url;
    }

    /**
     *  ping
     */
    public static String getPingURL(){
        // Unlike most no-argument addresses here, this one ends in .json.
        String url = HOST + "/api/ping.json";
        return url;
    }

    /**
     * 搜索
     */
    public static String getSearchURL(){
        String url = HOST + "/api/groups/search.json";
        return url;
    }

    /**
     * 根据id获取该问题的所有回答
     * @param questionId
     */
     public static String getNorMyGroup(String questionId){
         // Builds the same address as getAnswersByQuestionId and getInputAnswer.
         String url = HOST + "/api/questions/"+ questionId + "/answers.json";
         return url;
     }

    /**
     * 获取头像
     */
    public static String getHeadURL(){
        String url = HOST + "/api/users/prefetch_avatar.json";
        return url;
    }

    /**
     *  获取所有我的回答问题
     */
    public static String getMyAnswerQuestions(String userId){
        String url = HOST + "/api/users/" + userId +"/answered_questions.json";
        return url;
    }

    /**
     *  获取所有我的问题
     */
    public static String getMyQuestion(String userId){
        String url = HOST + "/api/users/" + userId +"/questions.json";
        return url;
    }

    /**
     *获取用户的个人信息
     */
    public static String getCangURL(){
        // Ends with a slash, so the caller appends the user id; getUpdateUserInfoURL returns the
        // identical string.
        String url = HOST + "/api/users/";
        return url;
    }

    //新建一个团
    public static String getNewTeam(){
        String url = HOST + "/api/groups.json";
        return url;
    }

    /**
     * 关注/加入一个团
     */
    public static String getGroupById(String groupId){
        // Same address as getJoinGroupUrl, which takes the id as an int instead of a String.
        String url = HOST + "/api/groups/" + groupId + "/join.json";
        return url;
    }

    /**
     * 一个团的地址
     */
    public static String getMyGroupById(int groupId){
        // With groupId 7 this gives HOST + /api/groups/7.json; getUpdateGroupInfo builds the same.
        String url = HOST + "/api/groups/" + groupId +".json";
        return url;
    }

    /**
     * 获取热门问题
     */
    public static String getQuestions(){
        String url = HOST + "/api/questions/hotest.json";
        return url;
    }

    /**
     * 获取我的团
     */
    public static String getMyGroup(){
        String url = HOST + "/api/users/current/groups.json";
        return url;
    }

    /**
     * 修改用户信息
     */
    public static String getUpdateUserInfoURL(){
        String url = HOST + "/api/users/";
        return url;
    }

    /**
     * 根据问题获取所有的回答
     * @param question_id
     */
    public static String getAnswersByQuestionId(String question_id){
        String url = HOST + "/api/questions/" + question_id + "/answers.json";
        return url;
    }

    /**
     * 获取一个团的所有问题
     * @param id
     */
    public static String getQuestionsByGroupId(int id){
        // getXueBaLianJiChang builds the identical address, and getAskQuestion builds it from a
        // String id.
        String url = HOST + "/api/groups/" + id + "/questions.json";
        return url;
    }
    public static String getXueBaLianJiChang(int id){
        String url = HOST + "/api/groups/" + id + "/questions.json";
        return url;
    }


    /**
     * 根据一个团id获取本团所有的人
     * @param id
     */
    public static String getUsersByGroupId(int id){
        // With id 3 this gives HOST + /api/groups/3/group_users.json.
        String url = HOST + "/api/groups/" + id + "/group_users.json";
        return url;
    }

    /**
     * 加入一个团
     * @param groupId
     */
    public static String getJoinGroupUrl(int groupId){
        String url = HOST + "/api/groups/" + groupId + "/join.json";
        return url;
    }

    /**
     * 输入答案
     */
    public static String getInputAnswer(String questionId){
        String url = HOST + "/api/questions/" + questionId + "/answers.json";
        return url;
    }

    /**
     * 根据回答id， 获取该回答下的评论
     * @param answerInd
     */
    public static String getCommentsByAnswerId(String answerInd){
        // inputComment builds the same address for the same answer id.
        String url = HOST + "/api/answers/" + answerInd + "/comments.json";
        return url;
    }

    /**
     * 输入评论
     * @param answer_id
     */
    public static String inputComment(String answer_id){
        String url = HOST + "/api/answers/" + answer_id + "/comments.json";
        return url;
    }

    /**
     * 根据团id，输入问题
     * @param group_id
     */
    public static String getAskQuestion(String group_id){
        String url = HOST + "/api/groups/" + group_id + "/questions.json";
        return url;
    }

    /**
     * 团中某个用户的地址
     * @param groupId 团的ID
     * @param id 用户ID
     */
    public static String getDeleteGroupUserUrl(int groupId, int id){
        // Example: getDeleteGroupUserUrl(3, 42) gives HOST + /api/groups/3/group_users/42.json.
        String url = HOST + "/api/groups/" + groupId + "/group_users/" + id + ".json";
        return url;
    }

    /**
     * 更新一个团的信息
     * @param groupId
     */
    public static String getUpdateGroupInfo(int groupId){
        String url = HOST +  "/api/groups/" + groupId + ".json";
        return url;
    }

    /**
     * 标记浏览
     * @param resourceName
     * @param id
     */
    public static String markBrowses(String resourceName, String id){
        // resourceName becomes a raw path segment: markBrowses("questions", "5") gives HOST +
        // /api/questions/5/browses.
        String url = HOST +  "/api/" + resourceName + "/" + id + "/browses";
        return url;
    }

    /**
     * 发送邮件到邮箱
     */
    public static String getEmai(){
        String url = HOST + "/api/users/request_recovery";
        return url;
    }

    /**
     * 修改密码
     */
    public static String getChangePass(){
        String url = HOST + "/api/users/current/update_password";
        return url;
    }
    /**
     * 获取当前登陆的用户信息
     */
     public static String getCurrent(){
         // The literal segment current stands in for an explicit user id, as in the other
         // /users/current addresses.
         String url = HOST + "/api/users/current";
         return url;
     }

    /**
     * 注册推送
     */
    public static String getBDuserId(){
        String url = HOST + "/api/users/current/register_push";
        return url;
    }

    /**
     * 删除某个团
     * @param goupid
     */
    public static String getDeletGroup(String goupid){
        // Has no .json suffix, unlike getMyGroupById, so the two are different addresses for the
        // same group.
        String url = HOST + "/api/groups/" + goupid;
        return url;
    }

    /**
     * 当前的user 退出某个团
     * @param groupId
     */
    public static String getQuitGroup(String groupId){
        // With groupId "8" this gives HOST + /api/groups/8/users/current.
        String url = HOST + "/api/groups/" + groupId +"/users/current";
        return url;
    }

    /**
     * 收藏一个问题
     * @param questionid
     */
    public static String getCollect(String questionid){
        String url = HOST + "/api/questions/" + questionid + "/collections";
        return url;
    }

    /**
     * 反馈页面
     */
    public static String getFeedBacks(){
        String url = HOST + "/api/feed_backs";
        return url;
    }

    /**
     * 采纳一个回答
     * @param answerId
     */
    public static String getCaiNa(String answerId){
        String url = HOST + "/api/answers/" + answerId +  "/accept";
        return url;
    }

    /**
     * 赞同一个答案
     * @param id
     */
    public static String getVotes(String id){
        String url = HOST + "/api/answers/" + id +  "/votes";
        return url;
    }

    /**
     * 获取用户消息
     */
    public static String getMessage(){
        // getMessageDeletedAll returns the identical address.
        String url = HOST + "/api/messages";
        return url;
    }
    /**
     * 根据Id获取问题详细
     * @param id
     */
    public static String getQuestionById(String id){
        // getDeleteQuestion builds the identical address for the same id.
        String url = HOST + "/api/questions/" + id;
        return url;
    }

    /**
     * 根据回答Id获取回答详细
     * @param id
     */
    public static String getAnswerById(String id){
        String url = HOST + "/api/answers/" + id;
        return url;
    }

    /**
     * 删除所有消息
     */
    public static String getMessageDeletedAll(){
        String url = HOST + "/api/messages";
        return url;
    }
    /**
     * 标记消息已读
     */
    public static String getMessageCheckedById(String messageId){
        // Example: messageId "20" gives HOST + /api/messages/20/mark_read.
        String url = HOST + "/api/messages/" + messageId +"/mark_read";
        return url;
    }
    /*
    获取团的限制信息
     */
    public static String getTeamNum(){
        String url = HOST +"/api/users/current/limit_usage";
        return url;

    }

    /*
    删除自己的问题
     */
    public static String getDeleteQuestion(String questionId){
        String url = HOST + "/api/questions/" + questionId;
        return url;
    }

    /*
    获取热门的团
     */
    public static String getGroups(){
        // No .json suffix, unlike getQuestions.
        String url = HOST + "/api/groups/hotest";
        return url;
    }
    /**
     * 签到的URL
     */
    public static String signUrl(){
        String url = HOST + "/api/users/current/signin_today_app";
        return url;
    }
    /**
     * 检测更新 服务地址
     */
    public static String getUpdateService(){
        String url = HOST + "/api/app_version";
        return url;
    }

    /**
     * 获取奖
     */
    public static String getPrize(String userid){
        // getPrize and postPrize differ only in the final segment: prize_items here, prizes there.
        String url = HOST +"/api/users/" + userid + "/prize_items";
        return url;
    }

    /**
     * 领取奖励
     * @param userid
     */
    public static String postPrize(String userid){
        String url = HOST +"/api/users/" + userid + "/prizes";
        return url;
    }

    /**
     * 绑定手机号码
     */
    public static String getBindMobile(){
        String url = HOST +"/api/users/current/bind_mobile";
        return url;
    }

    /**
     * 绑定邮箱地址
     */

    public static String getBindEmail(){
        String url = HOST +"/api/users/current/bind_email";
        return url;
    }

    //充值中心
    public static String getChargeCard(String userId){
        // Unlike most addresses this has no /api prefix: getChargeCard("9") gives HOST +
        // /users/9/pay/charge.
        String url = HOST +"/users/" + userId + "/pay/charge";
        return url;
    }
    //手机充值
    public static String getMobileCharge(){
        String url = HOST +"/api/users/current/mobile_charge";
        return url;
    }
    //输入邀请码
    public static String getInputInviteCode(){
        String url = HOST +"/api/users/current/invited";
        return url;
    }

    /**
     * 获取软件的启动背景
     */
    public static String getBackGround(){
        String url = HOST + "/api/app_background";
        return url;
    }

    /**
     * 首页热点公告的标题信息
     */
    public static String getHotMessage(){
        String url =HOST + "/api/hotmessage";
        return url;
    }


     public static String getShareApp(String number){
        // number is appended as the last segment, e.g. "123" gives HOST +
        // /mobile/share/invitation/123.
        String url =HOST + "/mobile/share/invitation/" + number;
        return url;
    }

    public static String getNewWork(String userId){
        String url = HOST + "/api/users/"+ userId +"/starter";
        return url;
    }

    //知识点
    public static String getPoint(String random){
        // random is inserted as given, as the last segment.
        String url = HOST + "/api/knowledge_points/"+random;
        return url;
    }

    //我的主页月统计
    public static String getGather(String userId){
        // Like getShareUrl, findBackPassWord, getShareApp and getXueShen, this lives under /mobile
        // rather than /api.
        String url = HOST + "/mobile/users/" + userId + "/monthly_share";
        return url;
    }
    //学神页面
    public static String getXueShen(){
        // Takes no argument, so the address is the same on every call.
        String url = HOST +"/mobile/xueshen";
        return url;
    }
}
