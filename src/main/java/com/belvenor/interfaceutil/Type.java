/*
 * Kinds of broadcast event; Unanswered acts only on test.
 */
package com.belvenor.interfaceutil;

public enum Type {
	test, answer,question,search ,mine,update, user
}
