/*
 * Every method logs only while the static enabled flag is true, and init sets that flag. Until
 * init runs, nothing is logged. Output goes to a java.util.logging logger.
 */
package com.bribetro.blooper.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A thin wrapper around a java.util.logging logger; messages are only logged when {@link #enabled} is set.
 */
public class BlooperLog {
    public static boolean enabled;
    private static final Logger logger = Logger.getLogger(BlooperLog.class.getName());
    static {
    	// Runs once in the static initializer; ConsoleHandler writes to System.err, alongside any
    	// handlers inherited from parent loggers.
    	logger.addHandler(new ConsoleHandler());
    }

    public static void info(String message) {
        if (enabled) {
            logger.log(Level.INFO, message);
        }
    }

    public static void infoWithThrowable(String message, Throwable t) {
        if (enabled) {
            logger.log(Level.INFO, message, t);
        }
    }

    public static void warn(String message) {
        if (enabled) {
            logger.log(Level.WARNING, message);
        }
    }

    public static void errorWithThrowable(String message, Throwable t) {
        if (enabled) {
            logger.log(Level.SEVERE, message, t);
        }
    }

    public static void error(String message) {
        if (enabled) {
            logger.log(Level.SEVERE, message);
        }
    }
}
