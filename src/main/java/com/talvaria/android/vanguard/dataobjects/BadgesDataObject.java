/*
 * Carries a badge's id, journey id, int-coded sharing flags, and level against maxLevel, and is
 * parcelled as six ints in a fixed order. Lombok generates the accessors and the no-argument and
 * all-argument constructors; the all-argument constructor takes the fields in declaration order.
 */
package com.talvaria.android.vanguard.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class BadgesDataObject implements Parcelable {

    private int badgeId;
    private int journeyId;
    private int shared;
    private int autoShared;
    private int level;
    private int maxLevel;

    /**
     * Reads the six ints in the same order writeToParcel writes them. Because every field is an
     * int, reordering only one side would silently swap values rather than fail.
     */
    protected BadgesDataObject(Parcel in) {
        badgeId = in.readInt();
        journeyId = in.readInt();
        shared = in.readInt();
        autoShared = in.readInt();
        level = in.readInt();
        maxLevel = in.readInt();
    }

    public static final Creator<BadgesDataObject> CREATOR = new Creator<BadgesDataObject>() {
        @Override
        public BadgesDataObject createFromParcel(Parcel in) {
            return new BadgesDataObject(in);
        }

        @Override
        public BadgesDataObject[] newArray(int size) {
            return new BadgesDataObject[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(badgeId);
        dest.writeInt(journeyId);
        dest.writeInt(shared);
        dest.writeInt(autoShared);
        dest.writeInt(level);
        dest.writeInt(maxLevel);
    }
}
