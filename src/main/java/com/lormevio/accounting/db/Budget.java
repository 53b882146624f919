/*
 * Maps a bk_budget row keyed by ibid, linked to its books by cbooksid; no accessors are defined.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_budget")
public class Budget extends SyncRow {
    @DatabaseField(columnName = "ibid", id = true)
    String budgetId;
    @DatabaseField(columnName = "cbooksid")
    String booksId;
}
