package com.dalvavel.app.base;

import com.google.gson.a.c;

/**
 * Each field maps to the JSON key named in its annotation and defaults to null.
 */
public class ErrorDetail {

	@c(a = "param")
	public String param = null;

	@c(a = "msg")
	public String message = null;

	@c(a = "value")
	public String value = null;

	@c(a = "code")
	public String code = null;
}
