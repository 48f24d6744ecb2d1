/*
 * Shows a date picker and reports the chosen day as a "dd MMM yyyy" string. newInstance stores the
 * callback and the starting date, and onCreateDialog opens the picker at that date or at today.
 * onDateSet formats the selection and hands it to the callback. The date is also kept in the
 * arguments bundle so it survives recreation, while the callback is then recovered only from a
 * host activity that implements DateSetCallback.
 */
package com.dalvavel.app.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.dalvavel.app.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DatePickerFragment extends DialogFragment implements
        android.app.DatePickerDialog.OnDateSetListener {
    /**
     * Key under which the starting date is kept in the arguments bundle.
     */
    private static final String ARG_DATE = "date";
    /**
     * Set by newInstance or, after recreation, taken from the host activity; if neither supplies
     * one, chosen dates are dropped.
     */
    private DateSetCallback callback = null;
    private String date = null;

    public static DatePickerFragment newInstance(final DateSetCallback callback, final String
            date) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.callback = callback;
        fragment.date = date;
        final Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // After recreation the fields are empty; restore the date and the host activity as callback.
        if (date == null && getArguments() != null) {
            date = getArguments().getString(ARG_DATE);
        }
        if (callback == null && getActivity() instanceof DateSetCallback) {
            callback = (DateSetCallback) getActivity();
        }
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        if (!CommonUtils.isBlank(date)) {
            // The string must follow "dd MMM yyyy", the same pattern onDateSet writes, so a
            // previously chosen value opens the picker on that day. Calendar.MONTH is zero-based,
            // which DatePickerDialog also expects, so no adjustment is made.
            c.setTimeInMillis(CommonUtils.parseTimeMillis("dd MMM yyyy", date));
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public final void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        // Starts from the current moment and replaces only year, month and day; the time of day is
        // not written out. Month names follow the default locale.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        final Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        final String formattedDate = sdf.format(date);

        if (callback != null) {
            callback.onDateChosen(formattedDate);
        }
    }

    public interface DateSetCallback {
        void onDateChosen(String date);
    }
}
