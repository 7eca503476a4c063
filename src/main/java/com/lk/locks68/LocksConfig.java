/*
 * Builds the mod's two config specs and reads values from them. A static initializer builds the
 * server spec, with a "locks" section of locking rules and a "generation" section for locking
 * chests in new structures, and then a separate client spec with one option. Locks68 registers
 * both. canLock decides whether the block at a position may be locked: it asks StorageCompat
 * first, then matches the block's registry name against the configured regex list, which it
 * compiles on first use and caches. The b, i, d and list helpers return a given fallback whenever
 * a value can't be read.
 */
package com.lk.locks68;

import com.lk.locks68.core.StorageCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 68 Locks configuration. Server values are per world; client values are personal.
 * The lockable block list is matched as regular expressions against registry names.
 */
public final class LocksConfig {
    private LocksConfig() {}

    public static final ForgeConfigSpec SERVER_SPEC;
    public static final ForgeConfigSpec CLIENT_SPEC;

    // server / world
    public static final ForgeConfigSpec.IntValue MAX_VOLUME;
    /**
     * Each entry is a full regex over "namespace:path". An empty list is allowed, and then only
     * StorageCompat can make a block lockable.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> LOCKABLE_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue ALLOW_REMOVING;
    public static final ForgeConfigSpec.BooleanValue PROTECT;
    // Easy Lock: one-click whole-chest / whole-doors lock instead of opposite corners.
    public static final ForgeConfigSpec.BooleanValue EASY_LOCK;
    // auto-orient placed locks on doors and chests.
    public static final ForgeConfigSpec.BooleanValue AUTO_ORIENT;

    // generation
    public static final ForgeConfigSpec.DoubleValue GEN_CHANCE, GEN_ENCHANT_CHANCE, LOOT_CHANCE;
    /**
     * GEN_WEIGHTS and GEN_PINS pair with this list by position. With the defaults, wood_lock has
     * weight 3 and 0 pins, and diamond_lock has weight 1.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> GEN_LOCKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALWAYS_ITEMS, SKIP_ITEMS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> GEN_WEIGHTS, GEN_PINS;
    public static final ForgeConfigSpec.BooleanValue SKIP_EMPTY;

    // client / personal
    public static final ForgeConfigSpec.BooleanValue DEAF_MODE;

    // The regex list is compiled once and recompiled only when the config list object changes.
    private static List<Pattern> patterns;
    /**
     * The list object the cached patterns were compiled from. It is compared by reference, so any
     * new list object from a config reload forces a recompile.
     */
    private static List<? extends String> patternSource;

    /** Can this block be locked? Storage compat decides first, otherwise a match in the configured list. */
    public static boolean canLock(Level level, BlockPos pos) {
        // Registry key of the block currently at pos. Without a key the block can't be locked.
        ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
        if (rl == null) return false;
        // A non-null answer from StorageCompat is final. Only null falls through to the configured
        // list.
        Boolean storage = StorageCompat.decide(rl);
        if (storage != null) return storage;
        List<? extends String> src;
        // If the config value can't be read, nothing is lockable rather than everything.
        try { src = LOCKABLE_BLOCKS.get(); } catch (Throwable t) { return false; }
        // Recompiles on the first call and whenever the config list object has been replaced.
        if (patterns == null || patternSource != src) {
            List<Pattern> l = new ArrayList<>();
            // An entry that isn't a valid regex is skipped, so one bad entry doesn't disable the
            // rest.
            for (String s : src)
                try { l.add(Pattern.compile(s)); } catch (Exception ignored) {}
            patterns = l;
            patternSource = src;
        }
        String id = rl.toString();
        // matches() must cover the whole id. For example, "minecraft:.*chest" matches
        // "minecraft:trapped_chest" and "minecraft:ender_chest", and "minecraft:.*door" also
        // matches "minecraft:oak_trapdoor".
        for (Pattern p : patterns)
            if (p.matcher(id).matches()) return true;
        return false;
    }

