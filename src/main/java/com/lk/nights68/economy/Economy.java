/*
 * Moves the rubles economy from KubeJS scripts into the mod. register renames the old scripts at
 * once, loads the Shop before the server starts, imports KubeJS's saved economy once the server
 * has started, and registers the Wallet, Shop and TeamVaults commands. The import reads JSON text
 * stored in kubejs_persistent_data.nbt and merges balances, names, teams and elytra times into
 * EconomyData. A flag stored in that data stops the import from ever running twice in the same
 * world. Malformed entries are skipped or zeroed one at a time, so a single bad value does not
 * stop the rest.
 */
package com.lk.nights68.economy;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lk.nights68.Nights68;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Rubles, the shop and team vaults, built into 68combined. The KubeJS
 * scripts that used to do this are switched off and whatever players already
 * had is brought over.
 */
public final class Economy {
    private Economy() {}

    // Old KubeJS scripts to switch off: folder, file name, and a marker text
    // the file must contain before it is touched.
    private static final String[][] RETIRED = {
            {"server_scripts", "shop.js", "68: The Redo"},
            {"server_scripts", "economy.js", "68: The Redo"},
            {"server_scripts", "teambalance.js", "68: The Redo"},
            {"server_scripts", "tp_commands.js", "68: The Redo"},
            {"server_scripts", "tp_gate.js", "68: The Redo"},
            {"server_scripts", "combat_timer.js", "68: The Redo"},
            {"server_scripts", "guide_68.js", "68: The Redo"},
            {"startup_scripts", "e68_money_bridge.js", "com.lk.villages68.money.MoneyEvent"},
    };

