/*
 * Maps a bill type row keyed by cbillid with its name, icon and colour text, read-only through
 * getters; UserCharge carries one for display.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_user_bill_type")
public class UserBillType extends SyncRow {
    @DatabaseField(columnName = "cbillid", id = true)
    String billId;
    @DatabaseField(columnName = "cname")
    String name;
    @DatabaseField(columnName = "ccoin")
    String icon;
    @DatabaseField(columnName = "ccolor")
    String color;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }
}
