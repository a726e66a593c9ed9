/*
 * Holds names for HTTP statuses 200, 404 and 500 as private instance constants.
 */
package com.belvenor.libs.httputils;

public class RequestCodeUtil {

	private final int NET_OK = 200;
	private final int NET_NOTFOUND = 404;
	private final int NET_ERROR = 500;

}
