/*
 * Holds a type string and the id of a related question.
 */
package com.belvenor.beans;

public class Payload {
	private String type;
	private String question_id;

	public String getType() {
		return type;
	}
	public String getQuestion_id() {
		return question_id;
	}
}
