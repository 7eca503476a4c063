/*
 * Tracks, for each server level, how long each powered light has been lit and which lights have
 * burnt out, and saves both with the level. Every 20 ticks the level-tick handler walks the grid's
 * foreign-powered positions and adds 20 to each lit light's count. Once a count reaches the scaled
 * life, the light moves to the burnt set, is switched off and a sound plays. A high-priority
 * right-click handler blocks use of burnt lights, and lets a held Light Bulb clear both records
 * and relight the block if it is powered. register must be called once to hook both handlers up.
 */
package com.lk.electrical68.grid;

import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.WorldSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Per-level light-bulb state. Bulbs only wear out when the world has burn-out
 * on; while it's off a lit bulb never wears out. Burnt bulbs stay in the
 * socket — right-click with a Light Bulb replaces them.
 */
public final class Bulbs extends SavedData {

    /**
     * Lit ticks allowed before burn-out at a duration of 1; tick scales it, so a duration of 0.5
     * gives 216000.
     */
    public static final long LIFE_TICKS = 432000L;

    /**
     * Accumulated lit ticks per position, always in steps of 20; tick removes a position from here
     * when it moves it into burnt, and onUse clears both.
     */
    private final Map<BlockPos, Long> lit = new HashMap<>();
    private final Set<BlockPos> burnt = new HashSet<>();

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Bulbs::tick);
        // HIGHEST priority lets this cancel the click before lower-priority handlers run.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, Bulbs::onUse);
    }

    /**
     * Returns this level's instance stored under that name, creating an empty one or reading the
     * saved tag through load.
     */
    public static Bulbs get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                Bulbs::load, Bulbs::new, "electrical68_bulbs");
    }

    private static Bulbs load(CompoundTag tag) {
        Bulbs b = new Bulbs();
        // 10 is the NBT compound type id, so only compound entries are read.
        for (Tag t : tag.m_128437_("Lit", 10)) {
            CompoundTag c = (CompoundTag) t;
            b.lit.put(BlockPos.m_122022_(c.m_128454_("P")), c.m_128454_("T"));
        }
        for (Tag t : tag.m_128437_("Burnt", 10))
            b.burnt.add(BlockPos.m_122022_(((CompoundTag) t).m_128454_("P")));
        return b;
    }

    /**
     * Writes lit entries as P (packed position) and T (ticks), and burnt entries as P only, the
     * layout load reads back.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag lit = new ListTag();
        for (Map.Entry<BlockPos, Long> e : this.lit.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128356_("P", e.getKey().m_121878_());
            c.m_128356_("T", e.getValue());
            lit.add(c);
        }
        tag.m_128365_("Lit", lit);
        ListTag burnt = new ListTag();
        for (BlockPos p : this.burnt) {
            CompoundTag c = new CompoundTag();
            c.m_128356_("P", p.m_121878_());
            burnt.add(c);
        }
        tag.m_128365_("Burnt", burnt);
        return tag;
    }

    public static boolean isBurnt(ServerLevel level, BlockPos pos) {
        return get(level).burnt.contains(pos);
    }

    private static boolean burnoutOn() {
        WorldSettings s = WorldSettings.server;
        return s != null && s.lightBurnout;
    }

    private static float duration() {
        WorldSettings s = WorldSettings.server;
        // Without server settings the scale is 1; otherwise it is clamped to at least 0.25, so a
        // setting of 0 gives a life of 108000 ticks rather than instant burn-out.
        return s == null ? 1f : Math.max(0.25f, s.lightDuration);
    }

    private static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) return;
        // Runs once per 20 game ticks, which is why each pass adds exactly 20.
        if (level.m_46467_() % 20 != 0 || !burnoutOn()) return;
        GridData grid = GridData.get(level);
        Bulbs b = get(level);
        long max = (long) (LIFE_TICKS * duration());
        boolean dirty = false;
        // Reads the solver's map directly, so a light lit only through an override does not age.
        for (Map.Entry<BlockPos, Boolean> e : grid.foreignPowered.entrySet()) {
            if (!Boolean.TRUE.equals(e.getValue())) continue;
            BlockPos pos = e.getKey();
            // Unloaded lights are skipped, so they neither age nor get their chunk read.
            if (!level.m_46749_(pos) || b.burnt.contains(pos)) continue;
            BlockState st = level.m_8055_(pos);
            if (ForeignDevices.kind(st) != ForeignDevices.Kind.LIGHT
                    || ForeignDevices.isSecurityCraft(st)) continue;
            BooleanProperty lit = ForeignDevices.boolProp(st, "lit");
            // Blocks without a lit property, or currently switched off, do not age.
            if (lit == null || !st.m_61143_(lit)) continue;
            // With max 432000, a light at 431980 reaches 432000 here and burns out on this pass.
            long life = b.lit.getOrDefault(pos, 0L) + 20;
            if (life >= max) {
                b.lit.remove(pos);
                b.burnt.add(pos);
                // Flag 3 notifies neighbours and sends the change to clients.
                level.m_7731_(pos, st.m_61124_(lit, false), 3);
                level.m_5594_(null, pos, SoundEvents.f_11985_,
                        SoundSource.BLOCKS, 0.6f, 1.8f);
            } else {
                b.lit.put(pos, life);
            }
            dirty = true;
        }
        if (dirty) b.m_77762_();
    }

    /** Burnt bulbs refuse to light again until replaced. */
    public static boolean keepDark(ServerLevel level, BlockPos pos) {
        // With burn-out off, burnt records are kept but no longer hold lights dark.
        return burnoutOn() && isBurnt(level, pos);
    }

    private static void onUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        Bulbs b = get(level);
        boolean bulb = event.getItemStack()
                .m_150930_(ModRegistry.LIGHT_BULB.get());
        if (!bulb) {
            // Only while burn-out is on; a sneaking player's click passes through untouched.
            if (burnoutOn() && b.burnt.contains(pos)
                    && !event.getEntity().m_6144_()) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.getEntity().m_5661_(
                        Component.m_237113_("The bulb's burnt out: right-click with a Light Bulb")
                                .m_130940_(ChatFormatting.RED), true);
            }
            return;
        }
        // A Light Bulb used on a position with no record leaves the click to normal handling.
        if (!b.burnt.contains(pos) && !b.lit.containsKey(pos)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        b.burnt.remove(pos);
        b.lit.remove(pos);
        b.m_77762_();
        // Creative players keep the item.
        if (!event.getEntity().m_7500_())
            event.getItemStack().m_41774_(1);
        level.m_5594_(null, pos, SoundEvents.f_12013_,
                SoundSource.BLOCKS, 0.7f, 1.4f);
        event.getEntity().m_5661_(
                Component.m_237113_("New bulb in").m_130940_(ChatFormatting.GREEN), true);
        BlockState st = level.m_8055_(pos);
        BooleanProperty lit = ForeignDevices.boolProp(st, "lit");
        // Relights only when the block has a lit property, is currently off, and ForeignDevices
        // reports it powered.
        if (lit != null && !st.m_61143_(lit) && ForeignDevices.isPowered(level, pos))
            level.m_7731_(pos, st.m_61124_(lit, true), 3);
    }

    public static void forget(ServerLevel level, BlockPos pos) {
        Bulbs b = get(level);
        // The non-short-circuit | makes both removals run even when the first one succeeds.
        if ((b.lit.remove(pos) != null) | b.burnt.remove(pos)) b.m_77762_();
    }
}
