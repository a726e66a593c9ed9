/*
 * Holds one comment; a missing user comes back as a new empty User rather than null.
 */
package com.belvenor.beans;

public class Comment {
	private String id;
	private User user;
	private String content;

	public String getId() {
		return id;
	}
	public User getUser() {
		return user==null?new User():user;
	}
	public String getContent() {
		return content;
	}
}
