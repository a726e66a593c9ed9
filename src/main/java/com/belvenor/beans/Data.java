/*
 * Gathers the different things a Status reply can carry in one type. A reply fills only the fields
 * it holds, and each getter returns its field as it is, so an absent part reads as null. Callers
 * must check the field they expect.
 */
package com.belvenor.beans;

import java.util.List;

public class Data {
	private List<Question> questions;
	private Question question;
	private List<Answer> answers;
	private List<Comment> comments;
	private List<Group> groups;
	private Group group;
	private List<GroupUser> group_users;
	private User user;
	private Token token;
	private List<Message> messages;
	private Prize prize;
	private Point point;
	private BackGround app_background;
	private HotMessage hot_message;
	private Starter starter;

	public List<Question> getQuestions() {
		return questions;
	}
	public Question getQuestion() {
		return question;
	}
	/**
	 * Returns null rather than an empty list when the reply carried no answers.
	 */
	public List<Answer> getAnswers() {
		return answers;
	}
	public List<Comment> getComments() {
		return comments;
	}
	public List<Group> getGroups() {
		return groups;
	}
	public Group getGroup() {
		return group;
	}
	public List<GroupUser> getGroup_users() {
		return group_users;
	}
	public User getUser() {
		return user;
	}
	public Token getToken() {
		return token;
	}
	public List<Message> getMessages() {
		return messages;
	}
	public Prize getPrize() {
		return prize;
	}
	public Point getPoint() {
		return point;
	}
	public BackGround getApp_background() {
		return app_background;
	}
	public HotMessage getHot_message() {
		return hot_message;
	}
	public Starter getStarter() {
		return starter;
	}
}
