/*
 * Registers seafood, smoked meats, shellfish, seaweed, sea salt, bait, lures, rods and bottled sea
 * water through SeaItems.reg, and hooks three game-event handlers that give these items their
 * behaviour. init must run first, because it fills the static RegistryObject fields that the
 * handlers and item classes later read with get(). register adds ate (a pearl roll and a poisoning
 * roll after eating), bottle (filling an empty bottle at salty water) and shearKelp (cutting a
 * kelp stalk into seaweed). poisonChance turns an item's registry id into a chance of sickness.
 * Sea water stacks carry an integer "Purity" tag that dirty sets only when it is missing, while
 * purifiedWater builds a water bottle with purity 3.
 */
package com.lk.thermal68.sea;

import com.lk.nights68.InjuryTypes;
import com.lk.nights68.SeaTypes;
import com.lk.thermal68.thirst.ThirstCompat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Edible seafood plus seaweed, sea salt and bottled seawater.
 */
public final class SeaFood {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private SeaFood() {
    }

    /**
     * Tag of all raw fish.
     */
    public static final TagKey<Item> RAW_FISH = TagKey.m_203882_(
            Registries.f_256913_, new ResourceLocation("thermal68", "raw_fish"));

    /** A fish kind: its size class and how many fillets it cooks into. */
    public record Fish(String id, String name, int size, int fillets) {}

    /**
     * One record per fish kind, kept in the order the fish calls run in init; poisonChance uses
     * containsKey here to give any raw fish its poisoning chance.
     */
    public static final Map<String, Fish> FISH = new LinkedHashMap<>();
    /**
     * Holds every item made through fish, food and plain, keyed by id. Lures, rods and sea water
     * are registered with SeaItems.reg directly and are not in this map.
     */
    public static final Map<String, RegistryObject<Item>> ITEMS = new LinkedHashMap<>();

    /**
     * These stay null until init runs; the handlers and Food call get() on them, so the listeners
     * added by register must not fire before init.
     */
    public static RegistryObject<Item> SEAWEED;
    public static RegistryObject<Item> SEA_SALT;
    public static RegistryObject<Item> SEAWATER;

    public static RegistryObject<Item> PEARL;
    public static RegistryObject<Item> WORMS;
    public static RegistryObject<Item> FISH_BITS;
    public static RegistryObject<Item> SPINNER;
    public static RegistryObject<Item> JIG;
    public static RegistryObject<Item> BAMBOO_ROD, FIBERGLASS_ROD, CARBON_ROD;

    /**
     * Nutrition comes from size: 3 for size 3 or more, otherwise 2, with saturation 0.1 and the
     * same builder call that food() makes for meat. Tips: tuna (size 4, 4 fillets) gives "Big
     * game. Cooks into 4 fish steaks.", sardine (1 fillet) gives "Cooks into a fillet.", and sea
     * bass (2 fillets) gives "Cooks into 2 fillets.".
     */
    private static void fish(String id, String name, int size, int fillets) {
        FISH.put(id, new Fish(id, name, size, fillets));
        int nut = size >= 3 ? 3 : 2;
        // The supplier defers building the Food until the registry asks for it.
        ITEMS.put(id, SeaItems.reg(id, "fishing", () -> new Food(new Item.Properties()
                .m_41489_(new FoodProperties.Builder().m_38760_(nut).m_38758_(0.1f).m_38757_()
                        .m_38767_()),
                size == 4 ? "Big game. Cooks into " + fillets + " fish steaks."
                        : "Cooks into " + (fillets == 1 ? "a fillet." : fillets + " fillets."))));
    }

    /**
     * Builds food properties from nutrition and saturation and adds one builder call each for the
     * meat and fast flags. It registers the item under the given feature, records it in ITEMS and
     * returns the handle, so callers may keep it as a field.
     */
    private static RegistryObject<Item> food(String id, String feature, int nut, float sat,
            boolean meat, boolean fast, String tip) {
        RegistryObject<Item> r = SeaItems.reg(id, feature, () -> {
            FoodProperties.Builder b = new FoodProperties.Builder().m_38760_(nut).m_38758_(sat);
            if (meat) b.m_38757_();
            if (fast) b.m_38766_();
            return new Food(new Item.Properties().m_41489_(b.m_38767_()), tip);
        });
        ITEMS.put(id, r);
        return r;
    }

