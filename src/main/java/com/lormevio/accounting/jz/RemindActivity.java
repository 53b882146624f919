/*
 * Queries the reminder table directly on the main thread in onCreate and hands the rows to the
 * adapter; a query error is only logged and leaves the list empty.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lormevio.accounting.adapter.RemindAdapter;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.utils.AppLogger;

/** The current user's reminders that are not deleted. */
public class RemindActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        RemindAdapter adapter = new RemindAdapter(this);
        list.setAdapter(adapter);
        setContentView(list);
        try {
            // and(2) joins the two clauses before it, so a row must belong to the user and have an
            // operatortype other than 2.
            adapter.setItems(DBHelper.getInstance(this).getRemindDao().queryBuilder().where()
                    .eq("cuserid", JZApp.getCurrentUser().getUserId()).ne("operatortype", 2).and(2).query(), true);
        } catch (Exception e) {
            new AppLogger().error("load reminds failed!", e);
        }
    }
}
