/*
 * Defines the death-rule settings as a Forge config spec. A single static initializer builds every
 * entry under a death section, each rule a boolean defaulting to false with its tuning numbers
 * beside it. It then fills RULES so rules can be looked up by their config key. Other classes in
 * this package read values through on, i and d, which return a fallback instead of throwing when a
 * value can't be read.
 */
package com.lk.thermal68.death;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/** Death consequences; every rule is off by default. */
public final class DeathConfig {
    public static final ForgeConfigSpec SPEC;

    /**
     * Eight rule toggles, one per RULES entry, and every one starts false.
     */
    public static final ForgeConfigSpec.BooleanValue RISEN, INFECTION, WAIT, RECOVERING, SCARS,
            WOUNDS, HUNGRY, NO_XP;

    public static final ForgeConfigSpec.IntValue RISEN_HEALTH, WAIT_SECONDS, WAIT_MAX_SECONDS,
            RECOVER_MINUTES, RECOVER_MAX_MINUTES, SCAR_HEALTH, SCAR_MIN_HEALTH, SCAR_HEAL_DAYS,
            HUNGRY_FOOD;

    public static final ForgeConfigSpec.DoubleValue INFECT_CHANCE, INFECT_AMOUNT, INFECT_GROWTH, WOUND_BLOOD;

    /** Rule name -> toggle. */
    public static final Map<String, ForgeConfigSpec.BooleanValue> RULES = new LinkedHashMap<>();

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // push opens the death section that pop closes before build, so every key defined below is
        // stored inside it.
        b.comment("Death consequences. Every rule is off by default: turn them on here or in game with /deathrules <rule> true (operators).")
                .push("death");

        RISEN = b.comment(
                "Your body rises: everything you were carrying goes onto a zombie wearing your armour and holding your weapon,",
                "named after you, that stays until it's killed (it doesn't burn or despawn). Kill it to get your things back. Replaces the corpse.")
                .define("risenBody", false);
        // Default 40 within 1 to 1024, twice the zombie health of 20 that the comment text uses as
        // its reference.
        RISEN_HEALTH = b.comment("Health of your risen body (a zombie has 20).")
                .defineInRange("risenBodyHealth", 40, 1, 1024);

        INFECTION = b.comment(
                "Zombie bites can infect: each hit from a zombie has a chance to infect the limb it hit (Prototype Pain infection).",
                "Untreated, the infection keeps getting worse; antibiotics (or anything that brings it down) stop it.")
                .define("zombieInfection", false);
        INFECT_CHANCE = b.comment("Chance per zombie hit, 0-1.")
                .defineInRange("zombieInfectionChance", 0.15, 0, 1);
        // Both this and the growth below are shares of a limb's maximum infection, so at the
        // defaults a fresh bite starts at a quarter of it.
        INFECT_AMOUNT = b.comment(
                "How bad a new bite infection starts, as a share of the most infection a limb can have.")
                .defineInRange("zombieInfectionStart", 0.25, 0, 1);
        INFECT_GROWTH = b.comment(
                "How much worse it gets each minute it isn't being treated, as a share of the most.")
                .defineInRange("zombieInfectionGrowth", 0.03, 0, 1);

        WAIT = b.comment(
                "Respawn wait: after you respawn you're held as a spectator where you respawned, unable to move, for a while.",
                "The wait doubles with each recent death.").define("respawnWait", false);
        // Per the description, the wait doubles with each recent death. At the defaults that runs
        // 30, 60, 120, 240, then 480, which the 300-second longest wait is meant to cap.
        WAIT_SECONDS = b.comment("First wait, in seconds.")
                .defineInRange("respawnWaitSeconds", 30, 1, 3_600);
        WAIT_MAX_SECONDS = b.comment("Longest wait, in seconds.")
                .defineInRange("respawnWaitMaxSeconds", 300, 1, 36_000);

        RECOVERING = b.comment(
                "Recovering: you come back slow and weak (Slowness, Weakness, Mining Fatigue) that milk can't clear.",
                "Lasts longer with each recent death.").define("recovering", false);
        RECOVER_MINUTES = b.comment("Minutes per recent death.")
                .defineInRange("recoveringMinutes", 5, 1, 600);
        // The upper bound is 24 * 60 = 1440 minutes.
        RECOVER_MAX_MINUTES = b.comment("Longest it lasts, in minutes.")
                .defineInRange("recoveringMaxMinutes", 30, 1, 24 * 60);

        SCARS = b.comment(
                "Scars: every death takes max health away until it heals back, one scar per in-game day survived.")
                .define("scars", false);
        SCAR_HEALTH = b.comment("Max health each scar takes (2 = one heart).")
                .defineInRange("scarHealth", 2, 1, 20);
        // With the defaults of 2 per scar and a floor of 6, a player at 20 max health reaches the
        // floor after 7 scars (20 - 7 * 2 = 6), as the descriptions put it.
        SCAR_MIN_HEALTH = b.comment("Scars never take max health below this.")
                .defineInRange("scarMinHealth", 6, 1, 20);
        SCAR_HEAL_DAYS = b.comment("In-game days alive to heal one scar.")
                .defineInRange("scarHealDays", 1, 1, 100);

        WOUNDS = b.comment(
                "Wounds follow you: you respawn with the broken bones and infections you died with (Prototype Pain), and short on blood.")
                .define("woundsFollow", false);
        WOUND_BLOOD = b.comment("Blood you respawn with, as a share of a full amount.")
                .defineInRange("respawnBlood", 0.6, 0.05, 1.0);

        HUNGRY = b.comment("Respawn hungry: you come back with little food and no saturation.")
                .define("respawnHungry", false);
        HUNGRY_FOOD = b.comment("Food you respawn with (20 = full).")
                .defineInRange("respawnFood", 6, 0, 20);

        NO_XP = b.comment("Experience is gone: dying drops no experience at all.")
                .define("loseExperience", false);
        b.pop();
        // Built only after pop and every define, so the section stack is balanced and all entries
        // are part of SPEC.
        SPEC = b.build();

        // Keys repeat the define names as literal strings, so renaming a config key means changing
        // both places. The LinkedHashMap keeps this insertion order when rules are iterated.
        RULES.put("risenBody", RISEN);
        RULES.put("zombieInfection", INFECTION);
        RULES.put("respawnWait", WAIT);
        RULES.put("recovering", RECOVERING);
        RULES.put("scars", SCARS);
        RULES.put("woundsFollow", WOUNDS);
        RULES.put("respawnHungry", HUNGRY);
        RULES.put("loseExperience", NO_XP);
    }

    private DeathConfig() {
    }

    /**
     * Falls back to false, matching every rule's default, if reading the value throws, for example
     * before the config is loaded.
     */
    static boolean on(ForgeConfigSpec.BooleanValue v) {
        try {
            return v.get();
        } catch (Exception notLoadedYet) {
            return false;
        }
    }

    /**
     * Callers supply the fallback, so it should match the spec's own default, or values will
     * differ before and after loading.
     */
    static int i(ForgeConfigSpec.IntValue v, int def) {
        try {
            return v.get();
        } catch (Exception notLoadedYet) {
            return def;
        }
    }

    /**
     * Same fallback rule as i, for the share-valued settings.
     */
    static double d(ForgeConfigSpec.DoubleValue v, double def) {
        try {
            return v.get();
        } catch (Exception notLoadedYet) {
            return def;
        }
    }
}
