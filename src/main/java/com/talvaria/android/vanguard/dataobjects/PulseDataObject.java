/*
 * Holds one reading of location, motion and device-state values as a mutable bean, and turns a
 * list of such readings into comma-separated text rows. Instances are filled either all at once
 * through the full constructor or field by field through the setters. The static append method
 * then reads each pulse through its getters and writes one line per pulse onto a shared
 * StringBuffer. A journey object passed alongside decides whether an extra app column is added to
 * every row.
 */
package com.talvaria.android.vanguard.dataobjects;

import com.talvaria.android.wunelliutilities.MathUtils;

import java.util.List;

public class PulseDataObject {
    
    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly without the setters; the no-argument constructor leaves the numbers at 0 and the
     * two strings at null.
     */
    long pulseId;
    double latitude;
    double longitude;
    long dateCreatedEpochUTC;
    String dateCreatedLocal;
    String timeZone;
    double speed;
    double heading;
    int horizontal_accuracy;
    double altitude;
    int battery_level;
    int battery_charging_state;
    int battery_charging_type;
    int battery_health;
    int screen_on;
    int call_state;
    int accessory_connected;
    int current_app;
    String current_app_name;
    

    //Constructor
    public PulseDataObject() {
    }
    
    /**
     * Assigns every field from its argument in declaration order; there are nine int parameters,
     * many of them adjacent, so arguments passed in the wrong order still compile and land in the
     * wrong field.
     */
    public PulseDataObject(long pulseId, double latitude, double longitude, long dateCreatedEpochUTC, String dateCreatedLocal, String timeZone, double speed, double heading, int horizontal_accuracy, double altitude, int battery_level, int battery_charging_state, int battery_charging_type, int battery_health, int screen_on, int call_state, int accessory_connected, int current_app, String current_app_name) {
        
        this.pulseId = pulseId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.dateCreatedEpochUTC = dateCreatedEpochUTC;
        this.dateCreatedLocal = dateCreatedLocal;
        this.timeZone = timeZone;
        this.speed = speed;
        this.heading = heading;
        this.horizontal_accuracy = horizontal_accuracy;
        this.altitude = altitude;
        this.battery_level = battery_level;
        this.battery_charging_state = battery_charging_state;
        this.battery_charging_type = battery_charging_type;
        this.battery_health = battery_health;
        this.screen_on = screen_on;
        this.call_state = call_state;
        this.accessory_connected = accessory_connected;
        this.current_app = current_app; 
        this.current_app_name = current_app_name;
    }
    
    
    //Getters and setters
    public long getPulseId() {
        return pulseId;
    }


    public void setPulseId(long pulseId) {
        this.pulseId = pulseId;
    }
    
    
    public double getLatitude() {
        return latitude;
    }

   
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    
    public double getLongitude() {
        return longitude;
    }

    
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    
    public long getDateCreatedEpochUTC() {
        return dateCreatedEpochUTC;
    }
    
    
    public void setDateCreatedEpochUTC(long dateCreatedEpochUTC) {
        this.dateCreatedEpochUTC = dateCreatedEpochUTC;
    }
    
    
    public String getDateCreatedLocal() {
        return dateCreatedLocal;
    }

    
    public void setDateCreatedLocal(String dateCreatedLocal) {
        this.dateCreatedLocal = dateCreatedLocal;
    }
    
    
    public String getTimeZone() {
        return timeZone;
    }

    
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
    
    
    public double getSpeed() {
        return speed;
    }

    
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    
    public double getHeading() {
        return heading;
    }

    
    public void setHeading(double heading) {
        this.heading = heading;
    }


    public int getHorizontal_accuracy() {
        return horizontal_accuracy;
    }


    public void setHorizontal_accuracy(int horizontal_accuracy) {
        this.horizontal_accuracy = horizontal_accuracy;
    }


    public double getAltitude() {
        return altitude;
    }


    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }


    public int getBattery_level() {
        return battery_level;
    }


    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }


    public int getBattery_charging_state() {
        return battery_charging_state;
    }


    public void setBattery_charging_state(int battery_charging_state) {
        this.battery_charging_state = battery_charging_state;
    }


    public int getBattery_charging_type() {
        return battery_charging_type;
    }


    public void setBattery_charging_type(int battery_charging_type) {
        this.battery_charging_type = battery_charging_type;
    }


    public int getBattery_health() {
        return battery_health;
    }


    public void setBattery_health(int battery_health) {
        this.battery_health = battery_health;
    }


    public int getScreen_on() {
        return screen_on;
    }


    public void setScreen_on(int screen_on) {
        this.screen_on = screen_on;
    }


    public int getCall_state() {
        return call_state;
    }


    public void setCall_state(int call_state) {
        this.call_state = call_state;
    }


    public int getAccessory_connected() {
        return accessory_connected;
    }


    public void setAccessory_connected(int accessory_connected) {
        this.accessory_connected = accessory_connected;
    }

    public int getCurrent_app() {
        return current_app;
    }


    public void setCurrent_app(int current_app) {
        this.current_app = current_app;
    }


	public String getCurrent_app_name() {
		return current_app_name;
	}


	public void setCurrent_app_name(String current_app_name) {
		this.current_app_name = current_app_name;
	}
	
	
	/**
	 * Writes one text line per pulse, in list order, onto the end of the buffer, with no header.
	 * An empty list leaves the buffer unchanged, while a null list, or a null journeyData with at
	 * least one pulse, throws NullPointerException. pulseId, the epoch time, the time zone and
	 * current_app_name are not written.
	 */
	public static void append(StringBuffer buffer, JourneyDataObject journeyData, List<PulseDataObject> pulseData) {
		

		for (PulseDataObject pulse : pulseData) {

			// A null local date string is appended as the text null, because string concatenation
			// converts it.
			buffer.append(pulse.getDateCreatedLocal() + ",");
			// Latitude, longitude and speed go through MathUtils.RoundDouble with 6, while heading
			// and altitude below go through Math.round to a whole long, so a heading of 179.5 is
			// written as 180 and -0.5 as 0.
			buffer.append(String.valueOf(MathUtils.RoundDouble(pulse.getLatitude(), 6)) + ",");
			buffer.append(String.valueOf(MathUtils.RoundDouble(pulse.getLongitude(), 6)) + ",");
			buffer.append(String.valueOf(MathUtils.RoundDouble(pulse.getSpeed(), 6)) + ",");
			buffer.append(String.valueOf(Math.round(pulse.getHeading())) + ",");
			// The int fields are written as their plain decimal values with no mapping to text.
			buffer.append(String.valueOf(pulse.getHorizontal_accuracy()) + ",");
			buffer.append(String.valueOf(Math.round(pulse.getAltitude())) + ",");
			buffer.append(String.valueOf(pulse.getBattery_level()) + ",");
			buffer.append(String.valueOf(pulse.getBattery_charging_state()) + ",");
			buffer.append(String.valueOf(pulse.getBattery_charging_type()) + ",");
			buffer.append(String.valueOf(pulse.getBattery_health()) + ",");
			buffer.append(String.valueOf(pulse.getScreen_on()) + ",");
			buffer.append(String.valueOf(pulse.getCall_state()) + ",");
			// Every value is followed by a comma, so without the app column the row ends with a
			// trailing comma before the newline.
			buffer.append(String.valueOf(pulse.getAccessory_connected()) + ",");
			
			// The current app column is only written when the journey has app keys
			if(journeyData.getAppKeys() != null)
				buffer.append("," + String.valueOf(pulse.getCurrent_app()));
			
			// Each row ends with a single line feed, including the last one.
			buffer.append("\n");
		}
	}

}
