/*
 * Maps one books row keyed by cbooksid, with its name, colour text and parent type; all are
 * read-only through getters and filled by OrmLite on load.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_books_type")
public class BooksType extends SyncRow {
    @DatabaseField(columnName = "cbooksid", id = true)
    String booksId;
    @DatabaseField(columnName = "cbooksname")
    String name;
    /** One colour, or a comma-separated list such as "#a,#b". */
    @DatabaseField(columnName = "cbookscolor")
    String color;
    @DatabaseField(columnName = "iparenttype")
    int parentType;

    public String getBooksId() {
        return booksId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returned exactly as stored; a comma-separated list is not split here.
     */
    public String getColor() {
        return color;
    }

    public int getParentType() {
        return parentType;
    }
}
