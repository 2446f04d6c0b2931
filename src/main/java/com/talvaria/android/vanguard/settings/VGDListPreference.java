package com.talvaria.android.vanguard.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference whose dialog can be opened directly via {@link #show()}.
 */
public class VGDListPreference extends ListPreference
{
    public VGDListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VGDListPreference(Context context)
    {
        super(context);
    }

    public void show()
    {
        // Opens the dialog with no saved dialog state.
        this.showDialog(null);
    }
}
