package com.bribetro.blooper.model;

/**
 * Process information of the crash
 */
public final class ProcessInfo {
    /**
     * Name of the process which crashed
     */
    public String processName = null;
    
  
    /**
     * Zero until assigned.
     */
    public float cpuUsage = 0.0f;
}
