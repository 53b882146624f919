/*
 * Holds one recycle-bin entry together with the display values loaded for it: the deleted charge,
 * fund account or books, the books name and sharing flag, member names, a date text and counts of
 * related rows. Only the RecycleBin is set at construction; every other field is filled through
 * its setter and stays null, false or 0 until then. Nothing here ties which of charge, fundAccount
 * and booksType is set to the entry's type.
 */
package com.lormevio.accounting.data;

import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.RecycleBin;
import com.lormevio.accounting.db.UserCharge;

/**
 * A recycle-bin entry with what its row shows: the deleted charge, account or books and the
 * counts of rows deleted with it.
 */
public class RecycleBinItem {
    /**
     * The only field fixed at construction; the rest may be filled in any order after it.
     */
    private final RecycleBin recycleBin;
    private UserCharge charge;
    private FundAccount fundAccount;
    private BooksType booksType;
    private String booksName;
    private boolean shareBooks;
    private String memberNames;
    /** The add date as yyyy-MM-dd. */
    private String date;
    private long chargeCount;
    private long loanCount;
    private long remindCount;
    /**
     * Read only through getPeriodCount, which adds it to transferCycleCount; it has no getter of
     * its own.
     */
    private long autoConfigCount;
    private long transferCycleCount;
    private long budgetCount;

    public RecycleBinItem(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
    }

    public RecycleBin getRecycleBin() {
        return recycleBin;
    }

    public UserCharge getCharge() {
        return charge;
    }

    public void setUserCharge(UserCharge charge) {
        this.charge = charge;
    }

    public FundAccount getFundAccount() {
        return fundAccount;
    }

    public void setFundAccount(FundAccount fundAccount) {
        this.fundAccount = fundAccount;
    }

    public BooksType getBooksType() {
        return booksType;
    }

    public void setBooksType(BooksType booksType) {
        this.booksType = booksType;
    }

    public String getBooksName() {
        return booksName;
    }

    public void setBooksName(String booksName) {
        this.booksName = booksName;
    }

    public boolean isShareBooks() {
        return shareBooks;
    }

    public void setSharedBooks(boolean shareBooks) {
        this.shareBooks = shareBooks;
    }

    public String getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(String memberNames) {
        this.memberNames = memberNames;
    }

    /** The memo's segment after the account: the members the charge was for. */
    public String getBillName() {
        // Returns the same field as getMemberNames, so setMemberNames changes both results.
        return memberNames;
    }

    public String getDate() {
        return date;
    }

    /**
     * Stores the text as given; getDate returns it unchanged, with no parsing or check of its
     * form.
     */
    public void setAddDateText(String date) {
        this.date = date;
    }

    public long getChargeCount() {
        return chargeCount;
    }

    public void setChargeCount(long chargeCount) {
        this.chargeCount = chargeCount;
    }

    public long getLoanCount() {
        return loanCount;
    }

    public void setLoanCount(long loanCount) {
        this.loanCount = loanCount;
    }

    public long getRemindCount() {
        return remindCount;
    }

    public void setRemindCount(long remindCount) {
        this.remindCount = remindCount;
    }

    public void setAutoConfigCount(long autoConfigCount) {
        this.autoConfigCount = autoConfigCount;
    }

    public void setTransferCycleCount(long transferCycleCount) {
        this.transferCycleCount = transferCycleCount;
    }

    /** Auto configs and transfer cycles are both 周期记账. */
    public long getPeriodCount() {
        // Two auto configs and one transfer cycle give 3; a count never set adds 0.
        return autoConfigCount + transferCycleCount;
    }

    public long getBudgetCount() {
        return budgetCount;
    }

    public void setBudgetCount(long budgetCount) {
        this.budgetCount = budgetCount;
    }
}
