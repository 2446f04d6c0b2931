/*
 * Represents one news-feed entry that Gson fills from JSON and that Android passes between
 * components as a Parcelable. Eleven Expose fields come from the service, and DateTimeEpoch,
 * LocalItemType and journey are held alongside them. All fourteen fields are written by
 * writeToParcel and read back in the same order by the Parcel constructor, which CREATOR calls.
 * Each nullable non-string value (the two URL lists, the contextual id and the item level) is
 * preceded in the parcel by a presence byte, so a null value comes back as null after the round
 * trip.
 */
package com.talvaria.android.vanguard.webservicepojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedItem implements Parcelable {

    /**
     * Fields without SerializedName use their own names as JSON keys under Gson's default naming,
     * so renaming Article, DateTime, Title, ImageUrls, InfoUrls or Pinned changes which key is
     * read.
     */
    @Expose private String Article;
    @Expose private String DateTime;
    @Expose private List<String> ImageUrls;
    @Expose private List<String> InfoUrls;
    /**
     * The JSON key ItemType fills RemoteType, and on the line after next the key Id fills
     * RemoteId.
     */
    @Expose @SerializedName("ItemType") private int RemoteType;
    @Expose private String Title;
    @Expose @SerializedName("Id") private long RemoteId;
    @Expose private boolean Pinned;
    @Expose @SerializedName ("ItemContextualId") private Long itemContextualId;
    @Expose @SerializedName("IsFirst") private boolean IsFirst = false;
    /**
     * As a boxed Integer, ItemLevel stays null when the key is missing, whereas the int and long
     * fields read 0.
     */
    @Expose @SerializedName("ItemLevel") @Nullable private Integer ItemLevel;

    private long DateTimeEpoch; //for local use only
    private int LocalItemType; //for local use only
    /**
     * Without Expose, a Gson that requires Expose skips this field, so the attached journey moves
     * only through the parcel.
     */
    private JourneyDataObject journey;

    // region getter/setter
    public String getArticle() {
        return Article;
    }

    public void setArticle(String article) {
        this.Article = article;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        this.DateTime = dateTime;
    }

    public List<String> getImageUrls() {
        return ImageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.ImageUrls = imageUrls;
    }

    public List<String> getInfoUrls() {
        return InfoUrls;
    }

    public void setInfoUrls(List<String> infoUrls) {
        this.InfoUrls = infoUrls;
    }

    public int getRemoteType() {
        return RemoteType;
    }

    public void setRemoteType(int remoteType) {
        this.RemoteType = remoteType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public long getRemoteId() {
        return RemoteId;
    }

    public void setRemoteId(long remoteId) {
        this.RemoteId = remoteId;
    }

    public boolean isPinned() {
        return Pinned;
    }

    public void setPinned(boolean pinned) {
        this.Pinned = pinned;
    }

    public Long getItemContextualId() {
        return itemContextualId;
    }

    public void setItemContextualId(Long itemContextualId) {
        this.itemContextualId = itemContextualId;
    }

    public boolean isFirst() {
        return IsFirst;
    }

    public void setFirst(boolean first) {
        IsFirst = first;
    }

    @Nullable
    public Integer getItemLevel() {
        return ItemLevel;
    }

    public void setItemLevel(@Nullable Integer itemLevel) {
        this.ItemLevel = itemLevel;
    }

    public long getDateTimeEpoch() {
        return DateTimeEpoch;
    }

    public void setDateTimeEpoch(long dateTimeEpoch) {
        this.DateTimeEpoch = dateTimeEpoch;
    }

    public int getLocalItemType() {
        return LocalItemType;
    }

    public void setLocalItemType(int localItemType) {
        this.LocalItemType = localItemType;
    }

    public JourneyDataObject getJourney() {
        return journey;
    }

    public void setJourney(JourneyDataObject journey) {
        this.journey = journey;
    }
    // endregion

    // region methods
    public NewsFeedItem() {
    }

    public NewsFeedItem(String article, String dateTime, List<String> imageUrls, List<String> infoUrls, int remoteType, String title, long remoteId, boolean pinned, Long itemContextualId, boolean isFirst, @Nullable Integer itemlevel, long dateTimeEpoch, int localItemType, JourneyDataObject journey) {
        Article = article;
        DateTime = dateTime;
        ImageUrls = imageUrls;
        InfoUrls = infoUrls;
        RemoteType = remoteType;
        Title = title;
        RemoteId = remoteId;
        Pinned = pinned;
        this.itemContextualId = itemContextualId;
        IsFirst = isFirst;
        ItemLevel = itemlevel;
        DateTimeEpoch = dateTimeEpoch;
        LocalItemType = localItemType;
        this.journey = journey;
    }
    // endregion

    // region Parcelable Overrides
    @Override
    public int describeContents() {
        // Returns 0 because the parcelled contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Article);
        parcel.writeString(DateTime);
        // Writes 0x00 alone for a null list, or 0x01 followed by the list; the constructor reads
        // this byte first to decide whether a list follows.
        if (ImageUrls == null) {
            parcel.writeByte((byte) (0x00));
        } else {
            parcel.writeByte((byte) (0x01));
            parcel.writeList(ImageUrls);
        }
        if (InfoUrls == null) {
            parcel.writeByte((byte) (0x00));
        } else {
            parcel.writeByte((byte) (0x01));
            parcel.writeList(InfoUrls);
        }
        parcel.writeInt(RemoteType);
        parcel.writeString(Title);
        parcel.writeLong(RemoteId);
        // Booleans travel as one byte, 1 for true and 0 for false, and are read back as "not
        // zero".
        parcel.writeByte((byte) (Pinned ? 0x01 : 0x00));

        if (itemContextualId == null) {
            parcel.writeByte((byte) (0x00));
        } else {
            parcel.writeByte((byte) (0x01));
            parcel.writeLong(itemContextualId);
        }
        parcel.writeByte((byte) (IsFirst ? 0x01 : 0x00));

        // The test is written the other way round from the ones above, but the byte meanings
        // match: 0x01 means an int follows and 0x00 means null.
        if (ItemLevel != null) {
            parcel.writeByte((byte) (0x01));
            parcel.writeInt(ItemLevel);
        } else {
            parcel.writeByte((byte) (0x00));
        }

        parcel.writeLong(DateTimeEpoch);
        parcel.writeInt(LocalItemType);
        // writeValue only handles types that Parcel knows how to marshal, so JourneyDataObject
        // must be one of them or this call throws at run time.
        parcel.writeValue(journey);
    }

    /**
     * The reads must follow the write order exactly; a new field needs a write and a read at the
     * same position, or every later value is read from the wrong bytes.
     */
    protected NewsFeedItem(Parcel in) {
        Article = in.readString();
        DateTime = in.readString();
        if (in.readByte() == 0x01) {
            ImageUrls = new ArrayList<String>();
            // A fresh list is allocated before readList because readList appends into the list it
            // is given.
            in.readList(ImageUrls, String.class.getClassLoader());
        } else {
            ImageUrls = null;
        }
        if (in.readByte() == 0x01) {
            InfoUrls = new ArrayList<String>();
            in.readList(InfoUrls, String.class.getClassLoader());
        } else {
            InfoUrls = null;
        }
        RemoteType = in.readInt();
        Title = in.readString();
        RemoteId = in.readLong();
        Pinned = in.readByte() != 0x00;

        // Here the test is on 0x00 rather than 0x01, so any non-zero byte counts as present; with
        // the 0 and 1 values that writeToParcel uses, both forms agree.
        if (in.readByte() == 0x00) {
            itemContextualId = null;
        } else {
            itemContextualId = in.readLong();
        }
        IsFirst = in.readByte() != 0x00;

        if (in.readByte() == 0x01) {
            ItemLevel = in.readInt();
        } else {
            ItemLevel = null;
        }

        DateTimeEpoch = in.readLong();
        LocalItemType = in.readInt();
        // Uses JourneyDataObject's class loader so that readValue can rebuild the object that
        // writeValue stored.
        journey = (JourneyDataObject) in.readValue(JourneyDataObject.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild instances;
     * createFromParcel delegates to the Parcel constructor, and newArray sizes typed arrays.
     */
    public static final Creator<NewsFeedItem> CREATOR = new Creator<NewsFeedItem>() {
        @Override
        public NewsFeedItem createFromParcel(Parcel in) {
            return new NewsFeedItem(in);
        }

        @Override
        public NewsFeedItem[] newArray(int size) {
            return new NewsFeedItem[size];
        }
    };
    // endregion
}
