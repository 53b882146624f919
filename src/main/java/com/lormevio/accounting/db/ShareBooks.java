/*
 * Maps bk_share_books rows by cbooksid with a name; it doesn't extend SyncRow, so it has none of
 * the sync columns.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_share_books")
public class ShareBooks {
    @DatabaseField(columnName = "cbooksid", id = true)
    String booksId;
    @DatabaseField(columnName = "cbooksname")
    String name;

    public String getName() {
        return name;
    }
}
