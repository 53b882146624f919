/*
 * Subscribes to SkinManageHelper's skin-list stream on an io thread and redraws the list on the
 * main thread for each emission, so the cached list can show before the server's. skins holds the
 * latest emission and is indexed by list position when a row is tapped. A tap downloads that
 * skin's file into the skin folder through DownloadService; once it is saved, its path goes to
 * d_2.a().a.
 */
package com.lormevio.accounting.jz.skin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.h.a.d_2;
import com.lormevio.accounting.data.SkinDetailData;
import com.lormevio.accounting.jz.DownloadService;
import com.lormevio.accounting.net.NetResponse;
import com.lormevio.accounting.net.data.SkinListData;
import com.lormevio.accounting.utils.AppLogger;
import com.lormevio.accounting.utils.ToastUtil;

import java.io.File;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/** The skins: the cached list first, then the server's; a tap downloads a skin and applies it. */
public class SkinActivity extends Activity {
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's rows, because both are filled from the same
     * emission; the clicked position indexes it directly.
     */
    private List<SkinDetailData> skins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                download(skins.get(position));
            }
        });
        setContentView(list);
        // The true passed to observeOn delays errors, so items already emitted are delivered
        // before an error; an error ends the stream and is only logged.
        SkinManageHelper.observeSkinList(this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Consumer<NetResponse<SkinListData>>() {
                    @Override
                    public void accept(NetResponse<SkinListData> response) throws Exception {
                        skins = response.getResult().getSkinList();
                        // Each emission replaces the rows rather than adding to them.
                        adapter.clear();
                        for (SkinDetailData skin : skins) {
                            adapter.add(skin.getSkinName());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        new AppLogger().d("load skins failed!", throwable);
                    }
                });
    }

    private void download(final SkinDetailData skin) {
        // The request keeps the defaults of visible, no overwrite and no validator, so a skin file
        // already in the folder is applied again without a new download.
        DownloadService.startDownload(this, new DownloadService.DownloadRequest(skin.getSkinUrl())
                .setSaveDir(SkinManageHelper.getSkinSaveDir(this))
                .setTitle(skin.getSkinName() + "皮肤")
                .setCallback(new DownloadService.DownloadCallback() {
                    @Override
                    public void onSuccess(File file) {
                        d_2.a().a(file.getAbsolutePath(), null);
                        ToastUtil.makeText(getApplicationContext(), "已应用" + skin.getSkinName() + "皮肤", Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
