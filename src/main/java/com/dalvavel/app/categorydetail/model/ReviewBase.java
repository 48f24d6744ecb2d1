package com.dalvavel.app.categorydetail.model;

import com.dalvavel.app.base.ResponseItem;

/**
 * Review base
 */
public class ReviewBase extends ResponseItem {}
