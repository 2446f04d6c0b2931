/*
 * Wraps the platform TimePickerDialog in a DialogFragment that opens at a given hour and minute,
 * or at the current time when no hour is stored, and passes the picked time to a listener. The
 * listener is resolved in onAttach and is the target fragment if one was set, otherwise the
 * activity. The picker's 24-hour mode follows the device setting.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class WDialogTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public interface IWDialogTimePickerListener {
        public void onTimeSelected(int hour, int minute);
    }

    private IWDialogTimePickerListener listener;
    /**
     * Static, so the values newInstance assigns through the instance are shared by all instances.
     * The value -1 marks no hour as set.
     */
    private static int hour = -1;
    private static int minute;

    public static WDialogTimePicker newInstance(int hour, int minute) {
        WDialogTimePicker dialogTimePicker = new WDialogTimePicker();
        dialogTimePicker.hour = hour;
        dialogTimePicker.minute = minute;
        return dialogTimePicker;
    }

    public static WDialogTimePicker newInstance(int hour, int minute, Fragment callerFragment) {
        WDialogTimePicker dialogTimePicker = new WDialogTimePicker();
        dialogTimePicker.setTargetFragment(callerFragment, 0);
        dialogTimePicker.hour = hour;
        dialogTimePicker.minute = minute;
        return dialogTimePicker;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            if (getTargetFragment() == null)
                listener = (IWDialogTimePickerListener) activity;
            else
                listener = (IWDialogTimePickerListener) getTargetFragment();

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                                 + " must implement IWDialogTimePickerListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the dialog
        final Calendar c = Calendar.getInstance();
        // With no hour set at 14:05, the picker opens at 14:05. These values then stay stored for
        // later dialogs, since the fields are static.
        if (hour == -1) {
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * TimePickerDialog calls this when the user confirms. It forwards the hour in 24-hour form and
     * the minute.
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        listener.onTimeSelected(hourOfDay, minute);
    }
}
