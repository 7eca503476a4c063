package com.lk.villages68;

import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Member;
import com.lk.villages68.entity.SettlerEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Food, water, fuel and medicine at the settlement scale: daily production and consumption,
 * and the consequences of shortfalls.
 */
public final class Needs {
    private Needs() {}

    /** Food value of one item, in rations (one ration feeds one settler for a day). */
    public static float rations(ItemStack stack) {
        if (stack.m_41619_()) return 0f;
        if (stack.m_150930_(Items.f_42405_)) return 0.3f;
        // Fixed values come first, so these items never reach the generic food path.
        if (stack.m_150930_(Items.f_42129_)) return 2.7f;
        // These items count as no food at all.
        if (stack.m_150930_(Items.f_42583_) || stack.m_150930_(Items.f_42591_)
                || stack.m_150930_(Items.f_42675_) || stack.m_150930_(Items.f_42529_)) return 0f;
        FoodProperties food = stack.m_41720_().getFoodProperties(stack, null);
        if (food == null || food.m_38744_() < 1) return 0f;
        // Six nutrition is one ration: nutrition 8 gives 1.33. Items below 1 nutrition count as no
        // food.
        return food.m_38744_() / 6f;
    }

    /** Water value of one item, in water points (one point is one settler's daily drink). */
    public static float waterValue(ItemStack stack) {
        if (stack.m_150930_(Items.f_42447_)) return 4f;
        // Among potions, only plain water counts.
        if (stack.m_150930_(Items.f_42589_) && PotionUtils.m_43579_(stack) == Potions.f_43599_) return 1f;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !id.m_135815_().contains("purified_water")) return 0f;
        // Matched by registry path text. Buckets give 5, anything else 1.5.
        return id.m_135815_().contains("bucket") ? 5f : 1.5f;
    }

    /** One-line report of a settlement's food and water stocks and hunger status. */
    public static String summary(Settlement s) {
        String st = s.hungerStatus();
        return String.format("%s: food %d rations (%.0f days for %d) of %d, water %d of %d%s",
                s.name, Math.round(s.food), s.daysOfFood(), s.population(), Math.round(s.foodCapacity()),
                Math.round(s.water), Math.round(s.waterCapacity()), st.isEmpty() ? "" : " · " + st);
    }

    /** Daily food produced per farmer for a season sub-phase. */
    static float harvest(int sub) {
        // Sub-phases below 0 give 6, 0 to 2 give 5, 3 to 5 give 7, 6 to 8 give 10, and 9 and up
        // are winter. day uses the same 9 threshold.
        if (sub < 0) return 6f;
        if (sub <= 2) return 5f;
        if (sub <= 5) return 7f;
        if (sub <= 8) return 10f;
        return 0.5f;                       // winter
    }

    /** One world-day's worth of eating, drinking, farming, fuel and medicine. */
    static void day(ServerLevel level, Settlement s, int sub) {
        boolean winter = sub >= 9;
        int eaters = s.population();
        // Farming: a share of the settlers farm, at least one when there are any settlers;
        // every settler also adds a little food of their own.
        float farmers = s.settlers > 0 ? Math.max(1f, s.settlers * (s.variant == Settlement.Variant.FARMSTEAD
                ? 0.65f : 0.5f)) : 0f;
        // Example: 3 settlers outside a farmstead make 1.5 farmers, so at sub-phase 7 this adds
        // 1.5 * 10 + 3 * 0.3 = 15.9.
        s.food += farmers * harvest(sub) + s.settlers * (winter ? 0.1f : 0.3f);
        // Capped before eating, so a surplus beyond capacity is lost rather than eaten.
        s.food = Math.min(s.food, s.foodCapacity());
        // Consumption: in winter with under ten days of food left, rations are cut to three quarters.
        float need = eaters * ((winter && s.daysOfFood() < 10f) ? 0.75f : 1f);
        // A shortfall empties the store rather than part-feeding the eaters.
        if (s.food >= need) { s.food -= need; s.hungerDays = 0; }
        else { s.food = 0f; s.hungerDays++; }
        // Velvito applies after eating, to what is left.
        s.food *= s.granaries() > 0 ? 0.99f : 0.98f; // stores spoil a little each day

        // Water: wells, rain and camps refill the tank, then each eater drinks one point.
        s.water += s.wellCount() * 18f + (level.m_46471_() ? 4f : 0f) + (s.kind == Settlement.Kind.CAMP ? 6f : 0f);
        s.water = Math.min(s.water, s.waterCapacity());
        if (s.water >= eaters) { s.water -= eaters; s.thirstDays = 0; }
        else { s.water = 0f; s.thirstDays++; }

        // Mechanics produce fuel; the daily burn is higher in winter and for gated settlements.
        float mechanics = Math.max(0.5f, s.settlers * (s.variant == Settlement.Variant.WORKSHOP ? 0.3f : 0.15f));
        // The 0.5 mechanic floor yields 3.5 fuel, below the 6 daily burn. Example: 10 settlers
        // make 1.5 mechanics, which is +4.5 a day outside winter and -2.5 in winter.
        s.fuel += mechanics * 7f - (winter ? 13f : 6f) - (s.kind == Settlement.Kind.GATED ? 2f : 0f);
        // +1.5 a day, or nothing while struggling.
        s.medicine += 3f - (s.state == Settlement.State.STRUGGLING ? 3f : 1.5f);
        s.fuel = Mth.m_14036_(s.fuel, 0f, 100f);
        s.medicine = Mth.m_14036_(s.medicine, 0f, 100f);

        // Prolonged hunger or thirst may cost a settler, and later a guard.
        if ((s.hungerDays >= 3 || s.thirstDays >= 2) && s.settlers > 0 && level.f_46441_.m_188501_() < 0.5f) {
            s.settlers--;
        }
        if ((s.hungerDays >= 5 || s.thirstDays >= 3) && s.guards > 0 && level.f_46441_.m_188501_() < 0.35f) {
            s.guards--;
        }
        if (winter && s.fuel <= 0f && s.settlers > 0 && level.f_46441_.m_188499_()) {
            s.settlers--; // cold, not hunger
        }
    }

    /** Well-fed, well-watered, fuelled and decently staffed. */
    public static boolean thriving(Settlement s) {
        return s.daysOfFood() >= 2f && s.hungerDays == 0 && s.thirstDays == 0 && s.fuel >= 20f
                && s.settlers >= s.maxSettlers * 0.7f;
    }

    /** Shows the hunger status and applies hunger and thirst effects to the settlement's members nearby. */
    static void affect(ServerLevel level, Settlement s) {
        String status = s.hungerStatus();
        for (LivingEntity e : level.m_6443_(LivingEntity.class, s.box(16.0),
                x -> x instanceof Member m && m.settlementId() == s.id && x.m_6084_())) {
            if (e instanceof SettlerEntity sl) sl.status(status);
            if (e instanceof GuardEntity g && g.hirer() != null) continue; // hired guards are exempt
            if (s.hungerDays >= 1) {
                // 440 ticks is 22 seconds, refreshed each call; a worse level raises the amplifier
                // to 1.
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 440, s.hungerDays >= 3 ? 1 : 0, true, false));
            }
            if (s.thirstDays >= 1) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 440, s.thirstDays >= 2 ? 1 : 0, true, false));
            }
            // Damage stops at 4 health, so this alone never kills.
            if ((s.hungerDays >= 3 || s.thirstDays >= 2) && e.m_21223_() > 4f) {
                e.m_6469_(level.m_269111_().m_269064_(), 1f);
            }
        }
    }
}