    public static void register() {
        // Runs synchronously inside register, before any of the listeners below are added.
        retireScripts();
        Wallet.register();
        MinecraftForge.EVENT_BUS.addListener((ServerAboutToStartEvent e) -> Shop.load());
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> importKube(e.getServer()));
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> {
            Wallet.commands(e.getDispatcher());
            Shop.commands(e.getDispatcher());
            TeamVaults.commands(e.getDispatcher());
        });
    }

    /**
     * Switch off the KubeJS scripts this mod took over. Only files that contain
     * their marker text are touched; each is renamed in place, not deleted.
     */
    private static void retireScripts() {
        // A single try wraps the whole loop, so an error on one file skips every file after it,
        // and the warning below is logged once.
        try {
            Path kube = FMLPaths.GAMEDIR.get().resolve("kubejs");
            for (String[] r : RETIRED) {
                Path f = kube.resolve(r[0]).resolve(r[1]);
                if (!Files.isRegularFile(f)) continue;
                String text = Files.readString(f, StandardCharsets.UTF_8);
                if (!text.contains(r[2])) continue;
                // For example, kubejs/server_scripts/shop.js becomes shop.js.moved-into-68combined
                // in the same folder. An older copy with that name is deleted first, because
                // Files.move without options fails when the target already exists.
                Path to = f.resolveSibling(r[1] + ".moved-into-68combined");
                Files.deleteIfExists(to);
                Files.move(f, to);
                Nights68.LOGGER.info("68combined: switched off kubejs/{}/{} (it's built into the mod now)", r[0], r[1]);
            }
        } catch (Exception ex) {
            Nights68.LOGGER.warn("68combined: couldn't switch off the old KubeJS economy scripts ({}). Delete shop.js, economy.js and teambalance.js from kubejs/server_scripts yourself.", ex.toString());
        }
    }

    // ---------------- import from kubejs_persistent_data.nbt ----------------

    private static void importKube(net.minecraft.server.MinecraftServer s) {
        EconomyData d = EconomyData.get(s);
        // The flag is set and the data marked before the file is even checked, so a world with no
        // file, or an unreadable one, also counts as imported and is never retried.
        if (d.imported) return;                   // runs only once per world
        d.imported = true;
        d.m_77762_();
        Path f = s.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_)
                .resolve("kubejs_persistent_data.nbt");
        if (!Files.isRegularFile(f)) return;

        try {
            net.minecraft.nbt.CompoundTag kube = net.minecraft.nbt.NbtIo.m_128937_(f.toFile());
            int wallets = 0, teams = 0;

            // Each KubeJS cell is a string holding JSON. economy_rubles holds a "balances" object
            // mapping player id to amount and a "names" object mapping player id to name.
            JsonObject money = json(kube.m_128461_("economy_rubles"));
            if (money != null) {
                JsonObject bal = money.has("balances") ? money.getAsJsonObject("balances") : new JsonObject();
                for (Map.Entry<String, JsonElement> e : bal.entrySet()) {
                    UUID id = uuid(e.getKey());
                    // Keys that are not valid UUIDs, and values that are not primitives, are
                    // skipped and not counted.
                    if (id == null || !e.getValue().isJsonPrimitive()) continue;
                    double v = amount(e.getValue());
                    if (!Double.isFinite(v) || v < 0) v = 0;
                    // merge adds the imported amount to any balance the world already holds, so 10
                    // already present plus 5 from the file gives 15. Every accepted entry counts
                    // as a wallet, including ones clamped to 0.
                    d.balances.merge(id, Wallet.r6(v), Double::sum);
                    wallets++;
                }
                JsonObject names = money.has("names") ? money.getAsJsonObject("names") : new JsonObject();
                for (Map.Entry<String, JsonElement> e : names.entrySet()) {
                    UUID id = uuid(e.getKey());
                    if (id != null && e.getValue().isJsonPrimitive())
                        d.names.putIfAbsent(id, e.getValue().getAsString()); // only names we didn't already have
                }
            }

            JsonObject tj = json(kube.m_128461_("economy_teams"));
            if (tj != null && tj.has("teams")) {
                for (Map.Entry<String, JsonElement> e : tj.getAsJsonObject("teams").entrySet()) {
                    if (!e.getValue().isJsonObject()) continue;
                    JsonObject o = e.getValue().getAsJsonObject();
                    EconomyData.Team t = new EconomyData.Team();
                    // A team without a usable "name" field falls back to its key in the teams
                    // object.
                    t.name = str(o, "name", e.getKey());
                    // An owner id that is missing or cannot be parsed leaves owner null.
                    t.owner = uuid(str(o, "ownerUuid", ""));
                    t.ownerName = str(o, "ownerName", "?");
                    t.balance = o.has("balance") ? amount(o.get("balance")) : 0;
                    people(o, "members", t.members);
                    people(o, "requests", t.requests);
                    people(o, "invites", t.invites);
                    // The key is lowercased with the ROOT locale, as EconomyData.load does, so
                    // "Red" and "red" land on the same key.
                    String key = t.name.toLowerCase(java.util.Locale.ROOT);
                    if (!d.teams.containsKey(key)) {      // an already-made team always beats the kube file
                        d.teams.put(key, t);
                        teams++;
                    }
                }
            }

            JsonObject cd = json(kube.m_128461_("shop_cooldowns"));
            if (cd != null) {
                for (Map.Entry<String, JsonElement> e : cd.entrySet()) {
                    UUID id = uuid(e.getKey());
                    // Only the elytra field of each player's cooldown object is carried over; any
                    // other cooldowns are ignored.
                    if (id != null && e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("elytra"))
                        d.elytra.put(id, e.getValue().getAsJsonObject().get("elytra").getAsLong());
                }
            }

            // The team count includes only newly added teams, not those skipped because a team
            // with that key already existed.
            Nights68.LOGGER.info("68combined: brought over {} wallets and {} team vaults from KubeJS", wallets, teams);
        } catch (Exception ex) {
            Nights68.LOGGER.error("68combined: couldn't read KubeJS's economy save", ex);
        }
    }

    private static JsonObject json(String s) {
        // Null, or any string shorter than 2 characters, cannot hold a JSON object, so it is
        // rejected before parsing.
        if (s == null || s.length() < 2) return null;
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception ex) {
            return null; // one corrupt cell: everything else still transfers
        }
    }

    private static double amount(JsonElement v) {
        // Null, non-numeric, negative or non-finite amounts become 0.
        try {
            double d = v.getAsDouble();
            // For example, 12.5 stays 12.5, -3 becomes 0, and a non-numeric string throws and
            // returns 0 through the catch.
            return Double.isFinite(d) ? Math.max(0, d) : 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    private static String str(JsonObject o, String k, String def) {
        // A missing key or a non-primitive value (an object, array or JSON null) gives the
        // default.
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : def;
    }

    private static UUID uuid(String s) {
        // Any string that cannot be parsed gives null, which each caller checks for before using
        // the id.
        try { return UUID.fromString(s); } catch (Exception ex) { return null; }
    }

    private static void people(JsonObject o, String k, Map<UUID, String> into) {
        // A missing or non-object field leaves the target map as it was; an entry whose name is
        // not a primitive is stored as "?".
        if (!o.has(k) || !o.get(k).isJsonObject()) return;
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(k).entrySet()) {
            UUID id = uuid(e.getKey());
            if (id != null) into.put(id, e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "?");
        }
    }
}
