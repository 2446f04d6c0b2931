/*
 * Carries one fleet position report (creation stamp, heading, latitude, longitude, recent route
 * polyline and speed) between Android components as a Parcelable, and to the server as JSON
 * through Gson. The field order in writeToParcel must match the order read back in the Parcel
 * constructor, because a Parcel stores values by position, not by name. The @SerializedName values
 * fix the JSON keys, so renaming a Java field leaves the wire format unchanged.
 */
package com.talvaria.android.vanguard.fleet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FleetTrackingArguments implements Parcelable {

    @SuppressWarnings("FieldCanBeLocal")
    @Expose
    @SerializedName("created")
    private String created;

    @SuppressWarnings("FieldCanBeLocal")
    @Expose
    @SerializedName("heading")
    private float heading;

    @SuppressWarnings("FieldCanBeLocal")
    @Expose
    @SerializedName("latitude")
    private double latitude;

    @SuppressWarnings("FieldCanBeLocal")
    @Expose
    @SerializedName("longitude")
    private double longitude;

    @SuppressWarnings("FieldCanBeLocal")
    @Expose
    @SerializedName("recentRoutePolyline")
    private String recentRoutePolyline;

    @SuppressWarnings("FieldCanBeLocal")
    @Expose
    @SerializedName("speedMs")
    private double speedMs;

    /**
     * Leaves both strings null and every number zero; callers fill the object through the setters
     * before parcelling or serializing it.
     */
    public FleetTrackingArguments() {

    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public float getHeading() {
        return heading;
    }

    public void setHeading(float heading) {
        this.heading = heading;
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

    public String getRecentRoutePolyline() {
        return recentRoutePolyline;
    }

    public void setRecentRoutePolyline(String recentRoutePolyline) { this.recentRoutePolyline = recentRoutePolyline;   }

    public double getSpeedMs() {
        return speedMs;
    }

    public void setSpeedMs(double speedMs) {
        this.speedMs = speedMs;
    }


    // Parcelable
    protected FleetTrackingArguments(Parcel in) {
        // Reads in exactly the order writeToParcel writes: string, float, double, double, string,
        // double. Reordering either side shifts values into the wrong fields without any error.
        this.created = in.readString();
        this.heading = in.readFloat();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.recentRoutePolyline = in.readString();
        this.speedMs = in.readDouble();

    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<FleetTrackingArguments> CREATOR = new Creator<FleetTrackingArguments>() {
        @Override
        public FleetTrackingArguments createFromParcel(Parcel source) {
            return new FleetTrackingArguments(source);
        }

        @Override
        public FleetTrackingArguments[] newArray(int size) {
            return new FleetTrackingArguments[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // created and recentRoutePolyline may be null; writeString records the null and readString
        // returns null on the receiving side.
        dest.writeString(this.created);
        dest.writeFloat(this.heading);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.recentRoutePolyline);
        dest.writeDouble(this.speedMs);
    }

}
