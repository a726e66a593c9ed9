/*
 * HTTP verbs that HttpTask can send, each mapped to its own request type.
 */
package com.belvenor.libs.httputils;

public enum HttpMethod {
	GET, POST, PUT, DELETE
}
