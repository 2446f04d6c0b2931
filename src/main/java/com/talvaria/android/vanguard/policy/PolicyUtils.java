/*
 * Reads and writes the user's locally stored policy data through the ContentResolver, using URIs
 * from ProviderPolicies. Each query helper opens a cursor, copies rows into its return value and
 * closes the cursor in a finally block. insertCompletePolicy writes each policy row, then that
 * policy's vehicle and named-driver rows keyed by policy number, and copies the underwriter's
 * phone numbers into settings. AsyncTaskLinkPolicy calls insertCompletePolicy after clearing the
 * old policies.
 */
package com.talvaria.android.vanguard.policy;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.vanguard.dataobjects.NamedDriverKeyValuePair;
import com.talvaria.android.vanguard.dataobjects.PolicyDetailsDataObject;
import com.talvaria.android.vanguard.dataobjects.Underwriter;
import com.talvaria.android.vanguard.dataobjects.VehicleDetailsDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderPolicies;
import com.talvaria.android.vanguard.sqlite.TableHelperPolicyNamedDriver;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;

public class PolicyUtils
{
	/**
	 * Returns true when the getGetPoliciesForUser query yields at least one row; a null cursor
	 * counts as not a policyholder. Logs the outcome either way.
	 */
	public static boolean isPolicyHolder(Context context)
	{
		boolean blnOutput = false;
		
		Cursor cursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		
		try
		{
			cursor = contentResolver.query(ProviderPolicies.getGetPoliciesForUser(context), null, null, null, null);
			
			if((cursor != null) && (cursor.getCount() > 0)) 
			{
				blnOutput = true;
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		
		ExternalLogger.v(context, String.format("User is%1$s a policyholder", (blnOutput == true ? "" : " not")));
		
		
		return blnOutput;
	}
	
	/**
	 * Uses the same query as isPolicyHolder and returns column "b" of the first row only. Returns
	 * "" when the cursor is null or has no rows.
	 */
	public static String getPolicyId(Context context)
	{
		String strOutput = "";
		
		Cursor cursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		
		try
		{
			cursor = contentResolver.query(ProviderPolicies.getGetPoliciesForUser(context), null, null, null, null);
			
			if((cursor != null) && (cursor.getCount() > 0)) 
			{
				if (cursor.moveToFirst())
		        {
		        	strOutput = cursor.getString(cursor.getColumnIndex("b"));
		        }
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		
		return strOutput;
	}
	
	/**
	 * Collects every row whose column "d" equals policyId, mapping "a" to the description and "b"
	 * to the VRM. Returns an empty list, never null, when nothing matches.
	 */
	public static ArrayList<VehicleDetailsDataObject> getVehiclesForPolicy(Context context, String policyId)
	{
		ArrayList<VehicleDetailsDataObject> vehicles = new ArrayList<VehicleDetailsDataObject>();
		
		Cursor cursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		
		String selection = "d = ?";
		
		try {
			cursor = contentResolver.query(ProviderPolicies.getGetVehiclesForPolicy(context), null, selection, new String[] { policyId }, null);
			if (cursor != null) {
				
				
				// moveToFirst returns false on an empty cursor, so the loop never runs then;
				// otherwise it walks the rows until isAfterLast.
				if (cursor.moveToFirst()) {
					while(cursor.isAfterLast() == false){
						VehicleDetailsDataObject vehicle = new VehicleDetailsDataObject();
						vehicle.setDescription(cursor.getString(cursor
								.getColumnIndex("a")));

						vehicle.setVRM(cursor.getString(cursor
								.getColumnIndex("b")));
						
						vehicles.add(vehicle);
						
						cursor.moveToNext();
				    }
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return vehicles;
	}
	
	/**
	 * Works like getVehiclesForPolicy, but the projection is limited to
	 * TableHelperPolicyNamedDriver.AVAILABLE_COLUMNS and column "a" is read as an int key.
	 */
	public static ArrayList<NamedDriverKeyValuePair> getNamedDriversForPolicy(Context context, String policyId)
	{
		ArrayList<NamedDriverKeyValuePair> namedDrivers = new ArrayList<NamedDriverKeyValuePair>();
		
		Cursor cursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		
		String selection = "d = ?";
		
		try {
			cursor = contentResolver.query(ProviderPolicies.getGetNamedDriversForPolicy(context), TableHelperPolicyNamedDriver.AVAILABLE_COLUMNS, selection, new String[] { policyId }, null);
			if (cursor != null) {
				
				
				if (cursor.moveToFirst()) {
					while(cursor.isAfterLast() == false){
						NamedDriverKeyValuePair driver = new NamedDriverKeyValuePair();
						driver.setKey(cursor.getInt(cursor
								.getColumnIndex("a")));

						driver.setValue(cursor.getString(cursor
								.getColumnIndex("b")));
						
						namedDrivers.add(driver);
						
						cursor.moveToNext();
				    }
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return namedDrivers;
	}
	
	
	
	/**
	 * Inserts one row per policy, then adds vehicle and named-driver rows tagged with the policy
	 * number and activeUserId. Those child rows are written only when the policy insert returned a
	 * URI. Null vehicle or driver lists are skipped.
	 */
	public static boolean insertCompletePolicy(Context context, ArrayList<PolicyDetailsDataObject> policies, int activeUserId)
	{
		boolean success = false;
		Uri uri = null;
		
		if(policies != null)
        {
        	for(int objCounter = 0; objCounter < policies.size(); objCounter++)
    		{
        		PolicyDetailsDataObject policy = policies.get(objCounter);
   		 		
   		 		ContentValues values = new ContentValues();
   		 		
                values.put("b", policy.getPolicyNumber());
                values.put("p", activeUserId);
                values.put("q", policy.getExpiryDate());
                values.put("r", policy.getRenewalDate());
                
                // uri is reassigned on every pass and read again at the end, so the result follows
                // the final policy's insert. A null or empty list leaves uri null and gives false.
                uri = context.getContentResolver().insert(ProviderPolicies.getPolicyInsert(context), values);
                
                if(uri != null)
                {           	
                	ArrayList<VehicleDetailsDataObject> vehicles = policy.getVehicleDetails();
                	
                	if(vehicles != null)
                	{
                		for(int vehicleCounter = 0; vehicleCounter < vehicles.size(); vehicleCounter++)
                		{
                			VehicleDetailsDataObject vehicle = vehicles.get(vehicleCounter);
                			
                			ContentValues vehicleInsertValues = new ContentValues();
                			
                			vehicleInsertValues.put("d", policy.getPolicyNumber());
                			vehicleInsertValues.put("c", activeUserId);
                			vehicleInsertValues.put("b", vehicle.getVRM());
                			vehicleInsertValues.put("a", vehicle.getDescription());
                			
                			context.getContentResolver().insert(ProviderPolicies.getVehicleInsert(context), vehicleInsertValues);
                		}
                	}
                	
                	ArrayList<NamedDriverKeyValuePair> drivers = policy.getNamedDrivers();
                	
                	if(drivers != null)
                	{
                		for(int driverCounter = 0; driverCounter < drivers.size(); driverCounter++)
                		{
                			NamedDriverKeyValuePair driver = drivers.get(driverCounter);
                			
                			ContentValues vehicleInsertValues = new ContentValues();
                			
                			vehicleInsertValues.put("d", policy.getPolicyNumber());
                			vehicleInsertValues.put("c", activeUserId);
                			vehicleInsertValues.put("a", driver.getKey());
                			vehicleInsertValues.put("b", driver.getValue());
                			
                			context.getContentResolver().insert(ProviderPolicies.getNamedDriverInsert(context), vehicleInsertValues);
                		}
                	}
                	
                	// Settings are written for each policy that has an underwriter, so with
                	// several policies the last such underwriter's numbers are the ones kept.
                	Underwriter underwriter = policy.getUnderwriter();
                	
                	if(underwriter != null)
                	{
                		SettingsUtils.setHandlerPhoneBreakdown(context, underwriter.getBreakdownPhone());
                		SettingsUtils.setHandlerPhoneTheft(context, underwriter.getClaimsPhone());
                		SettingsUtils.setCustservicePhone(context, underwriter.getCustomerServicePhone());
                	}
                }
            }
        }
        
		if(uri != null)
		{
			success = true;
		}
		
		return success;
	}
}
