/*
 * Base class giving mapped tables the four columns cuserid, operatortype, cwritedate and iversion,
 * with getters and setters for stamping rows before they are saved. The fields are
 * package-private, so subclasses in db set them directly, as RecycleBin's constructor does.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * The columns every synced table shares: owner, operation type (0 new, 1 changed, 2 deleted),
 * write date (text in DateFormats.writeDateFormat(), so raw SQL can match it) and version.
 */
public abstract class SyncRow {
    /**
     * Fixed-width and zero-padded down to milliseconds, so ordering the text gives the same order
     * as the times and SQL string comparison works.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    @DatabaseField(columnName = "cuserid")
    String userId;
    @DatabaseField(columnName = "operatortype")
    int operationType;
    /**
     * DATE_STRING keeps the column as text in DATE_FORMAT rather than as a number.
     */
    @DatabaseField(columnName = "cwritedate", dataType = DataType.DATE_STRING, format = DATE_FORMAT)
    Date updateTime;
    @DatabaseField(columnName = "iversion")
    long version;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
