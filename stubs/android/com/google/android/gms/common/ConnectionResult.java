// Stand-in for Play Services' ConnectionResult (the device service is absent; connections always succeed).
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
