/*
 * Rolls random loot for a guard or settler and drops it from that mob. Possible drops are a copy
 * of its gun with the ammo count zeroed, worn-down copies of a guard's armour, ammo by faction,
 * and pocket items by faction or profession. Each candidate drop gets its own roll through maybe.
 * Items from optional mods are found by id through item, so a missing mod gives an empty stack and
 * that drop is skipped.
 */
package com.lk.villages68;

import com.lk.nights68.WorldSettings;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Profession;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.money.Market;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Loot dropped by faction NPCs:
 *   WEAPON   — their actual gun, sometimes (dropped empty)
 *   ARMOUR   — what they wear, worn down
 *   AMMO     — TACZ rounds by faction or trade
 *   POCKETS  — meds, smokes, food and materials by faction or profession
 *
 * {@link #on()} reports whether `npcLoot` is enabled in the world settings.
 */
public final class NpcLoot {
    private NpcLoot() {}

    /**
     * Returns false while WorldSettings.server is still null, so loot stays off until server
     * settings exist.
     */
    public static boolean on() {
        WorldSettings w = WorldSettings.server;
        return w != null && w.npcLoot;
    }

    /** Safe registry lookup — returns EMPTY if the mod that owns that item isn't present. */
    private static ItemStack item(String id, int n) {
        Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        // A failed lookup and the registry's fallback item both give the same empty stack, which
        // maybe then refuses to drop.
        return it == null || it == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(it, n);
    }

    private static void maybe(Mob m, ItemStack s, float chance) {
        // Each call draws a fresh roll from the mob's own random source, so chances on one mob are
        // rolled independently.
        if (!s.m_41619_() && m.m_217043_().m_188501_() < chance) m.m_19983_(s);
    }

    private static void armour(Mob m) {
        RandomSource r = m.m_217043_();
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack worn = m.m_6844_(slot);
            // Each of the four slots is rolled on its own at a 25% threshold, and empty slots are
            // skipped before any roll.
            if (worn.m_41619_() || r.m_188501_() >= 0.25f) continue;
            ItemStack d = worn.m_41777_();
            // Only stacks that can take damage are worn down, and the copy is changed rather than
            // the item still worn. For a maximum of 240 the damage is 80 plus a random term
            // bounded by 120, and it never exceeds 239, so the drop is never fully broken.
            if (d.m_41763_())
                d.m_41721_(Math.min(d.m_41776_() - 1,
                        d.m_41776_() / 3 + r.m_188503_(Math.max(1, d.m_41776_() / 2))));
            m.m_19983_(d); // already worn down
        }
    }

    /** Guards. */
    public static void drop(GuardEntity g, ItemStack gun) {
        RandomSource r = g.m_217043_();
        // Guards roll 0.35 against the weapon here, while settlers use 0.30 for theirs.
        if (!gun.m_41619_() && r.m_188501_() < 0.35f) {   // the actual weapon — emptied
            ItemStack d = gun.m_41777_();
            d.m_41749_("villages68_issued");
            // Any failure while writing the ammo tag is swallowed, so the gun copy still drops.
            try { d.m_41784_().m_128405_("GunCurrentAmmoCount", 0); } catch (Throwable ignored) {}
            g.m_19983_(d);
        }
        armour(g);
        // ammo by faction
        String round = switch (g.faction()) {
            case WARDENS -> "tacz:556x45";
            case REAVERS -> "tacz:762x39";
            case REMNANT -> "tacz:308";
            default      -> "tacz:12g";
        };
        // Between 6 and 19 rounds, built by Market.ammo, with a 70% chance of dropping.
        maybe(g, Market.ammo(round, 6 + r.m_188503_(14)), 0.7f);
        // pocket kit
        switch (g.faction()) {
            case REAVERS -> {
                maybe(g, new ItemStack(Items.f_42587_, 2 + r.m_188503_(6)), 0.5f);
                maybe(g, new ItemStack(Items.f_42416_, 1 + r.m_188503_(2)), 0.3f);
                maybe(g, item("thermal68:cigarette", 1 + r.m_188503_(3)), 0.3f);
            }
            case REMNANT -> {
                maybe(g, item("prototype_pain:medium_medibag", 1), 0.15f);
                maybe(g, item("prototype_pain:morphine_vial", 1), 0.2f);
                maybe(g, new ItemStack(Items.f_42580_, 2 + r.m_188503_(3)), 0.4f);
            }
            default -> {
                maybe(g, item("prototype_pain:dressing", 1 + r.m_188503_(2)), 0.35f);
                maybe(g, new ItemStack(Items.f_42406_, 1 + r.m_188503_(3)), 0.4f);
            }
        }
    }

    /** Settlers. */
    public static void drop(SettlerEntity s) {
        RandomSource r = s.m_217043_();
        ItemStack w = s.weapon();
        // A settler's gun is cleaned and emptied the same way as a guard's, but settlers never
        // drop armour.
        if (!w.m_41619_() && r.m_188501_() < 0.30f) {
            ItemStack d = w.m_41777_();
            d.m_41749_("villages68_issued");
            try { d.m_41784_().m_128405_("GunCurrentAmmoCount", 0); } catch (Throwable ignored) {}
            s.m_19983_(d);
        }
        Profession p = s.profession();
        // Professions without a case get the default two-item kit.
        switch (p) {
            case FARMER -> {
                maybe(s, new ItemStack(Items.f_42406_, 2 + r.m_188503_(4)), 0.8f);
                // A coin flip picks one of two items before the 60% drop roll.
                maybe(s, new ItemStack(r.m_188499_() ? Items.f_42620_ : Items.f_42619_, 3 + r.m_188503_(6)), 0.6f);
                maybe(s, new ItemStack(Items.f_42404_, 4 + r.m_188503_(8)), 0.5f);
            }
            case MEDIC -> {
                maybe(s, item("prototype_pain:dressing", 1 + r.m_188503_(3)), 0.8f);
                maybe(s, item("prototype_pain:band_aids", 2 + r.m_188503_(4)), 0.6f);
                maybe(s, item("prototype_pain:painkillers", 1), 0.35f);
            }
            case MECHANIC -> {
                maybe(s, new ItemStack(Items.f_42413_, 3 + r.m_188503_(6)), 0.8f);
                maybe(s, new ItemStack(Items.f_42749_, 4 + r.m_188503_(8)), 0.6f);
                maybe(s, item("infected68:gun_oil", 1), 0.2f);
            }
            case GUNSMITH -> {
                maybe(s, new ItemStack(Items.f_42403_, 2 + r.m_188503_(5)), 0.7f);
                // Gunsmiths carry 9mm ammo, 8 to 23 rounds, whatever their faction.
                maybe(s, Market.ammo("tacz:9mm", 8 + r.m_188503_(16)), 0.7f);
            }
            case TRADER -> {
                maybe(s, new ItemStack(Items.f_42454_, 1 + r.m_188503_(3)), 0.6f);
                maybe(s, new ItemStack(Items.f_42587_, 3 + r.m_188503_(8)), 0.6f);
                maybe(s, new ItemStack(Items.f_42401_, 2 + r.m_188503_(5)), 0.5f);
            }
            default -> {
                maybe(s, new ItemStack(Items.f_42406_, 1 + r.m_188503_(2)), 0.5f);
                maybe(s, new ItemStack(Items.f_42398_, 2 + r.m_188503_(4)), 0.4f);
            }
        }
    }
}
