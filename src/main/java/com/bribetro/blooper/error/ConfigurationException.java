/*
 * Thrown by init when the annotation, uri or appId is missing.
 */
package com.bribetro.blooper.error;

public final class ConfigurationException extends Exception {

	public ConfigurationException(String message) {
        super(message);
    }
}
