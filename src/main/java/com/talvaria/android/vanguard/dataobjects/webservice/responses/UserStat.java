package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

/**
 * One statistic of the user.
 */
public class UserStat implements Serializable {
}
