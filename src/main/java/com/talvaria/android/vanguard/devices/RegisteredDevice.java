/*
 * Parcelable pair of a device ID and a display name, so the pair can be passed between Android
 * components inside an Intent or Bundle.
 */
package com.talvaria.android.vanguard.devices;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisteredDevice implements Parcelable
{
	private String deviceId;
	/**
	 * Starts as an empty string, but both constructors overwrite it, so it is null if null is
	 * passed or parcelled.
	 */
	private String deviceName = "";

	public static final Parcelable.Creator<RegisteredDevice> CREATOR = new Parcelable.Creator<RegisteredDevice>()
	{
		public RegisteredDevice createFromParcel(Parcel in)
		{
			return new RegisteredDevice(in);
		}

		public RegisteredDevice[] newArray(int size)
		{
			return new RegisteredDevice[size];
		}
	};

	public RegisteredDevice(Parcel in)
	{
		readFromParcel(in);
	}

	public RegisteredDevice(String deviceID, String deviceName)
	{
		this.deviceId = deviceID;
		this.deviceName = deviceName;
	}

	public String getDeviceID()
	{
		return deviceId;
	}
	
	public String getDeviceName()
	{
		return deviceName;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(deviceId);
		dest.writeString(deviceName);
	}

	/**
	 * Reads in the order writeToParcel writes, ID before name; changing one order without the
	 * other swaps the two values.
	 */
	private void readFromParcel(Parcel in)
	{
		deviceId = in.readString();
		deviceName = in.readString();
	}
}
