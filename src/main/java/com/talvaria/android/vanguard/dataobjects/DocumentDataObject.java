/*
 * Holds a stored document's key, type, status, processing and creation times, owning user and raw
 * image bytes, with Lombok-generated accessors and constructors.
 */
package com.talvaria.android.vanguard.dataobjects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class DocumentDataObject {

    /**
     * Lombok accessors are suppressed so that the key is reached only through getDbPrimaryKey and
     * setDbPrimaryKey.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private int documentPrimaryKey;
    private int docType;
    private int docStatus;
    private long lastProcessAttemptTime;
    /**
     * Likewise reached only through getDocumentCreatedTime and setDocumentCreatedTime.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private long docCreatedTime;
    private int userId;
    private byte[] rawDocImageData;

    public long getDocumentCreatedTime() {
        return docCreatedTime;
    }

    public void setDocumentCreatedTime(long docCreatedTime) {
        this.docCreatedTime = docCreatedTime;
    }

    public void setDbPrimaryKey(int dbPrimaryKey) {
        this.documentPrimaryKey = dbPrimaryKey;
    }

    public int getDbPrimaryKey() {
        return documentPrimaryKey;
    }
}
