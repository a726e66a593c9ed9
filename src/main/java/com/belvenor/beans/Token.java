/*
 * Holds a token string and an is_first flag, both read-only.
 */
package com.belvenor.beans;

public class Token {
	private String token;
	private boolean is_first;

	public String getToken() {
		return token;
	}
	public boolean isIs_first() {
		return is_first;
	}
}