    /**
     * Non-food items are SeaItems.Tool instances with the given maximum stack size and hover tip.
     */
    private static RegistryObject<Item> plain(String id, String feature, int stack, String tip) {
        RegistryObject<Item> r = SeaItems.reg(id, feature,
                () -> new SeaItems.Tool(new Item.Properties().m_41487_(stack), tip));
        ITEMS.put(id, r);
        return r;
    }

    /**
     * Registration order here sets the iteration order of FISH and ITEMS.
     */
    public static void init() {
        fish("sardine", "Sardine", 1, 1);
        fish("mackerel", "Mackerel", 2, 1);
        fish("sea_bass", "Sea Bass", 2, 2);
        fish("snapper", "Red Snapper", 2, 2);
        fish("grouper", "Grouper", 3, 3);
        fish("flounder", "Flounder", 2, 2);
        fish("halibut", "Halibut", 3, 3);
        fish("tuna", "Tuna", 4, 4);
        fish("marlin", "Marlin", 4, 5);
        fish("swordfish", "Swordfish", 4, 4);
        fish("catfish", "Catfish", 2, 2);
        fish("trout", "Trout", 2, 1);
        fish("bass", "Bass", 2, 2);
        fish("carp", "Carp", 2, 2);
        fish("eel", "Eel", 2, 1);

        food("cooked_fish_fillet", "fishing", 5, 0.6f, true, false,
                "Goes off in a couple of days.");
        food("cooked_fish_steak", "fishing", 7, 0.8f, true, false,
                "A thick steak off a big fish.");
        food("salted_fish", "fish_spoil", 4, 0.5f, true, false,
                "Raw fish packed in sea salt: keeps for a month.");
        food("smoked_fish", "smokehouse", 6, 0.7f, true, false,
                "Keeps for well over a month.");
        food("smoked_beef", "smokehouse", 7, 0.8f, true, false,
                "Keeps for well over a month.");
        food("smoked_pork", "smokehouse", 7, 0.8f, true, false,
                "Keeps for well over a month.");
        food("smoked_chicken", "smokehouse", 6, 0.6f, true, false,
                "Keeps for well over a month.");
        food("smoked_mutton", "smokehouse", 6, 0.7f, true, false,
                "Keeps for well over a month.");
        food("smoked_rabbit", "smokehouse", 5, 0.6f, true, false,
                "Keeps for well over a month.");

        // Shellfish and trap catches.
        food("oyster", "shellfish", 2, 0.2f, true, true,
                "Raw it can make you sick. Now and then there's a pearl inside.");
        food("mussels", "shellfish", 2, 0.2f, true, true,
                "Raw they can make you sick. Cook them.");
        food("clams", "shellfish", 2, 0.2f, true, true,
                "Raw they can make you sick. Cook them.");
        food("cooked_shellfish", "shellfish", 5, 0.6f, true, true,
                "Cooked oysters, mussels or clams.");
        food("raw_crab", "traps", 2, 0.2f, true, false, "From a crab pot. Cook it.");
        food("cooked_crab", "traps", 6, 0.7f, true, false, "Sweet crab meat.");
        food("raw_lobster", "traps", 3, 0.2f, true, false, "From a crab pot. Cook it.");
        food("cooked_lobster", "traps", 8, 0.9f, true, false, "A feast.");

        // SEAWEED is kept because Food.m_6225_ compares its own instance against SEAWEED.get() to
        // decide whether to act as bone meal.
        SEAWEED = food("seaweed", "seaweed", 1, 0.1f, false, true,
                "Eat it, dry it, or use it on crops like bone meal.");
        food("dried_seaweed", "seaweed", 2, 0.3f, false, true,
                "A salty snack that keeps for months.");
        SEA_SALT = plain("sea_salt", "seaweed", 64,
                "From an evaporation pan. Salt raw fish with it to keep it.");

        PEARL = plain("pearl", "shellfish", 64, "Found in oysters. Worth something to the right buyer.");
        WORMS = plain("worms", "fishing", 64,
                "Bait: dug up with dirt and grass. Kept anywhere in your inventory, it brings fish faster (one used a catch).");
        FISH_BITS = plain("fish_bits", "fishing", 64,
                "Bait for the sea: fish bite faster still (one used a catch).");

        SPINNER = SeaItems.reg("spinner_lure", "fishing", () -> new Lure(48,
                "A shiny spinner: held in your other hand, fish bite faster and better ones come up."));
        JIG = SeaItems.reg("jig_lure", "fishing", () -> new Lure(64,
                "A heavy jig for deep water: held in your other hand, deep fish bite faster and better ones come up."));

        // Sea water is registered by constructor reference, so each SeawaterItem is built by the
        // registry.
        SEAWATER = SeaItems.reg("bottle_of_seawater", "seawater", SeawaterItem::new);
        // Register sea water as a drink with Thirst.
        MinecraftForge.EVENT_BUS.addListener(
                (ServerStartedEvent e) -> ThirstCompat.registerDrink(SEAWATER.get()));
        // This listener runs on every player login as well as once at server start, so
        // registerDrink is called again each time a player joins.
        MinecraftForge.EVENT_BUS.addListener(
                (PlayerEvent.PlayerLoggedInEvent e) -> ThirstCompat.registerDrink(SEAWATER.get()));

        BAMBOO_ROD = SeaItems.reg("bamboo_rod", "fishing", () -> new Fishing.Rod(96, 0, 0, 0.10f,
                "A cheap rod. The line snaps on one catch in ten."));
        FIBERGLASS_ROD = SeaItems.reg("fiberglass_rod", "fishing", () -> new Fishing.Rod(192, 1, 0, 0.05f,
                "Fish bite faster. The line snaps on one catch in twenty."));
        CARBON_ROD = SeaItems.reg("carbon_rod", "fishing", () -> new Fishing.Rod(384, 2, 1, 0.02f,
                "Fast bites, better catches, and the line hardly ever snaps."));
    }

