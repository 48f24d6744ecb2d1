/*
 * Notifies that a DbWriteTask wrote its rows without throwing an exception.
 */
package com.dalvavel.app.splash.sync;

public interface DoneCallback {
	
	public void onComplete();

}