    // Reads that fall back to a default when the spec can't be read (e.g. not loaded yet).
    public static boolean b(ForgeConfigSpec.BooleanValue v, boolean def) { try { return v.get(); } catch (Throwable t) { return def; } }
    /**
     * Returns def instead of throwing, for example when the server config is read before a world
     * has loaded it.
     */
    public static int i(ForgeConfigSpec.IntValue v, int def) { try { return v.get(); } catch (Throwable t) { return def; } }
    public static double d(ForgeConfigSpec.DoubleValue v, double def) { try { return v.get(); } catch (Throwable t) { return def; } }
    /**
     * Falls back to an empty list, so callers simply loop over nothing.
     */
    public static <T> List<? extends T> list(ForgeConfigSpec.ConfigValue<List<? extends T>> v) {
        try { return v.get(); } catch (Throwable t) { return List.of(); }
    }

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Every key defined until the pop below is stored under the "locks" section.
        b.push("locks");
        // Defaults to 6 blocks. Values outside 1 to 4096 are rejected by the spec.
        MAX_VOLUME = b.comment("Most blocks one lock can hold (when locking by selecting two corners, with Easy Lock off).")
                .defineInRange("maxLockableVolume", 6, 1, 4096);
        // The validator only accepts String entries.
        LOCKABLE_BLOCKS = b.comment("Blocks that can be locked: registry names, regular expressions allowed.")
                .defineListAllowEmpty(List.of("lockableBlocks"),
                        () -> List.of("minecraft:.*chest", "minecraft:barrel", "minecraft:dispenser",
                                "minecraft:dropper", "minecraft:hopper", "minecraft:.*door", "minecraft:.*trapdoor",
                                "minecraft:.*fence_gate", "minecraft:.*shulker_box"),
                        o -> o instanceof String);
        ALLOW_REMOVING = b.comment("Open locks can be taken off with an empty hand while sneaking.")
                .define("allowRemovingLocks", true);
        PROTECT = b.comment("Locked blocks can't be broken in survival.")
                .define("protectLockables", true);
        EASY_LOCK = b.comment("Lock with one click (chests, double chests, doors and double doors all at once). Off: click two corners of what to lock.")
                .define("easyLock", true);
        AUTO_ORIENT = b.comment("Locks put on doors and chests turn to face the right way whichever side you clicked.")
                .define("automaticallyOrientPlacedLocks", false);
        // Closes "locks" and opens "generation" beside it, so the keys that follow live in their
        // own section.
        b.pop().push("generation");
        GEN_CHANCE = b.comment("Chance for a chest in a new structure (dungeons, villages, temples...) to be locked. 0 = never.")
                .defineInRange("generationChance", 0.85, 0.0, 1.0);
        GEN_ENCHANT_CHANCE = b.comment("Chance for such a lock to be enchanted (only the best chests' locks).")
                .defineInRange("generationEnchantChance", 0.40, 0.0, 1.0);
        // Each quoted string becomes one line of the config file's comment. The value ranges from
        // 0 to 1, and 0.15 locks about one loot chest in seven.
        LOOT_CHANCE = b.comment(
                "1.30.0: chance for a loot chest in a new structure to be locked (0.15 = 15%). The better the chest, the better the lock:",
                "a wood lock on village and shipwreck supply chests, copper on dungeons, mineshafts and temples, iron on strongholds,",
                "bastions, mansions, end cities and buried treasure. 0 = never. (Replaces generationChance and the generated lock list.)")
                .defineInRange("lootChestLockChance", 0.15, 0.0, 1.0);
        GEN_LOCKS = b.comment("Locks that can be put on chests.")
                .defineListAllowEmpty(List.of("generatedLocks"),
                        () -> List.of("locks68:wood_lock", "locks68:copper_lock", "locks68:iron_lock", "locks68:steel_lock", "locks68:gold_lock", "locks68:diamond_lock"),
                        o -> o instanceof String);
        // Integer entries only; the default list has the same length as the default lock list.
        GEN_WEIGHTS = b.comment("How likely each of those is (same order; higher = more likely).")
                .defineListAllowEmpty(List.of("generatedLockWeights"),
                        () -> List.of(3, 3, 3, 2, 2, 1),
                        o -> o instanceof Integer);
        // Read per position like the weights; a 0 keeps the lock's own pin count.
        GEN_PINS = b.comment("Pins on each of those (same order); 0 = the lock's normal number.")
                .defineListAllowEmpty(List.of("generatedLockPins"),
                        () -> List.of(0, 0, 0, 0, 0, 0),
                        o -> o instanceof Integer);
        SKIP_EMPTY = b.comment("Don't lock chests that are empty (or hold only the junk below).")
                .define("skipGenerationEmptyChests", true);
        // A matching item locks the chest even when the chest would otherwise count as empty.
        ALWAYS_ITEMS = b.comment("A chest holding any of these is always locked.")
                .defineListAllowEmpty(List.of("chestItemListAlwaysGenerate"), () -> List.of("minecraft:nether_star"), o -> o instanceof String);
        // Each entry is one registry name, with no regex.
        SKIP_ITEMS = b.comment("A chest holding only these counts as empty.")
                .defineListAllowEmpty(List.of("chestItemListSkipGenerating"),
                        () -> List.of("minecraft:beetroot_seeds", "minecraft:bone", "minecraft:book", "minecraft:bowl", "minecraft:bread", "minecraft:brown_mushroom",
                                "minecraft:clay_ball", "minecraft:cobblestone", "minecraft:dirt", "minecraft:egg", "minecraft:gravel", "minecraft:hay_block",
                                "minecraft:melon_seeds", "minecraft:painting", "minecraft:paper", "minecraft:pumpkin_seeds", "minecraft:red_mushroom",
                                "minecraft:rotten_flesh", "minecraft:oak_sapling", "minecraft:oak_sign", "minecraft:spider_eye", "minecraft:stick", "minecraft:stone",
                                "minecraft:stone_button", "minecraft:string", "minecraft:vine", "minecraft:lily_pad", "minecraft:cobweb", "minecraft:wheat",
                                "minecraft:wheat_seeds", "minecraft:oak_button"),
                        o -> o instanceof String);
        // Closes "generation" so the builder is back at the root before build.
        b.pop();
        SERVER_SPEC = b.build();
        // A separate builder, so the personal option is kept apart from the per-world values. It
        // is defined without a section.
        ForgeConfigSpec.Builder cb = new ForgeConfigSpec.Builder();
        DEAF_MODE = cb.comment("Also say \"This block is locked\" when you try a locked block (for players who can't hear the rattle).")
                .define("deafMode", true);
        CLIENT_SPEC = cb.build();
    }
}
