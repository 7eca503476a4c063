/*
 * Adds one Jade tooltip line to looked-at torches and lanterns from the mod's fire blocks.
 * registerClient binds this same object as the provider for six block classes, and appendTooltip
 * then picks a branch by block. Burnt torches and unlit lanterns get a relighting hint. Lit ones
 * show a remaining-time estimate and share left, or a plain lit note when FireBlocks reports
 * burnout off for the level.
 */
package com.lk.thermal68.compat;

import com.lk.thermal68.fire.FireBlocks;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/** Jade HUD readouts for torches and lanterns: lit ones show the time and share left, burnt ones note how to relight them. */
@WailaPlugin
public class FireJade implements IWailaPlugin, IBlockComponentProvider {
    private static final ResourceLocation UID = new ResourceLocation("thermal68", "fire_time_left");

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(this, FireBlocks.BurningTorch.class);
        registration.registerBlockComponent(this, FireBlocks.BurningWallTorch.class);
        registration.registerBlockComponent(this, FireBlocks.BurntTorch.class);
        registration.registerBlockComponent(this, FireBlocks.BurntWallTorch.class);
        registration.registerBlockComponent(this, FireBlocks.OilLantern.class);
        registration.registerBlockComponent(this, FireBlocks.UnlitLantern.class);
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    /** Ticks as a rough duration, rounded to whole minutes and at least one. */
    private static String about(long ticks) {
        // 1200 ticks make a minute at 20 ticks per second, so 9000 ticks give 7.5, rounded to 8,
        // and 300 ticks round to 0 and are raised to 1.
        long minutes = Math.max(1, Math.round(ticks / 1200.0));
        if (minutes >= 60) {
            // Whole hours, with leftover minutes only when nonzero: 75 gives "about 1 h 15 min"
            // and 60 gives "about 1 h".
            return "about " + (minutes / 60) + " h" + (minutes % 60 > 0 ? " " + (minutes % 60) + " min" : "");
        }
        return "about " + minutes + " min";
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        BlockState state = accessor.getBlockState();
        // Read once and shared by both lit branches; when it is off, no stage math runs and the
        // branch returns after its single line.
        boolean burnout = FireBlocks.burnout(accessor.getLevel());

        if (FireBlocks.burntTorch(state)) {
            tooltip.add(Component.m_237113_("Burnt out: right-click to light").m_130940_(ChatFormatting.GRAY));
        } else if (FireBlocks.burningTorch(state)) {
            if (!burnout) {
                tooltip.add(Component.m_237113_("Lit (light burnout is off)").m_130940_(ChatFormatting.GOLD));
                return;
            }
            int stage = state.m_61143_(FireBlocks.TORCH_STAGE);
            int stageTicks = FireBlocks.torchStage(accessor.getLevel());
            // Counts the full stages still ahead after the current one, plus half of the current
            // stage as a midpoint guess. For example, stage 8 with 6000-tick stages gives 1 * 6000
            // + 3000 = 9000 ticks, shown as about 8 min.
            long left = (long) (9 - stage) * stageTicks + stageTicks / 2;
            // Steps of 10% per stage: stage 8 gives 20%, the highest value shown in red.
            int percent = Math.round(100f * (10 - stage) / 10f);
            tooltip.add(Component.m_237113_("Burns out in " + about(left) + " (" + percent + "% left)")
                    .m_130940_(percent <= 20 ? ChatFormatting.RED : ChatFormatting.GOLD));
        } else if (state.m_60734_() instanceof FireBlocks.UnlitLantern) {
            tooltip.add(Component.m_237113_("Out of oil: right-click with coal or charcoal").m_130940_(ChatFormatting.GRAY));
        } else if (state.m_60734_() instanceof FireBlocks.OilLantern) {
            if (!burnout) {
                tooltip.add(Component.m_237113_("Lit (light burnout is off)").m_130940_(ChatFormatting.GOLD));
                return;
            }
            int stage = state.m_61143_(FireBlocks.LANTERN_STAGE);
            int stageTicks = FireBlocks.lanternStage(accessor.getLevel());
            // Same estimate on an eight-stage scale: stage 6 leaves one full stage plus half the
            // current one.
            long left = (long) (7 - stage) * stageTicks + stageTicks / 2;
            // Steps of 12.5%, rounded: stage 6 gives 25%, the red threshold here.
            int percent = Math.round(100f * (8 - stage) / 8f);
            tooltip.add(Component.m_237113_("Oil: " + about(left) + " left (" + percent + "%)")
                    .m_130940_(percent <= 25 ? ChatFormatting.RED : ChatFormatting.GOLD));
        }
    }
}
