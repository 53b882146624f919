/*
 * Gson target for the skin-list payload; SkinActivity reads skinList to fill its rows.
 */
package com.lormevio.accounting.net.data;

import com.lormevio.accounting.data.SkinDetailData;

import java.util.List;

public class SkinListData {
    public List<SkinDetailData> skinList;

    public List<SkinDetailData> getSkinList() {
        return skinList;
    }
}
