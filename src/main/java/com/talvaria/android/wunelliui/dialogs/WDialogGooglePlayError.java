package com.talvaria.android.wunelliui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Hosts a Dialog built elsewhere so it can be shown as a fragment.
 */
public class WDialogGooglePlayError extends DialogFragment {
    private Dialog dialog = null;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The Dialog passed to setDialog is returned as is. A fragment the system recreated has none,
     * so it shows no dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }
}
