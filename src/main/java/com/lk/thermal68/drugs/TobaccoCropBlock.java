/*
 * A crop block whose seed item is the tobacco seed.
 */
package com.lk.thermal68.drugs;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class TobaccoCropBlock extends CropBlock {
    public TobaccoCropBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    /**
     * The crop's seed comes from Tobacco.SEEDS.
     */
    @Override
    protected ItemLike m_6404_() {
        return Tobacco.SEEDS.get();
    }
}
