/*
 * Lists search results in a RecyclerView through SearchResultAdapter. newInstance supplies the
 * first cursor and a position. onActivityCreated builds the adapter from them once, and later
 * cursors from onCursorLoaded are swapped into it. The position value is written into
 * adapter.totalCount both at creation and by selectItem. The adapter's load-more callback calls
 * the host listener's onRetry.
 */
package com.dalvavel.app.searchresult;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pitzop.app.R;
import com.dalvavel.app.common.callback.SuccessCallback;
import com.dalvavel.app.searchresult.adapter.SearchResultAdapter;
import com.dalvavel.app.searchresult.listener.SearchResultCallback;
import com.dalvavel.app.searchresult.listener.SearchResultClickListener;
import com.dalvavel.app.ui.TrackedFragment;

public final class SrpListFragment extends TrackedFragment implements SearchResultCallback {

    /**
     * Used only when onActivityCreated first builds the adapter. Later cursors go straight to the
     * adapter.
     */
    private Cursor cursor;
    /**
     * Copied into adapter.totalCount.
     */
    private int position;
    private SearchResultClickListener listener;
    /**
     * Created once per fragment instance, so a re-created view reattaches the same adapter with
     * its latest cursor.
     */
    private SearchResultAdapter adapter = null;
    /**
     * Null until onActivityCreated, so onCursorLoaded checks it before stopping a scroll.
     */
    private RecyclerView recyclerView;

    public static SrpListFragment newInstance(final int position, final Cursor cursor) {
        final SrpListFragment fragment = new SrpListFragment();
        fragment.position = position;
        fragment.cursor = cursor;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_srp_list_screen, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, listener stays null until the next onAttach.
        listener = null;
    }

    @Override
    public void onAttach(final Context context) {
        // Attaching throws RuntimeException unless the context implements
        // SearchResultClickListener. The listener is cleared again in onDetach().
        super.onAttach(context);
        if (!(context instanceof SearchResultClickListener)) {
            throw new RuntimeException(context.toString() + " must implement SrpFragmentListener");
        }
        listener = (SearchResultClickListener) context;
    }

    /**
     * Empty-state calls have no effect on the list.
     */
    @Override
    public void showEmpty() {
    }

    @Override
    public void hideEmpty() {

    }

    @Override
    public void onCursorLoaded(final Cursor cursor, final boolean isLoadMore) {
        // Only a load-more result calls recyclerView.stopScroll(). A fresh load goes straight to
        // the cursor swap.
        if (isLoadMore && recyclerView != null) {
            recyclerView.stopScroll();
        }
        // Before onActivityCreated has built the adapter, the loaded cursor is dropped here.
        // onActivityCreated then uses the cursor given to newInstance.
        if (adapter != null) {
            adapter.setError(false);
            // The new cursor is assigned directly, then adapter.notifyDataSetChanged() is called
            // so the list picks it up.
            adapter.cursor = cursor;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Always false. Unlike the map fragment, there is no sheet to close here.
     */
    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.ga_srp_list_screen);
    }

    /**
     * Calls made before onActivityCreated are dropped, since there is no adapter yet.
     */
    @Override
    public void setError(final boolean error) {
        if (adapter != null) {
            adapter.setError(error);
        }
    }

    @Override
    public void selectItem(final int position) {
        this.position = position;
        // adapter is not null-checked here, so selectItem must run after onActivityCreated has
        // built it.
        adapter.totalCount = this.position;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerViewSrp);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The null check keeps an existing adapter, and with it the cursor swapped in by
        // onCursorLoaded, instead of rebuilding it from newInstance's cursor.
        if (adapter == null) {
            adapter = new SearchResultAdapter(cursor, new LoadMoreListener(), listener);
            adapter.totalCount = position;
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Passed to the adapter as its load-more callback. onSuccess asks the host to load again
     * through onRetry.
     */
    private final class LoadMoreListener implements SuccessCallback {
        @Override
        public void onSuccess() {
            System.out.println("Load More..............");
            listener.onRetry();
        }
    }
}
