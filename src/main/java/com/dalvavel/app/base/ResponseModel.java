/*
 * Class with no members, so it carries no data of its own.
 */
package com.dalvavel.app.base;

public class ResponseModel {
}
