/*
 * A plain Dialog offers four fixed snooze lengths and a cancel button, all handled by one onClick.
 * Each click dismisses the dialog first, then, if a listener was given, reports an absolute time
 * in epoch milliseconds, or 0 for cancel.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talvaria.android.wunelliui.R;

public class WDialogSnoozeAutostart extends Dialog implements View.OnClickListener {

    public interface DialogSnoozeListener {
        public void onSnoozeSelected(long snoozeTime);
    }

    private DialogSnoozeListener listener;
 
    /**
     * The listener may be null, in which case clicks only dismiss the dialog.
     */
    public WDialogSnoozeAutostart(Context context, DialogSnoozeListener dialogListener) {
        super(context, R.style.custom_dialog_theme);
        listener = dialogListener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdialog_snooze_autostart);

        findViewById(R.id.wdialog_snooze_5minutes).setOnClickListener(this);
        findViewById(R.id.wdialog_snooze_30minutes).setOnClickListener(this);
        findViewById(R.id.wdialog_snooze_2hours).setOnClickListener(this);
        findViewById(R.id.wdialog_snooze_4hours).setOnClickListener(this);
        findViewById(R.id.wdialog_snooze_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if(listener != null) {
            int i = v.getId();
            if (i == R.id.wdialog_snooze_5minutes) {
                // 5 * 60 * 1000 is 300,000 ms added to the current time. The largest case, 240 *
                // 60 * 1000 = 14,400,000, still fits in int before the addition to long.
                listener.onSnoozeSelected(System.currentTimeMillis() + 5 * 60 * 1000);
            } else if (i == R.id.wdialog_snooze_30minutes) {
                listener.onSnoozeSelected(System.currentTimeMillis() + 30 * 60 * 1000);
            } else if (i == R.id.wdialog_snooze_2hours) {
                listener.onSnoozeSelected(System.currentTimeMillis() + 120 * 60 * 1000);
            } else if (i == R.id.wdialog_snooze_4hours) {
                listener.onSnoozeSelected(System.currentTimeMillis() + 240 * 60 * 1000);
            } else if (i == R.id.wdialog_snooze_cancel) {
                // Cancel reports 0 instead of a time, which the listener must tell apart from a
                // real snooze time.
                listener.onSnoozeSelected(0);
            }
        }
    }
}
