// Stand-in for Play Services analytics' Logger: keeps the level only.
package com.google.android.gms.analytics;

public class Logger {

    public enum LogLevel { INFO, ERROR }

    public LogLevel level = LogLevel.ERROR;

    public void setLogLevel(LogLevel level) {
        this.level = level;
    }
}
