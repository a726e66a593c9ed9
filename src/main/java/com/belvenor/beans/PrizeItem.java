/*
 * Holds one prize entry's id, name and content text, all read-only.
 */
package com.belvenor.beans;

public class PrizeItem {
	private String id;
	private String name;
	private String content;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
}
