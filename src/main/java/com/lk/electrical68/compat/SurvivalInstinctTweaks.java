/*
 * Disables Survival Instinct weapons and listed gear across loot, combat, item use, creative tabs
 * and recipes, and applies recipe changes for other packs. init attaches two deferred registers
 * and every event listener, so it must get the mod event bus before registration runs. Listeners
 * on the Forge bus cancel attacks, hits and item uses, and clear night vision. fixRecipes rebuilds
 * the recipe list when the server starts and after each full datapack sync. The loot modifier, the
 * creative-tab filter, the event checks and the recipe pass all share isWeapon, and only some of
 * them also check the config through disabled.
 */
package com.lk.electrical68.compat;

import com.lk.deeparms68.CivArms;
import com.lk.electrical68.E68Config;
import com.lk.electrical68.Electrical68;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

/**
 * Survival Instinct compatibility:
 *
 * 1) Weapons and listed gear are disabled: a loot modifier strips them from generated loot,
 *    server events cancel attacks and uses, creative tabs hide them and {@link #fixRecipes}
 *    removes their recipes. Survival Instinct structures are removed by a structure modifier.
 *
 * 2) Pack recipe tweaks: some recipes are removed and some ingredients swapped.
 */
public final class SurvivalInstinctTweaks {

    /**
     * Namespace matched against item ids and structure keys, and the mod id checked before the
     * override pack is added.
     */
    public static final String SI = "survival_instinct";

    /** Thrown Survival Instinct items, treated as weapons. */
    private static final java.util.Set<String> THROWN =
            java.util.Set.of("molotov_cocktail", "homemade_impact_bomb");

    /** Equippable hunting gear — same treatment as weapons. */
    private static final java.util.Set<String> REMOVED_GEAR = java.util.Set.of(
            "desert_hunter_helmet", "green_hunter_helmet",
            "black_hunter_helmet", "night_vision_goggles_helmet");

