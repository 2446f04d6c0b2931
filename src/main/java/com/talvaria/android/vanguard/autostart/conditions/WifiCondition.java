/*
 * Blocks auto-start only when the disable-on-Wi-Fi setting is on and Wi-Fi is connected, and
 * passes with OK if either is false.
 */
package com.talvaria.android.vanguard.autostart.conditions;

class WifiCondition implements ICondition {
    private boolean disableAutostartOnWifi;
    private boolean wifiConnected;

    public WifiCondition(boolean disableAutostartOnWifi, boolean wifiConnected) {
        this.disableAutostartOnWifi = disableAutostartOnWifi;
        this.wifiConnected = wifiConnected;
    }

    @Override
    public Result getResult() {
        // For example, setting on with Wi-Fi connected gives ERROR_WIFI_CONNECTED, while setting
        // off passes even on Wi-Fi.
        return Result.evaluate((!this.disableAutostartOnWifi || !this.wifiConnected), Result.ERROR_WIFI_CONNECTED);
    }
}
