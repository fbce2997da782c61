/*
 * Checked exception that the response builders throw when a response string fails their checks.
 */
package com.privito.sdk.network.response;

public class ResponseException extends Exception {

	public ResponseException(String s) {
		super(s);
	}

	public ResponseException(String s, Throwable e) {
		super(s, e);
	}
}
