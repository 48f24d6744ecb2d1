/*
 * Holds two shared Boolean constants, true and false.
 */
package com.dalvavel.app.config;

public interface ConstantFlags {

	Boolean enabled = true;
	Boolean disabled = false;
}
