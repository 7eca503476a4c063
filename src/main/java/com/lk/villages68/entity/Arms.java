/*
 * Chooses and builds the gear for settlement NPCs, and fires their ranged attacks. Age, armoury
 * level, faction and a RandomSource decide a role, a weapon, a sidearm, a shield and armour. Each
 * item is looked up in the Forge item registry through item() and spartan(), which fall back to
 * vanilla stacks when mod items are not registered. Kind, reach, cooldown and windup classify a
 * held stack by its registry path for combat, and loose() turns that into a projectile. Thrown
 * copies are tagged with NPC, and the listener added by register() cancels any item entity that
 * carries that tag, so such gear never lands as loot.
 */
package com.lk.villages68.entity;

import com.lk.villages68.Age;
import com.lk.villages68.NpcFaction;
import com.lk.villages68.Settlement;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Weapons and armour for villagers. Items come from SpartanWeaponry, MagistuArmory,
 * SurvivalInstinct, Wood_and_Stone and Tacz when present; a missing item falls back
 * to a vanilla counterpart where one is given.
 */
public final class Arms {
    private Arms() {}

    public static void register() {
        // The listener must be added once at setup. It only inspects item entities, and it only
        // cancels stacks whose tag has the NPC flag set, the flag that thrown() writes.
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (e.getEntity() instanceof ItemEntity it) {
                if // NPC-tagged gear never spawns as a dropped item
                    (it.m_32055_().m_41782_() && it.m_32055_().m_41783_().m_128471_(NPC)) e.setCanceled(true);
            };
        });
    }

    // what a villager is trained as
    public enum Role { SPEAR("Sentry"), PIKE("Pointman"), SWORD("Breacher"), ARCHER("Marksman"),
        CROSSBOW("Sharpshooter"), THROWER("Grenadier"), GUNNER("Rifleman");
        public final String title;
        Role(String t) { this.title = t; }
        /**
         * Clamps out-of-range indices rather than throwing: of(-1) gives SPEAR and of(99) gives
         * GUNNER.
         */
        public static Role of(int i) { Role[] v = values(); return v[Math.max(0, Math.min(v.length - 1, i))]; }
        /** old title -> current title. */
        static final String[][] OLD = {{"Spearman","Sentry"},{"Pikeman","Pointman"},
            {"Man-at-arms","Breacher"},{"Archer","Marksman"},{"Crossbowman","Sharpshooter"},{"Skirmisher","Grenadier"}};
    }

    public enum Kind { GUN, BOW, CROSSBOW, THROWN, REACH, MELEE, NONE }

    /**
     * Tag key written by thrown() and read by the join listener. Changing it without changing both
     * stops the drop suppression.
     */
    static final String NPC = "villages68_npc";

    /** the first registered item among the ids (default namespace minecraft), or EMPTY. */
    static ItemStack item(String... ids) {
        // Ids are tried in order and the first one that resolves wins, so callers list the
        // preferred mod item first and the vanilla fallback last.
        for (String id : ids) {
            // Bare ids get the minecraft namespace, so "bow" becomes "minecraft:bow". A key that
            // fails to parse is null and is skipped.
            ResourceLocation key = ResourceLocation.m_135820_(id.contains(":") ? id : "minecraft:" + id);
            Item it = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
            // An id that resolves to the Items.f_41852_ entry counts as missing, so the loop moves
            // on to the next id.
            if (it != null && it != Items.f_41852_) return new ItemStack(it);
        }
        return ItemStack.f_41583_;
    }

    /** SpartanWeaponry piece with a material fallback chain. */
    static ItemStack spartan(String piece, ItemStack fallback, String... mats) {
        // Tries "spartanweaponry:<material>_<piece>" for each material in order. With mats
        // {"iron","copper","stone"} and piece "spear", iron_spear wins if registered, else
        // copper_spear, and so on.
        for (String m : mats) {
            ItemStack s = item("spartanweaponry:" + m + "_" + piece);
            if (!s.m_41619_()) return s;
        }
        // The fallback is built by the caller before this runs, so it is used as-is when no
        // material matches.
        return fallback;
    }

    static String[] mats(Age age, int armoury, RandomSource r) {
        // The tier score is ageOrdinal*2 plus armoury capped at 2, plus 1 on a 1-in-4 roll. For
        // example, ordinal 2 with armoury 5 gives 4+2=6, or 7 with the bonus. At 6 or 7 there is a
        // further 1-in-3 chance of the diamond list.
        int t = age.ordinal() * 2 + Math.min(2, armoury) + (r.m_188503_(4) == 0 ? 1 : 0);
        if (t >= 8) return new String[] {"diamond", "iron"};
        // The lists run best material first, and each ends with a weaker material, so spartan()
        // degrades one step at a time when an item is missing.
        if (t >= 6) return r.m_188503_(3) == 0 ? new String[] {"diamond", "iron"} : new String[] {"iron", "copper", "stone"};
        if (t >= 4) return new String[] {"iron", "copper", "stone"};
        if (t >= 3) return new String[] {"copper", "stone", "wooden"};
        if (t >= 2) return new String[] {"stone", "wooden"};
        return new String[] {"wooden"};
    }

    private static <T> T pick(RandomSource r, T[] a) { return a[r.m_188503_(a.length)]; }

    // ======================= role ==========================

    /** A villager's training, weighted by age and faction. */
    public static Role role(Age age, NpcFaction f, RandomSource r) {
        // The first roll only decides GUNNER. IMPERIAL gives 50%, or 65% for WARDENS. CASTLE gives
        // 10%, or 18% for WARDENS. Other ages get 0%, so they never produce gunners.
        int roll = r.m_188503_(100);
        if (roll < (age == Age.IMPERIAL ? (f == NpcFaction.WARDENS ? 65 : 50)
                : age == Age.CASTLE ? (f == NpcFaction.WARDENS ? 18 : 10) : 0))
            return Role.GUNNER;
        // A fresh roll splits the non-gun roles. DARK gives 35% spear, 25% sword, 30% archer and
        // 10% thrower, with no pike or crossbow. The default branch covers CASTLE and IMPERIAL.
        roll = r.m_188503_(100);
        return switch (age) {
            case DARK -> roll < 35 ? Role.SPEAR : roll < 60 ? Role.SWORD
                    : roll < 90 ? Role.ARCHER : Role.THROWER;
            case FEUDAL -> roll < 25 ? Role.SPEAR : roll < 40 ? Role.PIKE : roll < 60 ? Role.SWORD
                    : roll < 78 ? Role.ARCHER : roll < 92 ? Role.CROSSBOW : Role.THROWER;
            default -> roll < 15 ? Role.SPEAR : roll < 35 ? Role.PIKE : roll < 60 ? Role.SWORD
                    : roll < 75 ? Role.ARCHER : roll < 92 ? Role.CROSSBOW : Role.THROWER;
        };
    }

    /** The main weapon for a role, of the settlement's material quality. Throwers get
     *  Spartan javelins, tomahawks or throwing knives. */
    public static ItemStack weapon(Role role, Age age, int armoury, NpcFaction f, RandomSource r) {
        // Materials are rolled even for roles that ignore them, such as ARCHER, so the
        // RandomSource is always advanced by mats() first.
        String[] m = mats(age, armoury, r);
        return switch (role) {
            case GUNNER -> { ItemStack g = TaczBridge.makeGun(f == NpcFaction.WARDENS
                    ? List.of("rifle", "smg") : List.of("rifle", "shotgun", "smg"),
                    f == NpcFaction.WARDENS
                    ? List.of("556x45", "308", "9mm") : List.of("12g", "762x39", "9mm", "45acp"), r);
                // If TaczBridge returns an empty stack, the gunner is given a crossbow instead of
                // going unarmed.
                yield g.m_41619_() ? item("crossbow") : g; }
            case ARCHER -> item("bow");
            case CROSSBOW -> item("crossbow");
            // "javelin" is listed twice, so about half of throwers get javelins, and a quarter
            // each get tomahawks or throwing knives.
            case THROWER -> spartan(pick(r, new String[] {"javelin", "tomahawk", "throwing_knife", "javelin"}),
                    item("wooden_sword"), m);
            case SPEAR -> spartan("spear", item("wooden_sword"), m);
            // At CASTLE or later, half of pikemen try a halberd or glaive. The inner
            // spartan("pike") is the fallback, so a missing polearm still yields a pike before the
            // stone sword.
            case PIKE -> age.atLeast(Age.CASTLE) && r.m_188499_()
                    ? spartan(pick(r, new String[] {"halberd", "glaive"}), spartan("pike", item("stone_sword"), m), m)
                    : spartan("pike", item("stone_sword"), m);
            // longsword appears twice, giving 2/3 longsword and 1/3 saber. The vanilla fallback
            // follows the best material: wooden gives wooden_sword, stone gives stone_sword, and
            // anything else gives iron_sword.
            case SWORD -> spartan(pick(r, new String[] {"longsword", "saber", "longsword"}),
                    item(m[0].equals("wooden") ? "wooden_sword" : m[0].equals("stone") ? "stone_sword" : "iron_sword"), m);
        };
    }

    /** a melee sidearm: saber or dagger, with a vanilla sword fallback */
    public static ItemStack sidearm(Age age, int armoury, RandomSource r) {
        String[] m = mats(age, armoury, r);
        // Unlike weapon(), copper maps to stone_sword here.
        String melee = m[0].equals("wooden") ? "wooden_sword"
                : m[0].equals("stone") || m[0].equals("copper") ? "stone_sword" : "iron_sword";
        // Sabers are only possible from CASTLE on, at a 50% chance. Otherwise the sidearm is a
        // dagger.
        return spartan(age.atLeast(Age.CASTLE) && r.m_188499_() ? "saber" : "dagger",
                item(melee), m);
    }

    /** the age-appropriate shield, or a vanilla shield. */
    public static ItemStack shield(Age age, RandomSource r) {
        // The switch has no default, so it lists all four ages.
        String[] opts = switch (age) {
            case IMPERIAL -> new String[] {"magistuarmory:steel_heatershield", "magistuarmory:iron_kiteshield",
                "magistuarmory:diamond_heatershield"};
            case CASTLE -> new String[] {"magistuarmory:iron_heatershield", "magistuarmory:iron_kiteshield",
                "magistuarmory:iron_roundshield"};
            case FEUDAL -> new String[] {"magistuarmory:wood_kiteshield", "magistuarmory:copper_roundshield",
                "magistuarmory:wood_heatershield"};
            case DARK -> new String[] {"magistuarmory:wood_roundshield", "magistuarmory:wood_buckler"};
        };
        // A missing mod shield resolves to an empty stack, which fails the check below and becomes
        // the vanilla shield.
        ItemStack s = item(pick(r, opts));
        // only items that can actually block count as shields
        return !s.m_41619_() && s.canPerformAction(ToolActions.SHIELD_BLOCK)
                ? s : new ItemStack(Items.f_42740_);
    }

    /** Swords and some spears carry a shield. */
    public static boolean shieldRole(Role role, RandomSource r) {
        // SWORD always carries a shield. SPEAR carries one on rolls 0 or 1 out of 5, which is 40%.
        return role == Role.SWORD || (role == Role.SPEAR && r.m_188503_(5) < 2);
    }

    // ============================= ARMOUR =====================

    /** head/chest/legs/boots by tier, with vanilla fallbacks where given. */
    public static void armour(Mob mob, Age age, int armoury, NpcFaction f, RandomSource r) {
        // The armour score differs from mats(): WARDENS get a fixed +1 instead of a random bonus.
        // Ordinal 3 with armoury 2 for WARDENS gives 6+2+1=9, which is always elite.
        int a = age.ordinal() * 2 + Math.min(2, armoury) + (f == NpcFaction.WARDENS ? 1 : 0);
        final String S = "survival_instinct:", W = "wood_and_stone_armor:", E = "magistuarmory:";
        // The tone is part of the mod item ids. Both factions wear green one time in three, and
        // otherwise black for WARDENS or desert for the rest.
        String tone = f == NpcFaction.WARDENS ? (r.m_188503_(3) == 0 ? "green" : "black")
                : (r.m_188503_(3) == 0 ? "green" : "desert");
        int tint = f == NpcFaction.WARDENS ? 0x3C4A60 : 0x8C6F45;

        // The four slots are cleared first, because tiers leave some slots unset by chance (for
        // example legs at 2/3). Without this, a re-equipped mob would keep its old pieces there.
        for (EquipmentSlot s : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET })
            mob.m_8061_(s, ItemStack.f_41583_);

        // A score of 8 reaches the elite kit only on a 1-in-4 roll. Otherwise it falls to the
        // military tier.
        if (a >= 9 || (a == 8 && r.m_188503_(4) == 0)) {
            // elite: juggernaut/military kit
            set(mob, r.m_188503_(3) == 0 ? S + "night_vision_goggles_helmet" : S + tone + "_juggernaut_helmet", "diamond_helmet",
                    S + tone + "_juggernaut_chestplate", "diamond_chestplate",
                    r.m_188499_() ? S + tone + "_juggernaut_leggings" : S + "military_leggings", "iron_leggings",
                    r.m_188499_() ? S + tone + "_juggernaut_boots" : S + "military_boots", "iron_boots");
        } else if (a >= 7) { // military
            // One flag drives chest, legs and boots together, so those three come from the same
            // set.
            boolean mil = r.m_188499_();
             put(mob, EquipmentSlot.HEAD, pick(r, new String[] {
                S + "military_helmet", S + tone + "_hunter_helmet",
                S + tone + "_rockie_armor_helmet", S + "military_helmet" }), "iron_helmet");
            put(mob, EquipmentSlot.CHEST, mil ? S + "military_chestplate" : S + tone + "_rockie_armor_chestplate", "iron_chestplate");
            put(mob, EquipmentSlot.LEGS, mil ? S + "military_leggings" : S + tone + "_rockie_armor_leggings", "iron_leggings");
            put(mob, EquipmentSlot.FEET, mil ? S + "military_boots" : S + tone + "_rockie_armor_boots", "iron_boots");
        } else if (a >= 5) { // chain
            put(mob, EquipmentSlot.HEAD, pick(r, new String[] { S + tone + "_recluit_armor_helmet",
                S + tone + "_recluit_armor_helmet",
                S + "cloth_balaclava_helmet", S + "wool_balaclava_helmet",
                r.m_188503_(4) == 0 ? S + "gas_mask_helmet" : S + tone + "_recluit_armor_helmet" }), "chainmail_helmet");
            put(mob, EquipmentSlot.CHEST, S + tone + "_recluit_armor_chestplate", "chainmail_chestplate");
            if (r.m_188503_(3) > 0) put(mob, EquipmentSlot.LEGS, S + tone + "_recluit_armor_leggings", "chainmail_leggings");
            // An empty fallback leaves the slot empty when the mod boot is missing. The next line
            // then fills it with dyed boots, so feet are never bare in this tier.
            put(mob, EquipmentSlot.FEET, S + tone + "_recluit_armor_boots", "");
            if (mob.m_6844_(EquipmentSlot.FEET).m_41619_()) mob.m_8061_(EquipmentSlot.FEET, dyed(Items.f_42463_, 0x4A3A28));
        } else if (a >= 2) { // stone
            put(mob, EquipmentSlot.HEAD, pick(r, new String[] { W + "stonearmor_helmet", E+"rustedkettlehat", E+"rustedchainmail_helmet",
                E+"rustednorman_helmet"}), "chainmail_helmet");
            // The stonearmor chestplate is listed twice, so it is chosen 2/3 of the time.
            String chest = pick(r, new String[] { W + "stonearmor_chestplate", E+"rustedchainmail_chestplate",W + "stonearmor_chestplate"});
            put(mob, EquipmentSlot.CHEST,chest, "");
            // A missing mod chestplate is replaced by a dyed item in the faction tint.
            if (mob.m_6844_(EquipmentSlot.CHEST).m_41619_()) mob.m_8061_(EquipmentSlot.CHEST, dyed(Items.f_42408_, tint));
            if (r.m_188503_(3) > 0) put(mob, EquipmentSlot.LEGS, r.m_188499_()
                    ? W + "stonearmor_leggings" : E+"rustedchainmail_leggings", "chainmail_leggings");
            if (r.m_188499_()) put(mob, EquipmentSlot.FEET, W + "stonearmor_boots", "");
            if (mob.m_6844_(EquipmentSlot.FEET).m_41619_()) mob.m_8061_(EquipmentSlot.FEET, dyed(Items.f_42463_, 0x4A3A28));
        } else { // wooden
            // The head is tried 3 times in 4, and then only half of those tries name a wooden
            // helmet. The empty id makes put() clear the slot, so the dyed cap below can fill it
            // half the time.
            if (r.m_188503_(4) > 0) put(mob, EquipmentSlot.HEAD,
                    r.m_188499_() ? W + "woodenarmor_helmet" : "", "");
            if (mob.m_6844_(EquipmentSlot.HEAD).m_41619_() && r.m_188499_())
                mob.m_8061_(EquipmentSlot.HEAD, dyed(Items.f_42407_, 0x6B4E2E));
            if (r.m_188499_()) put(mob, EquipmentSlot.CHEST, W + "woodenarmor_chestplate", "");
            if (mob.m_6844_(EquipmentSlot.CHEST).m_41619_())
                mob.m_8061_(EquipmentSlot.CHEST, dyed(Items.f_42408_, tint));
            if (r.m_188503_(3) == 0) put(mob, EquipmentSlot.LEGS, W + "woodenarmor_leggings", "");
            // Passing "" as the id leaves the feet empty, and the check after this always
            // backfills them with dyed boots.
            put(mob, EquipmentSlot.FEET, r.m_188499_() ? W + "woodenarmor_boots" : "", "");
            if (mob.m_6844_(EquipmentSlot.FEET).m_41619_())
                mob.m_8061_(EquipmentSlot.FEET, dyed(Items.f_42463_, 0x4A3A28));
        }
        // armour never drops
        for (EquipmentSlot s : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET })
            mob.m_21409_(s, 0f);
    }

    /** Gear key from the settlement's age and armoury. */
    public static int gearKey(Settlement s) { return 2000 + s.age * 10 + s.armoury; }

    private static void set(Mob mob, String head, String hv, String chest, String cv,
                            String legs, String lv, String feet, String fv) {
        put(mob, EquipmentSlot.HEAD, head, hv);
        put(mob, EquipmentSlot.CHEST, chest, cv);
        put(mob, EquipmentSlot.LEGS, legs, lv);
        put(mob, EquipmentSlot.FEET, feet, fv);
    }

    /**
     * An empty id means "no item". An empty fallback means "leave empty", so callers can post-fill
     * the slot after put().
     */
    private static void put(Mob mob, EquipmentSlot slot, String id, String fallback) {
        ItemStack s = id.isEmpty() ? ItemStack.f_41583_ : item(id);
        if (s.m_41619_() && !fallback.isEmpty()) s = item(fallback);
        mob.m_8061_(slot, s);
    }

    /** the item, dyed rgb if it is dyeable leather. */
    static ItemStack dyed(Item item, int rgb) {
        ItemStack s = new ItemStack(item);
        // Non-dyeable items come back untinted, so the rgb value is ignored for them.
        if (item instanceof DyeableLeatherItem d) d.m_41115_(s, rgb);
        return s;
    }

    // ================= settler tools + sidearms =================

    /** The weapon a non-fighter carries: a gun by profession in later ages, otherwise
     * a weapon or tool by age and armoury. */
    public static ItemStack settlerWeapon(Profession pro, Age age, int fo, RandomSource r) {
        // Settlers use one armoury level fewer than fighters, floored at 0, so fo=0 and fo=1 both
        // give materials as armoury 0.
        String[] m = mats(age, Math.max(0, fo - 1), r);
        boolean gun = switch (age) {
            case DARK, FEUDAL -> false;
            case CASTLE -> pro == Profession.GUNSMITH;
            // In IMPERIAL, every profession but MEDIC gets a gun, and medics get one half the
            // time.
            case IMPERIAL -> pro != Profession.MEDIC || r.m_188499_();
        };
        if (gun) {
            ItemStack g = TaczBridge.makeGun(switch (pro) {
                case GUNSMITH -> List.of("rifle", "smg", "pistol");
                case FARMER -> List.of("shotgun", "pistol");
                case MECHANIC -> List.of("smg", "pistol");
                default -> List.of("pistol"); }, switch (pro) {
                case GUNSMITH -> List.of("556x45", "762x39", "9mm");
                case FARMER -> List.of("12g", "9mm");
                case MECHANIC -> List.of("9mm", "45acp");
                default -> List.of("9mm", "45acp"); }, r);
            // An empty gun stack falls through to the age-based tools below, so a missing gun mod
            // still leaves the settler armed.
            if (!g.m_41619_()) return g;
        }
        int roll = r.m_188503_(100);
        return switch (age) {
            // DARK farmers get a pitchfork, a wooden spear or a wooden hoe, whichever resolves
            // first. Others get a 50% club, 25% dagger and 25% stone axe.
            case DARK -> pro == Profession.FARMER ? item("magistuarmory:pitchfork",
                        "spartanweaponry:wooden_spear", "wooden_hoe")
                    : roll < 50 ? item("spartanweaponry:wooden_club", "wooden_sword")
                    : roll < 75 ? spartan("dagger", item("stone_axe"), "wooden", "stone") : item("stone_axe");
            // FEUDAL farmers take the farm tool only on roll < 50. Otherwise they share the bow,
            // spear and dagger split with everyone else.
            case FEUDAL -> pro == Profession.FARMER && roll < 50
                    ? item("magistuarmory:pitchfork", "spartanweaponry:stone_spear", "stone_hoe")
                    : roll < 25 ? item("bow")
                    : roll < 60 ? spartan("spear", item("stone_sword"), m) : spartan("dagger", item("stone_axe"), m);
            default -> roll < 30 ? item("crossbow")
                    : roll < 45 ? item("bow")
                    : roll < 75 ? spartan("spear", item("iron_sword"), m) : spartan("saber", item("iron_sword"), m);
        };
    }

    // ======================= combat =========================

    public static Kind kind(ItemStack s) {
        // The order matters: guns are checked before vanilla classes, crossbow before bow, and
        // thrown names before reach names. The remaining keyword checks run on the registry path.
        if (s.m_41619_()) return Kind.NONE;
        if (TaczBridge.isGun(s)) return Kind.GUN;
        if (s.m_41720_() instanceof CrossbowItem) return Kind.CROSSBOW;
        if (s.m_41720_() instanceof BowItem) return Kind.BOW;
        String p = path(s);
        if (p.contains("boomerang") || p.contains("javelin") || p.contains("throwing_knife")
                || p.contains("tomahawk")) return Kind.THROWN;
        if (p.contains("spear") || p.contains("pike") || p.contains("halberd") || p.contains("glaive")
                || p.contains("lance") || p.contains("ranseur") || p.contains("ahlspiess")
                || p.contains("pitchfork") || p.contains("quarterstaff")) return Kind.REACH;
        return Kind.MELEE;
    }

    static String path(ItemStack s) {
        ResourceLocation k = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        // An unregistered item gives "", which matches no keyword. It then counts as MELEE in
        // kind(), reach 2.3, cooldown 19 and tier 0.
        return k == null ? "" : k.m_135815_();
    }

    /** The kind a role trains with. */
    public static Kind kindOf(Role role) {
        return switch (role) {
            case SPEAR, PIKE -> Kind.REACH;
            case ARCHER -> Kind.BOW;
            case CROSSBOW -> Kind.CROSSBOW;
            case THROWER -> Kind.THROWN;
            case GUNNER -> Kind.GUN;
            default -> Kind.MELEE;
        };
    }

    /** Whether this kind shoots or throws at range: guns, bows, crossbows and thrown weapons. */
    public static boolean ranged(Kind k) {
        return k == Kind.GUN || k == Kind.BOW || k == Kind.CROSSBOW || k == Kind.THROWN;
    }

    /** Real reach per weapon line.*/
    public static double reach(ItemStack s) {
        String p = path(s);
        // "pike" is checked first, so any path containing it gets 4.2 before the shorter polearm
        // and spear lines apply.
        if (p.contains("pike")) return 4.2;
        if (p.contains("halberd") || p.contains("glaive") || p.contains("ranseur") || p.contains("ahlspiess")) return 3.6;
        if (p.contains("spear") || p.contains("lance") || p.contains("pitchfork") || p.contains("javelin")) return 3.2;
        if (p.contains("quarterstaff") || p.contains("greatsword") || p.contains("longsword")) return 2.8;
        return 2.3;
    }

    /** Ticks between swings; heavier weapons are slower. */
    public static int cooldown(ItemStack s) {
        String p = path(s);
        // Earlier checks win. A throwing knife is 11 via "knife", a longsword is 16 via "sword",
        // and a greatsword is 26 because it is caught before the "sword" check.
        if (p.contains("dagger") || p.contains("knife")) return 11;
        if (p.contains("saber") || p.contains("rapier") || p.contains("katana")) return 14;
        if (p.contains("pike")) return 26;
        if (p.contains("halberd") || p.contains("glaive") || p.contains("battleaxe") || p.contains("warhammer")
                || p.contains("greatsword")) return 26;
        if (p.contains("club") || p.contains("sword")) return 16;
        return 19;
    }

    /**
     * Wind-up ticks before a ranged release; 0 for other kinds.
     **/
    public static int windup(Kind k, ItemStack s) {
        return switch (k) {
            // Longbows take 28 ticks and other bows 22. Heavy crossbows take 70 ticks and others
            // 45.
            case BOW -> path(s).contains("longbow") ? 28 : 22;  // ticks
            case CROSSBOW -> path(s).contains("heavy") ? 70 : 45;
            case THROWN -> 26;
            default -> 0;
        };
    }

    /** material tier bonus, from the start of the item path. */
    private static float tier(ItemStack s) {
        String p = path(s);
        // The check is on the prefix only, so "iron_longbow" gets 0.7, while a wooden or
        // unprefixed path gets 0.
        if (p.startsWith("netherite")) return 1.4f;
        if (p.startsWith("diamond")) return 1.0f;
        if (p.startsWith("iron")) return 0.7f;
        if (p.startsWith("copper") || p.startsWith("leather")) return 0.4f;
        if (p.startsWith("stone")) return 0.25f;
        return 0f;
    }

    /**
     * Throw or loose a projectile: thrown weapons become Spartan projectile entities
     * when available, everything else fires an arrow scaled by weapon and material tier.
     * Always returns true.
     */
    public static boolean loose(Mob shooter, LivingEntity target, ItemStack weapon, float skill) {
        Kind k = kind(weapon);
        Level level = shooter.m_9236_();
        // The vertical offset adds a lift proportional to the horizontal distance below, so longer
        // shots are aimed higher to arc over the drop.
        double dx = target.m_20185_() - shooter.m_20185_(), dz = target.m_20189_() - shooter.m_20189_();
        double dy = target.m_20227_(0.35) - shooter.m_20188_() + 0.1;
        double horiz = Math.sqrt(dx * dx + dz * dz);

        if (k == Kind.THROWN) {
            // A null projectile, for example when the Spartan class is absent, falls through and
            // fires a plain arrow instead.
            AbstractArrow proj = thrown(shooter, weapon);
            if (proj != null) {
                // Javelins get more loft (0.16 versus 0.12) and speed (1.7 versus 1.6). The spread
                // is skill*6, so a lower skill means a tighter throw.
                proj.m_6686_(dx, dy + horiz * (path(weapon).contains("javelin") ? 0.16 : 0.12), dz,
                        path(weapon).contains("javelin") ? 1.7f : 1.6f, skill * 6f);
                level.m_7967_(proj);
                level.m_6263_(null, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(),
                        SoundEvents.f_12520_, SoundSource.NEUTRAL, 0.8f, 1.1f);
                return true;
            }
        }

        boolean xbow = k == Kind.CROSSBOW;
        boolean longbow = path(weapon).contains("longbow");
        AbstractArrow arrow = ProjectileUtil.m_37300_(shooter, new ItemStack(Items.f_42412_), 1.0f);
        // Speed is 3.15 for heavy crossbows, 2.6 for other crossbows, 2.1 for longbows and 1.6 for
        // bows. Crossbows also aim flatter (0.06 versus 0.17 of distance) and spread half as much.
        float speed = xbow ? (path(weapon).contains("heavy") ? 3.15f : 2.6f) : (longbow ? 2.1f : 1.6f);
        arrow.m_6686_(dx, dy + horiz * (xbow ? 0.06 : 0.17), dz, speed, skill * (xbow ? 3f : 6f));
        // Base damage is 2.4 for crossbows and 2.0 for everything else, plus the material tier and
        // +0.3 for longbows. An iron longbow gives 2.0+0.7+0.3=3.0.
        arrow.m_36781_((xbow ? 2.4 : 2.0) + tier(weapon) + (longbow ? 0.3 : 0.0));
        if (xbow && path(weapon).contains("heavy")) arrow.m_36735_((byte) 1);
        // Arrows are fired with DISALLOWED pickup, so NPC volleys cannot be collected as
        // ammunition.
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        level.m_7967_(arrow);
        level.m_6263_(null, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(),
                xbow ? SoundEvents.f_11847_ : SoundEvents.f_11687_,
                SoundSource.NEUTRAL, 1f, 1f / (shooter.m_217043_().m_188501_() * 0.4f + 0.8f));
        return true;
    }

    /** the Spartan projectile for a thrown weapon, reflectively. null if absent. */
    @Nullable private static AbstractArrow thrown(Mob shooter, ItemStack weapon) {
        String p = path(weapon);
        // Only the four thrown keywords map to Spartan entity classes. Any other path returns null
        // and goes to the arrow path.
        String cls = p.contains("boomerang") ? "BoomerangEntity" : p.contains("javelin") ? "JavelinEntity"
                : p.contains("throwing_knife") ? "ThrowingKnifeEntity" : p.contains("tomahawk") ? "TomahawkEntity" : null;
        if (cls == null) return null;
        try {
            // Loaded by name so the code runs without Spartan Weaponry. Any failure in lookup,
            // construction or setWeapon is caught and returns null.
            Class<?> c = Class.forName("com.oblivioussp.spartanweaponry.entity.projectile." + cls);
            Object instance = c.getConstructor(Level.class, LivingEntity.class)
                    .newInstance(shooter.m_9236_(), shooter);
            if (!(instance instanceof AbstractArrow arrow)) return null;
            // tag the thrown copy so it never spawns as a dropped item
            ItemStack wep = weapon.m_255036_(1);
            // The NPC tag on the thrown copy is what the register() listener checks, so if the
            // copy is ever dropped as an item, its spawn is cancelled.
            wep.m_41784_().m_128379_(NPC, true);
            c.getMethod("setWeapon", ItemStack.class).invoke(arrow, wep);
            arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            return arrow;
        } catch (Throwable t) { return null; }
    }

    /** Projectile spread, clamped to 0.6..3.0. */
    public static float inaccuracy(boolean guard, NpcFaction f, Age age) {
        // Guards start at 1.4 and others at 2.4. WARDENS subtract 0.3, and each age ordinal
        // subtracts 0.15. A non-guard at ordinal 0 gets 2.4, and a WARDENS guard at ordinal 3 gets
        // 1.4-0.3-0.45=0.65, inside the clamp.
        float s = guard ? 1.4f : 2.4f;
        if (f == NpcFaction.WARDENS) s -= 0.3f;
        return Mth.m_14036_(s - age.ordinal() * 0.15f, 0.6f, 3.0f);
    }
}
