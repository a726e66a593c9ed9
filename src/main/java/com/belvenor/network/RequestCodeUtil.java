/*
 * Holds HTTP status codes 200, 404 and 500 as private instance constants.
 */
package com.belvenor.network;

public class RequestCodeUtil {
    private final int NET_OK = 200;
    private final int NET_NOTFOUND = 404;
    private final int NET_ERROR = 500;

}
