/*
 * AppException subtype for database errors; its constructors pass straight to the parent.
 */
package com.dalvavel.app.error;

public final class DatabaseException extends AppException {

	public DatabaseException() {
		super();
	}

	public DatabaseException(String message) {
		super(message);
	}
}
