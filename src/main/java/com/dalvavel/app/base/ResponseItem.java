/*
 * Empty base type for the items passed to RequestCallback.onItemsLoaded.
 */
package com.dalvavel.app.base;

public class ResponseItem {
}
