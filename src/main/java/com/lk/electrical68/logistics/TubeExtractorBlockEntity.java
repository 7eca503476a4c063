package com.lk.electrical68.logistics;

import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

/**
 * Once a second, takes one stack from a container beside it and sends it down a touching tube
 * to the nearest auto seller. A stack the seller refuses stays in the container.
 */
public class TubeExtractorBlockEntity extends BlockEntity {

    public TubeExtractorBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.TUBE_EXTRACTOR_BE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos) {
        if (level.m_46467_() % 20 != 0) return;
        // The nearest seller over every touching tube.
        Tubes.Seller seller = null;
        for (Direction d : Direction.values()) {
            Tubes.Seller s = Tubes.nearestSeller(level, pos.m_121945_(d));
            if (s != null && (seller == null || s.tubes() < seller.tubes())) seller = s;
        }
        if (seller == null) return;
        for (Direction d : Direction.values()) {
            BlockEntity box = level.m_7702_(pos.m_121945_(d));
            if (box == null || box instanceof AutoSellerBlockEntity) continue;
            // Only what the seller takes leaves the container.
            if (AutoSellerBlockEntity.take(box.getCapability(ForgeCapabilities.ITEM_HANDLER, d.m_122424_()).orElse(null),
                    seller.seller(), seller.tubes())) return;
        }
    }
}
