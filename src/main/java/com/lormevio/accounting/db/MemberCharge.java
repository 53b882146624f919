/*
 * Maps bk_member_charge rows linking a charge id to a member id; it declares its own sync columns
 * instead of extending SyncRow.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** A charge's share of a member; it has no cuserid column of its own. */
@DatabaseTable(tableName = "bk_member_charge")
public class MemberCharge {
    /**
     * No id column is declared, so OrmLite's update, deleteById and queryForId cannot be used for
     * this class.
     */
    @DatabaseField(columnName = "ichargeid")
    String chargeId;
    @DatabaseField(columnName = "cmemberid")
    String memberId;
    @DatabaseField(columnName = "operatortype")
    int operationType;
    @DatabaseField(columnName = "cwritedate", dataType = DataType.DATE_STRING, format = SyncRow.DATE_FORMAT)
    Date updateTime;
    @DatabaseField(columnName = "iversion")
    long version;
}
