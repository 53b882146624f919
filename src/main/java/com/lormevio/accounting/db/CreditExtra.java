/*
 * Maps bk_user_credit rows, whose id the database generates, linking a fund account id to a
 * reminder id.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_user_credit")
public class CreditExtra extends SyncRow {
    @DatabaseField(columnName = "id", generatedId = true)
    Long id;
    @DatabaseField(columnName = "cfundid")
    String fundId;
    @DatabaseField(columnName = "cremindid")
    String remindId;
}
