/*
 * Carries one answer's data, Serializable so an instance can be written whole by Java
 * serialization. Only the vote count and voted flag can change after loading, and two getters
 * replace a missing value with an empty one.
 */
package com.belvenor.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class Answer implements Serializable {

	private static final long serialVersionUID = 4923262569950787492L;
	private String id;
	private User user;
	private String content;
	private String conclusion;
	private int comments_count;
	private int vote_up_count;
	private boolean is_voted;
	private String created_at;
	private ArrayList<Attachment> attachments;
	private boolean finished;
	private boolean is_from_teacher;
	private int judgement;

	public String getId() {
		return id;
	}
	public User getUser() {
		return user;
	}
	public String getContent() {
		return content;
	}
	public String getConclussion() {
		// A null conclusion comes back as an empty string, so callers can show it without a check.
		return conclusion==null?"":conclusion;
	}
	public int getComments_count() {
		return comments_count;
	}
	public int getVote_up_count() {
		return vote_up_count;
	}
	public void setVote_up_count(int vote_up_count) {
		this.vote_up_count = vote_up_count;
	}
	public boolean isIs_voted() {
		return is_voted;
	}
	public void setIs_voted(boolean is_voted) {
		this.is_voted = is_voted;
	}
	public String getCreated_at() {
		return created_at;
	}
	public ArrayList<Attachment> getList() {
		// With no attachments a fresh empty list is returned on each call, so anything added to it
		// is not kept.
		return attachments==null?new ArrayList<Attachment>():attachments;
	}
	public boolean isFinished() {
		return finished;
	}
	public boolean isIs_from_teacher() {
		return is_from_teacher;
	}
	public int getJudgement() {
		return judgement;
	}
}
