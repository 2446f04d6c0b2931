package com.talvaria.android.vanguard.webservicepojo;

/**
 * Logs the user out of the service.
 */
public class LogoutUserRequest extends GenericUserRequest {
}
