package com.bribetro.blooper.model;

/**
 * Holds an array of {@link com.bribetro.blooper.model.ExceptionRecord}.
 */
public final class ExceptionList {
	/**
	 * Null when nothing was loaded, not an empty array.
	 */
	public ExceptionRecord[] records = null;
}
