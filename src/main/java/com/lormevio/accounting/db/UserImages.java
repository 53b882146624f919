/*
 * Maps bk_user_images rows keyed by cimageid, plus SyncRow's columns.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_user_images")
public class UserImages extends SyncRow {
    @DatabaseField(columnName = "cimageid", id = true)
    String id;
}
