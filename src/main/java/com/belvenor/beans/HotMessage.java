/*
 * Holds one text message; getContent falls back to fixed default text.
 */
package com.belvenor.beans;

public class HotMessage {
	private String content;

	public String getContent() {
		
		return content==null?"有志者事竟成":content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
