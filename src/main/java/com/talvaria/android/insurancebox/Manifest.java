/*
 * Holds the names of the custom permissions declared for this application package as string
 * constants.
 */
package com.talvaria.android.insurancebox;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.talvaria.insurancebox.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE="com.talvaria.insurancebox.permission.MAPS_RECEIVE";
	}
}
