package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RSLConnectResponse {
    /**
     * CountryID, RoadCategory, RoadTypeID and SchemaID are shorts, so their JSON values have to
     * fit in -32768 to 32767. A missing key gives 0.
     */
    @Expose
    @SerializedName("CountryID")
    private short countryID;
    @Expose
    @SerializedName("RSL")
    private int rSL;
    @Expose
    @SerializedName("RoadCategory")
    private short roadCategory;
    /**
     * RoadSegID takes whole numbers only; a fractional JSON value fails to deserialize into this
     * long.
     */
    @Expose
    @SerializedName("RoadSegID")
    private long roadSegID;
    @Expose
    @SerializedName("RoadTypeID")
    private short roadTypeID;
    @Expose
    @SerializedName("SchemaID")
    private short schemaID;
    /**
     * Booleans read as false when the key is missing, so an absent Speeding or Validated looks the
     * same as an explicit false.
     */
    @Expose
    @SerializedName("Speeding")
    private boolean speeding;
    @Expose
    @SerializedName("Validated")
    private boolean validated;
    /**
     * This takes whole numbers only: a value such as 12.5 fails to deserialize, while a missing
     * key gives 0, the same as a distance of zero.
     */
    @Expose
    @SerializedName("NearestRoadDistance")
    private long nearestRoadDistance;

    /**
     * @return The countryID
     */
    public short getCountryID() {
        return countryID;
    }

    /**
     * @param countryID The CountryID
     */
    public void setCountryID(short countryID) {
        this.countryID = countryID;
    }

    /**
     * @return The rSL
     */
    public int getRSL() {
        return rSL;
    }

    /**
     * @param rSL The RSL
     */
    public void setRSL(int rSL) {
        this.rSL = rSL;
    }

    /**
     * @return The roadCategory
     */
    public short getRoadCategory() {
        return roadCategory;
    }

    /**
     * @param roadCategory The RoadCategory
     */
    public void setRoadCategory(short roadCategory) {
        this.roadCategory = roadCategory;
    }

    /**
     * @return The roadSegID
     */
    public long getRoadSegID() {
        return roadSegID;
    }

    /**
     * @param roadSegID The RoadSegID
     */
    public void setRoadSegID(long roadSegID) {
        this.roadSegID = roadSegID;
    }

    /**
     * @return The roadTypeID
     */
    public short getRoadTypeID() {
        return roadTypeID;
    }

    /**
     * @param roadTypeID The RoadTypeID
     */
    public void setRoadTypeID(short roadTypeID) {
        this.roadTypeID = roadTypeID;
    }

    /**
     * @return The schemaID
     */
    public short getSchemaID() {
        return schemaID;
    }

    /**
     * @param schemaID The SchemaID
     */
    public void setSchemaID(short schemaID) {
        this.schemaID = schemaID;
    }

    /**
     * @return The speeding
     */
    public boolean isSpeeding() {
        return speeding;
    }

    /**
     * @param speeding The Speeding
     */
    public void setSpeeding(boolean speeding) {
        this.speeding = speeding;
    }

    /**
     * @return The validated
     */
    public boolean isValidated() {
        return validated;
    }

    /**
     * @param validated The Validated
     */
    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    /**
     * @return The nearestRoadDistance
     */
    public long getNearestRoadDistance() {
        return nearestRoadDistance;
    }

    /**
     * @param nearestRoadDistance The NearestRoadDistance
     */
    public void setNearestRoadDistance(long nearestRoadDistance) {
        this.nearestRoadDistance = nearestRoadDistance;
    }

}
