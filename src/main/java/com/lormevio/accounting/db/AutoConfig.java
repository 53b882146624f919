/*
 * Maps one bk_charge_period_config row keyed by iconfig, with the fund and books ids it belongs
 * to; sync columns come from SyncRow.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_charge_period_config")
public class AutoConfig extends SyncRow {
    @DatabaseField(columnName = "iconfig", id = true)
    String configId;
    @DatabaseField(columnName = "ifunsid")
    String fundId;
    @DatabaseField(columnName = "cbooksid")
    String booksId;
}
