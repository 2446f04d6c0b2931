/*
 * Holds one integer key and one double value, which can be written to and rebuilt from a Parcel
 * through writeToParcel and CREATOR.
 */
package com.talvaria.android.vanguard.webservicepojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sub-score of a journey: the score type and its value. Parcelable so journey objects can
 * carry their sub-scores in a Parcel.
 */
public class SubScoreKeyValuePair implements Parcelable {

    private int key;
    private double value;

    /**
     * Leaves key at 0 and value at 0.0 until the setters are called.
     */
    public SubScoreKeyValuePair() {
    }

    /**
     * Reads in the same order writeToParcel writes, an int and then a double; changing one order
     * without the other scrambles both values.
     */
    protected SubScoreKeyValuePair(Parcel in) {
        key = in.readInt();
        value = in.readDouble();
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeDouble(value);
    }

    /**
     * Parcel looks up this static CREATOR field to rebuild instances; newArray only allocates an
     * empty array of the given size.
     */
    public static final Creator<SubScoreKeyValuePair> CREATOR = new Creator<SubScoreKeyValuePair>() {
        @Override
        public SubScoreKeyValuePair createFromParcel(Parcel in) {
            return new SubScoreKeyValuePair(in);
        }

        @Override
        public SubScoreKeyValuePair[] newArray(int size) {
            return new SubScoreKeyValuePair[size];
        }
    };
}
