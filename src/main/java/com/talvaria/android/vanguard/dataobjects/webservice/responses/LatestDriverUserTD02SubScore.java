package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

/**
 * Sub-score details of the latest driver score.
 */
public class LatestDriverUserTD02SubScore implements Serializable {
}
