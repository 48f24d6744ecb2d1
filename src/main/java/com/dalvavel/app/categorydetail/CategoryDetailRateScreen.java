/*
 * Declares an activity type that takes all of its behaviour from BaseActivity and adds none of its
 * own.
 */
package com.dalvavel.app.categorydetail;

import com.dalvavel.app.activity.BaseActivity;

public class CategoryDetailRateScreen extends BaseActivity {
}
