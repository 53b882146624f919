/*
 * Builds the screen in code and loads the user's bin items through RecycleBinService on a worker
 * thread. onSelect keeps the delete button in step with the adapter's selection. It runs on a
 * RecycleBinSelectEvent from the bus and is also called directly, with null, after each change
 * this class makes. Deleting marks the selected ids and then reloads the list.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lormevio.accounting.adapter.RecycleBinAdapter;
import com.lormevio.accounting.data.RecycleBinItem;
import com.lormevio.accounting.event.RecycleBinSelectEvent;
import com.lormevio.accounting.service.ServiceFactory;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The recycle bin: the current user's entries. The manage button switches manage mode, in which
 * the delete button deletes the selected entries.
 */
public class RecycleBinActivity extends Activity {
    private RecycleBinAdapter adapter;
    private Button manage;
    private Button delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        manage = new Button(this);
        manage.setText("管理");
        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering or leaving manage mode clears the selection first, so the count
                // onSelect shows starts at zero.
                boolean manageMode = !adapter.isManageMode();
                adapter.clearSelection();
                adapter.setManageMode(manageMode);
                manage.setText(manageMode ? "完成" : "管理");
                onSelect(null);
            }
        });
        delete = new Button(this);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        ListView list = new ListView(this);
        adapter = new RecycleBinAdapter(this);
        list.setAdapter(adapter);
        root.addView(manage);
        root.addView(delete);
        root.addView(list);
        setContentView(root);
        // Sets the delete button's visibility and label before any items load; adapter and delete
        // must already exist, because onSelect reads both.
        onSelect(null);
        // Registered here and unregistered in onDestroy; onSelect names no thread mode, so it runs
        // on the thread that posts the event.
        JZApp.getEBus().register(this);
        load();
    }

    @Override
    protected void onDestroy() {
        JZApp.getEBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onSelect(RecycleBinSelectEvent event) {
        // Example: in manage mode with three rows ticked, the button is enabled and shows 3;
        // outside manage mode it is hidden whatever the count.
        int count = adapter.getSelectedRids().size();
        delete.setVisibility(adapter.isManageMode() ? View.VISIBLE : View.GONE);
        delete.setEnabled(count > 0);
        delete.setText("删除(" + count + ")");
    }

    private void load() {
        ServiceFactory.getInstance().getRecycleBinService()
                .listRecycleBinItems(this, JZApp.getCurrentUser().getUserId())
                .compose(JZApp.<List<RecycleBinItem>>workerSThreadChange())
                .subscribe(new Consumer<List<RecycleBinItem>>() {
                    @Override
                    public void accept(List<RecycleBinItem> items) throws Exception {
                        // Runs on the main thread because of workerSThreadChange; onSelect follows
                        // because the new items may change the selection.
                        adapter.setItems(items, true);
                        onSelect(null);
                    }
                });
    }

    private void deleteSelected() {
        // The selection is copied to an array at call time; the returned count is ignored and the
        // list is reloaded instead.
        ServiceFactory.getInstance().getRecycleBinService()
                .markDeleted(this, JZApp.getCurrentUser().getUserId(), adapter.getSelectedRids().toArray(new String[0]))
                .compose(JZApp.<Integer>workerSThreadChange())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer count) throws Exception {
                        load();
                    }
                });
    }
}
