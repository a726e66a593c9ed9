/*
 * Holds two group-creation figures, a count and a remaining amount, both kept as strings exactly
 * as set, so callers parse them before comparing.
 */
package com.belvenor.beans;

public class LimitNum {
	private String group_create_count;
	private String group_create_remaining;
	public String getGroup_create_count() {
		return group_create_count;
	}
	public void setGroup_create_count(String group_create_count) {
		this.group_create_count = group_create_count;
	}
	public String getGroup_create_remaining() {
		return group_create_remaining;
	}
	public void setGroup_create_remaining(String group_create_remaining) {
		this.group_create_remaining = group_create_remaining;
	}
}
