/*
 * Pairs a user with a membership id and a numeric permission; only the id is settable.
 */
package com.belvenor.beans;

public class GroupUser {
	private int id;
	private int permission;
	private User user;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPermission() {
		return permission;
	}
	public User getUser() {
		return user;
	}
}
