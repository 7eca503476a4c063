/*
 * Tracks a fuel count in ticks for each campfire, kept in the campfire block entity's persistent
 * data and burned down while the fire is lit. Chunk loads, placements, lighting and feeding add
 * positions to a per-level set. A level tick every 20 game ticks walks that set, takes 20 fuel
 * from each lit fire, puts fires out when empty or rained on, and sometimes starts a fire nearby.
 * A high-priority right-click listener shows the fuel, blocks lighting an empty campfire, or adds
 * the held item's value. Counts stay between 0 and MAX, and a missing count reads as full.
 */
package com.lk.thermal68.fire;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Campfires burn a fuel reservoir (30 min max) while lit and go out when it runs dry or when
 * rain falls on them. Fuel is added by right-clicking with burnable items; sneak-clicking with
 * an empty hand shows what is left. Lit campfires may occasionally set nearby flammable blocks
 * on fire.
 */
public final class Campfires {

    /**
     * Key in the block entity's persistent data; a campfire without it reads as MAX.
     */
    public static final String TAG = "t68_fuel";
    public static final int MAX = 36_000;   // 30 minutes of wood
    public static final int START = 6_000;  // a freshly placed campfire starts with 5 minutes of fuel

    /** Campfire block positions tracked per level. */
    private static final Map<ResourceKey<Level>, Set<Long>> KNOWN = new HashMap<>();

    private Campfires() {}

