package com.dalvavel.app.vendor;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.deals.DealsFragment;
import com.dalvavel.app.deals.adapter.DealsAdapter;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A deal category's tab, as the deals screen hosts it. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest extends VendorTestSupport {

    @Test
    public void aCategoryListsItsDealsPageByPage() {
        UserPreferences.saveSelectedLocation("Koramangala", "12.93", "77.62", false);
        Host host = host(null);
        host.show(DealsFragment.createFragment(1));
        RecyclerView deals = (RecyclerView) host.findViewById(R.id.recyclerViewDeals);
        DealsAdapter adapter = (DealsAdapter) deals.getAdapter();
        TestSupport.waitFor(() -> adapter.cursor != null && adapter.cursor.getCount() == 10);
        assertEquals(13, adapter.totalCount);

        deals.scrollToPosition(10);
        settle();
        TestSupport.waitFor(() -> adapter.cursor.getCount() == 13);
    }
}
