/*
 * Holds one static SdkModule instance and a stored Context for subclasses; initialize is empty, so
 * instance stays null unless a subclass assigns it.
 */
package com.talvaria.android.vanguard.sdk;

import android.content.Context;

public abstract class SdkModule {
    protected static SdkModule instance;

    public static void initialize(Context context) {

    }

    protected static SdkModule getInstance() {
        return instance;
    }

    protected Context context;

    protected SdkModule(Context context) {
        this.context = context;
    }
}
