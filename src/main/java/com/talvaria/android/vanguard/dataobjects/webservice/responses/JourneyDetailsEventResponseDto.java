package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

/**
 * One event of a journey in the journey details.
 */
public class JourneyDetailsEventResponseDto implements Serializable {
}
