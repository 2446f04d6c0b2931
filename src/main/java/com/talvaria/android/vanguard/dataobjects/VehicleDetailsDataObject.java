package com.talvaria.android.vanguard.dataobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The JSON keys are vehicleDescription and registrationNumber, while the accessors are named
 * getDescription and getVRM.
 */
public class VehicleDetailsDataObject {

  @SerializedName("vehicleDescription")
  @Expose
  String vehicleDescription;
  @SerializedName("registrationNumber")
  @Expose
  String registrationNumber;

  /**
   * Leaves both description and registration null.
   */
  public VehicleDetailsDataObject() {
  }


  /**
   * Sets vehicle description and VRM
   *
   * @param desc   Describes the vehicle
   * @param regNum Sets vehicle registration number or VRM
   */
  public VehicleDetailsDataObject(String desc, String regNum) {
    this.vehicleDescription = desc;
    this.registrationNumber = regNum;
  }

  /**
   * Gets vehicle description
   *
   * @return vehicle description
   */
  public String getDescription() {
    return this.vehicleDescription;
  }

  /**
   * Sets vehicle description
   *
   * @param desc vehicle description
   */
  public void setDescription(String desc) {
    this.vehicleDescription = desc;
  }


  /**
   * Gets vehicle registration number or VRM
   *
   * @return vehicle registration number or VRM
   */
  public String getVRM() {
    return this.registrationNumber;
  }

  /**
   * Sets vehicle registration number or VRM
   *
   * @param regNum vehicle registration number or VRM
   */
  public void setVRM(String regNum) {
    this.registrationNumber = regNum;
  }
}
