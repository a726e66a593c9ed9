/*
 * Checked exception carrying a message, and optionally a cause; HttpTaskExecuter.getStatus throws
 * it for rejected responses.
 */
package com.belvenor.network;

public class ExceptionUtil extends Exception{

	private static final long serialVersionUID = 1L;

	public ExceptionUtil(String messageString){
        super(messageString);
    }

	public ExceptionUtil(String string, Throwable throwable) {
		super(string, throwable);
	}
}
