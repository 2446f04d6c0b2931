package com.talvaria.android.vanguard.dataobjects;

import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * A user as stored in the user table, and the details sent for login, registration and updates.
 * Wrapper types stay null when a value is unknown; null fields are not written to the table.
 */
@Getter
@Setter
public class UserDataObject {

    private int userId;
    private String userToken;
    private String login;
    private String password;
    private String email;
    private String firstName;
    private String surName;
    private Long dob;
    private Boolean gender;
    private String postCode;
    private String region;
    private String vrm;
    private Boolean isAnonUser;
    private Boolean isPolicyRegistered;
    private String accessGuid;
    @Getter(lombok.AccessLevel.NONE)
    private Boolean adnaPostThreshold;
    private String clientName;
    private String loyaltyNumber;
    private String quoteUrl;
    private String promoCode;
    private Integer discountAmount;
    private Integer quoteFetchCount;
    private Long registrationDate;
    private String scoreNarrative;
    private String accessToken;
    private String refreshToken;
    private Long tokenExpireDate;
    private String policyNumber;
    private HashMap<String, String> customItems;

    public UserDataObject(String userToken) {
        this.userToken = userToken;
    }

    public UserDataObject(String login, String password) {
        this.login = login;
        this.password = password;
    }

    /**
     * An empty user that can be stored at once (the user token column may not be null).
     */
    public static UserDataObject newInstance() {
        return new UserDataObject("");
    }

    public Boolean isAdnaPostThreshold() {
        return adnaPostThreshold;
    }

    /**
     * True when the user holds a token the web service accepts: a user token, or an OAuth refresh
     * token from which an access token can be fetched.
     */
    public boolean hasValidServiceInfo() {
        return !StringUtils.isNullOrWhiteSpace(userToken) || !StringUtils.isNullOrWhiteSpace(refreshToken);
    }
}
