/*
 * Checked exception with a public message and error code, defaulting to empty and zero.
 */
package com.dalvavel.app.error;

public class AppException extends Exception {

	public String message = "";
	public int errorCode = 0;

	public AppException() {
		super();
	}
	
	/**
	 * Constructor with custom message
	 */
	public AppException(String message) {
		this.message = message;
	}

}
