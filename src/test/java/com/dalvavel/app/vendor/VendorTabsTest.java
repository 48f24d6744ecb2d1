/*
 * Tests the vendor's review and offer tabs in two settings. The first test shows each tab in a
 * bare host and follows review paging, offer order and an offer's terms. The second test runs the
 * real vendor detail activity with a deal id, lets its tabs load, and rebuilds the activity.
 * Review rows are read through the adapter's cursor, and offer rows through the view holders bound
 * after settle.
 */
package com.dalvavel.app.vendor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.VendorDealsFragment;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.categorydetail.VendorReviewFragment;
import com.dalvavel.app.categorydetail.adapter.ReviewListAdapter;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The reviews and offers tabs of a vendor, hosted as the vendor detail screen hosts them. */
@RunWith(RobolectricTestRunner.class)
public class VendorTabsTest extends VendorTestSupport {

    @Test
    public void reviewsPageOnAndOffersOpenTheirTerms() {
        UserPreferences.setUserVerified(true);
        Host host = host(V101_URL);

        host.show(VendorReviewFragment.newInstance());
        RecyclerView reviews = (RecyclerView) host.findViewById(R.id.recyclerViewReviews);
        ReviewListAdapter reviewAdapter = (ReviewListAdapter) reviews.getAdapter();
        TestSupport.waitFor(() -> reviewAdapter.cursor != null && reviewAdapter.cursor.getCount() == 10);
        // The footer row, reached by scrolling, asks for the second page.
        reviews.scrollToPosition(10);
        settle();
        TestSupport.waitFor(() -> reviewAdapter.cursor.getCount() == 13);

        // The offers tab of a vendor opened from deal 9105 shows that deal first.
        host.show(VendorDealsFragment.newInstance(9105));
        RecyclerView offers = (RecyclerView) host.findViewById(R.id.recyclerViewDeals);
        TestSupport.waitFor(() -> offers.getAdapter().getItemCount() == 12);
        settle();
        RecyclerView.ViewHolder first = offers.findViewHolderForAdapterPosition(0);
        assertEquals("Offer 5", ((TextView) first.itemView.findViewById(R.id.textViewDealTitle)).getText().toString());

        first.itemView.findViewById(R.id.textViewTerms).performClick();
        settle();
        // The terms fragment is looked up by the tag it was added with. Its three lines are
        // checked only once its view has built them.
        Fragment terms = host.getSupportFragmentManager().findFragmentByTag("");
        TestSupport.waitFor(() -> terms.getView() != null
                && ((LinearLayout) terms.getView().findViewById(R.id.layoutParent)).getChildCount() == 3);
        LinearLayout lines = (LinearLayout) terms.getView().findViewById(R.id.layoutParent);
        assertEquals("One use per car.", ((TextView) lines.getChildAt(2)).getText().toString());
    }

    @Test
    public void offersOpenedFromADealKeepItFirstWhenTheSystemRebuildsTheScreen() {
        UserPreferences.setUserVerified(true);
        ActivityController<VendorDetailActivity> screen = Robolectric.buildActivity(VendorDetailActivity.class,
                new Intent(RpmApplication.appContext, VendorDetailActivity.class)
                        .putExtra("srp_detail_url", V101_URL).putExtra("deal_id", 9105)).setup();
        ((ViewPager) screen.get().findViewById(R.id.viewPagerVendorDetail)).setCurrentItem(3);
        // The screen is rebuilt once the tabs have loaded, as when the phone is turned while reading.
        TestSupport.waitFor(() -> {
            RecyclerView reviews = (RecyclerView) screen.get().findViewById(R.id.recyclerViewReviews);
            RecyclerView offers = (RecyclerView) screen.get().findViewById(R.id.recyclerViewDeals);
            return reviews != null && ((ReviewListAdapter) reviews.getAdapter()).cursor != null
                    && offers != null && offers.getAdapter().getItemCount() == 12;
        });
        // recreate destroys the activity and builds a new one from saved state, so every lookup
        // after it goes through screen.get() again to reach the new instance.
        screen.recreate();
        TestSupport.waitFor(() -> {
            RecyclerView offers = (RecyclerView) screen.get().findViewById(R.id.recyclerViewDeals);
            return offers != null && offers.getAdapter().getItemCount() == 12;
        });
        // The offer list is found again after settle, and the deal the screen was opened from must
        // still come first after the rebuild.
        settle();
        RecyclerView offers = (RecyclerView) screen.get().findViewById(R.id.recyclerViewDeals);
        assertEquals("Offer 5", ((TextView) offers.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textViewDealTitle)).getText().toString());
    }
}