    /**
     * Must be called after init, because all three handlers call get() on fields that init fills.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(SeaFood::ate);
        MinecraftForge.EVENT_BUS.addListener(SeaFood::bottle);
        MinecraftForge.EVENT_BUS.addListener(SeaFood::shearKelp);
    }

    /**
     * Items outside the "thermal68" namespace, or with no registry key, return 0. Raw shellfish
     * give 0.25, raw crab and lobster give 0.15, and any id that is a FISH key gives 0.1. Cooked
     * items fall to the default and are not FISH keys, so they return 0. For example "tuna" gives
     * 0.1 and "cooked_shellfish" gives 0.
     */
    public static float poisonChance(ItemStack st) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(st.m_41720_());
        if (id == null || !id.m_135827_().equals("thermal68")) return 0f;
        String p = id.m_135815_();
        return switch (p) {
            case "oyster", "mussels", "clams" -> 0.25f;
            case "raw_crab", "raw_lobster" -> 0.15f;
            default -> FISH.containsKey(p) ? 0.1f : 0f;
        };
    }

    /**
     * Only server-side players are handled, so the random rolls and effects happen once, on the
     * server.
     */
    private static void ate(LivingEntityUseItemEvent.Finish e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        ItemStack st = e.getItem();
        if (st.m_150930_(SEAWATER.get())) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(st.m_41720_());
        if (id == null || !id.m_135827_().equals("thermal68")) return;

        // Oysters sometimes hold a pearl.
        if (id.m_135815_().equals("oyster") && SeaTypes.on("shellfish") && p.m_217043_().m_188501_() < 0.08f) {
            // The pearl roll is an 8% chance per oyster eaten and needs SeaTypes.on("shellfish").
            // It is separate from the poisoning roll below, so one oyster can give both a pearl
            // and sickness.
            p.m_150109_().m_150079_(new ItemStack(PEARL.get()));
            p.m_5661_(net.minecraft.network.chat.Component
                            .m_237113_("Something hard in that oyster: a pearl!")
                            .m_130940_(net.minecraft.ChatFormatting.AQUA),
                    true);
        }
        // A random float in [0,1) below c poisons the player. For an oyster, c is 0.25, so a roll
        // of 0.2 poisons and 0.3 does not. The roll only happens while
        // InjuryTypes.on("food_poisoning") is false. The effects last 600 and 200 ticks, which is
        // 30 and 10 seconds at 20 ticks a second, both at amplifier 0.
        float c = poisonChance(st);
        if (c > 0 && !InjuryTypes.on("food_poisoning") && p.m_217043_().m_188501_() < c) {
            p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19612_, 600, 0)); // hunger
            p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19604_, 200, 0)); // nausea
            p.m_5661_(net.minecraft.network.chat.Component.m_237113_("That didn't sit well.")
                    .m_130940_(net.minecraft.ChatFormatting.GOLD), true);
        }
    }

    // ---- Sea water -------------------------------------------------------

    // Thirst purity of freshly bottled sea water.
    public static final int SEAWATER_PURITY = 0;

    /** Salty water: ocean, deep ocean or beach biomes. */
    public static boolean salty(net.minecraft.world.level.Level level, BlockPos pos) {
        // The biome at pos counts as salty if it carries any one of the three biome tags.
        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b = level.m_204166_(pos);
        return b.m_203656_(net.minecraft.tags.BiomeTags.f_207603_) // is_ocean
                || b.m_203656_(BiomeTags.f_207602_)                 // is_deep_ocean
                || b.m_203656_(BiomeTags.f_207604_);                // is_beach
    }

    /** Empty bottle + salty water = sea water. */
    private static void bottle(PlayerInteractEvent.RightClickItem e) {
        // Acts only on the empty-bottle item and only when SeaTypes.onAny("seawater") is true;
        // otherwise the normal right-click runs untouched.
        if (!e.getItemStack().m_150930_(Items.f_42590_)) return;
        if (!SeaTypes.onAny("seawater")) return;
        Player p = e.getEntity();
        net.minecraft.world.level.Level level = e.getLevel();
        // Traces up to 5 blocks from the player's view.
        net.minecraft.world.phys.HitResult hit = p.m_19907_(5, 0, true);
        // Misses and entity hits return early, leaving the vanilla use alone.
        if (!(hit instanceof BlockHitResult bh) || hit.m_6662_() != HitResult.Type.BLOCK) return;
        BlockPos pos = bh.m_82425_();
        // The fluid at the hit block must match FluidTags.f_13131_ and the biome must be salty;
        // fresh water elsewhere falls through to normal bottle filling.
        if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_) || !salty(level, pos)) return;
        // Cancelling on both sides stops the vanilla use from also running; the result follows the
        // level's side flag, so both sides agree that the click was handled.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
        if (level.f_46443_) return;
        // Server only: one bottle is used up, a sound plays, and a dirty sea water stack is added
        // to the inventory or dropped if the add fails.
        e.getItemStack().m_41774_(1);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11770_, SoundSource.NEUTRAL, 1, 1);
        ItemStack sw = dirty(new ItemStack(SEAWATER.get()));
        if (!p.m_150109_().m_36054_(sw)) p.m_36176_(sw, false);
    }

    /** Marks sea water as dirty unless it already carries a purity. */
    public static ItemStack dirty(ItemStack s) {
        // The tag is written only when it is missing, so a stack that already has any Purity value
        // keeps it; new sea water gets SEAWATER_PURITY, which is 0.
        if (!s.m_41782_() || !s.m_41783_().m_128441_("Purity"))
            s.m_41784_().m_128405_("Purity", SEAWATER_PURITY);
        return s;
    }

    /** A water bottle with purity 3. */
    public static ItemStack purifiedWater() {
        // Starts from a bottle item with a potion set on it, then tries
        // WaterPurity.addPurity(stack, 3) by reflection. Any Throwable (class or method not found,
        // or a failed call) is swallowed. A result that is not an ItemStack also falls through, so
        // the raw Purity tag of 3 is written instead.
        ItemStack s = net.minecraft.world.item.alchemy.PotionUtils
                .m_43549_(new ItemStack(Items.f_42589_),
                        net.minecraft.world.item.alchemy.Potions.f_43599_);
        // Use Thirst's own API when it is loaded; fall back to the raw tag.
        try {
            Class<?> wp = Class.forName("dev.ghen.thirst.content.purity.WaterPurity");
            Object r = wp.getMethod("addPurity", ItemStack.class, int.class).invoke(null, s, 3);
            if (r instanceof ItemStack rs) return rs;
        } catch (Throwable ignored) {
        }
        s.m_41784_().m_128405_("Purity", 3);
        return s;
    }

    // ---- Seaweed ------------------------------------------------------------

    /**
     * Shears on kelp cut the stalk from the block hit upward, up to 24 blocks,
     * and drop one seaweed per block cut.
     */
    private static void shearKelp(PlayerInteractEvent.RightClickBlock e) {
        // Needs shears, with SeaTypes.onAny("seaweed") true, and a clicked block of either of the
        // two kelp block types.
        if (!e.getItemStack().m_150930_(Items.f_42574_)) return;
        if (!SeaTypes.onAny("seaweed")) return;
        net.minecraft.world.level.Level level = e.getLevel();
        BlockPos pos = e.getPos();
        net.minecraft.world.level.block.state.BlockState s = level.m_8055_(pos);
        if (!s.m_60713_(Blocks.f_50575_) && !s.m_60713_(Blocks.f_50576_)) return;
        // Cancelled on both sides for the same reason as in bottle; block changes and drops happen
        // only on the server.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
        if (level.f_46443_) return;
        // Cut the stalk upward from the block hit.
        int n = 0;
        // Walks upward from the hit block, turning each kelp block into water (flag 3) and
        // counting it, and stops at the first other block or after 24. A hit at y=60 on a stalk
        // reaching y=70 cuts 11 blocks; a 30-block stalk yields only 24.
        BlockPos q = pos;
        while (n < 24 && (level.m_8055_(q).m_60713_(Blocks.f_50575_)
                || level.m_8055_(q).m_60713_(Blocks.f_50576_))) {
            level.m_7731_(q, Blocks.f_49990_.m_49966_(), 3); // water
            q = q.m_7494_();
            n++;
        }
        // The stalk left below gets a new growing tip.
        net.minecraft.world.level.block.state.BlockState below = level.m_8055_(pos.m_7495_());
        // If the block below the cut is the second kelp type, it is swapped for the first, so the
        // stalk left in the ground ends in that type.
        if (below.m_60713_(Blocks.f_50576_))
            level.m_7731_(pos.m_7495_(), Blocks.f_50575_.m_49966_(), 3);

        // All seaweed drops as one stack of n at the centre of the hit block; n is at least 1
        // because the hit block passed the check above.
        level.m_7967_(new net.minecraft.world.entity.item.ItemEntity(level,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                new ItemStack(SEAWEED.get(), n)));
        level.m_5594_(null, pos, SoundEvents.f_12344_, SoundSource.PLAYERS, 0.8f, 1.2f);
        // The shears lose 1 durability; the callback sends the break event for the hand used if
        // they break.
        e.getItemStack().m_41622_(1, e.getEntity(), pl ->
                pl.m_21190_(e.getHand()));
    }

    /**
     * Food item carrying a fixed hover tip; the SEAWEED instance also acts as bone meal.
     */
    public static class Food extends Item {
        private final String tip;

        /**
         * The tip is stored as given and shown first in the tooltip.
         */
        Food(Properties p, String tip) {
            super(p);
            this.tip = tip;
        }

        /** Seaweed is also bone meal on the crops. */
        @Override
        public InteractionResult m_6225_(UseOnContext ctx) {
            // Only the SEAWEED instance, with the seaweed feature on, tries BoneMealItem.m_40627_
            // on the clicked block. If that succeeds, the server plays a level event and the click
            // returns a side-aware success. Otherwise the normal use runs.
            if (this == SEAWEED.get() && SeaTypes.onAny("seaweed")
                    && net.minecraft.world.item.BoneMealItem.m_40627_(ctx.m_43722_(),
                    ctx.m_43725_(), ctx.m_8083_())) {
                if (!ctx.m_43725_().f_46443_)
                    ctx.m_43725_().m_46796_(1505, ctx.m_8083_(), 0);
                return InteractionResult.m_19078_(ctx.m_43725_().f_46443_);
            }
            return super.m_6225_(ctx);
        }

        /**
         * The gray tip is always added; a dark red line follows when SeaItems.onClient(this)
         * returns false.
         */
        @Override
        public void m_7373_(ItemStack s, @Nullable Level level,
                            List<net.minecraft.network.chat.Component> l, TooltipFlag f) {
            l.add(net.minecraft.network.chat.Component.m_237113_(tip)
                    .m_130940_(ChatFormatting.GRAY));
            if (!SeaItems.onClient(this))
                l.add(net.minecraft.network.chat.Component
                        .m_237113_("Switched off in this world.")
                        .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /** True for worms and fish bits. */
    static boolean isBait(ItemStack s) {
        // Checks the stack against both bait items, so init must have run before this is called.
        return s.m_150930_(WORMS.get()) || s.m_150930_(FISH_BITS.get());
    }

    /** A gear item for the offhand, with durability and a hover tip. */
    public static class Lure extends Item {
        /**
         * The tooltip text, shown in gray.
         */
        private final String tip;

        /**
         * Durability comes from the caller: the spinner gets 48 and the jig gets 64.
         */
        Lure(int dur, String tip) {
            super(new Properties().m_41503_(dur));
            this.tip = tip;
        }

        @Override
        public void m_7373_(ItemStack s, @Nullable Level level,
                            List<net.minecraft.network.chat.Component> l, TooltipFlag f) {
            l.add(net.minecraft.network.chat.Component.m_237113_(tip)
                    .m_130940_(ChatFormatting.GRAY));
            if (!SeaItems.onClient(this))
                l.add(net.minecraft.network.chat.Component
                        .m_237113_("Switched off in this world.")
                        .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /** Bottled dirty salt water: drunk like a potion, it leaves the empty bottle behind. */
    public static class SeawaterItem extends Item {
        /**
         * Stacks to 16 and leaves an empty bottle when used in crafting.
         */
        SeawaterItem() {
            super(new Properties().m_41487_(16)
                    .m_41495_(Items.f_42590_)); // empty bottle when emptied
        }

        @Override
        public net.minecraft.world.item.UseAnim m_6164_(ItemStack s) {
            return net.minecraft.world.item.UseAnim.DRINK;
        }

        @Override
        public int m_8105_(ItemStack s) {
            // Drinking takes 32 ticks.
            return 32;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player p,
                                                          net.minecraft.world.InteractionHand hand) {
            // Starts the drink use through ItemUtils, and m_5922_ finishes it when the use time
            // runs out.
            return net.minecraft.world.item.ItemUtils.m_150959_(level, p, hand);
        }

        // New stacks start out dirty.
        @Override
        public ItemStack m_7968_() {
            // Stacks made from the item's default instance get a Purity tag of 0.
            return dirty(super.m_7968_());
        }

        @Override
        public void m_6883_(ItemStack s, Level level, net.minecraft.world.entity.Entity e,
                            int slot, boolean selected) {
            // Each server inventory tick calls dirty, so a stack that somehow lacks the tag gains
            // Purity 0, and any purity already set stays.
            if (!level.f_46443_) dirty(s);
        }

        @Override
        public ItemStack m_5922_(ItemStack s, Level level, LivingEntity e) {
            // Players without the ability flag f_35937_ lose one bottle. If that empties the
            // stack, the returned empty bottle takes its slot; otherwise an empty bottle goes to
            // the inventory or is dropped. Other entities, and players with the flag, keep the
            // stack unchanged.
            if (e instanceof Player p && !p.m_150110_().f_35937_) {
                s.m_41774_(1);
                if (s.m_41619_())
                    return new ItemStack(Items.f_42590_);
                ItemStack empty = new ItemStack(Items.f_42590_);
                if (!p.m_150109_().m_36054_(empty)) p.m_36176_(empty, false);
            }
            return s;
        }

        /**
         * The tooltip is fixed text, with no line for a switched-off feature, unlike Food and
         * Lure.
         */
        @Override
        public void m_7373_(ItemStack s, @Nullable Level level,
                            List<net.minecraft.network.chat.Component> l, TooltipFlag f) {
            l.add(net.minecraft.network.chat.Component.m_237113_(
                            "Drinks like dirty water. An evaporation pan turns it into salt; a still or desalinator into clean water.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Always returns ClipContext.Fluid.ANY.
     */
    static ClipContext.Fluid any() {
        return ClipContext.Fluid.ANY;
    }
}
