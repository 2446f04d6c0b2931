package com.talvaria.android.wunelliutilities;

/**
 * The arrays are stored as given, without copying, so later changes by the caller show up in the
 * call. argValues must follow argClassTypes in order and length. Null arrays are taken by
 * reflection as no parameters.
 */
public class ReflectionLibraryArgs {
    private String className;
    private String methodName;
    private Class<?>[] argClassTypes;
    private Object[] argValues;

    /**
     * Simple wrapper class for passing reflection call arguments
     * @param className To call the method on
     * @param methodName Name of the static method
     * @param argClassTypes Parameter types of the method
     * @param argValues Argument values passed to the method
     */
    public ReflectionLibraryArgs(String className, String methodName, Class<?>[] argClassTypes,  Object[] argValues) {
        this.className = className;
        this.methodName = methodName;
        this.argClassTypes = argClassTypes;
        this.argValues = argValues;
    }

    public String getClassName () {
        return className;
    }

    public void setClassName (String className) {
        this.className = className;
    }

    public String getMethodName () {
        return methodName;
    }

    public void setMethodName (String methodName) {
        this.methodName = methodName;
    }

    public Class<?>[] getArgClassTypes () {
        return argClassTypes;
    }

    public void setArgClassTypes (Class<?>[] argClassTypes) {
        this.argClassTypes = argClassTypes;
    }

    public Object[] getArgValues () {
        return argValues;
    }

    public void setArgValues (Object[] argValues) {
        this.argValues = argValues;
    }

}
