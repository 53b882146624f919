/*
 * Maps bk_fund_bill_type rows keyed by cfundbillid, plus SyncRow's shared columns.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_fund_bill_type")
public class FundBillType extends SyncRow {
    @DatabaseField(columnName = "cfundbillid", id = true)
    String id;
}
