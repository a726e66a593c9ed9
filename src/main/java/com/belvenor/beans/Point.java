/*
 * Holds an id, name and content, Serializable so it can be written whole; content is read through
 * getCotent.
 */
package com.belvenor.beans;

import java.io.Serializable;

public class Point implements Serializable {

	private static final long serialVersionUID = 4000424793653712712L;
	private String id;
	private String name;
	private String content;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getCotent() {
		return content;
	}
}
