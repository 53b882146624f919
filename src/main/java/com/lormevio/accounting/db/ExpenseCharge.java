/*
 * Maps bk_expense_charge rows keyed by cexpensechargeid; besides the key, only SyncRow's shared
 * columns.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_expense_charge")
public class ExpenseCharge extends SyncRow {
    @DatabaseField(columnName = "cexpensechargeid", id = true)
    String id;
}
