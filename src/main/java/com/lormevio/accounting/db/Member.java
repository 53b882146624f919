/*
 * Maps a bk_member row with the member id as key and a name, plus SyncRow's columns.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_member")
public class Member extends SyncRow {
    @DatabaseField(columnName = "cmemberid", id = true)
    String memberId;
    @DatabaseField(columnName = "cname")
    String name;
}
