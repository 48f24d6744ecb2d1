/*
 * Hosts CarListFragment under a fixed tag in fragmentContainer, adding it only on first creation.
 * When a new intent arrives with coming_from 5004, the value the fragment's login button sends,
 * the activity finds the fragment by tag and reruns loadCars so the list follows the new login
 * state.
 */
package com.dalvavel.app.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;

public class MyCarsActivity extends BaseActivity {

    /**
     * Links the add in onCreate to the lookup in onNewIntent. Changing one without the other makes
     * findFragmentByTag return null, and the reload is skipped.
     */
    private final String tag = "MyCars";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cars);
        setupToolbar(getResources().getString(R.string.title_my_cars));
        // After a recreation the fragment manager has already put the list back.
        if (savedInstanceState != null) {
            return;
        }
        /**
         * Load the cars
         */
        CarListFragment carListFragment = CarListFragment.newInstance();

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.add(R.id.fragmentContainer, carListFragment,
                tag);
        fragmentTransaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int comingFrom = intent.getIntExtra("coming_from", 0);
        if (comingFrom == 5004) {
            CarListFragment carListFragment = (CarListFragment) getSupportFragmentManager().findFragmentByTag(
                    tag);
            if (carListFragment != null) {
                carListFragment.loadCars();
            }
        }
    }
}
