/*
 * Binds rows of a car Cursor into a RecyclerView of car cards, each showing a name, registration
 * number, image and three document indicators. onBindViewHolder moves the shared cursor to the
 * row's position and reads each column by name. It stores the profile id and the document URLs as
 * view tags, and each holder's click listener reads those tags back and hands them to the
 * CarItemListener. The owning fragment replaces the cursor field directly and then calls
 * notifyDataSetChanged, so binding always reads the current cursor.
 */
package com.dalvavel.app.car;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dashboard.RoundedImageView;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

/**
 * listener, typeface and cursor are package-private so the inner view holder can use them and
 * CarListFragment can replace the cursor. The inflater comes from the application context, not
 * from the hosting activity.
 */
public final class CarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater = null;
    CarItemListener listener = null;
    Typeface typeface = null;
    Cursor cursor = null;

    /**
     * The typeface is loaded once here and applied by every view holder, so all rows share one
     * instance.
     */
    CarAdapter(CarItemListener listener, Cursor cursor) {
        inflater = (LayoutInflater) RpmApplication.appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.cursor = cursor;
        typeface = CommonUtils.getRegularTypeface();
    }

    @Override
    public int getItemCount() {
        // The count is 0 when the cursor is null or has no first row, and the full row count
        // otherwise. The call also leaves the cursor on row 0, so binding cannot rely on any
        // earlier cursor position.
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        }

        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewParent,
                                                                final int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params but leaves
        // attaching the row to RecyclerView.
        View itemView = inflater.inflate(R.layout.car_item_layout, viewParent,
                false);
        return new CarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // One cursor serves every row, so it must be moved to this row before any column is read.
        cursor.moveToPosition(position);
        String flickrUrl = cursor.getString(cursor
                .getColumnIndex("car_profile_image_url"));
        flickrUrl = CommonUtils.trimSafe(flickrUrl);

        final CarViewHolder carViewHolder = (CarViewHolder) viewHolder;
        String name = cursor.getString(cursor
                .getColumnIndex("car_label"));
        name = CommonUtils.trimSafe(name);
        name = CommonUtils.trimSafe(name);
        carViewHolder.nameView.setText(name);

        // The trimmed URL is passed with a size dimension and the default car drawable, which the
        // holder also sets as its starting image.
        MessageUtils.loadImage((String)flickrUrl, carViewHolder.carImageView,
                R.dimen.car_fragment_image_size,
                R.drawable.img_default_car);

        String vrn = cursor.getString(cursor
                .getColumnIndex("vrn"));

        carViewHolder.vrnView.setText(RpmApplication.appContext.getString(
        R.string.text_vehicle_reg_no, CommonUtils.trimSafe(vrn)));

        // Each of the three document columns follows the same rule: a blank value shows the
        // inactive icon with a null tag, and a non-blank value shows the active icon with a
        // one-element String[] tag. onIndicatorClick receives that tag as its photos. The tag is
        // reset to null on recycled holders so a row cannot keep another car's URL.
        String insuranceUrl =  cursor.getString(cursor
                .getColumnIndex("car_insurance"));
        if (CommonUtils.isBlank(insuranceUrl)) {
            carViewHolder.insuranceView.setImageDrawable(CommonUtils
                    .getDrawable(R.drawable.img_insurance_small_inactive));
            carViewHolder.insuranceView.setTag(null);
        } else {
            carViewHolder.insuranceView.setImageDrawable(CommonUtils
                    .getDrawable(R.drawable.img_insurance_small_active));
            carViewHolder.insuranceView.setTag(new String[] {
                    insuranceUrl
            });
        }

        String rcUrl =  cursor.getString(cursor
                .getColumnIndex("car_rc_url"));
        if (CommonUtils.isBlank(rcUrl)) {
            carViewHolder.rcView.setImageDrawable(CommonUtils
                    .getDrawable(R.drawable.img_rc_small_inactive));
            carViewHolder.rcView.setTag(null);
        } else {
            carViewHolder.rcView.setImageDrawable(CommonUtils
                    .getDrawable(R.drawable.img_rc_small_active));
            carViewHolder.rcView.setTag(new String[] {
                    rcUrl
            });
        }

        String polutionUrl =  cursor.getString(cursor
                .getColumnIndex("car_pollution_url"));
        if (CommonUtils.isBlank(polutionUrl)) {
            carViewHolder.pollutionView.setImageDrawable(CommonUtils
                    .getDrawable(R.drawable.img_pollution_small_inactive));
            carViewHolder.pollutionView.setTag(null);
        } else {
            carViewHolder.pollutionView.setImageDrawable(CommonUtils
                    .getDrawable(R.drawable.img_pollution_small_active));
            carViewHolder.pollutionView.setTag(new String[] {
                    polutionUrl
            });
        }

        String profileId =  cursor.getString(cursor
                .getColumnIndex("profile_id"));
        profileId = CommonUtils.trimSafe(profileId);

        // The profile id goes on both the delete icon and the whole card, so the click handler can
        // read it from whichever view was tapped.
        carViewHolder.deleteView.setTag(profileId);
        carViewHolder.itemView.setTag(profileId);
    }

    /**
     * Looks up every child view once and sets the default car image and the typeface. It then
     * attaches one shared CarItemClickListener to the card and its four icons.
     */
    final class CarViewHolder extends RecyclerView.ViewHolder {

        ImageView carImageView = null;
        ImageView deleteView = null;
        TextView nameView = null;
        TextView vrnView = null;
        TextView docsLabelView = null;
        ImageView insuranceView = null;
        ImageView rcView = null;
        ImageView pollutionView = null;

        View itemView = null;
        CarItemClickListener clickListener = new CarItemClickListener();

        public CarViewHolder(View item) {
            super(item);
            itemView = item;
            // The view found under imageViewCar is cast to RoundedImageView, so the layout must
            // declare that class there.
            carImageView = (RoundedImageView) item
                    .findViewById(R.id.imageViewCar);
            deleteView = (ImageView) item.findViewById(R.id.imageViewDelete);
            nameView = (TextView) item.findViewById(R.id.textViewCarName);
            vrnView = (TextView) item.findViewById(R.id.textViewVRN);
            docsLabelView = (TextView)item.findViewById(R.id.textViewLabelDocs);

            insuranceView = (ImageView) item
                    .findViewById(R.id.imageViewInuranceIndicator);
            pollutionView = (ImageView) item
                    .findViewById(R.id.imageViewPollutionIndicator);
            rcView = (ImageView) item.findViewById(R.id.imageViewRcIndicator);

            carImageView.setImageResource(R.drawable.img_default_car);

            // The click switch matches carItemRootView, so the row layout's root must carry that
            // id for card taps to reach onCarClick.
            this.itemView.setOnClickListener(clickListener);
            deleteView.setOnClickListener(clickListener);

            insuranceView.setOnClickListener(clickListener);
            rcView.setOnClickListener(clickListener);
            pollutionView.setOnClickListener(clickListener);

            nameView.setTypeface(typeface);
            vrnView.setTypeface(typeface);
            docsLabelView.setTypeface(typeface);
        }

        final class CarItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                // The listener dispatches on the tapped view's id. The card and the delete icon
                // carry a String profile id, and an indicator carries a String[] or null when its
                // document is blank. Ids not listed, and every tap while the listener is null, are
                // ignored.
                switch (v.getId()) {
                    case R.id.carItemRootView:
                        if (listener != null) {
                            getAdapterPosition();
                            listener.onCarClick((String) v.getTag());
                        }
                            break;
                    case R.id.imageViewDelete:
                        if (listener != null) {
                            getAdapterPosition();
                            listener.onCarDelete((String) v.getTag());
                        }
                        break;
                    case R.id.imageViewRcIndicator:
                        if (listener != null) {
                            getAdapterPosition();
                            listener.onIndicatorClick(R.id.imageViewRcIndicator, (String[]) v.getTag());
                        }
                        break;
                    case R.id.imageViewInuranceIndicator:
                        if (listener != null) {
                            getAdapterPosition();
                            listener.onIndicatorClick(R.id.imageViewInuranceIndicator, (String[]) v.getTag());
                        }
                        break;

                    case R.id.imageViewPollutionIndicator:
                        if (listener != null) {
                            getAdapterPosition();
                            listener.onIndicatorClick(R.id.imageViewPollutionIndicator, (String[]) v.getTag());
                        }
                        break;
                }

            }
        }
    }
}
