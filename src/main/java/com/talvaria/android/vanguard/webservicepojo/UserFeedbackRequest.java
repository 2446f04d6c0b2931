package com.talvaria.android.vanguard.webservicepojo;

/**
 * Sends the rating and comment of the user.
 */
public class UserFeedbackRequest extends GenericUserRequest {

    private int rating;
    private String feedback;

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
