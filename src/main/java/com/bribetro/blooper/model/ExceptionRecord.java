package com.bribetro.blooper.model;

/**
 * One saved exception, as ErrorUtils builds it, ExceptionDao stores it and ReportSender sends it.
 */
public final class ExceptionRecord {
	public String tag;
	public String count;
	/**
	 * Seconds since the epoch.
	 */
	public long timestamp;
	public String type;
	public String message;
	public String code;
	public String file;
	public int line;
	public String stackTrace;
}
