package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class ReflectionLibrary {

    private static final String TAG = ReflectionLibrary.class.getSimpleName();

    /**
     * Provides the basic support for invoking a class static method using reflection.
     * WARNING: In Proguard this may be obsfucated.
     * @param args {@link ReflectionLibraryArgs}
     * @return Object Return value containing the result.
     */
    public static Object call(Context context, ReflectionLibraryArgs args) {
        Object object = null;

        try {
            Class<?> cls = Class.forName(args.getClassName());
            // getMethod matches public methods by exact parameter types, so argClassTypes must
            // match the declaration.
            Method method = cls.getMethod(args.getMethodName(), args.getArgClassTypes());
            method.setAccessible(true);
            object = method.invoke(null, args.getArgValues());
        } catch (Exception e) {
            ExternalLogger.ex(context, TAG, "Exception calling " + args.getClassName() + ":" + args.getMethodName(), e);
        }

        return object;
    }

    /**
     * Attempt to launch an Activity from another module
     * by identifying the activity using a reflection call.
     * @param activityClassPath Fully qualified class name of the Activity
     */
    public static void startActivity(Context context, String activityClassPath) {
        // Only a missing class is swallowed. Errors raised by startActivity itself reach the
        // caller.
        try {
            Class<?> activity = Class.forName(activityClassPath);
            Intent intent = new Intent(context, activity);
            context.startActivity(intent);
        } catch (ClassNotFoundException e){}
    }

    /**
     * Do we have this class installed?
     * @param checkClass Fully qualified class name to look up
     */
    public static boolean isInstalled(String checkClass) {
        boolean isInstalled = false;

        try {
            // Class.forName also initialises the class, so its static initialisers run on the
            // first check.
            Class.forName(checkClass);
            isInstalled = true;
        } catch (ClassNotFoundException e) {
            //Intentional: Class Not Found.
        }

        return isInstalled;
    }
}
