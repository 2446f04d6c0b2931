/*
 * Describes one peripheral device and stores it through a content provider whose columns have
 * single-letter names. The MAC address in column a is the key for single-device reads, updates and
 * deletes. persist updates the matching row or inserts a new one, and fromCursor turns a cursor
 * row back into an object for the two lookup methods. The column-to-field mapping in persist and
 * fromCursor must be kept in step. Column c is written only on insert. Column i is overwritten
 * with the current time on every persist and is read back as lastConnectedDate.
 */
package com.talvaria.android.vanguard.dataobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.vanguard.sqlite.ProviderPeripheralDevice;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;

public class PeripheralDeviceDataObject {

	private final static String TAG = PeripheralDeviceDataObject.class.getSimpleName();

	private String macAddress;
	private boolean connectedState;
	private long originalPairedDate;
	private long lastConnectedDate;

	private String deviceVendor;
	private String deviceModel;
	private String firmwareVersion;

	private long insertionCount;
	private long pluggedInTime;
    private long ignitionOnTime;
	private boolean autoConnectOnDiscovery;
	private boolean inBootMode;
	/**
	 * Starts at -1 in the no-argument constructor and is stored in column l.
	 */
	private int type;

	/**
	 * Builds a multi-line dump with one name:value pair per field, used in the persist log
	 * messages; null strings print as "null".
	 */
	@Override
	public String toString() {
		String str = "";
		str += "macAddress:" + macAddress + "\n";
		str += "connectedState:" + connectedState + "\n";
		str += "originalPairedDate:" + originalPairedDate + "\n";
		str += "lastConnectedDate:" + lastConnectedDate + "\n";
		str += "deviceVendor:" + deviceVendor + "\n";
		str += "deviceModel:" + deviceModel + "\n";
		str += "firmwareVersion:" + firmwareVersion + "\n";
		str += "insertionCount:" + insertionCount + "\n";
		str += "pluggedInTime:" + pluggedInTime + "\n";
		str += "ignitionOnTime:" + ignitionOnTime + "\n";
		str += "autoConnectOnDiscovery:" + autoConnectOnDiscovery + "\n";
		str += "type:" + type + "\n";
        str += "inBootMode:" + inBootMode + "\n";
		return str;
	}
	
	
	/**
	 * The explicit zero and false values match Java's defaults. The string fields stay null, and
	 * persist writes nothing until macAddress, deviceVendor and firmwareVersion are set.
	 */
	public PeripheralDeviceDataObject() {
		super();
		this.connectedState = false;
		this.originalPairedDate = 0;
		this.lastConnectedDate = 0;
		this.type = -1;
		this.insertionCount = 0;
		this.pluggedInTime = 0;
        this.ignitionOnTime = 0;
		this.autoConnectOnDiscovery = false;
		this.inBootMode = false;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isInBootMode() {
		return inBootMode;
	}

	public void setInBootMode(boolean inBootMode) {
		this.inBootMode = inBootMode;
	}

	public long getPluggedInTime() {
		return pluggedInTime;
	}

	public void setPluggedInTime(long pluggedInTime) {
		this.pluggedInTime = pluggedInTime;
	}
    	
    public long getIgnitionOnTime() {
		return ignitionOnTime;
	}

	public void setIgnitionOnTime(long ignitionOnTime) {
		this.ignitionOnTime = ignitionOnTime;
	}


	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public boolean isConnectedState() {
		return connectedState;
	}

	public void setConnectedState(boolean connectedState) {
		this.connectedState = connectedState;
	}

	public long getOriginalPairedDate() {
		return originalPairedDate;
	}

	public void setOriginalPairedDate(long originalPairedDate) {
		this.originalPairedDate = originalPairedDate;
	}

	public long getLastConnectedDate() {
		return lastConnectedDate;
	}

	public void setLastConnectedDate(long lastConnectedDate) {
		this.lastConnectedDate = lastConnectedDate;
	}

	public String getDeviceVendor() {
		return deviceVendor;
	}

	public void setDeviceVendor(String deviceVendor) {
		this.deviceVendor = deviceVendor;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public long getInsertionCount() {
		return insertionCount;
	}

    public void setInsertionCount(long insertionCount) {
        this.insertionCount = insertionCount;
    }
	
	public boolean getAutoConnectOnDiscovery() {
		return autoConnectOnDiscovery;
	}

	public void setAutoConnectOnDiscovery(boolean autoConnectOnDiscovery) {
		this.autoConnectOnDiscovery = autoConnectOnDiscovery;
	}

	/**
	 * The method is synchronized on this instance, so it only serializes concurrent persist calls
	 * on the same object, not on two objects that share a MAC address.
	 */
	public synchronized boolean persist(Context context) {	

		if(context==null) {
			ExternalLogger.d(context, TAG, "persist not possible as context is null");
			return false;
		}
		else {
			ExternalLogger.d(context, TAG, "persist AutoConnectOnDiscovery " + autoConnectOnDiscovery);
		}
		
		// deviceModel may be null, but these three fields are required. For example, with
		// macAddress and firmwareVersion both null, the log names "macAddress firmwareVersion "
		// and the method returns false without touching the provider.
		if(macAddress==null || deviceVendor==null || firmwareVersion==null) {
			
			String tmpStr = "";
			if(macAddress==null) {
				tmpStr = tmpStr + "macAddress ";
			}
			if(deviceVendor==null) {
				tmpStr = tmpStr + "deviceVendor ";
			}
			if(firmwareVersion==null) {
				tmpStr = tmpStr + "firmwareVersion ";
			}

			ExternalLogger.d(context, TAG, "persist not possible as " + tmpStr + " is null");
			return false;
		}
		
		// Only whether a row exists matters here, so the projection is limited to _id and the key
		// column.
		String[] projection = new String[] { "_id", "a" };
		String whereStatement = "a = ?";
		String[] whereArgs = new String[] { macAddress };
		
		Cursor deviceCursor = context.getContentResolver().query(ProviderPeripheralDevice.getPeripheralDeviceQuery(context),
				projection, whereStatement, whereArgs, null);
		
		boolean isRowExists = false;
		// A null cursor is treated the same as no match, which leads to the insert branch below.
		if (deviceCursor != null) {
			if (deviceCursor.getCount() > 0) {
				isRowExists = true;
			}
			
			deviceCursor.close();
		} 
		
		ContentValues values = new ContentValues();

		values.put("a", macAddress);
		values.put("b", connectedState);
		values.put("d", deviceVendor);
		values.put("e", deviceModel);
		values.put("f", firmwareVersion);
		values.put("g", insertionCount);
		values.put("h", pluggedInTime);
		// Column i gets the current time on every write, so a reloaded object's lastConnectedDate
		// reflects the last persist rather than this object's lastConnectedDate field, which is
		// never written.
		values.put("i", System.currentTimeMillis());
		values.put("j", autoConnectOnDiscovery);
        values.put("k", ignitionOnTime);
		values.put("l", type);
        values.put("m", inBootMode);

		int noOfUpdated = 0;
		// The update runs only when a row exists; otherwise noOfUpdated stays 0 and the insert
		// branch handles the row.
		if (isRowExists) {			
			noOfUpdated = context.getContentResolver().update(ProviderPeripheralDevice.getPeripheralDeviceUpdate(context),
					values, whereStatement, whereArgs);			
		}

		// Exactly one row must change. Zero rows, or several rows sharing this MAC address, count
		// as a failed update and return false.
		if (noOfUpdated == 1) {
			ExternalLogger.d(context, TAG,
					"persist updated PeripheralDeviceDataObject: " + this.toString());
		} 
		else if (isRowExists && noOfUpdated != 1) {
			ExternalLogger.w(context, TAG,
					"persist failed to update PeripheralDeviceDataObject: " + this.toString()
					+ " \nupdated rows:" + noOfUpdated);
			return false;			
		}

		if (!isRowExists)
		{			
			// The original paired date in column c is set only here, so later updates keep the
			// time of the first insert.
			values.put("c", System.currentTimeMillis());

			Uri result = context.getContentResolver().insert(ProviderPeripheralDevice.getPeripheralDeviceInsert(context), values);
			if (result != null) {
				ExternalLogger.d(context, TAG,
						"persist created PeripheralDeviceDataObject: " + this.toString());

				return true;
			} else {
				ExternalLogger.w(context, TAG,
						"persist failed to create PeripheralDeviceDataObject: " + this.toString());
			}

			return false;
		}

		// Only a newly created row reports true
		return false;	
	}
	
	/**
	 * Returns null when the context or MAC address is null, the query yields no cursor, no row
	 * matches, or mapping the row throws. If several rows match, only the first is used. After the
	 * query, the cursor is closed on every path.
	 */
	public static PeripheralDeviceDataObject getPeripheralDeviceByMacAddress(Context context, String macAddress) {

		PeripheralDeviceDataObject devDataObj = null;
		if(context==null) {			
			return devDataObj;
		}

		if(macAddress==null) {
			return devDataObj;
		}
		
		String whereStatement = "a = ?";
		ExternalLogger.d(context, TAG, "getPeripheralDeviceByMacAddress where = " + whereStatement);

		Cursor deviceCursor = context.getContentResolver().query(ProviderPeripheralDevice.getPeripheralDeviceQuery(context), null,
				whereStatement, new String[] { macAddress }, null);

		if(deviceCursor == null) {
			ExternalLogger.d(context, TAG, "getPeripheralDeviceByMacAddress deviceCursor is null");
			return devDataObj;
		}

		if(!deviceCursor.moveToFirst()) {
			ExternalLogger.d(context, TAG, "getPeripheralDeviceByMacAddress deviceCursor is deviceCursor.moveToFirst() failed");
			deviceCursor.close();
			return devDataObj;
		}

		try {
			devDataObj = fromCursor(deviceCursor);
		}
		catch(Exception e) {
			ExternalLogger.ex(context, "Exception while getting peripheral device from DB", e);
		}
		finally {
			deviceCursor.close();
		}
		
		return devDataObj;
	}
	
	/**
	 * Removes every row whose column a equals the MAC address. The number of rows deleted is not
	 * reported, and null arguments do nothing.
	 */
	public static void deletePeripheralDevice(Context context, String macAddress) {

		if(context==null) {			
			return;
		}

		if(macAddress==null) {
			return;
		}
		
		String whereStatement = "a = ?";
		context.getContentResolver().delete(ProviderPeripheralDevice.getPeripheralDeviceDelete(context), whereStatement,
				new String[] { macAddress });

	}
	
	/**
	 * Returns null only for a null context; otherwise it returns a list, which is empty when the
	 * query yields no cursor or no rows. Sorting by i DESC puts the most recently persisted device
	 * first, because persist stamps i with the current time. An exception from fromCursor
	 * propagates to the caller, but the finally block still closes the cursor.
	 */
	public static ArrayList<PeripheralDeviceDataObject> getAllPeripheralDevices(Context context) {
		
		ArrayList<PeripheralDeviceDataObject> pairedDeviceList = null;
		if(context==null) {			
			return pairedDeviceList;
		}

		
		pairedDeviceList = new ArrayList<PeripheralDeviceDataObject>();
		
		Cursor deviceCursor = context.getContentResolver().query(ProviderPeripheralDevice.getPeripheralDeviceQuery(context), null,
				null, null, "i DESC");

		try {
			if (deviceCursor != null && deviceCursor.moveToFirst()) {	
				do {
					PeripheralDeviceDataObject devicePropertiesBean = fromCursor(deviceCursor);
					pairedDeviceList.add(devicePropertiesBean);
				} while (deviceCursor.moveToNext());
			}
		} finally {
			if (deviceCursor != null)
				deviceCursor.close();
		}
		
		return pairedDeviceList;
	}
	
	/**
	 * Expects the cursor to be positioned on a row already, and looks up each column by name.
	 * Flags b and j read as true for any value above zero, while m reads as true only when it
	 * equals 1.
	 */
	private static PeripheralDeviceDataObject fromCursor(Cursor deviceCursor) {
		
		PeripheralDeviceDataObject devDataObj = new PeripheralDeviceDataObject();
		
		devDataObj.setMacAddress(deviceCursor.getString(deviceCursor.getColumnIndex("a")));
		devDataObj.setConnectedState(deviceCursor.getInt(deviceCursor.getColumnIndex("b"))>0);
		devDataObj.setOriginalPairedDate(deviceCursor.getLong(deviceCursor.getColumnIndex("c")));
		devDataObj.setDeviceVendor(deviceCursor.getString(deviceCursor.getColumnIndex("d")));
		devDataObj.setDeviceModel(deviceCursor.getString(deviceCursor.getColumnIndex("e")));
		devDataObj.setFirmwareVersion(deviceCursor.getString(deviceCursor.getColumnIndex("f")));
		devDataObj.setInsertionCount(deviceCursor.getLong(deviceCursor.getColumnIndex("g")));
		devDataObj.setPluggedInTime(deviceCursor.getLong(deviceCursor.getColumnIndex("h")));
		devDataObj.setLastConnectedDate(deviceCursor.getLong(deviceCursor.getColumnIndex("i")));
		devDataObj.setAutoConnectOnDiscovery(deviceCursor.getLong(deviceCursor.getColumnIndex("j")) > 0);
		devDataObj.setIgnitionOnTime(deviceCursor.getLong(deviceCursor.getColumnIndex("k")));
		devDataObj.setType(deviceCursor.getInt(deviceCursor.getColumnIndex("l")));
		devDataObj.setInBootMode(deviceCursor.getInt(deviceCursor.getColumnIndex("m"))==1);
        
		return devDataObj;
		
	}


}
