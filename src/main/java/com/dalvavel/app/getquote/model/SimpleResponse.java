package com.dalvavel.app.getquote.model;

import com.dalvavel.app.base.ResponseItem;

/**
 * Holder for a simple server response
 */
public class SimpleResponse extends ResponseItem
{
}
