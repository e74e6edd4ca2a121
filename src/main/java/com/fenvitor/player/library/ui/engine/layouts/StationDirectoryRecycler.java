/*
 * Directory row holding a titled list of stations that bind shows as a horizontal strip; the flag
 * decides whether its separator is visible.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import java.util.List;

class StationDirectoryRecycler extends StationDirectoryElement {

    private boolean showSeparator;
    private List<StationDirectoryInfo> list;

    public List<StationDirectoryInfo> getList() {
        return list;
    }

    public void setList(List<StationDirectoryInfo> list) {
        this.list = list;
    }

    StationDirectoryRecycler(String text, List<StationDirectoryInfo> list, boolean showSeparator) {
        super(text);
        // Kept by reference, not copied.
        this.list = list;
        this.showSeparator = showSeparator;
    }

    boolean isShowSeparator() {
        return showSeparator;
    }
}
