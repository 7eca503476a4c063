// Stand-in for TACZ's BlockData: a workbench's data, here the recipe tabs it shows.
package com.tacz.guns.resource.pojo.data.block;

import java.util.ArrayList;
import java.util.List;

public class BlockData {
    private List<TabConfig> tabs = new ArrayList<>();

    public List<TabConfig> getTabs() { return tabs; }
}
