// Stand-in for Play Services' ProviderInstaller: the platform's security provider is used as it is.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {

    public static void installIfNeeded(Context context) {
    }
}
