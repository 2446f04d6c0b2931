/*
 * Adds three quote fields to GenericResponse, filled by Gson from the lowercase JSON keys
 * discountamount, promocode and quoteurl and read or replaced through plain accessors.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PolicyQuoteResponse extends GenericResponse {
    /**
     * An int field, so a reply without discountamount reads as 0, the same as a zero discount.
     */
    @Expose
    @SerializedName("discountamount")
    private int discountamount;

    @Expose
    @SerializedName("promocode")
    private String promocode;

    /**
     * @return The discountamount
     */
    public int getDiscountamount() {
        return discountamount;
    }

    /**
     * @param discountamount The discountamount
     */
    public void setDiscountamount(int discountamount) {
        this.discountamount = discountamount;
    }

    /**
     * @return The promocode
     */
    public String getPromocode() {
        return promocode;
    }

    /**
     * @param promocode The promocode
     */
    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    /**
     * This field is declared after the accessors above, which does not matter to Gson because it
     * matches fields by annotation and name, not by position.
     */
    @Expose
    @SerializedName("quoteurl")
    private String quoteurl;

    /**
     * @return The quoteurl
     */
    public String getQuoteurl() {
        return quoteurl;
    }

    /**
     * @param quoteurl The quoteurl
     */
    public void setQuoteurl(String quoteurl) {
        this.quoteurl = quoteurl;
    }
}
