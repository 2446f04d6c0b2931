package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class Pulse {

    @Expose
    private long Iteration;
    @Expose
    private String LocalDTM;
    /**
     * Missing coordinates read as 0.0, which is also a valid latitude and longitude. Nothing here
     * tells a missing position from a real 0,0.
     */
    @Expose
    private double Latitude;
    @Expose
    private double Longitude;
    @Expose
    private double Speed;
    @Expose
    private double Heading;
    @Expose
    private double HAccuracy;
    @Expose
    private double Altitude;

    /**
     * 
     * @return
     *     The Iteration
     */
    public long getIteration() {
        return Iteration;
    }

    /**
     * 
     * @return
     *     The LocalDTM
     */
    public String getLocalDTM() {
        return LocalDTM;
    }

    /**
     * 
     * @return
     *     The Latitude
     */
    public double getLatitude() {
        return Latitude;
    }

    /**
     * 
     * @return
     *     The Longitude
     */
    public double getLongitude() {
        return Longitude;
    }

    /**
     * 
     * @return
     *     The Speed
     */
    public double getSpeed() {
        return Speed;
    }

    /**
     * 
     * @return
     *     The Heading
     */
    public double getHeading() {
        return Heading;
    }

    /**
     * 
     * @return
     *     The HAccuracy
     */
    public double getHAccuracy() {
        return HAccuracy;
    }

    /**
     * 
     * @return
     *     The Altitude
     */
    public double getAltitude() {
        return Altitude;
    }

    /**
     * 
     * @param Iteration
     *     The Iteration
     */
    public void setIteration(long Iteration) {
        // The parameter shadows the field, so this. is required. Without it the assignment would
        // only change the parameter.
        this.Iteration = Iteration;
    }

    /**
     * 
     * @param LocalDTM
     *     The LocalDTM
     */
    public void setLocalDTM(String LocalDTM) {
        this.LocalDTM = LocalDTM;
    }

    /**
     * 
     * @param Latitude
     *     The Latitude
     */
    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    /**
     * 
     * @param Longitude
     *     The Longitude
     */
    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    /**
     * 
     * @param Speed
     *     The Speed
     */
    public void setSpeed(double Speed) {
        this.Speed = Speed;
    }

    /**
     * 
     * @param Heading
     *     The Heading
     */
    public void setHeading(double Heading) {
        this.Heading = Heading;
    }

    /**
     * 
     * @param HAccuracy
     *     The HAccuracy
     */
    public void setHAccuracy(double HAccuracy) {
        this.HAccuracy = HAccuracy;
    }

    /**
     * 
     * @param Altitude
     *     The Altitude
     */
    public void setAltitude(double Altitude) {
        this.Altitude = Altitude;
    }

}
