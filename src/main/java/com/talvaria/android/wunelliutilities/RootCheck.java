package com.talvaria.android.wunelliutilities;

import android.os.Build;

import java.io.File;

/**
 * Utility method for checking if the device is rooted.
 */
public class RootCheck {

    /**
     * Determine if device is rooted
     * @return True if the device is rooted, false otherwise
     */
    public boolean isDeviceRooted () {
        // Heuristic. True when the build carries test keys or the superuser package file exists.
        return hasTestKeys() || hasSuperuserApk();
    }

    private boolean hasTestKeys () {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private boolean hasSuperuserApk () {
        boolean result = false;
        try {
            // An exception on file access is treated as not rooted.
            result = (new File("/system/app/Superuser.apk")).exists();
        } catch (Exception e) {
            // Intentional
        }
        return result;
    }
}
