/*
 * Interface that declares no methods, constants or other members.
 */
package com.dalvavel.app.search;

public interface CarSelectable {
}
