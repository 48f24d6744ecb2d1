/*
 * Lays out a list of indicator icons in a RecyclerView as rows of five, with one view holder per
 * row. The caller sets pageCount to the number of rows and visibleCount to the number of items.
 * onBindViewHolder maps row r to items r*5 through r*5+4 and hides any cell past visibleCount.
 * Each icon is the drawable named "diagnostic_" plus the item id, and tapping any cell calls the
 * OnEmptyCarSelectionListener.
 */
package com.dalvavel.app.diagnostic;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.diagnostic.model.IndicatorItem;

import java.util.ArrayList;

public final class ImageGridAdapter extends RecyclerView.Adapter
{
    private final int columnCount = 5;
    LayoutInflater inflater = null;
    ArrayList<IndicatorItem> items;
    OnEmptyCarSelectionListener listener;

    public ImageGridAdapter(ArrayList<IndicatorItem> list, OnEmptyCarSelectionListener obj)
    {
        inflater = (LayoutInflater) RpmApplication.appContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = list;
        listener = obj;
    }

    /**
     * The caller sets these after construction; pageCount counts rows, not items.
     */
    int pageCount = 0;
    int visibleCount = 0;

    @Override
    public int getItemCount()
    {
        return pageCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View itemView = inflater.inflate(R.layout.diagnostic_item_layout, viewGroup, false);
        RecyclerView.ViewHolder holder = new ImageGridHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
    {
        ImageGridHolder gridHolder = (ImageGridHolder) holder;
        // The row index becomes the first item index, so row 3 starts at item 15 and covers items
        // 15 to 19.
        i = i * columnCount;
        int dataIndex;
        IndicatorItem item;
        ImageView imageView;

        for (int j = 0; j < columnCount; j++)
        {
            dataIndex = i + j;
            imageView = gridHolder.indicatorViews[j];

            // With 22 items, row 4 shows items 20 and 21 and hides its last three cells.
            if(dataIndex < visibleCount)
            {
                item = items.get(dataIndex);

                if(item != null)
                {
                    imageView.setVisibility(View.VISIBLE);
                    String resourceName = "diagnostic_".concat(item.id);
                    // getIdentifier looks up the drawable by name at run time and returns 0 when
                    // no drawable matches.
                    imageView.setImageResource(RpmApplication.appContext.getResources().
                            getIdentifier(resourceName, "drawable",
                       RpmApplication.appContext.getPackageName()));
                }
                else
                {
                    imageView.setVisibility(View.GONE);
                }
            }
            else
            {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called for a tap on any cell; the grid holds no selected car, so the tap is only reported.
     */
    public interface OnEmptyCarSelectionListener
    {
        void onEmptyCarSelection();
    }

    final class ImageGridHolder extends RecyclerView.ViewHolder
    {
        ImageView[] indicatorViews = new ImageView[columnCount];

        public ImageGridHolder(View itemView)
        {
            super(itemView);
            LinearLayout layout = (LinearLayout) itemView;
            ImageCellClickListener listener = new ImageCellClickListener();

            for (int i = 0; i < columnCount; i++)
            {
                // Five cells are inflated into the row, each with width 0 and weight 1 so they
                // share the width equally, and each with a fixed height taken from resources.
                RelativeLayout ll = (RelativeLayout) inflater.inflate(
                        R.layout.diagnostic_image_view_template, layout, false);
                layout.addView(ll);
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) ll.getLayoutParams();
                Resources resources = RpmApplication.appContext.getResources();
                params.height = (int) resources.
                        getDimension(R.dimen.diagnostic_item_height);
                params.width = 0;
                params.weight = 1;
                // Each cell is tagged with its column index.
                ll.setTag(Integer.valueOf(i));
                ll.setOnClickListener(listener);
                indicatorViews[i] = (ImageView) ll.findViewById(R.id.imageViewIndicator);
            }
        }

        final class ImageCellClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                // Here listener is the adapter's OnEmptyCarSelectionListener field, because the
                // constructor's local variable of the same name is out of scope.
                listener.onEmptyCarSelection();
            }
        }
    }
}
