/*
 * Wraps a reply: a status string, a message and the Data it carries.
 */
package com.belvenor.beans;

public class Status {
	private String status;
	private String msg;
	private Data data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public Data getData() {
		return data;
	}
}