    /**
     * Call once at setup; the right-click listener runs at HIGH priority so it can cancel the
     * click before normal-priority listeners see it.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Campfires::tick);
        MinecraftForge.EVENT_BUS.addListener(Campfires::onChunkLoad);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, Campfires::onRightClick);
    }

    private static CompoundTag data(BlockEntity be) {
        return be.getPersistentData();
    }

    /**
     * Any block entity other than a campfire gives 0, which mayLight treats as nothing to burn.
     */
    public static int fuel(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof CampfireBlockEntity)) {
            return 0;
        }
        CompoundTag d = data(be);
        // Campfires without a fuel count are treated as fully fueled.
        return d.m_128441_(TAG) ? d.m_128451_(TAG) : MAX;
    }

    static void setFuel(Level level, BlockPos pos, int ticks) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof CampfireBlockEntity)) {
            return;
        }
        // Clamped to 0 through MAX, so a negative value stores 0 and anything above 36,000 stores
        // 36,000.
        data(be).m_128405_(TAG, Math.max(0, Math.min(MAX, ticks)));
        be.m_6596_();
    }

    private static void know(Level level, BlockPos pos) {
        // Positions are packed into a long here and unpacked with BlockPos.m_122022_ in the tick;
        // the set is keyed by the level's dimension key.
        KNOWN.computeIfAbsent(level.m_46472_(), k -> new HashSet<>()).add(pos.m_121878_());
    }

    /** A newly placed campfire starts unlit with the starting fuel and is tracked. */
    static void placed(ServerLevel level, BlockPos pos, BlockState s) {
        // A campfire placed lit is switched off, so it has to be lit through the right-click path
        // before it burns.
        if (s.m_61143_(CampfireBlock.f_51227_)) {
            level.m_7731_(pos, s.m_61124_(CampfireBlock.f_51227_, false), 3);
        }
        setFuel(level, pos, START);
        know(level, pos);
    }

    /**
     * Every campfire loading into the world gets a fuel count, if it has none yet, and a
     * tracking entry.
     */
    private static void onChunkLoad(ChunkEvent.Load e) {
        if (!(e.getLevel() instanceof ServerLevel level) || !(e.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        // Existing counts are kept; only campfires without one get MAX, which matches what fuel()
        // already reports for them.
        for (BlockEntity be : chunk.m_62954_().values()) {
            if (be instanceof CampfireBlockEntity) {
                if (!data(be).m_128441_(TAG)) {
                    data(be).m_128405_(TAG, MAX);
                }
                know(level, be.m_58899_());
            }
        }
    }

    /** Burn ticks each fuel feeds a burning campfire; 0 = not accepted. */
    public static int fuelValue(ItemStack s) {
        if (s.m_41619_()) {
            return 0;
        }
        // Checks run in order and the first match wins, so an item in two of these tags gets the
        // earlier value.
        if (s.m_150930_(Items.f_42398_)) return 900;           // 45 s
        if (s.m_204117_(ItemTags.f_13175_)) return 1200;     // 1 min
        if (s.m_204117_(ItemTags.f_13168_)) return 2400;       // 2 min
        // 7,200 ticks is 6 minutes and 9,600 is 8 minutes, at 20 ticks a second.
        if (s.m_204117_(ItemTags.f_13181_)) return 7200;
        if (s.m_204117_(ItemTags.f_13160_)) return 9600;
        if (s.m_150930_(Items.f_42200_)) return MAX;     // 30 min
        // Any other item uses its Forge burn time for RecipeType.f_44108_ times 1.5, kept between
        // 200 and MAX. For example, 1600 gives 2400 and 100 gives 150, which is raised to 200. A
        // burn time of 0 or less is refused.
        int burn = ForgeHooks.getBurnTime(s, RecipeType.f_44108_);
        return burn <= 0 ? 0 : Math.min(MAX, Math.max(200, burn * 3 / 2));
    }

    /** Every 20 ticks, burns fuel of lit tracked campfires and puts them out when empty or rained on. */
    private static void tick(TickEvent.LevelTickEvent e) {
        // Acts only in the END phase on server levels when m_46467_() is a multiple of 20, so each
        // pass takes exactly 20 ticks of fuel.
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level)
                || level.m_46467_() % 20 != 0) {
            return;
        }
        Set<Long> known = KNOWN.get(level.m_46472_());
        if (known == null || known.isEmpty()) {
            return;
        }
        // An explicit iterator lets entries be removed while the set is walked.
        Iterator<Long> it = known.iterator();
        while (it.hasNext()) {
            BlockPos pos = BlockPos.m_122022_(it.next());
            // A dropped position comes back when its chunk loads again or when the fire is lit or
            // fed.
            if (!level.m_46749_(pos)) {
                // Unloaded regions keep their frozen fuel; stop scanning until they reload.
                it.remove();
                continue;
            }
            BlockState s = level.m_8055_(pos);
            if (!(s.m_60734_() instanceof CampfireBlock)) {
                it.remove();  // broken or replaced
                continue;
            }
            // Unlit campfires keep their count unchanged.
            if (!s.m_61143_(CampfireBlock.f_51227_)) {
                continue;
            }
            // With 15 left, left is -5, so the count is set to 0 and the fire goes out; with 100
            // left it becomes 80.
            int left = fuel(level, pos) - 20;
            if (left <= 0) {
                setFuel(level, pos, 0);
                out(level, pos, s);
                continue;
            }
            // Fuel is taken before the rain check, so a fire put out by rain still loses this
            // pass's 20 ticks.
            setFuel(level, pos, left);
            if (level.m_46758_(pos.m_7494_())) {
                out(level, pos, s);  // rain still snuffs the flame
                continue;
            }
            spread(level, pos);
        }
    }

    /** Very occasionally sets fire next to a flammable block near a lit campfire. */
    private static void spread(ServerLevel level, BlockPos pos) {
        // Only one pass in ten goes on, and only while the f_46131_ game rule is on; at one pass
        // per 20 ticks that is about one try per 200 ticks for each lit campfire.
        if (level.f_46441_.m_188503_(10) != 0 || !level.m_46469_().m_46207_(GameRules.f_46131_)) {
            return;
        }
        // The target is a random offset of -2 to 2 on each axis, a 5x5x5 cube around the campfire,
        // and the campfire's own position is skipped.
        BlockPos p = pos.m_7918_(level.f_46441_.m_188503_(5) - 2,
                level.f_46441_.m_188503_(5) - 2, level.f_46441_.m_188503_(5) - 2);
        if (p.equals(pos)) {
            return;
        }
        BlockState t = level.m_8055_(p);
        // An empty target (the m_60795_ check) or another campfire ends the try.
        if (t.m_60795_() || t.m_60734_() instanceof CampfireBlock) {
            return;
        }
        Direction[] dirs = Direction.values();
        // Faces are tried starting from a random one and wrapping round, so no side is favoured; a
        // start of 4 checks indices 4, 5, 0, 1, 2, 3.
        int start = level.f_46441_.m_188503_(dirs.length);
        for (int i = 0; i < dirs.length; i++) {
            Direction d = dirs[(start + i) % dirs.length];
            if (t.isFlammable(level, p, d)) {
                BlockPos f = p.m_121945_(d);
                // Fire goes on the neighbour across a flammable face only if that spot passes
                // m_60795_ and is not the campfire; the first spot that m_60710_ allows ends the
                // try.
                if (level.m_8055_(f).m_60795_() && !f.equals(pos)) {
                    BlockState fire = BaseFireBlock.m_49245_(level, f);
                    if (fire.m_60710_(level, f)) {
                        level.m_7731_(f, fire, 11);
                        return;
                    }
                }
            }
        }
    }

    private static void out(ServerLevel level, BlockPos pos, BlockState s) {
        // Only the lit property is cleared; the fuel count stays as the caller left it.
        level.m_7731_(pos, s.m_61124_(CampfireBlock.f_51227_, false), 3);
        level.m_5594_(null, pos, SoundEvents.f_11914_, SoundSource.BLOCKS, 0.7F, 1.0F);
        level.m_8767_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6, pos.m_123343_() + 0.5,
                6, 0.2, 0.1, 0.2, 0.02);
    }

    /**
     * Whether the campfire has fuel to be lit; if not, the player (when given) is told so.
     */
    public static boolean mayLight(Level level, BlockPos pos, Player p) {
        // On the server a campfire with fuel is also re-tracked, so the tick burns it even if it
        // had been dropped from the set.
        if (fuel(level, pos) > 0) {
            if (!level.f_46443_) {
                know(level, pos);
            }
            return true;
        }
        // Callers pass null on the client so the message is sent once, from the server.
        if (p != null) {
            p.m_5661_(Component.m_237113_("Nothing to burn: add sticks, wood or coal first")
                    .m_130940_(ChatFormatting.RED), true);
        }
        return false;
    }

    private static void onRightClick(PlayerInteractEvent.RightClickBlock e) {
        Level level = e.getLevel();
        BlockPos pos = e.getPos();
        BlockState s = level.m_8055_(pos);
        // Acts only on CampfireBlock states that are also in the f_13087_ tag.
        if (!(s.m_60734_() instanceof CampfireBlock) || !s.m_204336_(BlockTags.f_13087_)) {
            return;
        }
        ItemStack held = e.getItemStack();
        Player p = e.getEntity();
        // The remaining fuel is shown as minutes:seconds; 7,300 ticks is 365 seconds, shown as
        // 6:05.
        if (held.m_41619_() && p.m_6144_()) {
            if (!level.f_46443_) {
                int left = fuel(level, pos) / 20;
                p.m_5661_(Component.m_237113_(String.format("Fuel: %d:%02d of 30:00%s",
                                left / 60, left % 60, s.m_61143_(CampfireBlock.f_51227_) ? "" : " (not lit)"))
                        .m_130940_(ChatFormatting.GOLD), true);
            }
            // Cancelled on both sides so the normal campfire click does not also run.
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
            return;
        }
        // Lighting an unlit campfire is only let through when it has fuel.
        boolean fireTool = held.m_150930_(Items.f_42409_) || held.m_150930_(Items.f_42613_)
                || held.m_41720_() instanceof LighterItem;
        // A flame item on a lit campfire is not handled here and goes on to the fuel checks below.
        if (fireTool && !s.m_61143_(CampfireBlock.f_51227_)) {
            // When mayLight allows it, the event is left uncancelled so normal lighting goes
            // ahead.
            if (!mayLight(level, pos, level.f_46443_ ? null : p)) {
                e.setCanceled(true);
                e.setCancellationResult(InteractionResult.FAIL);
            }
            return;
        }
        int add = fuelValue(held);
        // Items with no fuel value, or for which m_41614_ is true, are left to other handlers.
        if (add <= 0 || held.m_41614_()) {
            return;
        }
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
        if (level.f_46443_) {
            return;
        }
        int now = fuel(level, pos);
        // Within one pass (20 ticks) of MAX the campfire counts as full and no item is used. Below
        // that, setFuel's clamp drops the excess, so 30,000 plus 9,600 stores 36,000.
        if (now >= MAX - 20) {
            p.m_5661_(Component.m_237113_("It's full (30 minutes)")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return;
        }
        setFuel(level, pos, now + add);
        // Re-tracks the position so a fire fed after it left the set burns again.
        know(level, pos);
        if (!p.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        level.m_5594_(null, pos, SoundEvents.f_12635_, SoundSource.BLOCKS, 0.6F, 0.9F);
        // Reads the count back after the clamp so the message shows the value that was stored.
        int left = fuel(level, pos) / 20;
        p.m_5661_(Component.m_237113_(String.format("Fuel: %d:%02d of 30:00", left / 60, left % 60))
                .m_130940_(ChatFormatting.GOLD), true);
    }
}
