// Stand-in for Minecraft's TagLoader: a tag's members, read from the data files shipped on the classpath
// (data/<ns>/tags/<folder>/<path>.json) on top of the game's own, "#other" references followed.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class TagLoader {
    /**
     * Entries stay for the whole run, unlike the game, which builds its tags afresh on each data
     * reload, so a tag file changed after its first read is not seen here.
     */
    private static final Map<TagKey<?>, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();
    /** The game's own tags, which its jar carries: of the stand-in's own entries, those that belong in each (a tag not here has none of them). */
    private static final Map<String, List<String>> BUILT_IN = Map.ofEntries(
            tag("blocks/sand", "sand"),
            tag("blocks/dirt", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud"),
            tag("blocks/logs", "oak_log", "spruce_log", "acacia_log", "dark_oak_log", "stripped_spruce_log", "stripped_birch_log"),
            tag("blocks/planks", "oak_planks", "spruce_planks", "birch_planks", "acacia_planks", "dark_oak_planks", "crimson_planks", "warped_planks"),
            tag("blocks/wooden_stairs", "oak_stairs", "spruce_stairs", "acacia_stairs", "dark_oak_stairs"),
            tag("blocks/wooden_slabs", "oak_slab", "spruce_slab", "acacia_slab", "dark_oak_slab"),
            tag("blocks/wooden_fences", "oak_fence", "spruce_fence", "birch_fence", "acacia_fence", "dark_oak_fence", "crimson_fence", "warped_fence"),
            tag("blocks/wool", "white_wool", "orange_wool", "yellow_wool", "purple_wool", "blue_wool", "green_wool", "red_wool"),
            tag("blocks/beds", "white_bed", "light_blue_bed", "yellow_bed", "pink_bed", "gray_bed", "blue_bed", "brown_bed", "green_bed", "red_bed"),
            tag("blocks/saplings", "azalea", "flowering_azalea"),
            tag("blocks/flowers", "flowering_azalea"),
            tag("blocks/ice", "ice"),
            tag("blocks/impermeable", "glass"),
            tag("blocks/campfires", "soul_campfire"),
            tag("blocks/base_stone_overworld", "stone", "andesite", "deepslate"),
            tag("blocks/terracotta", "terracotta", "red_terracotta", "gray_terracotta", "light_gray_terracotta", "white_terracotta", "black_terracotta"),
            tag("blocks/mineable/axe", "oak_planks", "spruce_planks", "birch_planks", "acacia_planks", "dark_oak_planks", "crimson_planks", "warped_planks",
                    "oak_log", "spruce_log", "acacia_log", "dark_oak_log", "stripped_spruce_log", "stripped_birch_log",
                    "oak_stairs", "spruce_stairs", "acacia_stairs", "dark_oak_stairs", "oak_slab", "spruce_slab", "acacia_slab", "dark_oak_slab",
                    "oak_fence", "spruce_fence", "birch_fence", "acacia_fence", "dark_oak_fence", "crimson_fence", "warped_fence",
                    "oak_fence_gate", "spruce_fence_gate", "birch_fence_gate", "acacia_fence_gate",
                    "oak_door", "spruce_door", "birch_door", "acacia_door", "dark_oak_door", "blue_wall_banner", "green_wall_banner", "red_wall_banner",
                    "chest", "barrel", "crafting_table", "bookshelf", "ladder", "cartography_table", "lectern", "smithing_table", "loom", "soul_campfire",
                    "pumpkin", "melon", "bamboo", "vine", "glow_lichen", "brown_mushroom_block", "red_mushroom_block", "mushroom_stem"),
            tag("blocks/mineable/pickaxe", "stone", "andesite", "polished_andesite", "deepslate", "cobblestone", "mossy_cobblestone", "cobblestone_wall",
                    "stone_bricks", "mossy_stone_bricks", "smooth_stone", "smooth_stone_slab", "bricks", "brick_slab", "mud_bricks", "sandstone", "cut_sandstone",
                    "smooth_sandstone", "smooth_sandstone_stairs", "smooth_sandstone_slab", "terracotta", "red_terracotta", "gray_terracotta",
                    "light_gray_terracotta", "white_terracotta", "black_terracotta", "white_concrete", "ice", "magma_block", "bone_block", "amethyst_block",
                    "gold_block", "iron_block", "emerald_block", "copper_block", "ancient_debris", "deepslate_coal_ore", "deepslate_iron_ore",
                    "deepslate_copper_ore", "deepslate_gold_ore", "deepslate_redstone_ore", "deepslate_lapis_ore", "deepslate_diamond_ore",
                    "deepslate_emerald_ore", "furnace", "smoker", "blast_furnace", "brewing_stand", "cauldron", "water_cauldron", "lava_cauldron", "anvil",
                    "grindstone", "stonecutter", "bell", "lantern", "chain", "iron_bars", "stone_pressure_plate"),
            tag("blocks/mineable/shovel", "grass_block", "dirt", "coarse_dirt", "podzol", "mycelium", "rooted_dirt", "mud", "dirt_path", "farmland",
                    "sand", "gravel", "clay", "snow", "snow_block", "soul_sand", "soul_soil"),
            tag("items/sand", "sand", "red_sand"),
            tag("items/coals", "coal", "charcoal"),
            tag("items/wool", "white_wool"),
            tag("items/planks", "oak_planks"),
            tag("items/logs", "oak_log"),
            tag("items/logs_that_burn", "oak_log"),
            tag("items/pickaxes", "stone_pickaxe", "iron_pickaxe"),
            tag("fluids/water", "water"),
            tag("fluids/lava", "lava"),
            tag("worldgen/biome/is_overworld", "plains", "swamp", "mangrove_swamp", "mushroom_fields", "deep_dark", "frozen_river",
                    "ocean", "warm_ocean", "lukewarm_ocean", "cold_ocean", "frozen_ocean", "deep_ocean", "deep_lukewarm_ocean", "deep_cold_ocean", "deep_frozen_ocean"),
            tag("worldgen/biome/is_ocean", "ocean", "warm_ocean", "lukewarm_ocean", "cold_ocean", "frozen_ocean",
                    "deep_ocean", "deep_lukewarm_ocean", "deep_cold_ocean", "deep_frozen_ocean"),
            tag("worldgen/biome/is_deep_ocean", "deep_ocean", "deep_lukewarm_ocean", "deep_cold_ocean", "deep_frozen_ocean"),
            tag("worldgen/biome/is_river", "frozen_river"),
            tag("damage_type/is_fire", "on_fire", "lava", "hot_floor"),
            tag("damage_type/is_fall", "fall"),
            tag("damage_type/is_explosion", "explosion"),
            tag("damage_type/is_projectile", "arrow", "thrown", "mob_projectile"),
            tag("damage_type/bypasses_invulnerability", "generic_kill"),
            tag("worldgen/structure/village", "village_plains"));

    /** Whether the value is a member of the tag, by its id in the tag's registry. */
    @SuppressWarnings("unchecked")
    public static <T> boolean contains(TagKey<T> tag, T value) {
        if (value == null) return false;
        Set<ResourceLocation> ids = members(tag);
        if (ids.isEmpty()) return false;
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.m_7745_(tag.f_203867_().m_135782_());
        ResourceLocation id = registry == null ? null : registry.m_7981_(value);
        return id != null && ids.contains(id);
    }

    /** The ids of the tag's members, loaded once. */
    public static Set<ResourceLocation> members(TagKey<?> tag) {
        Set<ResourceLocation> ids = CACHE.get(tag);
        if (ids == null) {
            ids = Collections.unmodifiableSet(load(tag.f_203867_().m_135782_(), tag.f_203868_(), new HashSet<>()));
            CACHE.put(tag, ids);
        }
        return ids;
    }

    private static Set<ResourceLocation> load(ResourceLocation registry, ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<ResourceLocation> out = new HashSet<>();
        // A tag already visited in this lookup, as in a cycle of references, silently adds nothing
        // here, whereas the game reports a circular reference as an error.
        if (!seen.add(tag)) return out;
        String file = "data/" + tag.m_135827_() + "/tags/" + folder(registry) + "/" + tag.m_135815_() + ".json";
        for (String id : BUILT_IN.getOrDefault(file, List.of())) out.add(new ResourceLocation(id));
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : TagLoader.class.getClassLoader();
            // A tag with no file and no built-in entry yields no members rather than an error; in
            // the game, a reference to a tag that cannot be found is an error.
            for (Enumeration<URL> e = cl.getResources(file); e.hasMoreElements(); ) {
                try (Reader r = new InputStreamReader(e.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    // A file without "values" is passed over here, after any "replace" has already
                    // cleared the set; the game rejects such a file as malformed.
                    if (!json.has("values")) continue;
                    for (JsonElement v : json.getAsJsonArray("values")) {
                        // Any "required" flag on an object entry is ignored, and the id is kept
                        // whether or not it is registered; the game skips a missing entry marked
                        // "required": false and fails the tag on any other missing entry.
                        String id = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                        if (id.startsWith("#")) out.addAll(load(registry, new ResourceLocation(id.substring(1)), seen));
                        else out.add(new ResourceLocation(id));
                    }
                }
            }
        } catch (IOException | RuntimeException ex) {
            throw new IllegalStateException("Couldn't read tag " + tag + " from " + file, ex);
        }
        return out;
    }

    private static Map.Entry<String, List<String>> tag(String file, String... ids) {
        return Map.entry("data/minecraft/tags/" + file + ".json", Stream.of(ids).map(id -> "minecraft:" + id).toList());
    }

    private static String folder(ResourceLocation registry) {
        String p = registry.m_135815_();
        return switch (p) {
            case "block", "item", "fluid", "entity_type", "game_event" -> p + "s";
            default -> registry.m_135827_().equals("minecraft") ? p : registry.m_135827_() + "/" + p;
        };
    }
}
