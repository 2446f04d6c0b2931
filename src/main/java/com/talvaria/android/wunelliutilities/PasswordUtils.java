/*
 * Checks a password against a chosen set of rules: an upper-case letter, a lower-case letter, at
 * least eight characters, a character other than a letter, digit or space, and a digit. ALL in the
 * set turns on every rule, rules not requested pass automatically, and an empty set accepts any
 * password. A null password throws NullPointerException.
 */
package com.talvaria.android.wunelliutilities;

import java.util.EnumSet;
import java.util.Locale;

public class PasswordUtils {
    public static boolean isPasswordValid(final String password, final EnumSet<Validation> validationChecks) {
        // Upper case is detected when lower-casing changes the string: "abc" stays equal and
        // fails, while "aBc" differs and passes.
        final boolean hasUppercase = !password.equals(password.toLowerCase(Locale.getDefault()));
        final boolean hasLowercase = !password.equals(password.toUpperCase(Locale.getDefault()));
        final boolean isEightLetters = password.length() >= 8;
        final boolean hasSpecialCharacter = !password.matches("[A-Za-z0-9 ]*");
        final boolean hasNumber = password.matches(".*\\d+.*");

        // Each rule only applies when it (or ALL) is requested
        return (!(validationChecks.contains(Validation.ALL) || validationChecks.contains(Validation.UPPER)) || hasUppercase)
                && (!(validationChecks.contains(Validation.ALL) || validationChecks.contains(Validation.LOWER)) || hasLowercase)
                && (!(validationChecks.contains(Validation.ALL) || validationChecks.contains(Validation.EIGHT)) || isEightLetters)
                && (!(validationChecks.contains(Validation.ALL) || validationChecks.contains(Validation.SPECIAL)) || hasSpecialCharacter)
                && (!(validationChecks.contains(Validation.ALL) || validationChecks.contains(Validation.DIGIT)) || hasNumber);
    }

    public enum Validation { ALL, UPPER, LOWER, DIGIT, EIGHT, SPECIAL }
}
