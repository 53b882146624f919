/*
 * Maps a fund account row with its id, name, icon, display flag and a parent account stored as a
 * foreign key. Because parent is foreign without auto refresh, a loaded account's parent holds
 * only its fundId until refreshed.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_fund_info")
public class FundAccount extends SyncRow {
    @DatabaseField(columnName = "cfundid", id = true)
    String fundId;
    @DatabaseField(columnName = "cacctname")
    String accountName;
    @DatabaseField(columnName = "cicoin")
    String icon;
    /** The parent account, whose id is the account kind ("3" credit card, "10" lent, "11" owed). */
    @DatabaseField(columnName = "cparent", foreign = true)
    FundAccount parent;
    /**
     * Starts at 1 for objects built in code; a row loaded from the table overwrites it.
     */
    @DatabaseField(columnName = "idisplay")
    int display = 1;

    /**
     * True only for parent ids "3" and "16"; null or any other id gives false, since equals is
     * called on the literals.
     */
    public static boolean isCreditTypeAccount(String parentFundId) {
        return "3".equals(parentFundId) || "16".equals(parentFundId);
    }

    public String getFundId() {
        return fundId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getIcon() {
        return icon;
    }

    public FundAccount getParent() {
        return parent;
    }
}
