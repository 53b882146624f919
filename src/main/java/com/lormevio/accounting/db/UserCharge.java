/*
 * Maps one charge row: amount, memo, books id, bill type id, card id and its fund account. Loading
 * a charge also loads its fund account row, while userBillType is filled only through its setter.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_user_charge")
public class UserCharge extends SyncRow {
    @DatabaseField(columnName = "ichargeid", id = true)
    String chargeId;
    @DatabaseField(columnName = "ibillid")
    String billId;
    /**
     * A double, so sums of amounts can pick up binary rounding error.
     */
    @DatabaseField(columnName = "imoney")
    double money;
    @DatabaseField(columnName = "cmemo")
    String memo;
    @DatabaseField(columnName = "cbooksid")
    String booksId;
    /**
     * foreignAutoRefresh makes OrmLite run an extra query per loaded charge; that account's own
     * parent is then filled with its id only.
     */
    @DatabaseField(columnName = "ifunsid", foreign = true, foreignAutoRefresh = true)
    FundAccount fundAccount;
    @DatabaseField(columnName = "ccardid")
    String cardId;
    /** Looked up for display, not stored. */
    UserBillType userBillType;

    public String getChargeId() {
        return chargeId;
    }

    public String getBillId() {
        return billId;
    }

    public double getMoney() {
        return money;
    }

    public String getMemo() {
        return memo;
    }

    public String getBooksId() {
        return booksId;
    }

    public FundAccount getFundAccount() {
        return fundAccount;
    }

    public UserBillType getUserBillType() {
        return userBillType;
    }

    public void setUserBillType(UserBillType userBillType) {
        this.userBillType = userBillType;
    }
}
