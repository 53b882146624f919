/*
 * Maps a bk_remind row with its name, memo, type, state and start time; only the state can be
 * changed through a method.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** A reminder: type 2 credit card, 3 money lent, 4 money owed, others general; state 1 is on. */
@DatabaseTable(tableName = "bk_remind")
public class Remind extends SyncRow {
    @DatabaseField(columnName = "cremindid", id = true)
    String remindId;
    @DatabaseField(columnName = "cremindname")
    String name;
    @DatabaseField(columnName = "cmemo")
    String memo;
    @DatabaseField(columnName = "itype")
    int type;
    @DatabaseField(columnName = "istate")
    int state;
    /**
     * Stored as text in SyncRow's DATE_FORMAT, like cwritedate, so the start time keeps its
     * milliseconds.
     */
    @DatabaseField(columnName = "cstartdate", dataType = DataType.DATE_STRING, format = DATE_FORMAT)
    Date time;

    public String getRemindId() {
        return remindId;
    }

    public String getName() {
        return name;
    }

    public String getMemo() {
        return memo;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is accepted; the change reaches the table only when the row is saved through a DAO.
     */
    public void setState(int state) {
        this.state = state;
    }

    public Date getTime() {
        return time;
    }
}