    // --- loot and structure modifiers ---

    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "electrical68");

    /**
     * Registered as electrical68:no_si_weapons, the id that loot modifier data uses to pick this
     * codec.
     */
    public static final RegistryObject<Codec<NoWeaponsLoot>> NO_WEAPONS =
            LOOT.register("no_si_weapons", () -> NoWeaponsLoot.CODEC);

    /**
     * Structure modifier serializers get a second register because they live in a different Forge
     * registry from loot modifiers.
     */
    public static final DeferredRegister<Codec<? extends net.minecraftforge.common.world.StructureModifier>> STRUCTURE_MODS =
            DeferredRegister.create(ForgeRegistries.Keys.STRUCTURE_MODIFIER_SERIALIZERS, "electrical68");

    /**
     * Registered as electrical68:no_survival_instinct_structures, which resolves to the unit codec
     * of the record below.
     */
    public static final RegistryObject<Codec<NoSurvivalInstinctStructures>> NO_SI_STRUCTURES =
            STRUCTURE_MODS.register("no_survival_instinct_structures", () -> NoSurvivalInstinctStructures.CODEC);

    private SurvivalInstinctTweaks() {}

    /**
     * Both registers must join the mod bus here, before registry events fire, or the codecs never
     * register. Pack finders and creative tabs are mod-bus events, and the rest are game events on
     * the Forge bus.
     */
    public static void init(IEventBus modBus) {
        LOOT.register(modBus);
        STRUCTURE_MODS.register(modBus);
        modBus.addListener(SurvivalInstinctTweaks::packs);
        modBus.addListener(SurvivalInstinctTweaks::creativeTabs);
        MinecraftForge.EVENT_BUS.addListener(SurvivalInstinctTweaks::serverStarting);
        MinecraftForge.EVENT_BUS.addListener(SurvivalInstinctTweaks::datapackSync);
        MinecraftForge.EVENT_BUS.addListener(SurvivalInstinctTweaks::attack);
        MinecraftForge.EVENT_BUS.addListener(SurvivalInstinctTweaks::hurt);
        MinecraftForge.EVENT_BUS.addListener(SurvivalInstinctTweaks::useItem);
        MinecraftForge.EVENT_BUS.addListener(SurvivalInstinctTweaks::noNightVision);
    }

    /** Clears night vision that has 60 ticks or less left while the player wears Survival
     *  Instinct reaper, hunter or night-vision gear. */
    private static void noNightVision(net.minecraftforge.event.TickEvent.PlayerTickEvent e) {
        // Runs only in the END phase, so at most once per player tick, and returns at once when
        // the level's f_46443_ flag is set.
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END || e.player.m_9236_().f_46443_) return;
        net.minecraft.world.effect.MobEffectInstance nv =
                e.player.m_21124_(net.minecraft.world.effect.MobEffects.f_19611_);
        // Returns when there is no effect or more than 60 ticks remain: 61 returns and 60 goes on
        // to the gear check.
        if (nv == null || nv.m_19557_() > 60) return;
        // The first matching stack removes the effect and stops the loop. Matching is by path, so
        // "green_hunter_helmet" hits through "hunter" and any "reaper_" path hits through its
        // prefix.
        for (net.minecraft.world.item.ItemStack s : e.player.m_6168_()) {
            net.minecraft.resources.ResourceLocation id =
                    net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(s.m_41720_());
            if (id == null || !id.m_135827_().equals(SI)) continue;
            String p = id.m_135815_();
            if (p.startsWith("reaper_") || p.contains("hunter") || p.contains("night_vision")) {
                e.player.m_21195_(net.minecraft.world.effect.MobEffects.f_19611_);
                return;
            }
        }
    }

    // --- weapon overhaul: classification ---

    private static boolean weaponsOff() {
        return E68Config.safe(E68Config.SI_DISABLE_WEAPONS, true);
    }

    /** Crossbows and longbows from magistuarmory and spartanweaponry, treated as weapons too. */
    public static boolean foreignCrossbow(ResourceLocation id) {
        // A null id gives false. "spartanweaponry:iron_longbow" gives true, but
        // "magistuarmory:crossbow_bolt" gives false because the suffix test is on the end of the
        // path.
        return id != null
                && (id.m_135827_().equals("magistuarmory") || id.m_135827_().equals("spartanweaponry"))
                && (id.m_135815_().endsWith("crossbow") || id.m_135815_().endsWith("longbow"));
    }

    /** Survival Instinct items whose crafting recipes are removed. */
    private static final java.util.Set<String> NO_CRAFT_SI =
            java.util.Set.of("homemade_bandage", "bandage");

    /** True for recipe outputs listed in {@link #NO_CRAFT_SI}. */
    static boolean noCraft(ItemStack out) {
        // An empty result stack is never blocked, so recipes whose output can't be read are kept.
        if (out.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(out.m_41720_());
        // Only the Survival Instinct namespace counts, so a "bandage" from another mod keeps its
        // recipe.
        return id != null && id.m_135827_().equals(SI) && NO_CRAFT_SI.contains(id.m_135815_());
    }

    /** Item families to hide/strip. Explicit lists — no generic name matching. */
    public static boolean isWeapon(net.minecraft.world.item.Item item) {
        // The foreign crossbow check comes first because those ids are outside the SI namespace
        // and the next line would reject them.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (foreignCrossbow(id)) return true;
        if (id == null || !id.m_135827_().equals(SI)) return false;
        // Any TieredItem in the namespace counts, not just swords. No config is read here, so
        // callers that use this directly hide items even with weapons enabled.
        return item instanceof TieredItem
                || THROWN.contains(id.m_135815_())
                || REMOVED_GEAR.contains(id.m_135815_());
    }

    public static boolean disabled(ItemStack s) {
        // The empty check comes first, so the config and the registry are not touched for empty
        // hands or empty loot slots.
        return !s.m_41619_() && weaponsOff() && isWeapon(s.m_41720_());
    }

    public static java.util.List<ItemStack> allDisabled() {
        // Uses isWeapon rather than disabled, so the list doesn't depend on the config. Each entry
        // is a fresh stack of count one.
        java.util.List<ItemStack> list = new java.util.ArrayList<>();
        for (net.minecraft.world.item.Item it : ForgeRegistries.ITEMS.getValues())
            if (isWeapon(it)) list.add(new ItemStack(it));
        return list;
    }

    // --- optional pack overrides (added as a built-in data pack) ---

    private static void packs(AddPackFindersEvent event) {
        // Adds the pack only for server data and only when Survival Instinct is present, since the
        // overrides target its content.
        if (event.getPackType() != PackType.SERVER_DATA) return;
        if (!ModList.get().isLoaded(SI)) return;
        try {
            // The folder e68_overrides is looked up inside this mod's own jar.
            Path path = ModList.get().getModFileById("electrical68").getFile()
                    .findResource("e68_overrides");
            // Placed at TOP, so its files override the same paths in packs below it. A null result
            // adds nothing.
            Pack pack = Pack.m_245429_("electrical68_overrides",
                    Component.m_237113_("68 Electrical pack tweaks"), true,
                    id -> new PathPackResources(id, path, false),
                    PackType.SERVER_DATA, Pack.Position.TOP, PackSource.f_10528_);
            if (pack != null) event.addRepositorySource(c -> c.accept(pack));
        } catch (Throwable t) {
            Electrical68.LOGGER.warn("68 Electrical: couldn't add the pack tweaks data pack ({})", t.toString());
        }
    }

    private static void serverStarting(ServerStartingEvent e) {
        // First pass, made once the server has loaded its recipes.
        fixRecipes(e.getServer());
    }

    /**
     * Per-player syncs, where the player is non-null, are ignored, so a reload triggers exactly
     * one pass.
     */
    private static void datapackSync(OnDatapackSyncEvent e) {
        // A null player means the whole player list is synced (after a reload).
        if (e.getPlayer() == null) fixRecipes(e.getPlayerList().m_7873_());
    }

    private static net.minecraft.world.item.Item item(String ns, String path) {
        net.minecraft.world.item.Item i = ForgeRegistries.ITEMS.getValue(new ResourceLocation(ns, path));
        // Also treats Items.f_41852_ as absent, so callers can use a null check to learn whether
        // the mod item exists.
        return (i == null || i == net.minecraft.world.item.Items.f_41852_) ? null : i;
    }

    /** Walkie-talkie recipe outputs other than the iron variant. */
    private static boolean otherWalkie(ItemStack out) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(out.m_41720_());
        // "walkietalkie:gold_walkietalkie" gives true, while the iron variant and paths without
        // the "_walkietalkie" suffix give false.
        return id != null && id.m_135827_().equals("walkietalkie")
                && id.m_135815_().endsWith("_walkietalkie")
                && !id.m_135815_().equals("iron_walkietalkie");
    }

    /** Removes the recipes of disabled and unwanted outputs and, when recipe tweaks are on,
     *  swaps a few ingredients. Safe to run repeatedly. */
    public static void fixRecipes(MinecraftServer server) {
        // No server means nothing to change.
        if (server == null) return;
        RecipeManager rm = server.m_129894_();
        RegistryAccess ra = server.m_206579_();
        // Read once per pass, so every recipe in one pass sees the same setting.
        boolean tweaks = E68Config.safe(E68Config.SI_RECIPE_TWEAKS, true);

        // Each lookup is null when its mod is missing, and that turns off the rule which uses it.
        net.minecraft.world.item.Item poly = item(SI, "polyethylene_sheet");
        net.minecraft.world.item.Item plastic = item("mts", "mtsofficialpack.plastic");
        net.minecraft.world.item.Item circuit = item("mts", "mtsofficialpack.circuit");
        net.minecraft.world.item.Item processor = item("mts", "mtsofficialpack.processor");
        net.minecraft.world.item.Item spark = item("mts", "mtsofficialpack.sparkplug");
        // Recipes for the generator augment are removed when tweaks are on.
        net.minecraft.world.item.Item augment =
                item("ironfurnaces", "augment_generator");

        // Collects the surviving recipes. They are installed only if at least one recipe was
        // dropped.
        java.util.List<net.minecraft.world.item.crafting.Recipe<?>> keep = new java.util.ArrayList<>();
        boolean removed = false;
        int changed = 0;
        for (net.minecraft.world.item.crafting.Recipe<?> r : rm.m_44051_()) {
            ItemStack out;
            // If the result can't be computed, the recipe is treated as having an empty output,
            // which only movedAway can then drop.
            try { out = r.m_8043_(ra); } catch (Throwable t) { out = ItemStack.f_41583_; }
            // Recipes that CivArms.movedAway accepts are dropped before any other rule runs.
            if (CivArms.movedAway(r, out)) { removed = true; continue; }
            // Since && binds tighter than ||, each null check pairs only with its own item test.
            // Plastic, augment and walkie outputs are dropped only when tweaks are on.
            if (disabled(out) || noCraft(out)
                  || (tweaks && (plastic != null && out.m_150930_(plastic)
                      || augment != null && out.m_150930_(augment)
                      || otherWalkie(out)))) {
                removed = true;
                continue;
            }
            // The recipe is kept before its ingredients change, because the edits act in place on
            // its own list, and keep holds that same object.
            keep.add(r);
            if (!tweaks) continue;

            net.minecraft.core.NonNullList<net.minecraft.world.item.crafting.Ingredient> ings;
            // If the ingredient list can't be read, the recipe is kept unchanged.
            try { ings = r.m_7527_(); } catch (Throwable t) { continue; }
            for (int i = 0; i < ings.size(); i++) {
                Ingredient ing = ings.get(i);
                // Null ingredients are skipped, as are those that m_43947_ reports true for.
                if (ing == null || ing.m_43947_()) continue;
                try {
                    // mcwlights ceiling recipes get a substitute for this ingredient.
                    if (r.m_6423_().m_135827_().equals("mcwlights")
                            && r.m_6423_().m_135815_().contains("ceiling")
                            && ing.test(new ItemStack(net.minecraft.world.item.Items.f_42525_))) {
                        // The branches are tried in order and the first one that matches wins. A
                        // mcwlights ceiling recipe therefore takes this swap even if the
                        // ingredient also matches the polyethylene sheet.
                        ings.set(i, Ingredient.m_43929_(net.minecraft.world.item.Items.f_42451_));
                        changed++;
                    } else if (poly != null && ing.test(new ItemStack(poly))) {
                        // Survival Instinct polyethylene sheet is replaced in every recipe.
                        ings.set(i, Ingredient.m_43929_(net.minecraft.world.item.Items.f_42415_));
                        // changed counts slots, not recipes: a recipe with two sheet slots adds 2.
                        changed++;
                    } else if (circuit != null && out.m_150930_(circuit)) {
                        if (ing.test(new ItemStack(net.minecraft.world.item.Items.f_42350_))) {
                            ings.set(i, Ingredient.m_43929_(net.minecraft.world.item.Items.f_42451_));
                            changed++;
                       }
                    } else if (processor != null && out.m_150930_(processor)) {
                        // This branch is also chosen by output, so the ingredient test only
                        // decides whether to swap.
                        if (ing.test(new ItemStack(net.minecraft.world.item.Items.f_151049_))) {
                            ings.set(i, Ingredient.m_43929_(net.minecraft.world.item.Items.f_42415_));
                            changed++;
                        }
                    } else if (spark != null && out.m_150930_(spark)
                            && ing.test(new ItemStack(net.minecraft.world.item.Items.f_42692_))) {
                        ings.set(i, Ingredient.m_43929_(net.minecraft.world.item.Items.f_42403_));
                        changed++;
                    }
                } catch (UnsupportedOperationException e) {
                    // immutable ingredient list — skip the tweak, don't fail the whole pass
                }
            }
        }
        // Replaces the manager's whole recipe set with keep. When nothing was dropped, the
        // in-place ingredient edits stand without a replace.
        if (removed) rm.m_44024_(keep);
        // The count and the removal note only report this pass.
        Electrical68.LOGGER.info("68 Electrical: pack recipe tweaks applied ({} ingredients swapped{})",
                changed, removed ? ", recipes removed (Survival Instinct weapons, plastic, generator augment)" : "");
    }

    private static void attack(AttackEntityEvent e) {
        // Blocks the attack when the stack from m_21205_ is disabled. The red action-bar message
        // is sent only when the level's f_46443_ flag is false.
        if (disabled(e.getEntity().m_21205_())) {
            e.setCanceled(true);
            if (!e.getEntity().m_9236_().f_46443_)
                e.getEntity().m_5661_(Component.m_237115_("msg.electrical68.weapon_disabled")
                        .m_130940_(ChatFormatting.RED), true);
        }
    }

    private static void hurt(LivingAttackEvent e) {
        // Cancels only when both source entities, m_7639_ and m_7640_, are the same living entity
        // holding a disabled m_21205_ stack. A hit whose two source entities differ is not
        // cancelled here.
        if (e.getSource().m_7639_() instanceof net.minecraft.world.entity.LivingEntity le
                && e.getSource().m_7640_() == le && disabled(le.m_21205_()))
            e.setCanceled(true);
    }

    private static void useItem(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem e) {
        // Besides cancelling, FAIL is set as the result, so the use reports failure instead of
        // passing to other handlers.
        if (disabled(e.getItemStack())) {
            e.setCanceled(true);
            e.setCancellationResult(net.minecraft.world.InteractionResult.FAIL);
        }
    }

    private static void creativeTabs(BuildCreativeModeTabContentsEvent e) {
        // Matches are collected first and removed afterwards, so the entries are not changed while
        // they are being iterated. Both isWeapon and PackPatches.removed hide items here whatever
        // the config.
        java.util.List<ItemStack> remove = new java.util.ArrayList<>();
        for (java.util.Map.Entry<ItemStack, net.minecraft.world.item.CreativeModeTab.TabVisibility> entry
                : e.getEntries()) {
            if (isWeapon(entry.getKey().m_41720_()) || PackPatches.removed(entry.getKey().m_41720_()))
                remove.add(entry.getKey());
        }
        for (ItemStack s : remove) e.getEntries().remove(s);
    }

    /** Clears the biomes of every structure in the "survival_instinct" namespace. */
    public record NoSurvivalInstinctStructures() implements net.minecraftforge.common.world.StructureModifier {
        /**
         * One shared instance, because the modifier has no fields and the unit codec always
         * decodes to it.
         */
        public static final NoSurvivalInstinctStructures INSTANCE = new NoSurvivalInstinctStructures();
        public static final com.mojang.serialization.Codec<NoSurvivalInstinctStructures> CODEC =
                com.mojang.serialization.Codec.unit(INSTANCE);

        @Override
        public void modify(net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure> structure,
                           Phase phase, net.minecraftforge.common.world.ModifiableStructureInfo.StructureInfo.Builder builder) {
            // Acts only in the REMOVE phase and only while the structure config is on.
            if (phase != Phase.REMOVE || !E68Config.safe(E68Config.SI_DISABLE_STRUCTURES, true)) return;
            // A holder without a key gives false and keeps its structure.
            boolean si = structure.m_203543_()
                    .map(k -> k.m_135782_().m_135827_().equals(SI)).orElse(false);
            // With an empty biome set, the structure has no biome to generate in.
            if (si) builder.getStructureSettings().setBiomes(net.minecraft.core.HolderSet.m_205809_());
        }

        @Override public com.mojang.serialization.Codec<? extends net.minecraftforge.common.world.StructureModifier> codec() { return CODEC; }
    }

    public static class NoWeaponsLoot extends LootModifier {
        /**
         * Decodes only the shared loot conditions, because the modifier has no settings of its
         * own.
         */
        public static final Codec<NoWeaponsLoot> CODEC = RecordCodecBuilder.create(
                inst -> codecStart(inst).apply(inst, NoWeaponsLoot::new));

        protected NoWeaponsLoot(LootItemCondition[] conditions) { super(conditions); }

        @Override
        protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
            // Strips in place the stacks that are disabled by config and those in
            // PackPatches.removed, and returns the same list.
            loot.removeIf(s -> disabled(s) || PackPatches.removed(s.m_41720_()));
            return loot;
        }

        @Override
        public Codec<? extends IGlobalLootModifier> codec() { return CODEC; }
    }
}
