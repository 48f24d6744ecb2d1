package com.bribetro.blooper.model;

/**
 * Thread information of the crash
 */
public final class ThreadInfo {
    /**
     * Null until assigned; meant to hold the crashing thread's name.
     */
    public String threadName = null;
}
