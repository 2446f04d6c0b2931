package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

/**
 * Base of the statistics replies.
 */
public class GenericResponseDto implements Serializable {
}
