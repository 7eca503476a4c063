// Stand-in for Minecraft's Items: the vanilla items the project names, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;

/**
 * Most entries are plain Item, so using one only starts eating if it is food and does nothing
 * otherwise; in Minecraft many are subclasses: block items such as sand, stone, seeds and sugar
 * cane place blocks, and buckets, bottles, shears, flint and steel, snowballs and boats have uses
 * of their own. The iron hoe is a bare TieredItem and cannot till. Water, lava and milk buckets
 * leave no bucket in crafting, and the honey bottle stacks to 64 and leaves no bottle, unlike
 * Minecraft's. Foods only feed: effects such as the golden apple's regeneration are absent.
 */
public class Items {
    /** SAND */
    public static final Item f_41830_ = register("sand", new Item(new Item.Properties()));
    /** RED_SAND */
    public static final Item f_41831_ = register("red_sand", new Item(new Item.Properties()));
    /** GRAVEL */
    public static final Item f_41832_ = register("gravel", new Item(new Item.Properties()));
    /** OAK_LOG */
    public static final Item f_41837_ = register("oak_log", new Item(new Item.Properties()));
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** LAPIS_BLOCK */
    public static final Item f_41854_ = register("lapis_block", new Item(new Item.Properties()));
    /** DIORITE */
    public static final Item f_41856_ = register("diorite", new Item(new Item.Properties()));
    /** SEAGRASS */
    public static final Item f_41867_ = register("seagrass", new Item(new Item.Properties()));
    /** WHITE_WOOL */
    public static final Item f_41870_ = register("white_wool", new Item(new Item.Properties()));
    /** GLASS */
    public static final Item f_41904_ = register("glass", new Item(new Item.Properties()));
    /** STONE */
    public static final Item f_41905_ = register("stone", new Item(new Item.Properties()));
    /** GOLD_BLOCK */
    public static final Item f_41912_ = register("gold_block", new Item(new Item.Properties()));
    /** IRON_BLOCK */
    public static final Item f_41913_ = register("iron_block", new Item(new Item.Properties()));
    /** LIME_CONCRETE_POWDER */
    public static final Item f_41952_ = register("lime_concrete_powder", new Item(new Item.Properties()));
    /** GRANITE */
    public static final Item f_41958_ = register("granite", new Item(new Item.Properties()));
    /** DIAMOND_BLOCK */
    public static final Item f_41959_ = register("diamond_block", new Item(new Item.Properties()));
    /** ANDESITE */
    public static final Item f_41994_ = register("andesite", new Item(new Item.Properties()));
    /** BRICKS */
    public static final Item f_41995_ = register("bricks", new Item(new Item.Properties()));
    /** BLACKSTONE */
    public static final Item f_41998_ = register("blackstone", new Item(new Item.Properties()));
    /** TORCH */
    public static final Item f_42000_ = register("torch", new StandingAndWallBlockItem(net.minecraft.world.level.block.Blocks.f_50081_, net.minecraft.world.level.block.Blocks.f_50082_, new Item.Properties(), net.minecraft.core.Direction.DOWN));
    /** STONE_BRICKS */
    public static final Item f_42018_ = register("stone_bricks", new Item(new Item.Properties()));
    /** IRON_BARS */
    public static final Item f_42025_ = register("iron_bars", new Item(new Item.Properties()));
    /** CHAIN */
    public static final Item f_42026_ = register("chain", new Item(new Item.Properties()));
    /** GLASS_PANE */
    public static final Item f_42027_ = register("glass_pane", new Item(new Item.Properties()));
    /** GLOWSTONE */
    public static final Item f_42054_ = register("glowstone", new Item(new Item.Properties()));
    /** SMOOTH_STONE */
    public static final Item f_42064_ = register("smooth_stone", new Item(new Item.Properties()));
    /** NETHER_BRICKS */
    public static final Item f_42095_ = register("nether_bricks", new Item(new Item.Properties()));
    /** EMERALD_BLOCK */
    public static final Item f_42110_ = register("emerald_block", new Item(new Item.Properties()));
    /** IRON_TRAPDOOR */
    public static final Item f_42128_ = register("iron_trapdoor", new Item(new Item.Properties()));
    /** HAY_BLOCK */
    public static final Item f_42129_ = register("hay_block", new Item(new Item.Properties()));
    /** REDSTONE_BLOCK */
    public static final Item f_42153_ = register("redstone_block", new Item(new Item.Properties()));
    /** MOSSY_COBBLESTONE */
    public static final Item f_42170_ = register("mossy_cobblestone", new Item(new Item.Properties()));
    /** COAL_BLOCK */
    public static final Item f_42200_ = register("coal_block", new Item(new Item.Properties()));
    /** SANDSTONE */
    public static final Item f_42223_ = register("sandstone", new Item(new Item.Properties()));
    /** DIRT */
    public static final Item f_42329_ = register("dirt", new Item(new Item.Properties()));
    /** IRON_DOOR */
    public static final Item f_42341_ = register("iron_door", new Item(new Item.Properties()));
    /** REPEATER */
    public static final Item f_42350_ = register("repeater", new Item(new Item.Properties()));
    /** IRON_SWORD */
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    /** IRON_PICKAXE */
    public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties()));
    /** IRON_HOE */
    public static final Item f_42387_ = register("iron_hoe", new TieredItem(Tiers.IRON, new Item.Properties()));
    /** STICK */
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    /** STRING */
    public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
    /** GUNPOWDER */
    public static final Item f_42403_ = register("gunpowder", new Item(new Item.Properties()));
    /** WHEAT_SEEDS */
    public static final Item f_42404_ = register("wheat_seeds", new Item(new Item.Properties()));
    /** WHEAT */
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()));
    /** BREAD */
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(5).m_38758_(0.6F).m_38767_())));
    /** LEATHER_HELMET */
    public static final Item f_42407_ = register("leather_helmet", new DyeableArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, new Item.Properties()));
    /** LEATHER_CHESTPLATE */
    public static final Item f_42408_ = register("leather_chestplate", new DyeableArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /** FLINT_AND_STEEL */
    public static final Item f_42409_ = register("flint_and_steel", new Item(new Item.Properties().m_41503_(64)));
    /** APPLE */
    public static final Item f_42410_ = register("apple", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.3F).m_38767_())));
    /** BOW */
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    /** ARROW */
    public static final Item f_42412_ = register("arrow", new Item(new Item.Properties()));
    /** COAL */
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    /** CHARCOAL */
    public static final Item f_42414_ = register("charcoal", new Item(new Item.Properties()));
    /** DIAMOND */
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    /** IRON_INGOT */
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    /** GOLD_INGOT */
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    /** NETHERITE_INGOT */
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties()));
    /** STONE_SWORD */
    public static final Item f_42425_ = register("stone_sword", new SwordItem(Tiers.STONE, 3, -2.4F, new Item.Properties()));
    /** STONE_PICKAXE */
    public static final Item f_42427_ = register("stone_pickaxe", new PickaxeItem(Tiers.STONE, 1, -2.8F, new Item.Properties()));
    /** STONE_AXE */
    public static final Item f_42428_ = register("stone_axe", new AxeItem(Tiers.STONE, 7.0F, -3.2F, new Item.Properties()));
    /** GOLDEN_APPLE */
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(1.2F).m_38765_().m_38767_())));
    /** BUCKET */
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    /** WATER_BUCKET */
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    /** LAVA_BUCKET */
    public static final Item f_42448_ = register("lava_bucket", new Item(new Item.Properties().m_41487_(1)));
    /** SADDLE */
    public static final Item f_42450_ = register("saddle", new Item(new Item.Properties().m_41487_(1)));
    /** REDSTONE */
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    /** SNOWBALL */
    public static final Item f_42452_ = register("snowball", new Item(new Item.Properties().m_41487_(16)));
    /** OAK_BOAT */
    public static final Item f_42453_ = register("oak_boat", new Item(new Item.Properties().m_41487_(1)));
    /** LEATHER */
    public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
    /** MILK_BUCKET */
    public static final Item f_42455_ = register("milk_bucket", new Item(new Item.Properties().m_41487_(1)));
    /** BRICK */
    public static final Item f_42460_ = register("brick", new Item(new Item.Properties()));
    /** LEATHER_LEGGINGS */
    public static final Item f_42462_ = register("leather_leggings", new DyeableArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    /** LEATHER_BOOTS */
    public static final Item f_42463_ = register("leather_boots", new DyeableArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS, new Item.Properties()));
    /** CHAINMAIL_HELMET */
    public static final Item f_42464_ = register("chainmail_helmet", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, new Item.Properties()));
    /** IRON_HELMET */
    public static final Item f_42468_ = register("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));
    /** FLINT */
    public static final Item f_42484_ = register("flint", new Item(new Item.Properties()));
    /** PORKCHOP */
    public static final Item f_42485_ = register("porkchop", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(3).m_38758_(0.3F).m_38757_().m_38767_())));
    /** BONE_MEAL */
    public static final Item f_42499_ = register("bone_meal", new BoneMealItem(new Item.Properties()));
    /** BONE */
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    /** CAKE */
    public static final Item f_42502_ = register("cake", new Item(new Item.Properties().m_41487_(1)));
    /** PAPER */
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    /** BOOK */
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    /** SLIME_BALL */
    public static final Item f_42518_ = register("slime_ball", new Item(new Item.Properties()));
    /** COMPASS */
    public static final Item f_42522_ = register("compass", new Item(new Item.Properties()));
    /** FISHING_ROD */
    public static final Item f_42523_ = register("fishing_rod", new FishingRodItem(new Item.Properties().m_41503_(64)));
    /** CLOCK */
    public static final Item f_42524_ = register("clock", new Item(new Item.Properties()));
    /** GLOWSTONE_DUST */
    public static final Item f_42525_ = register("glowstone_dust", new Item(new Item.Properties()));
    /** COD */
    public static final Item f_42526_ = register("cod", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(2).m_38758_(0.1F).m_38767_())));
    /** SALMON */
    public static final Item f_42527_ = register("salmon", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(2).m_38758_(0.1F).m_38767_())));
    /** TROPICAL_FISH */
    public static final Item f_42528_ = register("tropical_fish", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(1).m_38758_(0.1F).m_38767_())));
    /** PUFFERFISH */
    public static final Item f_42529_ = register("pufferfish", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(1).m_38758_(0.1F).m_38765_().m_38767_())));
    /** LAPIS_LAZULI */
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    /** SMOKER */
    public static final Item f_42545_ = register("smoker", new Item(new Item.Properties()));
    /** COOKIE */
    public static final Item f_42572_ = register("cookie", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(2).m_38758_(0.1F).m_38767_())));
    /** SHEARS */
    public static final Item f_42574_ = register("shears", new Item(new Item.Properties().m_41503_(238)));
    /** BEEF */
    public static final Item f_42579_ = register("beef", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(3).m_38758_(0.3F).m_38757_().m_38767_())));
    /** COOKED_BEEF */
    public static final Item f_42580_ = register("cooked_beef", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(8).m_38758_(0.8F).m_38757_().m_38767_())));
    /** CHICKEN */
    public static final Item f_42581_ = register("chicken", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(2).m_38758_(0.3F).m_38757_().m_38767_())));
    /** COOKED_CHICKEN */
    public static final Item f_42582_ = register("cooked_chicken", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(0.6F).m_38757_().m_38767_())));
    /** ROTTEN_FLESH */
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.1F).m_38757_().m_38767_())));
    /** BLAZE_ROD */
    public static final Item f_42585_ = register("blaze_rod", new Item(new Item.Properties()));
    /** GOLD_NUGGET */
    public static final Item f_42587_ = register("gold_nugget", new Item(new Item.Properties()));
    /** POTION */
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    /** GLASS_BOTTLE */
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    /** SPIDER_EYE */
    public static final Item f_42591_ = register("spider_eye", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(2).m_38758_(0.8F).m_38767_())));
    /** COBBLESTONE */
    public static final Item f_42594_ = register("cobblestone", new Item(new Item.Properties()));
    /** FIRE_CHARGE */
    public static final Item f_42613_ = register("fire_charge", new Item(new Item.Properties()));
    /** WRITTEN_BOOK */
    public static final Item f_42615_ = register("written_book", new Item(new Item.Properties().m_41487_(16)));
    /** EMERALD */
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    /** CARROT */
    public static final Item f_42619_ = register("carrot", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(3).m_38758_(0.6F).m_38767_())));
    /** POTATO */
    public static final Item f_42620_ = register("potato", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(1).m_38758_(0.3F).m_38767_())));
    /** OAK_PLANKS */
    public static final Item f_42647_ = register("oak_planks", new Item(new Item.Properties()));
    /** NAME_TAG */
    public static final Item f_42656_ = register("name_tag", new Item(new Item.Properties()));
    /** MUTTON */
    public static final Item f_42658_ = register("mutton", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(2).m_38758_(0.3F).m_38757_().m_38767_())));
    /** COOKED_MUTTON */
    public static final Item f_42659_ = register("cooked_mutton", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(0.8F).m_38757_().m_38767_())));
    /** BAKED_POTATO */
    public static final Item f_42674_ = register("baked_potato", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(5).m_38758_(0.6F).m_38767_())));
    /** POISONOUS_POTATO */
    public static final Item f_42675_ = register("poisonous_potato", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(2).m_38758_(0.3F).m_38767_())));
    /** GOLDEN_CARROT */
    public static final Item f_42677_ = register("golden_carrot", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(1.2F).m_38767_())));
    /** PUMPKIN_PIE */
    public static final Item f_42687_ = register("pumpkin_pie", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(8).m_38758_(0.3F).m_38767_())));
    /** NETHER_BRICK */
    public static final Item f_42691_ = register("nether_brick", new Item(new Item.Properties()));
    /** BLAZE_POWDER */
    public static final Item f_42692_ = register("blaze_powder", new Item(new Item.Properties()));
    /** RABBIT */
    public static final Item f_42697_ = register("rabbit", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(3).m_38758_(0.3F).m_38757_().m_38767_())));
    /** TRIDENT */
    public static final Item f_42713_ = register("trident", new TridentItem(new Item.Properties().m_41503_(250)));
    /** NAUTILUS_SHELL */
    public static final Item f_42715_ = register("nautilus_shell", new Item(new Item.Properties()));
    /** HEART_OF_THE_SEA */
    public static final Item f_42716_ = register("heart_of_the_sea", new Item(new Item.Properties()));
    /** CROSSBOW */
    public static final Item f_42717_ = register("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
    /** BLAST_FURNACE */
    public static final Item f_42729_ = register("blast_furnace", new Item(new Item.Properties()));
    /** SHIELD */
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
    /** IRON_NUGGET */
    public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));
    /** DEBUG_STICK */
    public static final Item f_42751_ = register("debug_stick", new Item(new Item.Properties().m_41487_(1)));
    /** LANTERN */
    public static final Item f_42778_ = register("lantern", new BlockItem(net.minecraft.world.level.block.Blocks.f_50681_, new Item.Properties()));
    /** HONEY_BOTTLE */
    public static final Item f_42787_ = register("honey_bottle", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(0.1F).m_38767_())));
    /** NETHERITE_BLOCK */
    public static final Item f_42791_ = register("netherite_block", new Item(new Item.Properties()));
    /** COPPER_BLOCK */
    public static final Item f_151000_ = register("copper_block", new Item(new Item.Properties()));
    /** TINTED_GLASS */
    public static final Item f_151011_ = register("tinted_glass", new Item(new Item.Properties()));
    /** CALCITE */
    public static final Item f_151020_ = register("calcite", new Item(new Item.Properties()));
    /** DEEPSLATE */
    public static final Item f_151034_ = register("deepslate", new Item(new Item.Properties()));
    /** COBBLED_DEEPSLATE */
    public static final Item f_151035_ = register("cobbled_deepslate", new Item(new Item.Properties()));
    /** TUFF */
    public static final Item f_151048_ = register("tuff", new Item(new Item.Properties()));
    /** AMETHYST_SHARD */
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    /** COPPER_INGOT */
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    /** SPYGLASS */
    public static final Item f_151059_ = register("spyglass", new Item(new Item.Properties().m_41487_(1)));
    /** CANDLE */
    public static final Item f_151065_ = register("candle", new Item(new Item.Properties()));
    /** The sugar cane block's item, which it drops: the host's. */
    public static final Item SUGAR_CANE = register("sugar_cane", new Item(new Item.Properties()));
    /** MUD_BRICKS */
    public static final Item f_220186_ = register("mud_bricks", new Item(new Item.Properties()));

    /**
     * Minecraft's helper also maps each block item's blocks to it, which here would cover the
     * torch and lantern; this one only registers.
     */
    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", id), item);
    }
}
