package dev.velvito;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shelf lives live in a plain JSON file, deliberately simple for hand-editing:
 *
 * <pre>{ "minecraft:beef": 3, "thermal68:fish_fillet": 1, "minecraft:golden_apple": 0 }</pre>
 *
 * Days, integers. {@code 0} means never spoils. The multiplier and the fridge and shelf
 * slowdowns live in the Forge config spec - they're global knobs, not per item.
 */
public final class ShelfLifeConfig {
    /**
     * Built once in the static block below; the bounds given to defineInRange are what the spec
     * accepts for each value.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue MINI_SLOWDOWN;
    public static final ForgeConfigSpec.DoubleValue FRIDGE_SLOWDOWN;
    public static final ForgeConfigSpec.DoubleValue FREEZER_SLOWDOWN;
    public static final ForgeConfigSpec.DoubleValue SHELF_SLOWDOWN;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        MULTIPLIER = b.comment(
                        "Multiplies every shelf life in velvito-shelf-life.json. 1.0 = the listed days, 0.5 = half as long.")
                .defineInRange("shelfLifeMultiplier", 1.0, 0.05, 100.0);

        b.push("fridges");
        b.comment(
                "How many times slower food ages inside each fridge. 0 = the clock stops completely.",
                "With 68 Electrical installed, fridges only cool while they're wired and powered; without it they always cool.");
        // Slowdowns may be 0, unlike the multiplier, whose floor is 0.05.
        MINI_SLOWDOWN = b.defineInRange("miniFridge", 3.0, 0.0, 1000.0);
        FRIDGE_SLOWDOWN = b.defineInRange("fridge", 5.0, 0.0, 1000.0);
        FREEZER_SLOWDOWN = b.defineInRange("industrialFreezer", 8.0, 0.0, 1000.0);
        b.pop();

        b.push("shelves");
        SHELF_SLOWDOWN = b.comment(
                        "How many times slower food ages on a Food Shelf (no power needed). 2 = half as fast.")
                .defineInRange("foodShelf", 2.0, 0.0, 1000.0);
        b.pop();
        SPEC = b.build();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** item -> days. 0 = never spoils. Missing = not perishable. */
    private static final Map<Item, Integer> DAYS = new HashMap<>();

    private ShelfLifeConfig() {
    }

    public static double get(ForgeConfigSpec.DoubleValue value, double fallback) {
        // Falls back when the spec can't be read yet.
        try {
            return value.get();
        } catch (Exception skip) {
            return fallback;
        }
    }

    /** Resolved shelf life for an item in days, or -1 if it doesn't spoil. */
    public static int getDays(Item item) {
        Integer days = DAYS.get(item);
        // A stored 0 or a negative value both report -1, so getDays never returns 0.
        if (days == null || days <= 0) return -1;
        double mult = get(MULTIPLIER, 1.0);
        // min 1 means the multiplier can't switch velvito off - use 0 in the file for that.
        return Math.max(1, (int) Math.round(days * mult));
    }

    private static final String VERSION_KEY = "_defaultsVersion";
    /**
     * Bump whenever the shipped defaults change, so EXISTING config files get migrated -
     * keeping whatever the player retuned.
     */
    private static final int DEFAULTS_VERSION = 3;

    /** Moves untouched old defaults to their new values; returns true if the map changed. */
    private static boolean upgrade(Map<String, Integer> values) {
        // An empty map counts as current, because a brand-new file is filled from today's table. A
        // non-empty file without the key counts as version 1.
        int was = values.getOrDefault(VERSION_KEY, values.isEmpty() ? DEFAULTS_VERSION : 1);
        if (was >= DEFAULTS_VERSION) {
            // This is a current file that only lacks the key; it is reported as changed so the key
            // gets written.
            if (!values.containsKey(VERSION_KEY)) {
                values.put(VERSION_KEY, DEFAULTS_VERSION);
                return true;
            }
            return false;
        }
        // v1 -> v2
        if (was < 2) {
            bump(values, "minecraft:brown_mushroom", 85, 5);
            bump(values, "minecraft:red_mushroom", 85, 5);
            bump(values, "minecraft:potato", 51, 21);
        }
        // v2 -> v3
        if (was < 3) {
            bump(values, "minecraft:spider_eye", 7, 14);
        }
        values.put(VERSION_KEY, DEFAULTS_VERSION);
        return true;
    }

    private static void bump(Map<String, Integer> values, String id, int oldDefault,
                             int newDefault) {
        // Only values still equal to the old default move, so a player's retuned value is kept.
        Integer v = values.get(id);
        if (v != null && v == oldDefault) values.put(id, newDefault);
    }

    public static void load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("velvito-shelf-life.json");
        // Sorted keys make the written file list entries in key order.
        TreeMap<String, Integer> values = new TreeMap<>();
        boolean readFailed = false;
        if (Files.exists(path)) {
            try (BufferedReader reader = Files.newBufferedReader(path)) {
                JsonObject obj = GSON.fromJson(reader, JsonObject.class);
                if (obj != null) {
                    for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                        // A value that getAsInt can't read throws and ends the whole read. Entries
                        // read before it are kept.
                        if (e.getValue().isJsonPrimitive()) values.put(e.getKey(), e.getValue().getAsInt());
                    }
                }
            } catch (Exception e) {
                VelvitoMod.LOGGER.error("Could not read {}; using defaults for anything missing.", path, e);
                readFailed = true;
            }
        }
        // A missing file is always written, even if no entry gets backfilled.
        boolean dirty = !Files.exists(path);

        // Runs before the backfill, so a new file is still empty here and counts as current.
        dirty |= upgrade(values);

        // Backfill the shipped defaults for any perishable item missing from the file, so the
        // file always documents the baseline without overriding the player's retuned values.
        for (Item item : ForgeRegistries.ITEMS) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) continue;
            if (!values.containsKey(id.toString())) {
                Integer def = ShelfLifeDefaults.defaultFor(id.toString(), item);
                if (def != null) {
                    values.put(id.toString(), def);
                    dirty = true;
                }
            }
        }

        if (dirty && !readFailed) {
            JsonObject out = new JsonObject();
            values.forEach(out::addProperty);
            try {
                Files.writeString(path, GSON.toJson(out));
            } catch (Exception e) {
                VelvitoMod.LOGGER.error("Could not write {}", path, e);
            }
        }

        DAYS.clear();
        // Only registered items reach DAYS. File entries for other ids stay in the file but take
        // no effect.
        for (Item item : ForgeRegistries.ITEMS) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) continue;
            Integer days = values.get(id.toString());
            if (days != null) DAYS.put(item, days);
        }
        values.remove(VERSION_KEY); // remaining keys are per-item entries only
        VelvitoMod.LOGGER.info("Velvito: {} items have a shelf life ({} entries in file).",
                DAYS.values().stream().filter(d -> d > 0).count(), values.size());
    }
}
