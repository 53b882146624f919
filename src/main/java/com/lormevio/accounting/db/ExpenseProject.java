/*
 * Maps bk_expense_project rows keyed by cprojectid, plus SyncRow's shared columns.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_expense_project")
public class ExpenseProject extends SyncRow {
    @DatabaseField(columnName = "cprojectid", id = true)
    String id;
}
