package com.talvaria.android.vanguard.dataobjects;

import lombok.Getter;
import lombok.Setter;

/**
 * A named driver of a policy: the driver id and the driver name.
 */
@Getter
@Setter
public class NamedDriverKeyValuePair {

    private int key;
    private String value;
}
