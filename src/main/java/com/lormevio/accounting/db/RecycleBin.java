/*
 * Maps bk_recycle_bin in two ways: RecycleBin with typed dates through SyncRow, and the nested Raw
 * with every column, dates included, as plain strings. Both use TABLE, so they read and write the
 * same rows.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * One recycle-bin entry: the deleted charge (type 0), account (1) or books (2) with id cid, and
 * the date it was deleted with (clientadddate), which the deleted rows share as their cwritedate.
 */
@DatabaseTable(tableName = RecycleBin.TABLE)
public class RecycleBin extends SyncRow {
    /**
     * Package-private constant used by both annotations, so the two mappings always name the same
     * table.
     */
    static final String TABLE = "bk_recycle_bin";

    @DatabaseField(columnName = "rid", id = true)
    String rid;
    @DatabaseField(columnName = "cid")
    String cid;
    @DatabaseField(columnName = "itype")
    int type;
    @DatabaseField(columnName = "clientadddate", dataType = DataType.DATE_STRING, format = DATE_FORMAT)
    Date addDate;

    /**
     * No-argument constructor for OrmLite, which creates loaded rows with it and then fills in the
     * fields.
     */
    RecycleBin() {
    }

    public RecycleBin(String userId, int type, String cid) {
        // A new entry gets a random UUID as rid; addDate, updateTime, version and operationType
        // stay null or 0 until set.
        this.rid = UUID.randomUUID().toString();
        this.userId = userId;
        this.type = type;
        this.cid = cid;
    }

    public String getRid() {
        return rid;
    }

    public String getCid() {
        return cid;
    }

    public int getType() {
        return type;
    }

    public Date getAddDate() {
        return addDate;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }

    @Override
    public String toString() {
        return "RecycleBin{rid=" + rid + ", cid=" + cid + ", type=" + type + "}";
    }

    /**
     * The same table for the sync, with the dates kept as their stored text.
     */
    @DatabaseTable(tableName = RecycleBin.TABLE)
    public static class Raw {
        @DatabaseField(columnName = "rid", id = true)
        public String rid;
        @DatabaseField(columnName = "cuserid")
        public String userId;
        @DatabaseField(columnName = "cid")
        public String cid;
        @DatabaseField(columnName = "itype")
        public int type;
        /**
         * Kept as the stored text rather than a Date, so reading or writing through Raw applies no
         * date format.
         */
        @DatabaseField(columnName = "clientadddate")
        public String addDate;
        @DatabaseField(columnName = "cwritedate")
        public String updateTime;
        @DatabaseField(columnName = "operatortype")
        public int operationType;
        @DatabaseField(columnName = "iversion")
        public long version;
    }
}
