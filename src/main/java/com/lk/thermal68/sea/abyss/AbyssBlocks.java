/*
 * Registers four abyssal seafloor blocks, each paired with a block item, and defines custom
 * behaviour for three of them. The static RegistryObject fields stay null until init runs, so
 * nothing may read them earlier. Vent, seep and brine effects each first check a named SeaTypes
 * switch ("vents", "seeps", "brine"). Vent and brine damage is paced by the level's game time
 * modulo 10. Seep eruptions instead depend on a 1 in 2 roll on each random tick.
 */
package com.lk.thermal68.sea.abyss;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.sea.SeaItems;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SandBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

/** Abyssal biome blocks: sand, hydrothermal vents, methane seeps and brine pools.
 *  Each block is registered together with its block item. */
public final class AbyssBlocks {

    /**
     * Set once by init; each holds a deferred handle whose get() yields the block only after
     * registration has happened.
     */
    public static RegistryObject<Block> SAND, VENT, SEEP, BRINE;

    private AbyssBlocks() {}

    public static void init() {
        // The integer passed to SandBlock precedes the properties and is a fixed colour value for
        // this sand.
        SAND = block("abyssal_sand",
                () -> new SandBlock(0x2A2A30, BlockBehaviour.Properties
                        .m_284310_().m_284180_(MapColor.f_283927_).m_60978_(0.6f).m_60918_(SoundType.f_56746_)));
        // The light level lambda ignores the state, so every vent emits level 6.
        VENT = block("hydrothermal_vent",
                () -> new VentBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                        .m_60978_(2.5f).m_60918_(SoundType.f_56718_).m_60953_(s -> 6).m_60999_()));
        SEEP = block("methane_seep",
                () -> new SeepBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283818_)
                        .m_60978_(1.5f).m_60918_(SoundType.f_154659_).m_60977_()));
        BRINE = block("brine",
                () -> new BrineBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283864_)
                        .m_60978_(100f).m_60910_().m_222994_().m_280170_()));
    }

    /**
     * Registers the block, then an item of the same name; ro.get() sits inside the item supplier
     * so it is resolved only when the item is built, after the block exists.
     */
    private static RegistryObject<Block> block(String name, Supplier<Block> block) {
        RegistryObject<Block> ro = Thermal68.BLOCKS.register(name, block);
        SeaItems.reg(name, null, () -> new BlockItem(ro.get(), new Item.Properties()));
        return ro;
    }

    /** Hydrothermal vent: a glowing black smoker that puffs smoke when uncovered
     *  and scalds living entities standing on it. */
    public static class VentBlock extends Block {
        VentBlock(Properties p) { super(p); }
        @Override public void m_214162_(BlockState s, Level level, BlockPos pos, RandomSource r) {
            // Smoke rises only when the block above is not another vent, which keeps stacked vents
            // from smoking mid-column, and then only on a 1 in 2 roll; it starts 1.1 above the top
            // centre with upward speed 0.07.
            if (!level.m_8055_(pos.m_7494_()).m_60713_(this) && r.m_188503_(2) == 0)
                level.m_6485_(ParticleTypes.f_123778_, true,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 0, 0.07, 0);
        }

        /** Standing on the vent burns every 10 ticks while vents are enabled. */
        @Override public void m_141947_(Level level, BlockPos pos, BlockState state, Entity e) {
            // The game-time test makes the 3 damage land at most once per 10 ticks, e.g. at times
            // 100 and 110 but not 105.
            if (!level.f_46443_ && e instanceof LivingEntity le && SeaTypes.on("vents") && level.m_46467_() % 10 == 0)
                le.m_6469_(level.m_269111_().m_269047_(), 3f);
            // Calling the parent keeps default step-on handling after the burn.
            super.m_141947_(level, pos, state, e);
        }
    }

    /** Methane seep: gas weeping up through the sediment. On random ticks it can
     *  erupt, throwing nearby entities upward and blinding them briefly. */
    public static class SeepBlock extends Block {
        SeepBlock(Properties p) { super(p); }
        @Override public void m_214162_(BlockState s, Level level, BlockPos pos, RandomSource r) {
            // One in three calls emits a single particle at a random point over the top face,
            // moving upward at 0.2.
            if (r.m_188503_(3) == 0) level.m_7106_(ParticleTypes.f_123774_,
                    pos.m_123341_() + r.m_188500_(), pos.m_123342_() + 1.05, pos.m_123343_() + r.m_188500_(), 0, 0.2, 0);
        }
        @Override public void m_213898_(BlockState s, ServerLevel level, BlockPos pos, RandomSource r) {
            // Exits unless seeps are enabled and a 1 in 2 roll passes, so an enabled seep erupts
            // on about half its random ticks.
            if (!SeaTypes.on("seeps") || r.m_188503_(2) != 0) return;
            // The eruption: a burst of bubbles and sound, then everything above is kicked upward
            level.m_8767_(ParticleTypes.f_123774_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.5,
                    pos.m_123343_() + 0.5, 120, 0.6, 2.5, 0.6, 0.3);
            level.m_8767_(ParticleTypes.f_123796_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.5,
                    pos.m_123343_() + 0.5, 40, 0.5, 1.5, 0.5, 0.05);
            level.m_5594_(null, pos, SoundEvents.f_11774_,
                    SoundSource.BLOCKS, 2f, 0.5f);
            // The box is the block cube grown 1.5 sideways and then extended 7 up, so a seep at
            // (0,64,0) hits entities within x and z from -1.5 to 2.5 and y from 64 to 72.
            for (LivingEntity le : level.m_45976_(LivingEntity.class,
                    new AABB(pos).m_82377_(1.5, 0, 1.5).m_82363_(0, 7, 0))) {
                // Adds 1.0 of upward motion and sets the flag right after it, so the push is
                // marked on the entity.
                le.m_5997_(0, 1.0, 0); le.f_19864_ = true;
                // Effect lasts 80 ticks at amplifier 0.
                le.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0));
                if (le instanceof ServerPlayer sp)
                    sp.m_5661_(Component.m_237113_("A methane seep erupts under you!")
                            .m_130940_(ChatFormatting.GOLD), true);
            }
        }
    }

    /** Brine pool: a water-logged, non-colliding block of hypersaline brine. Being
     *  inside it poisons, weakens, drains air and drains the player's oxygen. */
    public static class BrineBlock extends Block {
        BrineBlock(Properties p) { super(p); }
        /**
         * Reports a water source state so the block behaves as submerged.
         */
        @Override public FluidState m_5888_(BlockState s) { return Fluids.f_76193_.m_76068_(false); }
        @Override public VoxelShape m_5939_(BlockState s, BlockGetter g, BlockPos p,
                                            CollisionContext c) { return Shapes.m_83040_(); }
        @Override public RenderShape m_7514_(BlockState s) { return RenderShape.MODEL; }

        @Override public void m_7892_(BlockState s, Level level, BlockPos pos, Entity e) {
            if (level.f_46443_ || !(e instanceof LivingEntity le) || !SeaTypes.on("brine")) return;
            // Limits every effect below to at most once per 10 ticks of game time.
            if (level.m_46467_() % 10 != 0) return;
            le.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 2));       // poison
            le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1));        // weakness
            // Removes 60 air, floored at -20: air 300 becomes 240, and air 10 becomes -20 instead
            // of -50.
            le.m_20301_(Math.max(-20, le.m_20146_() - 60));                        // you cannot breathe this
            if (e instanceof ServerPlayer sp) {
                // A default of -1 means players without a positive reading are skipped, so oxygen
                // is only ever lowered, never set from nothing.
                float o = PainData.get(sp, "getOxygen", -1f);
                // Subtracts 8 per pulse with a floor of 0: 20 becomes 12, and 5 becomes 0.
                if (o > 0) PainData.set(sp, "setOxygen", Math.max(0f, o - 8f));
                // Since 40 is a multiple of 10, the warning shows on every fourth pulse, at times
                // 0, 40, 80 and so on.
                if (level.m_46467_() % 40 == 0) sp.m_5661_(Component.m_237113_(
                        "Brine! It burns, and there's no air in it: get out!").m_130940_(ChatFormatting.DARK_RED), true);
            }
        }
    }
}
