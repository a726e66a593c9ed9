/*
 * Holds one message: its text, creation time, read flag and a Payload with a type and question id.
 * Only the read flag can change after loading.
 */
package com.belvenor.beans;

public class Message {
	private String id;
	private String content;
	private boolean is_read;
	private String created_at;
	private Payload payload;

	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public boolean isIs_read() {
		return is_read;
	}
	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}
	public String getCreated_at() {
		return created_at;
	}
	public Payload getPayload() {
		return payload;
	}
}
