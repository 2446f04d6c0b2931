/*
 * Wraps the platform DatePickerDialog in a DialogFragment and forwards the chosen date to a
 * listener. The listener is the target fragment when newInstance got one and the activity
 * otherwise. The start date sits in static fields shared by every instance, so each newInstance
 * call sets it for whatever picker is built next; a year of -1 means today.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class WDialogDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private int theme = 0;

    private IWDialogDatePickerListener listener;
    /**
     * Month follows Calendar's zero-based numbering, as DatePickerDialog expects.
     */
    private static int year = -1;
    private static int month;
    private static int day;

    public static WDialogDatePicker newInstance(int year, int month, int day) {
        WDialogDatePicker f = new WDialogDatePicker();
        WDialogDatePicker.year = year;
        WDialogDatePicker.month = month;
        WDialogDatePicker.day = day;
        return f;
    }

    public static WDialogDatePicker newInstance(int year, int month, int day, Fragment callback) {
        WDialogDatePicker f = new WDialogDatePicker();
        f.setTargetFragment(callback, 0);

        WDialogDatePicker.year = year;
        WDialogDatePicker.month = month;
        WDialogDatePicker.day = day;
        return f;
    }

    /**
     * A theme of 0 or less uses the constructor without a theme; a positive resource id is passed
     * to DatePickerDialog.
     */
    public void setTheme(int theme) {
        this.theme = theme;
    }

    /**
     * The target fragment set by the callback overload takes priority; whichever is used must
     * implement IWDialogDatePickerListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (getTargetFragment() == null) {
                listener = (IWDialogDatePickerListener) activity;
            } else {
                listener = (IWDialogDatePickerListener) getTargetFragment();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IWDialogDatePickerListener");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        if (WDialogDatePicker.year == -1) {
            WDialogDatePicker.year = c.get(Calendar.YEAR);
            WDialogDatePicker.month = c.get(Calendar.MONTH);
            WDialogDatePicker.day = c.get(Calendar.DAY_OF_MONTH);
        }

        return theme > 0
                ? new DatePickerDialog(getActivity(), theme, this, year, month, day)
                : new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * Passes the values through unchanged, so month is zero-based here too.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        listener.onDateSelected(year, month, day);
    }

    public interface IWDialogDatePickerListener {
        void onDateSelected(int year, int month, int day);
    }
}
