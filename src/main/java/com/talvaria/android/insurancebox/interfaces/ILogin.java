/*
 * Callbacks an implementer receives for login, registration and forgotten-password requests and
 * for login or register clicks.
 */
package com.talvaria.android.insurancebox.interfaces;

import com.talvaria.android.vanguard.dataobjects.UserDataObject;

public interface ILogin
{
    void onLoginRequested(String username, String password);
    void onRegisterRequested(UserDataObject user);
    void OnForgotPasswordClicked(String username);
    void OnLoginClicked();
    void OnRegisterClicked();
}
