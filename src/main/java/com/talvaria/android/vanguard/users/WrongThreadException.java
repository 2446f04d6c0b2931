package com.talvaria.android.vanguard.users;

/**
 * Thrown when a blocking call that needs the network is made from the main thread.
 */
public class WrongThreadException extends Exception {
    public WrongThreadException() {
        super("This method can not be called from the main UI thread.");
    }
}
