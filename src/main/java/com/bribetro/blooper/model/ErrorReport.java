package com.bribetro.blooper.model;

/**
 * Container for all the information of the crash.
 */
public final class ErrorReport {
    /**
     * Each part starts null and is filled independently.
     */
    public ProcessInfo process    = null;
    public ThreadInfo  thread     = null;
    public AppInfo  app     = null;
}
