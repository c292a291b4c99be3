/*
 * Pairs one AMap search result with a selection flag that starts false, so a place list can mark
 * the chosen row without changing the result itself.
 */
package com.zalmevel.teams.app.cooperation.Module;

import com.amap.api.services.core.PoiItem;

/**
 * 地点列表中的一个地点, 以及它是否被选中
 */
public class PoiSelect {
    private PoiItem poiItem;
    private boolean select;

    public PoiItem getPoiItem() {
        return poiItem;
    }

    public void setPoiItem(PoiItem poiItem) {
        this.poiItem = poiItem;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
