/*
 * Serializable holder for one group's data: title, creation time, avatar, introduction, counts,
 * level, colour, tags, password, admin user and the preload, private and joined flags. The fields
 * are plain getter/setter pairs; only the avatar and admin-user getters substitute a value for
 * null, so callers reading those two never receive null.
 */
package com.belvenor.beans;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {

	private static final long serialVersionUID = 2827510814599146081L;
	private int id;
	private String title;
	private String created_at;
	private String avatar_url;
	private String introduction;
	private boolean  is_preload;
	/**
	 * Question counts are kept as strings while users_count is an int, so callers must parse these
	 * two before doing arithmetic.
	 */
	private String questions_count;
	private String answered_questions_count;
	private int users_count;
	private int level;
	private String color;
	private List<String> tags;
	private String password;
	private User admin_user;
	private boolean is_private;
	
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public boolean isIs_preload() {
		return is_preload;
	}
	public void setIs_preload(boolean is_preload) {
		this.is_preload = is_preload;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isIs_private() {
		return is_private;
	}
	public void setIs_private(boolean is_private) {
		this.is_private = is_private;
	}
	public boolean isIs_joined() {
		return is_joined;
	}
	public void setIs_joined(boolean is_joined) {
		this.is_joined = is_joined;
	}
	/**
	 * Declared after its accessors but still an ordinary instance field; like the other boolean
	 * flags it defaults to false.
	 */
	private boolean is_joined;
	public String getQuestions_count() {
		return questions_count;
	}
	public void setQuestions_count(String questions_count) {
		this.questions_count = questions_count;
	}
	public String getAnswered_questions_count() {
		return answered_questions_count;
	}
	public void setAnswered_questions_count(String answered_questions_count) {
		this.answered_questions_count = answered_questions_count;
	}
	
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getAvatar_url() {
		// A missing avatar reads as the empty string, so string calls on the result cannot hit
		// null, but callers cannot tell "unset" from "empty" through this getter.
		return avatar_url==null?"":avatar_url;
	}
	public void setAvatar_url(String avatar_rul) {
		this.avatar_url = avatar_rul;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public int getUsers_count() {
		return users_count;
	}
	public void setUsers_count(int users_count) {
		this.users_count = users_count;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public List<String> getTags() {
		return tags;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	public User getAdmin_user() {
		// When no admin is set, each call returns a fresh User that is not stored back, so changes
		// made to it are lost and two calls give different objects.
		return admin_user==null?new User():admin_user;
	}
	public void setAdmin_user(User admin_user) {
		this.admin_user = admin_user;
	}
}
