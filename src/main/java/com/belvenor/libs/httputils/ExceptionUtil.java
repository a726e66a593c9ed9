/*
 * Checked exception that carries a message and an optional cause.
 */
package com.belvenor.libs.httputils;

public class ExceptionUtil extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionUtil(String messageString) {
		super(messageString);
	}

	public ExceptionUtil(String string, Throwable arg) {
		super(string,arg);
	}

}
