/*
 * Maps a bk_loan row keyed by loanid: a target text, the target fund id and the other fund id, and
 * the id of the reminder it uses.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_loan")
public class LoanOwed extends SyncRow {
    @DatabaseField(columnName = "loanid", id = true)
    String loanId;
    @DatabaseField(columnName = "cetarget")
    String target;
    @DatabaseField(columnName = "ctargetfundid")
    String targetFundId;
    @DatabaseField(columnName = "cthefundid")
    String theFundId;
    @DatabaseField(columnName = "cremindid")
    String remindId;
}
