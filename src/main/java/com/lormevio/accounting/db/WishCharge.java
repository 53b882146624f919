/*
 * Maps bk_wish_charge rows keyed by cwishchargeid, plus SyncRow's columns.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_wish_charge")
public class WishCharge extends SyncRow {
    @DatabaseField(columnName = "cwishchargeid", id = true)
    String id;
}
