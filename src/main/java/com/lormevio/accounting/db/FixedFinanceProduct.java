/*
 * Maps bk_fixed_finance_product rows keyed by cprodid; everything else comes from SyncRow's
 * columns.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_fixed_finance_product")
public class FixedFinanceProduct extends SyncRow {
    @DatabaseField(columnName = "cprodid", id = true)
    String id;
}
