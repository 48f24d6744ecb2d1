/*
 * Lets the user pick services for one quote category from an expandable, searchable list of
 * service groups, then returns the choices inside the quote request the screen was started with.
 * On creation a preference flag decides the data path. Either the category is synced from the
 * server first, and SyncCallback then triggers the database load, or it is read straight from the
 * database. ServicesLoadCallback fills allServices and the adapter, and SearchTextWatcher rebuilds
 * filteredServices from allServices on every text change. The selection itself lives in
 * FilterListAdapter's static state, which the Done click turns into QuoteCategoryItem entries
 * before returning with result code 1034.
 */
package com.dalvavel.app.getquote;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.android.volley.NetworkError;
import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.adapter.FilterListAdapter;
import com.dalvavel.app.getquote.model.QuoteCategoryItem;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.getquote.model.ServiceGroup;
import com.dalvavel.app.getquote.model.ServiceItem;
import com.dalvavel.app.getquote.task.QuoteLoadTask;
import com.dalvavel.app.getquote.task.QuotesLoadedListener;
import com.dalvavel.app.getquote.util.QuoteLabels;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ServiceSelectionScreen extends BaseActivity {
    /**
     * Set in onCreate when the request already held at least one selection for this category; it
     * keeps the footer visible even when the adapter reports a zero count.
     */
    boolean                          hasSavedSelection;
    /**
     * Unfiltered groups from the last database load, held as a separate list so that clearing
     * filteredServices during a search does not empty it. Null until the first load finishes,
     * which makes Done return the request unchanged.
     */
    private ArrayList<ServiceGroup>  allServices      = null;
    /**
     * The list currently shown: it starts empty, becomes the loaded list itself, then is cleared
     * and refilled with group copies by each search.
     */
    private ArrayList<ServiceGroup>  filteredServices = null;
    private QuoteLoadTask            loadTask         = null;
    private FilterListAdapter        categoryAdapter  = null;
    private TextView                 doneView         = null;
    private TextView                 resetView        = null;
    /**
     * Created whenever a server request reports a status change, and dismissed on success or
     * failure.
     */
    private Dialog                   progressDialog   = null;
    private QuoteSearchRequest       quoteRequest     = null;
    private ExpandableListView       categoryList     = null;
    private FrameLayout              noResultLayout   = null;
    private RelativeLayout           contentLayout    = null;
    private ImageView                errorImage       = null;
    private TextView                 noInternetText   = null;
    private ImageView                clearIcon        = null;
    private EditText                 searchEdit       = null;

    /**
     * Swaps between the content and the error panel. The image and message are applied only in the
     * error case, so a caller hiding the error may pass 0 and an empty string.
     */
    private void showState(int drawableId, String text, boolean isErrorOn) {
        if (isErrorOn) {
            this.contentLayout.setVisibility(View.GONE);
            this.noResultLayout.setVisibility(View.VISIBLE);
            this.errorImage.setImageDrawable(CommonUtils.getDrawable(drawableId));
            this.noInternetText.setText(text);
            return;
        }
        this.contentLayout.setVisibility(View.VISIBLE);
        this.noResultLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the clear icon only while the search text is not blank.
     */
    private void updateClearIcon(CharSequence text) {
        if (CommonUtils.isBlank(text.toString())) {
            this.clearIcon.setVisibility(View.GONE);
        } else {
            this.clearIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Styles exactly the first four views, so callers must pass at least four.
     */
    private static void applyTypeface(TextView... views) {
        Typeface menu = CommonUtils.getRegularTypeface();
        for (int i = 0; i < 4; i++) {
            views[i].setTypeface(menu);
        }
    }

    /**
     * Asks the server for this category with request type 44. On success SyncCallback stores the
     * sync result and then calls loadCategoriesFromDb, so the list shown always comes from the
     * database.
     */
    private void fetchCategoriesFromServer() {
        RequestFactory.createRequest(44, new SyncCallback(this.quoteRequest.categoryId))
		.execute(Integer.valueOf(this.quoteRequest.categoryId));
    }

    /**
     * The task is kept in a field so onDestroy can cancel it; its results arrive in
     * ServicesLoadCallback.
     */
    private void loadCategoriesFromDb() {
        this.loadTask = new QuoteLoadTask(new ServicesLoadCallback());
        this.loadTask.execute(Integer.valueOf(this.quoteRequest.categoryId));
    }

    /**
     * Expands every group the adapter reports so each item is visible without tapping its header;
     * this is repeated after each data change.
     */
    private void expandAllGroups() {
        int adapterGroupCount = this.categoryAdapter.getGroupCount();
        for (int i = 0; i < adapterGroupCount; i++) {
            this.categoryList.expandGroup(i);
        }
    }

    /**
     * Done and Reset are shown or hidden together.
     */
    protected final void setFooterVisible(boolean visible) {
        if (visible) {
            this.doneView.setVisibility(View.VISIBLE);
            this.resetView.setVisibility(View.VISIBLE);
            return;
        }
        this.doneView.setVisibility(View.GONE);
        this.resetView.setVisibility(View.GONE);
    }

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_quote_service_selection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HashMap<String, Boolean> selections;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_service_selection_screen);
        // The request carries the category id and any selections made earlier, with the selections
        // keyed by category id.
        this.quoteRequest = this.getIntent().getParcelableExtra("quote_request");
        TextView titleView = (TextView) this.findViewById(R.id.textViewToolbarTittle);
        ImageView imageView = (ImageView) this.findViewById(R.id.imageViewToolbarBack);
        this.noResultLayout = (FrameLayout) this.findViewById(R.id.frameLayoutNoResultFound);
        this.contentLayout = (RelativeLayout) this.findViewById(R.id.relativeLayoutContent);
        this.errorImage = (ImageView) this.findViewById(R.id.imageViewError);
        this.noInternetText = (TextView) this.findViewById(R.id.textViewNoInternet);
        this.noInternetText.setTypeface(CommonUtils.getRegularTypeface());
        titleView.setText(QuoteLabels.getCategoryHint(this.quoteRequest.categoryId));
        this.clearIcon = (ImageView) this.findViewById(R.id.imageViewCrossIcon);
        this.filteredServices = new ArrayList<>();
        this.categoryList = (ExpandableListView) this.findViewById(R.id.expandableListView);
        if (this.quoteRequest != null) {
            // Restores the earlier selections for this category so the adapter starts with them; a
            // non-empty map also sets hasSavedSelection.
            selections = this.quoteRequest.selectedFilters.get(Integer.valueOf(this.quoteRequest.categoryId));
            if(selections==null){
            	selections = new HashMap<>();
            }
            else if(selections.size() > 0){
            	this.hasSavedSelection = true;
            }
        }
        else {
            selections = new HashMap<>();
        }

        // The adapter starts on the empty filteredServices list and only receives data once
        // ServicesLoadCallback runs.
        this.categoryAdapter = new FilterListAdapter(this.filteredServices, new ResultCountListener(), selections);
        this.categoryList.setAdapter(this.categoryAdapter);
        this.expandAllGroups();
        this.searchEdit = (EditText) this.findViewById(R.id.editTextSearch);
        ClickHandler clickHandler = new ClickHandler();
        this.resetView = (TextView) this.findViewById(R.id.textViewToolbarRight);
        this.resetView.setOnClickListener(clickHandler);
        this.resetView.setText(this.getString(R.string.filter_reset));
        Button retryButton = (Button) this.findViewById(R.id.buttonRetry);
        retryButton.setOnClickListener(clickHandler);
        this.clearIcon.setOnClickListener(clickHandler);
        if (this.quoteRequest != null) {
            EditText searchField = this.searchEdit;
            int searchHintId = this.quoteRequest.categoryId;
            String searchhint = "";
            // Only categories 1, 3, 4 and 6 have a search hint; any other id leaves the hint
            // empty.
            switch(searchHintId){
	            case 1 :
	            	searchhint = RpmApplication.appContext.getString(R.string.quote_search_hint_service);
	            	break;
	            case 3 :
	            	searchhint = RpmApplication.appContext.getString(R.string.quote_search_hint_battery);
	            	break;
	            case 4:
	            	searchhint = RpmApplication.appContext.getString(R.string.quote_search_hint_wheel);
	            	break;
	            case 6:
	            	searchhint = RpmApplication.appContext.getString(R.string.quote_search_hint_accessory);
	            	break;
            }
            searchField.setHint(searchhint);
        }

        this.doneView = (TextView) this.findViewById(R.id.textViewDone);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        int categoryId = this.quoteRequest.categoryId;
        // The flag defaults to true, so a category with no stored flag goes to the server first. A
        // successful sync sets the flag to false, and later visits read the database directly.
        if (preferences.getBoolean("is_sync_quote_category_" + categoryId, true)) {
            this.fetchCategoriesFromServer();
        }
        else {
            this.loadCategoriesFromDb();
        }

        // Passes exactly the four views that applyTypeface styles.
        ServiceSelectionScreen.applyTypeface(this.searchEdit, this.doneView, titleView, retryButton);
        this.doneView.setOnClickListener(clickHandler);
        imageView.setOnClickListener(clickHandler);
        // The footer starts visible only when saved selections exist; afterwards
        // ResultCountListener controls it.
        this.setFooterVisible(!CommonUtils.isEmptyMap(selections));
        this.updateClearIcon(this.searchEdit.getText().toString());
        this.searchEdit.addTextChangedListener(new SearchTextWatcher());
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending database load so its callback does not push data into the adapter of a
        // destroyed screen.
        if ((this.loadTask != null) && (!this.loadTask.isCancelled())) {
            this.loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private final class SearchTextWatcher implements TextWatcher {
        @Override
        public final void afterTextChanged(Editable editable) {
        }

        @Override
        public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence text, int start, int before, int count) {
            // A lone space typed into an empty field is removed instead of searched. The resulting
            // setText fires this method again with empty text, which lists everything.
            if ((start == 0) && (text.toString().equals(" "))) {
                ServiceSelectionScreen.this.searchEdit.setText("");
                return;
            }

            String query = text.toString();
            // allServices is a separate list, so clearing this one leaves the source groups
            // intact.
            if (!CommonUtils.isEmptyCollection(ServiceSelectionScreen.this.filteredServices)) {
                ServiceSelectionScreen.this.filteredServices.clear();
            }

            // Copy every group with the items whose label contains the query
            ServiceGroup filteredGroup = null;
            if (!CommonUtils.isEmptyCollection(ServiceSelectionScreen.this.allServices)) {
                Iterator groupIterator = ServiceSelectionScreen.this.allServices.iterator();
                while (groupIterator.hasNext()) {
                    Object group = groupIterator.next();
                    Iterator itemIterator = ((ServiceGroup) group).children.iterator();
                    // Reset for each group, so each matching source group yields exactly one copy,
                    // created at its first matching item. Groups with no matching item are left
                    // out.
                    boolean isFirstMatch = true;
                    while (itemIterator.hasNext()) {
                        Object item = itemIterator.next();
                        // Matching is a case-insensitive substring test, so an empty query matches
                        // every label. For the query "oil", a group holding "Engine Oil" and
                        // "Brake Pad" becomes a copy holding only "Engine Oil".
                        if (((ServiceItem) item).childLabel.toLowerCase().contains(query.toLowerCase())) {
                            if (isFirstMatch) {
                                isFirstMatch = false;
                                filteredGroup = new ServiceGroup();
                                // The group copy carries only id and label; Done reads serviceKey
                                // from allServices, not from these copies.
                                filteredGroup.groupId = ((ServiceGroup) group).groupId;
                                filteredGroup.groupLabel = ((ServiceGroup) group).groupLabel;
                                ServiceSelectionScreen.this.filteredServices.add(filteredGroup);
                            }

                            // A fresh ServiceGroup may have no child list yet, so one is created
                            // here and assigned back below.
                            ArrayList<ServiceItem> children = filteredGroup.children;
                            if (children == null) {
                                children = new ArrayList<>();
                            }

                            // Copying label and id into new items means filtering never alters the
                            // items held in allServices.
                            ServiceItem itemCopy = new ServiceItem();
                            itemCopy.childLabel = ((ServiceItem) item).childLabel;
                            itemCopy.childId = ((ServiceItem) item).childId;
                            children.add(itemCopy);
                            filteredGroup.children = children;
                        }
                    }
                }
            }

            // Hands the rebuilt groups to the adapter, then re-expands them and updates the clear
            // icon.
            if (ServiceSelectionScreen.this.categoryAdapter != null) {
                ServiceSelectionScreen.this.categoryAdapter.setGroups(null);
                ServiceSelectionScreen.this.categoryAdapter.setGroups(ServiceSelectionScreen.this.filteredServices);
                ServiceSelectionScreen.this.expandAllGroups();
                ServiceSelectionScreen.this.updateClearIcon(text);
            }
        }
    }

    private final class ResultCountListener implements FilterListAdapter.OnCountChangedListener {
        @Override
        public final void onCountChanged(int count) {
            // The count comes from the adapter. The footer is shown for a non-zero count, or at
            // any count when the screen opened with saved selections.
            if ((count != 0) || (ServiceSelectionScreen.this.hasSavedSelection)) {
                ServiceSelectionScreen.this.setFooterVisible(true);
                return;
            }

            ServiceSelectionScreen.this.setFooterVisible(false);
        }
    }

    private final class ClickHandler implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Any id not listed here, including the Done view, falls through to performDoneAction.
            switch (v.getId()) {
                case R.id.textViewToolbarRight:
                    this.resetSelections();
                    break;
                case R.id.imageViewToolbarBack:
                    ServiceSelectionScreen.this.finish();
                    break;
                case R.id.buttonRetry:
                    // Retry repeats the server sync that failed.
                    ServiceSelectionScreen.this.fetchCategoriesFromServer();
                    break;
                case R.id.imageViewCrossIcon:
                    // Clearing the text goes through SearchTextWatcher, which restores the full
                    // list.
                    ServiceSelectionScreen.this.searchEdit.setText("");
                    break;
                default:
                    this.performDoneAction();
                    break;
            }

        }

        private void performDoneAction() {
            // Selections read from the adapter's static state become selectedFilters, and the same
            // state is read again below to build the item list.
            HashMap<String, Boolean> selections = new HashMap<>();
            if (ServiceSelectionScreen.this.categoryAdapter != null) {
                selections = FilterListAdapter.getSelections();
            }

            Intent result = ServiceSelectionScreen.this.getIntent();
            // Without loaded data there is nothing to match keys against, so the request goes back
            // unchanged.
            if ((ServiceSelectionScreen.this.quoteRequest != null) && (ServiceSelectionScreen.this.allServices != null)) {
                // Collect the selected items of every group for the quote request
                ArrayList selectedItems = new ArrayList();
                HashMap<String, Boolean> currentSelections = new HashMap<>();
                if (ServiceSelectionScreen.this.categoryAdapter != null) {
                    currentSelections = FilterListAdapter.getSelections();
                }

                Iterator groupIterator = ServiceSelectionScreen.this.allServices.iterator();
                while (groupIterator.hasNext()) {
                    Object group = groupIterator.next();
                    Iterator itemIterator = ((ServiceGroup) group).children.iterator();
                    while (itemIterator.hasNext()) {
                        Object item = itemIterator.next();
                        // Selection keys have the form groupId.childId; for example, group 2 and
                        // child 15 give "2.15". Only keys that match a loaded item produce an
                        // entry.
                        if (currentSelections.containsKey(((ServiceGroup) group).groupId + "." + ((ServiceItem) item).childId)) {
                            QuoteCategoryItem quoeItem = new QuoteCategoryItem();
                            quoeItem.iconRes = R.drawable.delete_cat;
                            quoeItem.label = ((ServiceItem) item).childLabel;
                            quoeItem.childId = ((ServiceItem) item).childId;
                            quoeItem.serviceKey = ((ServiceGroup) group).serviceKey;
                            quoeItem.groupId = ((ServiceGroup) group).groupId;
                            selectedItems.add(quoeItem);
                        }
                    }
                }

                // Both maps are keyed by category id. Putting into them replaces any earlier
                // result for this category and leaves other categories untouched.
                ServiceSelectionScreen.this.quoteRequest.filterChildren.put(ServiceSelectionScreen.this.quoteRequest.categoryId, ((ArrayList) selectedItems));
                ServiceSelectionScreen.this.quoteRequest.selectedFilters.put(ServiceSelectionScreen.this.quoteRequest.categoryId, selections);
            }

            // The intent that started the screen is reused as the result, so the caller receives
            // the updated request under the same key it sent, with result code 1034.
            result.putExtra("quote_request", ServiceSelectionScreen.this.quoteRequest);
            ServiceSelectionScreen.this.setResult(1034, result);
            ServiceSelectionScreen.this.finish();
        }

        private void resetSelections() {
            FilterListAdapter adapter = ServiceSelectionScreen.this.categoryAdapter;
            // The selection state is a static field of FilterListAdapter, so it is cleared there
            // and the adapter is refreshed to redraw the items unchecked. Only the Reset view is
            // hidden.
            if (FilterListAdapter.selectedKeys != null) {
                FilterListAdapter.selectedKeys.clear();
            }
            adapter.notifyDataSetChanged();
            ServiceSelectionScreen.this.resetView.setVisibility(View.GONE);
        }
    }

    private final class SyncCallback implements RequestCallback {
        /**
         * The category id captured when the request was made, used to build the per-category
         * preference keys.
         */
        private int categoryId;

        public SyncCallback(int categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[]error,int code){
        }

        @Override
        public final void onFailure(Exception exception, int code) {
            // Maps the failure to the error panel. Timeouts and other errors show the no-result
            // image, each with its own message, while network errors show the no-connection image;
            // Retry then calls the server again.
            MessageUtils.dismissDialog(ServiceSelectionScreen.this.progressDialog);
            if (exception instanceof TimeoutError) {
                ServiceSelectionScreen.this.showState(R.drawable.img_no_result_found, ServiceSelectionScreen.this.getString(R.string.error_time_out_error), true);
            }
            else if (exception instanceof NetworkError) {
                ServiceSelectionScreen.this.showState(R.drawable.img_no_internet_connection, ServiceSelectionScreen.this.getString(R.string.text_no_internet_connection), true);
            }
            else {
                ServiceSelectionScreen.this.showState(R.drawable.img_no_result_found, ServiceSelectionScreen.this.getString(R.string.error_tech_error), true);
            }
        }

        @Override
        public final void onItemsLoaded(ResponseItem[] items, int code) {
            // Records the sync time and clears the per-category sync flag so the next visit reads
            // straight from the database. It then shows the content and loads the data from the
            // database.
            MessageUtils.dismissDialog(ServiceSelectionScreen.this.progressDialog);
            UserPreferences.setLongValue("last_sync_quote_category_" + this.categoryId, System.currentTimeMillis());
            UserPreferences.setQuoteCategorySync(this.categoryId, false);
            ServiceSelectionScreen.this.showState(0, "", false);
            ServiceSelectionScreen.this.loadCategoriesFromDb();
        }

        @Override
        public final void onStatusChanged(int status) {
            // Every status change opens a progress dialog and hides both panels until success or
            // failure.
            ServiceSelectionScreen.this.progressDialog = MessageUtils.showProgressDialog(ServiceSelectionScreen.this);
            ServiceSelectionScreen.this.contentLayout.setVisibility(View.GONE);
            ServiceSelectionScreen.this.noResultLayout.setVisibility(View.GONE);
        }
    }

    private final class ServicesLoadCallback implements QuotesLoadedListener {
        @Override
        public final void onQuotesLoaded(ArrayList<ServiceGroup> items) {
            // allServices takes a shallow copy, while filteredServices and the adapter take the
            // loaded list itself. A later search can therefore clear that list without losing the
            // source groups.
            ServiceSelectionScreen.this.allServices = ((ArrayList) items.clone());
            ServiceSelectionScreen.this.filteredServices = items;
            if (ServiceSelectionScreen.this.categoryAdapter != null) {
                ServiceSelectionScreen.this.categoryAdapter.setGroups(items);
                ServiceSelectionScreen.this.expandAllGroups();
            }
        }
    }

}
