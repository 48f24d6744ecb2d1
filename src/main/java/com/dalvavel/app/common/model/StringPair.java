/*
 * Mutable pair of two strings, both null until assigned.
 */
package com.dalvavel.app.common.model;

/**
 * The Class StringPair.
 */
public final class StringPair {

    public String first = null;

    public String second = null;

}
