package com.lk.thermal68.fire;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Macaw's lights, on a clock.
 *
 * <p>Each torch, lantern or tiki torch remembers how long it has been lit,
 * ages in game time while burnout is on, and goes out when its life is
 * spent. A tiki torch goes out along its whole column.
 *
 * <p>State lives in a per-level SavedData keyed by position. Relighting a
 * tiki torch with flint and steel, a fire charge, a lighter or a fire
 * starter restarts its clock.
 */
public final class MacawFire extends SavedData {

    /** Tiki torch life in ticks, before the level's duration scaling. */
    public static final long TIKI_TICKS = 54_000L;

    public enum Kind { TORCH, LANTERN, TIKI }

    /**
     * Maps each position to its age in ticks since it was placed or relit.
     */
    private final Map<BlockPos, Long> lit = new HashMap<>();

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(MacawFire::placed);
        MinecraftForge.EVENT_BUS.addListener(MacawFire::tick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, MacawFire::relight);
    }

    static MacawFire get(ServerLevel level) {
        // Stored under this name. It is created empty the first time the level asks for it.
        return level.m_8895_().m_164861_(MacawFire::load, MacawFire::new, "thermal68_macaw_fire");
    }

    private static MacawFire load(CompoundTag tag) {
        MacawFire fire = new MacawFire();
        // 10 = compound tag type
        for (Tag element : tag.m_128437_("Lit", 10)) {
            fire.lit.put(BlockPos.m_122022_(((CompoundTag) element).m_128454_("P")),
                ((CompoundTag) element).m_128454_("T"));
        }
        return fire;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, Long> entry : lit.entrySet()) {
            CompoundTag e = new CompoundTag();
            // The position is packed into a long. load() unpacks it with the matching call.
            e.m_128356_("P", entry.getKey().m_121878_());
            e.m_128356_("T", entry.getValue());
            list.add(e);
        }
        tag.m_128365_("Lit", list);
        return tag;
    }

    // ===== kinds
    @Nullable
    public static Kind kind(BlockState state) {
        // Only blocks in the mcwlights namespace are tracked.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (id == null || !id.m_135827_().equals("mcwlights")) return null;
        String path = id.m_135815_();
        // A tiki torch path also ends in "_torch", so this check must come first. Lantern slabs
        // are left out.
        if (path.contains("tiki_torch")) return Kind.TIKI;
        if (path.endsWith("_torch")) return Kind.TORCH;
        if (path.contains("lantern") && !path.contains("slab")) return Kind.LANTERN;
        return null;
    }

    /**
     * At duration 1.0 a torch lasts 21600 ticks (18 min), a lantern 144000 (2 h) and a tiki 54000
     * (45 min). The product is truncated to a long.
     */
    private static long life(Kind kind, Level level) {
        // lit life in ticks, scaled by the level's burn duration
        double duration = FireBlocks.duration(level);
        return switch (kind) {
            case TORCH -> (long) (21600.0 * duration);
            case LANTERN -> (long) (144000.0 * duration);
            case TIKI -> (long) (TIKI_TICKS * duration);
        };
    }

    // ===== clocks
    private static void placed(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (kind(event.getPlacedBlock()) == null) return;
        MacawFire fire = get(level);
        // Placing restarts the clock at 0, even where an entry already exists.
        fire.lit.put(event.getPos().m_7949_(), 0L);
        fire.m_77762_();
    }

    /** Once a second of game time, ages every tracked light and puts out the spent ones. */
    private static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        // With burnout off, ages stay where they are rather than resetting.
        if (level.m_46467_() % 20 != 0 || !FireBlocks.burnout(level)) return;

        MacawFire fire = get(level);
        if (fire.lit.isEmpty()) return;
        boolean changed = false;
        Iterator<Map.Entry<BlockPos, Long>> it = fire.lit.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Long> entry = it.next();
            BlockPos pos = entry.getKey();
            if (!level.m_46749_(pos)) continue;  // not loaded; the clock waits
            BlockState state = level.m_8055_(pos);
            Kind kind = kind(state);
            // When the block is no longer a tracked light, its entry is dropped.
            if (kind == null) { it.remove(); changed = true; continue; }

            // The pass runs every 20 ticks, so the age grows by 20.
            long age = entry.getValue() + 20L;
            // Any loaded entry marks the data dirty, even one that only aged.
            changed = true;
            // Life is recomputed every pass, so a new duration applies to existing ages. A torch
            // aged 20000 goes out at once if duration drops to 0.5 (life 10800).
            if (age < life(kind, level)) {
                entry.setValue(age);
                continue;
            }
            // The entry is removed through the iterator before the block is changed.
            it.remove();
            goOut(level, pos, state, kind);
        }
        if (changed) fire.m_77762_();
    }

    // ===== the quenching
    private static String value(BlockState state, String name, String fallback) {
        for (net.minecraft.world.level.block.state.properties.Property<?> p : state.m_61147_()) {
            if (p.m_61708_().equals(name)) return String.valueOf(state.m_61143_(p)).toLowerCase(Locale.ROOT);
        }
        return fallback;
    }

    private static void goOut(ServerLevel level, BlockPos pos, BlockState state, Kind kind) {
        level.m_5594_(null, pos, SoundEvents.f_144098_, SoundSource.BLOCKS, 0.8F, 0.8F);
        switch (kind) {
            case TORCH, LANTERN -> BurntMacawBlock.burnOut(level, pos, state);
            case TIKI -> {
                // unlight every lit block of the same torch in the column
                for (int dy = -2; dy <= 2; dy++) {
                    BlockState s = level.m_8055_(pos.m_6630_(dy));
                    if (s.m_60734_() == state.m_60734_()) {
                        var prop = boolProp(s, "lit");
                        if (prop != null && s.m_61143_(prop)) {
                            level.m_7731_(pos.m_6630_(dy), s.m_61124_(prop, false), 3);
                        }
                    }
                }
            }
        }
    }

    /** Restarts the clock of the light at this position. */
    static void relit(ServerLevel level, BlockPos pos) {
        MacawFire fire = get(level);
        fire.lit.put(pos.m_7949_(), 0L);
        fire.m_77762_();
    }

    @Nullable
    private static net.minecraft.world.level.block.state.properties.BooleanProperty boolProp(BlockState state, String name) {
        for (net.minecraft.world.level.block.state.properties.Property<?> p : state.m_61147_()) {
            if (p instanceof net.minecraft.world.level.block.state.properties.BooleanProperty bp
                    && p.m_61708_().equals(name)) return bp;
        }
        return null;
    }

    // ===== lighting: whatever strikes a flame, restarts the clock
    private static void relight(PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getItemStack();
        boolean flint = held.m_150930_(Items.f_42409_);
        boolean charge = held.m_150930_(Items.f_42613_);
        boolean tool = held.m_150930_(FireRegistry.LIGHTER.get())
            || held.m_150930_(FireRegistry.FIRE_STARTER.get());
        if (!flint && !charge && !tool) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        // This listener is registered at HIGH priority, so it runs before normal-priority
        // listeners.
        if (kind(state) != Kind.TIKI) return;  // only tiki torches are relit here

        // the highest unlit block of the same torch in the column
        BlockPos top = null;
        // The scan goes upward and the last match wins, so top ends as the highest unlit block.
        for (int dy = -2; dy <= 2; dy++) {
            BlockState s = level.m_8055_(pos.m_6630_(dy));
            var prop = (s.m_60734_() == state.m_60734_()) ? boolProp(s, "lit") : null;
            if (prop != null && !s.m_61143_(prop)) top = pos.m_6630_(dy);
        }
        // With nothing unlit, the event stays uncancelled and the item acts as usual.
        if (top == null) return;  // already burning; no match struck

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
        if (level instanceof ServerLevel server) {
            // Only the top block is lit. The clock restarts under the clicked position, not under
            // top.
            BlockState s = server.m_8055_(top);
            server.m_7731_(top, s.m_61124_(boolProp(s, "lit"), true), 3);
            server.m_5594_(null, top, SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F, 1.0F);
            get(server).lit.put(pos.m_7949_(), 0L);
            get(server).m_77762_();
            // A fire charge is used up, and flint and steel loses one durability, with the break
            // tied to the hand used. A lighter or fire starter is not charged on this path.
            if (!event.getEntity().m_150110_().f_35937_) {
                if (charge) held.m_41774_(1);
                else if (flint) held.m_41622_(1, event.getEntity(),
                    player -> player.m_21190_(event.getHand()));
            }
        }
    }
}
