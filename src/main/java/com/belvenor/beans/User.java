/*
 * Holds one user's profile, balances and account flags, Serializable so it can go through SpBase's
 * Serializable save. Only gender can change after loading, and the avatar getter turns null into
 * an empty string.
 */
package com.belvenor.beans;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Java serialization checks this value when reading, so changing it makes copies saved earlier
	 * fail to load, and SpBase.getSerializable then returns null.
	 */
	private static final long serialVersionUID = 3127798946932047280L;
	private String id;
	private String nickname;
	private String avatar_url;
	private int coin;
	private float money;
	private int point;
	private String invite_code;
	private int gender;
	private String location;
	private String introduction;
	private String school;
	private String grade;
	private String email;
	private String mobile;
	private boolean has_auth_email;
	private boolean has_auth_mobile;
	private int messages_count;
	private boolean has_signined_today_app;
	private boolean can_draw_prize;

	public String getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar_url() {
		// An empty string instead of null lets callers pass the value on without a null check.
		return avatar_url==null?"":avatar_url;
	}
	public int getCoin() {
		return coin;
	}
	public float getMoney() {
		return money;
	}
	public int getPoint() {
		return point;
	}
	public String getInvite_code() {
		return invite_code;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getLocation() {
		return location;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getSchool() {
		return school;
	}
	public String getGrade() {
		return grade;
	}
	public String getEmail() {
		return email;
	}
	public String getMobile() {
		return mobile;
	}
	public boolean isHas_auth_email() {
		return has_auth_email;
	}
	public boolean isHas_auth_mobile() {
		return has_auth_mobile;
	}
	public int getMessages_count() {
		return messages_count;
	}
	public boolean isHas_signined_today_app() {
		return has_signined_today_app;
	}
	public boolean isCan_draw_prize() {
		return can_draw_prize;
	}
}
