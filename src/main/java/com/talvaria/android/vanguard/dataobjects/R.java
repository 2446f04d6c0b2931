package com.talvaria.android.vanguard.dataobjects;

public final class R {
}
