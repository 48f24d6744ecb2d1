/*
 * Interface with no members; the suggestion adapter keeps one in its filter field.
 */
package com.dalvavel.app.search;

public interface CarFilterable {
}
