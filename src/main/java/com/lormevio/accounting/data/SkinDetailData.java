/*
 * The fields are public as well as having getters, so they can be written directly; there are no
 * setters or constructor.
 */
package com.lormevio.accounting.data;

/** A skin of the server's list: its id, name and download address. */
public class SkinDetailData {
    public int skinId;
    public String skinName;
    public String skinUrl;

    public int getSkinId() {
        return skinId;
    }

    public String getSkinName() {
        return skinName;
    }

    public String getSkinUrl() {
        return skinUrl;
    }
}
