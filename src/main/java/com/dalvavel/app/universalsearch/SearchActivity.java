/*
 * Runs the search screen: an edit box that forwards every text change to the presenter, a
 * suggestion list, and navigation when the user submits a query or taps an item. The View2 methods
 * toggle the spinner and clear icon, replace the shown suggestions, or fall back to the stored
 * local searches while the query is blank. displayedSuggestions is the same list object the
 * adapter holds, so every update clears and refills it before the adapter is notified. The
 * "from_srp" extra switches the screen to slide-up transitions and a close icon.
 */
package com.dalvavel.app.universalsearch;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.locationselection.SelectLocationActivity;
import com.dalvavel.app.searchresult.SearchResultScreen;
import com.dalvavel.app.universalsearch.SearchContract.Presenter;
import com.dalvavel.app.universalsearch.SearchContract.View2;
import com.dalvavel.app.universalsearch.model.SearchItem;
import com.dalvavel.app.universalsearch.model.SearchSuggestion;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View2 {
    private ClickHandler           clickHandler;
    private SearchKeywordAdapter   adapter;
    private Presenter              presenter;

    private EditText          searchEditText;
    private ProgressBar       progressBar;
    private ImageView         crossIcon;
    private RelativeLayout    rootLayout;

    private Dialog            loadingDialog;
    /**
     * This list is handed to the adapter by reference on every update. It must be refilled in
     * place, not replaced.
     */
    ArrayList<SearchItem>     displayedSuggestions;
    // local searches shown while the query is empty
    ArrayList<SearchItem>     pendingSuggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The same extra is read again in onBackPressed and in both navigation paths. When it is
        // true, the default transition becomes a slide from the bottom.
        boolean fromSrp = getIntent().getBooleanExtra("from_srp", false);
        if (fromSrp) {
            overridePendingTransition(R.anim.bottom_to_up_enter_anim, R.anim.bottom_to_up_stay_anim);
        }

        clickHandler = new ClickHandler();
        setupToolbar(getString(R.string.title_search_activity));

        Typeface typeface = CommonUtils.getRegularTypeface();

        TextView textViewLabel = (TextView) findViewById(R.id.textViewLabel);
        textViewLabel.setTypeface(typeface);

        LinearLayout linearLayoutTitle = (LinearLayout) findViewById(R.id.linearLayoutTitle);
        linearLayoutTitle.setOnClickListener(clickHandler);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        searchEditText = (EditText) findViewById(R.id.editTextSearch);
        searchEditText.setTypeface(CommonUtils.getRegularTypeface());

        // The watcher forwards every change to the presenter, including changes made by setText in
        // code.
        searchEditText.addTextChangedListener(new QueryTextWatcher());
        searchEditText.setOnEditorActionListener(new EditorActionHandler());

        progressBar = (ProgressBar) findViewById(R.id.progressBarKeywordSearch);
        crossIcon = (ImageView) findViewById(R.id.imageViewCrossIcon);

        RecyclerView recyclerViewKeyword = (RecyclerView) findViewById(R.id.recyclerViewSearch);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewKeyword.setLayoutManager(linearLayoutManager);
        adapter = new SearchKeywordAdapter(this, new SuggestionItemListener());
        recyclerViewKeyword.setAdapter(adapter);

        crossIcon.setOnClickListener(clickHandler);

        // This list must exist before any View2 callback, because showVendorSuggestions and
        // hideSuggestions clear it without a null check.
        displayedSuggestions = new ArrayList<SearchItem>();

        // The presenter is created before the setText below. setText fires QueryTextWatcher, which
        // calls presenter.onQueryChanged and would fail on a null presenter.
        presenter = new SearchPresenter(this);

        String searchKeyword = getIntent().getStringExtra("search_key");
        searchKeyword = CommonUtils.trimSafe(searchKeyword);
        // Prefills the incoming query and places the cursor after its last character; for "pizza"
        // the selection lands at 5.
        searchEditText.setText(searchKeyword);
        searchEditText.setSelection(searchKeyword.length());

        // show a close icon when opened from the search results
        ImageView imageViewToolbarBack = (ImageView) findViewById(R.id.imageViewToolbarBack);
        if(fromSrp) {
            imageViewToolbarBack.setImageDrawable(CommonUtils.getDrawable(R.drawable.img_cross_filter));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still open, so its window does not outlive the activity.
        MessageUtils.dismissDialog(loadingDialog);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every onStart, so coming back from SelectLocationActivity re-reads the term
        // shown in the toolbar and asks the presenter again to refresh popular keywords.
        String lastLocationSearched = presenter.getLastSearchTerm();
        textViewToolbarTittle.setText(lastLocationSearched);

        presenter.refreshPopularKeywords();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        boolean fromSrp = getIntent().getBooleanExtra("from_srp", false);
        if (fromSrp) {
            // overridePendingTransition only takes effect when called right after the finish that
            // super.onBackPressed performs, hence this order.
            overridePendingTransition(R.anim.bottom_to_up_stay_anim, R.anim.bottom_to_up_exit_anim);
        }
    }

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_search_screen);
    }

    @Override
    public final void clearSuggestions() {
        // Ends the loading state. The spinner is hidden, and the clear icon shows only if the
        // trimmed query is non-blank.
        progressBar.setVisibility(View.INVISIBLE);
        updateClearButton(true);
    }

    @Override
    public final void showVendorSuggestions(ArrayList<SearchItem> searchItems) {
        // A null or empty argument leaves the shared list empty, so the screen shows no rows.
        displayedSuggestions.clear();
        if (!CommonUtils.isEmptyCollection(searchItems)) {
            displayedSuggestions.addAll(searchItems);
        }
        adapter.setItems(displayedSuggestions);
    }

    @Override
    public final void showSuggestionsLoading() {
        // While loading, the clear icon is hidden so it and the spinner never appear together.
        updateClearButton(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideSuggestions() {
        // Falls back to the stored local searches, or to an empty list if none have been stored
        // yet.
        displayedSuggestions.clear();
        if (!CommonUtils.isEmptyCollection(pendingSuggestions)) {
            displayedSuggestions.addAll(pendingSuggestions);
        }
        adapter.setItems(displayedSuggestions);
    }

    @Override
    public final void showLocalSearches(ArrayList<SearchItem> localSearches) {
        // The list is stored even when it is not shown, so hideSuggestions can restore it later.
        // With a non-blank query, the current suggestions stay on screen.
        pendingSuggestions = localSearches;

        String keyword = searchEditText.getText().toString().trim();
        if (CommonUtils.isBlank(keyword)) {
            hideSuggestions();
        }
    }

    @Override
    public final void showError(String message) {
        MessageUtils.showSnackbar(rootLayout, message);
    }

    @Override
    public final void showProgress() {
        // A new dialog opens only when none is visible, so repeated calls do not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = MessageUtils.showProgressDialog(this);
        }
    }

    @Override
    public final void hideProgress() {
        MessageUtils.dismissDialog(loadingDialog);
    }

    private void updateClearButton(boolean show) {
        // Even with show true, a whitespace-only query such as "   " trims to blank, so the icon
        // stays invisible. With show false the icon is always hidden.
        if (show) {
            String keyword = searchEditText.getText().toString();
            keyword = keyword.trim();
            if (CommonUtils.isBlank(keyword)) {
                crossIcon.setVisibility(View.INVISIBLE);
            } else {
                crossIcon.setVisibility(View.VISIBLE);
            }
        } else {
            crossIcon.setVisibility(View.INVISIBLE);
        }
    }

    private final class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageViewCrossIcon:
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_search_screen),
                            getString(R.string.ga_action_button_click),
                            getString(R.string.ga_label_search_clear_text_click));

                    // Clearing the text fires QueryTextWatcher, so the presenter sees the empty
                    // query just as it would after manual deletion.
                    searchEditText.setText("");
                    break;

                case R.id.linearLayoutTitle:
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_search_screen),
                            getString(R.string.ga_action_button_click),
                            getString(R.string.ga_label_search_location_bar_click));

                    startActivity(new Intent(SearchActivity.this, SelectLocationActivity.class));
                    break;
            }
        }
    }

    private final class EditorActionHandler implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard search action is handled and consumed. Returning false for other
            // actions leaves the editor's default behaviour in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                MessageUtils.hideKeyboard(SearchActivity.this);

                String keyword = searchEditText.getText().toString();
                keyword = keyword.trim();

                SearchSuggestion suggestion = new SearchSuggestion();
                suggestion.name = keyword;
                suggestion.value = keyword;

                // A blank query is not saved, but it still opens the results screen with an empty
                // keyword.
                if (!CommonUtils.isBlank(keyword)) {
                    presenter.saveSearch(suggestion);
                }

                String url = "";
                AnalyticsHelper.sendEvent(getString(R.string.ga_category_search_screen),
                        getString(R.string.ga_action_search),
                        getString(R.string.ga_label_search_query, keyword));

                if (CommonUtils.isBlank(url)) {
                    // The keyword travels under "srp_detail_url". CLEAR_TOP together with
                    // SINGLE_TOP reuses a SearchResultScreen already on the back stack and closes
                    // the screens above it, instead of stacking a new one.
                    Intent intent = new Intent(SearchActivity.this, SearchResultScreen.class);
                    intent.putExtra("srp_detail_url", keyword);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    // This is called right after startActivity so the slide-down exit replaces the
                    // default transition.
                    boolean fromSrp = getIntent().getBooleanExtra("from_srp", false);
                    if (fromSrp) {
                        overridePendingTransition(R.anim.bottom_to_up_stay_anim, R.anim.bottom_to_up_exit_anim);
                    }
                } else {
                    Intent intent = new Intent(SearchActivity.this, VendorDetailActivity.class);
                    intent.putExtra("srp_detail_url", url);
                    startActivity(intent);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    private final class QueryTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The presenter receives the full current text on every change, not just the edited
            // span.
            presenter.onQueryChanged(s);
        }
    }

    private final class SuggestionItemListener implements SearchItemListener {

        @Override
        public void onItemSelected(SearchItem item) {
            // The adapter attaches click listeners only to keyword rows, which hold
            // SearchSuggestion items. The cast below relies on that.
            if (item != null) {
                MessageUtils.hideKeyboard(SearchActivity.this);

                SearchSuggestion suggestion = (SearchSuggestion) item;
                // Unlike a typed query, a selected item is saved without a blank check.
                presenter.saveSearch(suggestion);

                String category = getString(R.string.ga_category_search_screen);
                String action = getString(R.string.ga_action_search);
                String label = "";

                // Types 0 to 3 pick the label for suggestion, recent, most-searched or typed
                // clicks. Any other type sends the event with an empty label.
                switch (suggestion.type) {
                    case 0 :
                        label = getString(R.string.ga_label_search_suggestion_click);
                        break;

                    case 1 :
                        label = getString(R.string.ga_label_search_recent_searched_click);
                        break;

                    case 2 :
                        label = getString(R.string.ga_label_search_most_searched_click);
                        break;

                    case 3 :
                        label = getString(R.string.ga_label_search_typed_click);
                        break;
                }

                AnalyticsHelper.sendEvent(category, action, label);

                String keyword = suggestion.value;
                String url = suggestion.url;

                AnalyticsHelper.sendEvent(getString(R.string.ga_category_search_screen),
                        getString(R.string.ga_action_search),
                        getString(R.string.ga_label_search_query, keyword));

                // An item without a url opens the results screen for its value. An item with a url
                // opens vendor detail with that url, without the clear-top flags.
                if (CommonUtils.isBlank(url)) {
                    Intent intent = new Intent(SearchActivity.this, SearchResultScreen.class);
                    intent.putExtra("srp_detail_url", keyword);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    boolean fromSrp = getIntent().getBooleanExtra("from_srp", false);
                    if (fromSrp) {
                        overridePendingTransition(R.anim.bottom_to_up_stay_anim, R.anim.bottom_to_up_exit_anim);
                    }
                } else {
                    Intent intent = new Intent(SearchActivity.this, VendorDetailActivity.class);
                    intent.putExtra("srp_detail_url", url);
                    startActivity(intent);
                }
            }
        }
    }
}
