/*
 * Holds five onboarding flags: first sign-in, first group, first question, first answer and user
 * profile. They are boxed Booleans, so each starts as null rather than false and its getter
 * returns null until set; unboxing such a value in a boolean test throws NullPointerException, so
 * callers check for null first.
 */
package com.belvenor.beans;

public class Starter {
	private Boolean has_first_signin;
	private Boolean has_first_group;
	private Boolean has_first_question;
	private Boolean has_first_answer;
	private Boolean has_user_profile;
	public Boolean getHas_user_profile() {
		return has_user_profile;
	}
	public void setHas_user_profile(Boolean has_user_profile) {
		this.has_user_profile = has_user_profile;
	}
	public Boolean getHas_first_signin() {
		return has_first_signin;
	}
	public void setHas_first_signin(Boolean has_first_signin) {
		this.has_first_signin = has_first_signin;
	}
	public Boolean getHas_first_group() {
		return has_first_group;
	}
	public void setHas_first_group(Boolean has_first_group) {
		this.has_first_group = has_first_group;
	}
	public Boolean getHas_first_question() {
		return has_first_question;
	}
	public void setHas_first_question(Boolean has_first_question) {
		this.has_first_question = has_first_question;
	}
	public Boolean getHas_first_answer() {
		return has_first_answer;
	}
	public void setHas_first_answer(Boolean has_first_answer) {
		this.has_first_answer = has_first_answer;
	}
}
