/*
 * Gson mapping for the notifications reply. UnconfirmedTripsResponse holds a Notifications object
 * under the key "notifications", which in turn carries the int "journeysPendingConfirm".
 */
package com.talvaria.android.vanguard.journeys.pending;

import com.google.gson.annotations.SerializedName;

public class UnconfirmedTripsResponseObject {

    public class UnconfirmedTripsResponse {

        @SerializedName("notifications")
        private UnconfirmedTripsResponseObject.Notifications notifications;

        public Notifications getNotifications() {
            return notifications;
        }

        public void setNotifications(Notifications notifications) {
            this.notifications = notifications;
        }
    }

    public class Notifications {

        @SerializedName("journeysPendingConfirm")
        private int journeysPendingConfirm;

        public int getJourneysPendingConfirm() {
            return journeysPendingConfirm;
        }

        public void setJourneysPendingConfirm(int journeysPendingConfirm) {
            this.journeysPendingConfirm = journeysPendingConfirm;
        }
    }
}
