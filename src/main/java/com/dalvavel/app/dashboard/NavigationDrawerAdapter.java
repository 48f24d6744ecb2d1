/*
 * Supplies the rows of the navigation drawer list from one of two parallel resource arrays of
 * titles and icons, picked once at construction from the stored verification flag. A row whose
 * title equals the separator string, ignoring case, is shown as a separator, and every other row
 * is shown as an item with an icon, a title and a tag. Clicks on item rows are passed to the
 * listener by adapter position. Because the token and verification flag are read only in the
 * constructor, a change in verification takes effect only through a new adapter.
 */
package com.dalvavel.app.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.util.CommonUtils;

//adapter for the navigation drawer items and their selection
public final class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each constant is both the value returned by getItemViewType and a case in
     * onCreateViewHolder, so the two must match and stay distinct.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_SEPARATOR = 2;

    private LayoutInflater inflater = null;
    /**
     * Indexed by the same position as titles, so the icon array and the title array must have the
     * same order and length for every row to get its own icon.
     */
    private TypedArray icons = null;
    private String[] titles = null;
    private Context context = null;

    NavigationItemListener listener = null;
    private String sessionKey = null;
    private boolean userVerified = false;

    NavigationDrawerAdapter(Context context, NavigationItemListener listener) {
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.context = context;
        this.listener = listener;
        // Read once here; later changes to the stored preferences do not reach an existing
        // adapter.
        sessionKey = UserPreferences.getToken();
        userVerified = UserPreferences.isUserVerified();

        // Get Icon and title For navigation item
        if (!userVerified) {
            // Resources come from the application context, while the separator string in
            // getItemViewType comes from the context passed in.
            titles = RpmApplication.appContext.getResources().getStringArray(R.array.navigation_not_login_tittle);
            icons = RpmApplication.appContext.getResources().obtainTypedArray(R.array.naviagtion_drawer_not_logined_icon);

        } else {
            titles = RpmApplication.appContext.getResources().getStringArray(R.array.navigation_login_tittle);
            icons = RpmApplication.appContext.getResources().obtainTypedArray(R.array.naviagtion_drawer_logined_icon);
        }
    }

    @Override
    public int getItemCount() {
        return (titles != null ? titles.length : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Separators are found by their text, so any real item whose title equals the separator
        // string, ignoring case, is also drawn as a separator.
        if (titles[position].equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_separator)))
            return TYPE_SEPARATOR;
        else
            return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        View layoutView = null;

        // There is no default case, so a view type other than these two returns a null holder.
        switch (viewType) {
            case TYPE_ITEM:
                layoutView = inflater.inflate(R.layout.navigation_item_layout, viewGroup, false);
                viewHolder = new ItemViewHolder(layoutView);
                break;
            case TYPE_SEPARATOR:
                layoutView = inflater.inflate(R.layout.navigation_drawer_item_separator, viewGroup, false);
                viewHolder = new SeparatorViewHolder(layoutView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Only item rows are bound; separator rows keep their inflated layout unchanged.
        switch (getItemViewType(position)) {

            case TYPE_ITEM:

                if (viewHolder != null) {
                    ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
                    // Icon and title share the position index; -1 is returned if the icon array
                    // has no resource at that position.
                    itemHolder.icon.setImageResource(icons.getResourceId(position, -1));
                    itemHolder.titleView.setText(titles[position]);
                    // Stores the title on the row layout under the NAVIGATION_ITEM key, so code
                    // holding the view can tell which entry it is.
                    itemHolder.itemLayout.setTag(R.id.NAVIGATION_ITEM, titles[position]);
                    // The count view is hidden on every bind, so a reused holder never shows a
                    // count.
                    itemHolder.countView.setVisibility(View.GONE);
                }
                break;
        }
    }

    //Viewholder class for item view
    final class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon = null;
        TextView countView = null;
        TextView titleView = null;
        RelativeLayout itemLayout = null;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in navigation_item_layout; a missing view makes findViewById
            // return null and the setTypeface calls below fail.
            icon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
            titleView = (TextView) itemView.findViewById(R.id.textViewTittle);
            countView = (TextView) itemView.findViewById(R.id.textViewCount);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.realtiveLayoutNavigationItem);
            // set navigation drawer font style
            Typeface typeface = CommonUtils.getRegularTypeface();
            countView.setTypeface(typeface);
            titleView.setTypeface(typeface);
            //navigation item on click event
            itemView.setOnClickListener(new ItemClickListener());
        }

        final class ItemClickListener implements View.OnClickListener {

            @Override
            public final void onClick(View view) {
                // This position indexes the full titles array, separators included, so listener
                // indices count separator rows too.
                int position = getAdapterPosition();
                // Verification is the state fixed in the constructor, the same one that chose the
                // titles. Unverified users go to the secondary callback and verified
                // users to the main one. Nothing is dispatched without a listener.
                if (listener != null && !userVerified)
                    listener.onSecondaryItemSelected(position);
                else if (listener != null)
                    listener.onItemSelected(position);
            }
        }
    }

    /**
     * Holds no child views, because a separator row gets no data.
     */
    final class SeparatorViewHolder extends RecyclerView.ViewHolder {

        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
