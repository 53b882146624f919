/*
 * Maps bk_credit_repayment rows keyed by crepaymentid, with only SyncRow's shared columns besides.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_credit_repayment")
public class CreditRepayment extends SyncRow {
    @DatabaseField(columnName = "crepaymentid", id = true)
    String id;
}
