/*
 * Reads one configuration value as a string, boolean, integer, long or double, and accepts a new
 * value as any Object.
 */
package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

public interface IVGDConfiguration {
    String getStringValue();

    Boolean getBooleanValue();

    Integer getIntegerValue();

    Long getLongValue();

    Double getDoubleValue();

    void setValue(Object value);

    void set();
}
