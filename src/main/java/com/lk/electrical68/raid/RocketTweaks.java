package com.lk.electrical68.raid;

import com.lk.electrical68.Electrical68;
import com.lk.electrical68.compat.SecurityCraftCompat;
import com.lk.electrical68.item.RaidDrillItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Explosion;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Rocket tweaks for TaCZ:
 * <ul>
 *   <li>The TaCZ recipes for the listed guns and ammo are replaced by the JSON files under
 *   {@code /e68_recipe_overrides/}.</li>
 *   <li>Explosions set off by those rockets also break reinforced blocks (this mod's and
 *   SecurityCraft's) within the blast radius.</li>
 * </ul>
 */
public final class RocketTweaks {

    private static final String RPG = "suffuse:aiyasinrpg";
    private static final String ROCKET = "tacz:rpg_rocket";
    private static final String PF = "suffuse:pf98a";
    private static final String SHELL = "suffuse:120mm";
    /** What each recipe makes (its TaCZ tag) -> the override file under /e68_recipe_overrides/ that replaces it. */
    private static final Map<String, String> OVERRIDES = Map.of(
            "GunId=" + RPG, "suffuse_aiyasinrpg",
            "AmmoId=" + ROCKET, "tacz_rpg_rocket",
            "GunId=" + PF, "suffuse_pf98a");
    /**
     * SHELL is listed here but not in OVERRIDES, so its blasts break reinforced blocks while its
     * recipe stays as it is.
     */
    private static final Set<String> ROCKET_GUNS = Set.of(RPG, PF, ROCKET, SHELL);

    private RocketTweaks() {}

    public static void register() {
        // Swap the recipes out at server start and on every datapack reload
        MinecraftForge.EVENT_BUS.addListener((ServerStartingEvent e) -> apply(e.getServer()));
        MinecraftForge.EVENT_BUS.addListener((OnDatapackSyncEvent e) -> {
            // A null player means the sync goes to every player, as after a reload. A single
            // player joining does not rebuild the recipes.
            if (e.getPlayer() == null) apply(e.getPlayerList().m_7873_());
        });
        MinecraftForge.EVENT_BUS.addListener(RocketTweaks::explosion);
    }

    /** TaCZ recipe results carry the gun or ammo id in their tag, as GunId or AmmoId. */
    private static String makes(ItemStack out) {
        CompoundTag t = out.m_41783_();
        if (t == null) return null;
        if (t.m_128441_("GunId")) return "GunId=" + t.m_128461_("GunId");
        if (t.m_128441_("AmmoId")) return "AmmoId=" + t.m_128461_("AmmoId");
        return null;
    }

    private static void apply(net.minecraft.server.MinecraftServer server) {
        // Without TaCZ nothing is touched.
        if (server == null || !ModList.get().isLoaded("tacz")) return;
        RecipeManager rm = server.m_129894_();
        List<net.minecraft.world.item.crafting.Recipe<?>> keep = new ArrayList<>();
        int removed = 0, added = 0;
        for (var r : rm.m_44051_()) {
            String what = null;
            try {
                // Only recipe types in the "tacz" namespace are inspected. Any exception leaves
                // what as null, so that recipe is kept unchanged.
                if ("tacz".equals(ForgeRegistries.RECIPE_TYPES.getKey(r.m_6671_()) == null ? null
                        : ForgeRegistries.RECIPE_TYPES.getKey(r.m_6671_()).m_135827_()))
                    what = makes(r.m_8043_(server.m_206579_()));
            } catch (Throwable ignore) {
            }
            // Recipes in this mod's namespace are never counted as removed, even when their result
            // matches.
            if (what != null && OVERRIDES.containsKey(what) && !r.m_6423_().m_135827_().equals("electrical68")) {
                removed++;
            } else if (r.m_6423_().m_135827_().equals("electrical68") && r.m_6423_().m_135815_().startsWith("override/")) {
                // our own, from before - dropped, re-added below from the current files
            } else {
                keep.add(r);
            }
        }
        for (String out : OVERRIDES.values()) {
            try (var in = RocketTweaks.class.getResourceAsStream("/e68_recipe_overrides/" + out + ".json")) {
                // A missing override file is skipped without a warning and isn't counted in added.
                if (in == null) continue;
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(
                        new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                var fromJson = net.minecraft.world.item.crafting.RecipeManager.m_44045_(
                        new ResourceLocation("electrical68", "override/" + out), json);
                keep.add(fromJson);
                added++;
            } catch (Throwable t) {
                Electrical68.LOGGER.warn("68 Electrical: couldn't add the {} recipe ({})", out, t.toString());
            }
        }
        // keep holds every recipe not removed, so replacing the whole set loses nothing else.
        if (removed > 0 || added > 0) rm.m_44024_(keep);
        Electrical68.LOGGER.info("68 Electrical: RPG-7 recipes: {} old taken out, {} new", removed, added);
    }

    private static void explosion(ExplosionEvent.Detonate e) {
        if (!(e.getLevel() instanceof ServerLevel sl)) return;
        Explosion ex = e.getExplosion();
        Entity src = ex.m_253049_();
        // Blasts with no source entity, or a non-rocket one, are left to vanilla handling.
        if (src == null || !isRocket(src)) return;
        float power;
        try {
            // If the private field can't be read, the blast is treated as power 2.
            power = ObfuscationReflectionHelper.getPrivateValue(Explosion.class, ex, "f_46017_");
        } catch (Throwable t) {
            power = 2.0f;
        }
        // Example: power 4 gives reach 4.5, n = 5, and an 11x11x11 box of 1331 positions, trimmed
        // to a sphere of squared radius 20.25.
        double reach = Math.max(2.0, power) + 0.5;
        BlockPos origin = net.minecraft.core.BlockPos.m_274446_(ex.getPosition());
        int n = (int) Math.ceil(reach);
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-n, -n, -n), origin.m_7918_(n, n, n))) {
            // Trims the cube to a sphere around the blast's exact position, not the block origin.
            if (p.m_203193_(ex.getPosition()) > reach * reach) continue;
            if (RaidDrillItem.isReinforced(sl, p)
                    || SecurityCraftCompat.isReinforced(sl.m_8055_(p)))
                sl.m_46961_(p.m_7949_(), false);
        }
    }

    /** Whether the entity is one of {@link #ROCKET_GUNS}' shells, reading its GunId or AmmoId by
     * reflection so there is no compile dependency on TaCZ. Any failure counts as not a rocket. */
    private static boolean isRocket(Entity e) {
        try {
            for (String m : new String[]{"getGunId", "getAmmoId"}) {
                // Looked up by name at runtime; an entity without these public methods throws and
                // counts as not a rocket.
                Object id = e.getClass().getMethod(m).invoke(e);
                if (id != null && ROCKET_GUNS.contains(id.toString())) return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }
}
