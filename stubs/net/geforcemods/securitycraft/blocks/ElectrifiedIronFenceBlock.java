// Stand-in for SecurityCraft's ElectrifiedIronFenceBlock: an entity inside it is hurt with SecurityCraft's electricity damage.
package net.geforcemods.securitycraft.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every entity inside is hurt for 1.0 with a new electricity damage type, whoever it is;
 * SecurityCraft's fence checks the owner and converts creepers instead.
 */
public class ElectrifiedIronFenceBlock extends Block {
    public ElectrifiedIronFenceBlock(Properties properties) { super(properties); }

    /** entityInside */
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) { hurtOrConvertEntity(this, state, level, pos, entity); }

    public static void hurtOrConvertEntity(Block block, BlockState state, Level level, BlockPos pos, Entity entity) {
        entity.m_6469_(new DamageSource(Holder.m_205709_(new DamageType("securitycraft.electricity", 0.1F))), 1.0F);
    }
}
