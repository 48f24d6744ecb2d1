/*
 * Tests the deals UI inside VendorTestSupport's Host activity: a category tab that loads its deals
 * page by page, and a single deal's page surviving activity recreation. The first test sets a
 * selected location, shows the category fragment and watches the adapter's cursor grow as each
 * page arrives. The second test builds a DealItem by hand, shows it in a Host and recreates that
 * Host.
 */
package com.dalvavel.app.vendor;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.deals.DealItemFragment;
import com.dalvavel.app.deals.DealsFragment;
import com.dalvavel.app.deals.adapter.DealsAdapter;
import com.dalvavel.app.deals.query.DealItem;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A deal category's tab, as the deals screen hosts it, and a featured deal's page. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest extends VendorTestSupport {

    @Test
    public void aCategoryListsItsDealsPageByPage() {
        // A selected location is stored before the tab loads its deals.
        UserPreferences.saveSelectedLocation("Koramangala", "12.93", "77.62", false);
        Host host = host(null);
        host.show(DealsFragment.createFragment(1));
        RecyclerView deals = (RecyclerView) host.findViewById(R.id.recyclerViewDeals);
        DealsAdapter adapter = (DealsAdapter) deals.getAdapter();
        // The first page brings 10 rows, while totalCount reports 13 in all.
        TestSupport.waitFor(() -> adapter.cursor != null && adapter.cursor.getCount() == 10);
        assertEquals(13, adapter.totalCount);

        // Scrolling to position 10, just past the first page, and settling loads the next page,
        // which brings the cursor up to all 13.
        deals.scrollToPosition(10);
        settle();
        TestSupport.waitFor(() -> adapter.cursor.getCount() == 13);
    }

    @Test
    public void aFeaturedDealShowsAgainWhenTheSystemRebuildsItsScreen() {
        // As CursorPagerAdapter reads it from the deals table for the home screen's pager.
        DealItem deal = new DealItem();
        deal.dealTitle = "20% off on general service";
        deal.dealDesc = "Valid on all petrol cars";
        deal.highlightedText = new String[]{"20%"};
        deal.highlightedColor = "#ff0000";
        ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
        screen.get().show(DealItemFragment.newInstance(deal));
        // recreate destroys and rebuilds the activity as a configuration change would, and the
        // description must still be shown afterwards.
        screen.recreate();
        settle();
        assertEquals("Valid on all petrol cars",
                ((TextView) screen.get().findViewById(R.id.textViewDealDesc)).getText().toString());
    }
}
