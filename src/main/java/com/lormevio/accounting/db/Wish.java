/*
 * Maps bk_wish rows keyed by cwishid, plus SyncRow's columns.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_wish")
public class Wish extends SyncRow {
    @DatabaseField(columnName = "cwishid", id = true)
    String id;
}
