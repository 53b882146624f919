/*
 * Maps a bk_transfer_cycle row keyed by icycleid with the outgoing and incoming account ids, held
 * as plain ids rather than foreign objects.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_transfer_cycle")
public class TransferCycle extends SyncRow {
    @DatabaseField(columnName = "icycleid", id = true)
    String cycleId;
    @DatabaseField(columnName = "ctransferoutaccountid")
    String outAccountId;
    @DatabaseField(columnName = "ctransferinaccountid")
    String inAccountId;
}
