package com.dalvavel.app.categorydetail;

import android.view.View;

/**
 * Told when a row of the vendor's offers list is tapped, with the row's position.
 */
public interface DealClickListener {

    void onDealClick(View v, int position);
}
