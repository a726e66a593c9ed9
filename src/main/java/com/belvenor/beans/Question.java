/*
 * Serializable holder for one question and its metadata: text, subject, group, counts, timestamps,
 * reward, grade and subject labels, knowledge points, author, attachments, collected flag and
 * accepted answer id. Most accessors pass fields straight through, but the knowledge-point and
 * user getters replace null with new empty objects, and two accessor pairs share the single
 * updated_at field. toString reads the raw fields, so it shows null where those getters would not.
 */
package com.belvenor.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {

	private static final long serialVersionUID = 4028954680624254250L;
	private String id;
	private String content;
	private String subject;
	private String group_id;
	/**
	 * answers_count and browses_count are strings, while reask_count and accepted_answer_id are
	 * ints that stay 0 when never set.
	 */
	private String answers_count;

	private int reask_count;
	public int getReask_count() {
		return reask_count;
	}

	public void setReask_count(int reask_count) {
		this.reask_count = reask_count;
	}

	private String title;

	private String browses_count;
	private String created_at;
	private String updated_at;
	private boolean has_teacher_answer;
	
	/**
	 * Returns the point field; when it is null a new empty list is built on each call and not
	 * stored, so elements added to that returned list are dropped.
	 */
	public ArrayList<Point> getKnowledge_points() {
		return point==null?new ArrayList<Point>():point;
	}

	/**
	 * The knowledge_points accessor name maps onto the field point; there is no field called
	 * knowledge_points.
	 */
	public void setKnowledge_points(ArrayList<Point> knowledge_points) {
		this.point = knowledge_points;
	}

	private ArrayList<Point> point;

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	private String reward;

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getGrade_str() {
		return grade_str;
	}

	public void setGrade_str(String grade_str) {
		this.grade_str = grade_str;
	}

	public String getSubject_str() {
		return subject_str;
	}

	public void setSubject_str(String subject_str) {
		this.subject_str = subject_str;
	}

	private String grade_str;
	private String subject_str;

	/**
	 * Second name for updated_at: getUpdate_at/setUpdate_at read and write the same field as
	 * getUpdated_at/setUpdated_at, so whichever setter runs last wins.
	 */
	public String getUpdate_at() {
		return updated_at;
	}

	public void setUpdate_at(String update_at) {
		this.updated_at = update_at;
	}

	private User user;
	private ArrayList<Attachment> attachments;

	private boolean is_collected;
	private int accepted_answer_id;

	public int getAccepted_answer_id() {
		return accepted_answer_id;
	}

	public void setAccepted_answer_id(int accepted_answer_id) {
		this.accepted_answer_id = accepted_answer_id;
	}

	public boolean isIs_collected() {
		return is_collected;
	}

	public void setIs_collected(boolean is_collected) {
		this.is_collected = is_collected;
	}

	public String getBrowses_count() {
		return browses_count;
	}

	public void setBrowses_count(String browses_count) {
		this.browses_count = browses_count;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getAnswers_count() {
		return answers_count;
	}

	public void setAnswers_count(String answers_count) {
		this.answers_count = answers_count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public User getUser() {
		// A missing author yields a fresh User on each call, never stored, so edits made to it are
		// not kept.
		return user==null?new User() :user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ArrayList<Attachment> getAttachments() {
		// Unlike the knowledge points, attachments are returned exactly as stored and can be null.
		return attachments;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}

	public boolean isHas_teacher_answer() {
		return has_teacher_answer;
	}

	public void setHas_teacher_answer(boolean has_teacher_answer) {
		this.has_teacher_answer = has_teacher_answer;
	}

	@Override
	public String toString() {
		// Labels the point field as knowledge_points to match the accessor names.
		return "Question{" +
				"id='" + id + '\'' +
				", content='" + content + '\'' +
				", subject='" + subject + '\'' +
				", group_id='" + group_id + '\'' +
				", answers_count='" + answers_count + '\'' +
				", reask_count=" + reask_count +
				", title='" + title + '\'' +
				", browses_count='" + browses_count + '\'' +
				", created_at='" + created_at + '\'' +
				", updated_at='" + updated_at + '\'' +
				", has_teacher_answer=" + has_teacher_answer +
				", knowledge_points=" + point +
				", grade_str='" + grade_str + '\'' +
				", reward='" + reward + '\'' +
				", subject_str='" + subject_str + '\'' +
				", user=" + user +
				", attachments=" + attachments +
				", is_collected=" + is_collected +
				", accepted_answer_id=" + accepted_answer_id +
				'}';
	}
}
