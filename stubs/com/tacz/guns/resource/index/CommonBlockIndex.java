// Stand-in for TACZ's CommonBlockIndex: a loaded workbench block, with its data.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.block.BlockData;

public class CommonBlockIndex {
    private final BlockData data = new BlockData();

    public BlockData getData() { return data; }
}
