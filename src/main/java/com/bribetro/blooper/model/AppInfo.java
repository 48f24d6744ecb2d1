package com.bribetro.blooper.model;

/**
 * Application information of the crash
 */
public final class AppInfo {
    /**
     * Package name of the application where crash happened
     */
    public String  packageName      = null;    
}
