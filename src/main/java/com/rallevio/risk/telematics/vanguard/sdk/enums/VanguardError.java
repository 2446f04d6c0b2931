/*
 * Names SDK error categories; unlike the journey enums, these constants carry no numeric code.
 */
package com.rallevio.risk.telematics.vanguard.sdk.enums;

public enum VanguardError {
    Unknown,
    Custom,
    ClientKeyInvalid,
    Permissions
}
