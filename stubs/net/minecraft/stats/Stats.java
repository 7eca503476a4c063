// Stand-in for Minecraft's Stats: the statistic kinds and the custom statistics the project reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * These ids are never registered, unlike Minecraft, which adds each custom statistic to its
 * registry, and both kinds are bare StatTypes with no registry behind them.
 */
public class Stats {
    /** ITEM_USED */
    public static final StatType<Item> f_12982_ = new StatType<>();
    /** CUSTOM */
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>();
    /** WALK_ONE_CM */
    public static final ResourceLocation f_12994_ = id("walk_one_cm");
    /** CROUCH_ONE_CM */
    public static final ResourceLocation f_12995_ = id("crouch_one_cm");
    /** SPRINT_ONE_CM */
    public static final ResourceLocation f_12996_ = id("sprint_one_cm");
    /** WALK_ON_WATER_ONE_CM */
    public static final ResourceLocation f_12997_ = id("walk_on_water_one_cm");
    /** CLIMB_ONE_CM */
    public static final ResourceLocation f_12999_ = id("climb_one_cm");
    /** FLY_ONE_CM */
    public static final ResourceLocation f_13000_ = id("fly_one_cm");
    /** WALK_UNDER_WATER_ONE_CM */
    public static final ResourceLocation f_13001_ = id("walk_under_water_one_cm");
    /** MINECART_ONE_CM */
    public static final ResourceLocation f_13002_ = id("minecart_one_cm");
    /** BOAT_ONE_CM */
    public static final ResourceLocation f_13003_ = id("boat_one_cm");
    /** PIG_ONE_CM */
    public static final ResourceLocation f_13004_ = id("pig_one_cm");
    /** HORSE_ONE_CM */
    public static final ResourceLocation f_13005_ = id("horse_one_cm");
    /** SWIM_ONE_CM */
    public static final ResourceLocation f_12924_ = id("swim_one_cm");
    /** JUMP */
    public static final ResourceLocation f_12926_ = id("jump");
    /** DAMAGE_DEALT */
    public static final ResourceLocation f_12928_ = id("damage_dealt");
    /** DAMAGE_TAKEN */
    public static final ResourceLocation f_12931_ = id("damage_taken");
    /** AVIATE_ONE_CM */
    public static final ResourceLocation f_12923_ = id("aviate_one_cm");

    private static ResourceLocation id(String path) { return new ResourceLocation("minecraft", path); }
}
