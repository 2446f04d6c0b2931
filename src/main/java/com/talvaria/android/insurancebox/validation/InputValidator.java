/*
 * Checks required text fields. Each method returns a localized error message ending in a newline
 * when the input is null or blank, and otherwise returns the caller-supplied valid response.
 * Messages can therefore be concatenated, and a result can be compared against that response.
 */
package com.talvaria.android.insurancebox.validation;

import android.content.Context;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.wunelliutilities.StringUtils;

public class InputValidator {
    private final String validResponse;
    private Context context;
    private static final String lineBreak = "\n";

    /**
     * The context supplies the error strings, so it must stay usable for as long as the validator
     * is called.
     */
    public InputValidator(Context ctx, String itemValidResponse){
        context = ctx;
        validResponse = itemValidResponse;
    }

    public String validatePolicyNumber(String policyNumber){
        return StringUtils.isNullOrWhiteSpace(policyNumber) ? context.getString(R.string.dialogalert_signup_no_policy) + lineBreak : validResponse;
    }

    public String validateSecurityNumber(String securityNumber){
        return StringUtils.isNullOrWhiteSpace(securityNumber) ? context.getString(R.string.dialogalert_no_security_num_msg) + lineBreak : validResponse;
    }
}
