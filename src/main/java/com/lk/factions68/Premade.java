/*
 * Reads premade faction definitions from a JSON file in the world folder, writing the built-in ten
 * when the file is missing, and uses the built-in list in memory when the file can't be read or
 * has no "factions" array. apply() parses the definitions into Def records, takes the first N, and
 * creates each one whose name isn't already taken. For each new faction it sets the tag,
 * description, a chain of ranks with permissions and a painted flag. Only when something was
 * created does it call the data's m_77762_ and push the change to players through
 * FactionsNetwork.all. paint() is public, so flags can also be drawn from a pattern name
 * elsewhere.
 */
package com.lk.factions68;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lk.nights68.WorldSettings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Premade factions: ready-made teams with their own ranks, colours and a flag. Defined in a json
 * in the world folder (created with the defaults when missing). The first
 * [WorldSettings#premadeCount] of them, clamped to 2..10, are created.
 */
public final class Premade {
    private Premade() {}

    /**
     * Pretty printing is used only when the defaults file is written, so that the file is readable
     * and easy to edit by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * One parsed entry: colours are 0xRRGGBB ints without alpha, and ranks are top first and may
     * be empty.
     */
    private record Def(String name, String tag, int color, int accent, String pattern, String description, List<String> ranks) {}

    /**
     * Builds one entry in the same shape read() expects; colours stay hex strings here and are
     * parsed later by color().
     */
    private static JsonObject def(String name, String tag, String color, String accent, String pattern, String desc, String... ranks) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("tag", tag);
        o.addProperty("color", color);
        o.addProperty("accent", accent);
        o.addProperty("pattern", pattern);
        o.addProperty("description", desc);
        var r = new JsonArray();
        for (String s : ranks) r.add(s);
        o.add("ranks", r);
        return o;
    }

    /**
     * Ten entries, so the largest premadeCount the clamp allows is always covered; read() ignores
     * the "_help" key and reads only "factions".
     */
    private static JsonObject defaults() {
        var a = new JsonArray();
        a.add(def("The Settlers", "SET", "#4E9A3C", "#E8D9A0", "stripes", "Farmers and builders putting the world back together, one wall at a time.", "Mayor","Sheriff","Settler","Newcomer"));
        a.add(def("Iron Brotherhood", "IRN", "#4A5A78", "#C0C6D0", "cross", "Soldiers who hoard the old world's machines and trust no one else with them.", "Elder","Paladin","Knight","Initiate"));
        a.add(def("The Raiders", "RAI", "#9A2020", "#1A1A1A", "diagonal", "If it isn't nailed down, it's theirs. If it is, they brought a crowbar.", "Warlord","Lieutenant","Raider","Grunt"));
        a.add(def("Wasteland Traders", "TRD", "#C8962A", "#3A2A14", "chevron", "Caravans, coin and a fair price, mostly.", "Merchant Prince","Caravan Master","Trader","Porter"));
        a.add(def("Night Wardens", "NWD", "#4A2E78", "#D8D0F0", "circle", "They walk the dark so others don't have to.", "High Warden","Warden","Watcher","Novice"));
        a.add(def("Rust Rangers", "RST", "#B4581E", "#2A2A2A", "border", "Scouts and trackers who know every road and every ruin.", "Ranger Chief","Ranger","Scout","Recruit"));
        a.add(def("The Faithful", "FTH", "#E8E4D8", "#8A6A2A", "cross", "Believers waiting for the world to be made new.", "Prophet","Priest","Acolyte","Pilgrim"));
        a.add(def("Scrap Kings", "SCR", "#6A4A2E", "#C8A050", "stripes", "Whatever's broken, they can fix. Whatever's fixed, they can sell.", "Scrap King","Baron","Scrapper","Grub"));
        a.add(def("Frost Clan", "FRS", "#3AA0C8", "#F0F8FF", "chevron", "Hard people from the cold north who don't mind the long nights.", "Jarl","Huscarl","Warrior","Thrall"));
        a.add(def("Children of the Ash", "ASH", "#5A5A5A", "#D04020", "circle", "Born after the fall, they remember nothing else.", "Elder","Keeper","Ashborn","Lost"));
        JsonObject root = new JsonObject();
        root.addProperty("_help", "Premade factions for 68 Factions. The first N (Extra Customization, Premade count, 2-10) are used. ranks: top (leader) first. pattern: stripes, cross, diagonal, chevron, circle, border or plain.");
        root.add("factions", a);
        return root;
    }

    private static Path file(MinecraftServer server) {
        // The file name is resolved against the directory the server returns for this
        // LevelResource.
        return server.m_129843_(LevelResource.f_78182_).resolve("factions68_premade.json");
    }

    private static List<Def> read(MinecraftServer server) {
        Path f = file(server);
        JsonObject root;
        try {
            // Writing the defaults first leaves an editable template and means the read below
            // always finds a file.
            if (!Files.exists(f)) {
                Files.writeString(f, GSON.toJson(defaults()), StandardCharsets.UTF_8);
            }
            root = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
            // Any failure here, whether I/O, bad JSON, a non-object root or this missing array,
            // switches to the defaults in memory without overwriting the file.
            if (!(root.get("factions") instanceof JsonArray)) throw new IllegalStateException("missing \"factions\" array");
        } catch (Exception e) {
            Factions68.LOGGER.warn("68 Factions: couldn't read {} ({}); using the built-in premade factions", f, e.toString());
            root = defaults();
        }
        List<Def> out = new ArrayList<>();
        // Each entry has its own try, so a bad one is logged and skipped while the rest still
        // load; an entry with no "name" fails on get("name") and is skipped. Missing optional
        // fields fall back to an empty tag, grey colour, white accent, "plain" pattern and an
        // empty description.
        for (JsonElement el : root.getAsJsonArray("factions")) {
            try {
                JsonObject o = el.getAsJsonObject();
                List<String> ranks = new ArrayList<>();
                // A "ranks" value that isn't an array of strings throws and drops the whole entry,
                // not just its ranks.
                if (o.has("ranks")) for (JsonElement r : o.getAsJsonArray("ranks")) ranks.add(r.getAsString());
                out.add(new Def(
                        o.get("name").getAsString(),
                        o.has("tag") ? o.get("tag").getAsString() : "",
                        color(o, "color", 0x808080),
                        color(o, "accent", 0xFFFFFF),
                        o.has("pattern") ? o.get("pattern").getAsString() : "plain",
                        o.has("description") ? o.get("description").getAsString() : "",
                        ranks));
            } catch (Exception e) {
                Factions68.LOGGER.warn("68 Factions: skipping a premade faction ({})", e.toString());
            }
        }
        return out;
    }

    private static int color(JsonObject o, String key, int def) {
        // Removes whitespace and every '#', parses the rest as hex and keeps the low 24 bits, e.g.
        // "#4E9A3C" gives 0x4E9A3C and "-1" gives 0xFFFFFF; a missing key, non-string value or bad
        // hex returns def.
        try { String s = o.get(key).getAsString().trim().replace("#", ""); return Integer.parseInt(s, 16) & 0xFFFFFF; }
        catch (Exception e) { return def; }
    }

    /** Create the premade factions that don't exist yet, when enabled in the world settings. */
    public static void apply(MinecraftServer server) {
        WorldSettings w = WorldSettings.server;
        // When the settings are absent or premade factions are off, nothing is read and the file
        // isn't created.
        if (w == null || !w.premadeFactions) return;
        FactionsData d = FactionsData.get(server);
        List<Def> defs = read(server);
        // The count is clamped to 2..10 and then capped at the number of loaded entries, e.g.
        // premadeCount 15 with 7 entries gives 7 and premadeCount 0 with 10 entries gives 2; if
        // fewer than two entries load, n can be 1 or 0.
        int n = Math.min(defs.size(), Math.max(2, Math.min(10, w.premadeCount)));
        boolean made = false;
        for (int i = 0; i < n; i++) {
            Def def = defs.get(i);
            // Names that already exist are skipped, so apply can run again without making
            // duplicates; a skipped entry doesn't pull in one beyond index n.
            if (d.byName(def.name) != null) continue;
            // With no tag, the first up to three letters of the name are upper-cased, e.g. "Frost
            // Clan" gives "FRO" and a two-letter name gives both letters; a given tag is
            // upper-cased as is.
            Faction f = d.create(def.name, def.tag.isEmpty() ? def.name.substring(0, Math.min(3, def.name.length())).toUpperCase() : def.tag.toUpperCase(), def.color);
            f.premade = true;
            f.open = true;
            f.description = def.description;
            // custom ranks: top is the leader, others chain down
            if (def.ranks.size() >= 2) {
                f.roles.clear();
                String parent = null;
                // At most the first eight ranks are used and the rest are ignored.
                for (int k = 0; k < Math.min(8, def.ranks.size()); k++) {
                    // The top rank always gets id "leader"; the others get idFor(name) plus "_k",
                    // so two ranks whose names give the same id still differ, e.g. "Keeper" at k=1
                    // ends in "_1".
                    String id = k == 0 ? "leader" : FactionsData.idFor(def.ranks.get(k)) + (k == 0 ? "" : "_" + k);
                    // Each role's parent is the id of the rank just above it, which forms a single
                    // chain under the leader (whose parent is null); the leader is gold, the
                    // second rank blue and the rest white.
                    var r = new Faction.Role(id, def.ranks.get(k), parent, k == 0 ? 0xFFD700 : (k == 1 ? 0x55AAFF : 0xFFFFFF));
                    // The leader gets every Perm, the second rank a fixed set of six, the third
                    // only INVITE, and lower ranks have none added here.
                    if (k == 0) r.perms.addAll(EnumSet.allOf(Faction.Perm.class));
                    else if (k == 1) r.perms.addAll(EnumSet.of(Faction.Perm.INVITE, Faction.Perm.KICK, Faction.Perm.PROMOTE, Faction.Perm.CLAIM, Faction.Perm.EDIT_FLAG, Faction.Perm.RELATIONS));
                    else if (k == 2) r.perms.add(Faction.Perm.INVITE);
                    f.roles.add(r);
                    parent = id;
                }
            }
            pattern(f, def.pattern, def.color, def.accent);
            made = true;
        }
        // Saving and the broadcast to all players happen only if at least one faction was created
        // in this call.
        if (made) { d.m_77762_(); FactionsNetwork.all(server); }
    }

    /**
     * These are the names paint() recognises; "plain" has no case of its own and falls to default,
     * which leaves the whole flag in the main colour.
     */
    public static final String[] PATTERNS = {"plain", "stripes", "cross", "diagonal", "chevron", "circle", "border"};

    /** Paint a simple pattern on a faction's flag, using its main colour and an accent. */
    static void pattern(Faction f, String pattern, int main, int accent) {
        // Premade colours are 24-bit, so the alpha byte is forced to fully opaque before painting.
        paint(f.flag, pattern, 0xFF000000 | main, 0xFF000000 | accent);
    }

    /** Paint a 32x32 flag into pixels [y*32+x] with a given off/on colour. */
    public static void paint(int[] px, String pattern, int offColor, int onColor) {
        // px must hold at least 32*32 = 1024 entries, row by row; every pixel is written, so any
        // old flag is fully replaced.
        int S = 32;
        for (int y = 0; y < S; y++)
            for (int x = 0; x < S; x++) {
                boolean on = switch (pattern) {
                    // Bands of four rows, every third band on: rows 4-7, 16-19 and 28-31.
                    case "stripes" -> (y / 4) % 3 == 1;
                    // Two bars five pixels wide through the middle: columns 14-18 and rows 14-18.
                    case "cross" -> Math.abs(x - S / 2) <= 2 || Math.abs(y - S / 2) <= 2;
                    // Both diagonals, seven pixels wide: one where x is near y, the other where x
                    // + y is near 31.
                    case "diagonal" -> Math.abs(x - y) <= 3 || Math.abs(x - (S - 1 - y)) <= 3;
                    // A V-shaped band seven rows deep: at x=16 it covers rows 12-18, and every two
                    // columns away it drops one row, so at x=0 it covers rows 20-26.
                    case "chevron" -> y >= S / 2 - 4 + Math.abs(x - S / 2) / 2 && y <= S / 2 + 2 + Math.abs(x - S / 2) / 2;
                    // A ring between radius 4 and 8 around the point 15.5, 15.5, measured to pixel
                    // centres so the ring is symmetric.
                    case "circle" -> { double dd = Math.hypot(x - S / 2.0 + 0.5, y - S / 2.0 + 0.5); yield dd <= 8 && dd >= 4; }
                    case "border" -> x < 3 || y < 3 || x >= S - 3 || y >= S - 3;
                    // Unknown names, including "plain", leave every pixel in the off colour.
                    default -> false;
                };
                px[y * S + x] = on ? onColor : offColor;
            }
    }
}
