/*
 * GenericResponse plus the HTTP status of the update call, left at 0 when no usable reply arrives.
 */
package com.talvaria.android.vanguard.devices;

import com.talvaria.android.vanguard.webservicepojo.GenericResponse;

public class UpdateDeviceResponse extends GenericResponse
{
	private int statusCode = 0;

	public int getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}
}
