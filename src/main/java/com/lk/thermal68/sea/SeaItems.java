/*
 * Registers the ocean items, the air compressor block and the spear bolt entity type, and records
 * which feature pack gates each item. init() assigns the registry fields, sending most items
 * through reg(), which registers with Thermal68.ITEMS and also fills ALL and FEATURE. Those two
 * collections are then read back: on(), onClient() and feature() check one item, and disabled()
 * lists the stacks to hide for given world settings. The nested item classes call onClient() to
 * mark tooltips. The compressor and the spear gun check SeaTypes.on() on the server before acting.
 * Tank air lives in an "Air" integer tag that only TankItem.air() and setAir() read and write,
 * both clamping it to the tank's size.
 */
package com.lk.thermal68.sea;

import com.google.common.collect.Multimap;
import com.lk.nights68.SeaTypes;
import com.lk.nights68.WorldSettings;
import com.lk.thermal68.Thermal68;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Ocean Rework items: diving gear, air tanks and the air compressor,
 * spearfishing and navigation tools.
 */
public final class SeaItems {

    /**
     * Static holder only: no instances.
     */
    private SeaItems() {}

    /** Every item registered through reg(), in registration order. */
    public static final List<RegistryObject<? extends Item>> ALL = new ArrayList<>();

    /** Registry name -> the pack that gates the item ("scuba", "navigation"). */
    public static final Map<String, String> FEATURE = new LinkedHashMap<>();

    /**
     * Registers the supplier and, in the same step, appends the handle to ALL and maps the bare
     * registry name to its pack, so both collections stay in step with what was registered. A
     * second call with the same name replaces the earlier FEATURE entry.
     */
    public static <T extends Item> RegistryObject<T> reg(String name, String feature, Supplier<T> maker) {
        RegistryObject<T> it = Thermal68.ITEMS.register(name, maker);
        ALL.add(it);
        // A null pack leaves the item out of FEATURE, which feature() then reports as null, so
        // on() and onClient() treat it as always available and disabled() never lists it.
        if (feature != null) FEATURE.put(name, feature);
        return it;
    }

    /** Registered entity types (the spear bolt). */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "thermal68");

    /** The analog and the digital watch, shown beside the inventory. */
    public static RegistryObject<Item> ANALOG_WATCH, DIGITAL_WATCH;

    /** Snorkel (helmet: air at the surface) and dive mask (helmet: clear view). */
    public static RegistryObject<Item> SNORKEL, DIVE_MASK;
    /** Wetsuit halves (armor: body warmth underwater) and fins (swim speed). */
    public static RegistryObject<Item> WETSUIT_TOP, WETSUIT_PANTS, FINS;

    /** The five tank sizes, 20 to 90 minutes of air. */
    public static RegistryObject<Item> SMALL_TANK, TANK, LARGE_TANK, HEAVY_TANK, TWIN_TANK;

    /** The air compressor: fills a tank in hand for coal or charcoal. */
    public static RegistryObject<Block> COMPRESSOR;

    /**
     * Assigns every registry field below, so each one is null until this runs. SpearGunItem reads
     * SPEAR_BOLT.get() when it fires, and that needs this call first.
     */
    public static void init() {
        // The watches pass no pack, so no world setting can switch them off.
        ANALOG_WATCH = reg("analog_watch", null, () -> new WatchItem(false));
        DIGITAL_WATCH = reg("digital_watch", null, () -> new WatchItem(true));
        SNORKEL = reg("snorkel", "snorkel", () -> new Gear(Mat.SNORKEL, ArmorItem.Type.HELMET,
                "Breathe with your head up to a block under the surface. The mask on it clears your view a little underwater."));
        DIVE_MASK = reg("dive_mask", "dive_gear", () -> new Gear(Mat.MASK, ArmorItem.Type.HELMET,
                "Clears your view underwater (much further with Water visibility on)."));
        WETSUIT_TOP = reg("wetsuit_top", "dive_gear", () -> new Gear(Mat.WETSUIT, ArmorItem.Type.CHESTPLATE,
                "Keeps cold water from chilling you (wear both halves for all of it). Wet, it still keeps you warm."));
        WETSUIT_PANTS = reg("wetsuit_pants", "dive_gear", () -> new Gear(Mat.WETSUIT, ArmorItem.Type.LEGGINGS,
                "Keeps cold water from chilling you (wear both halves for all of it)."));
        FINS = reg("dive_fins", "dive_gear", () -> new Tool(new Item.Properties().m_41487_(1),
                "Wear in the fins slot: swim 40% faster. On land you waddle: a third slower."));
        // Capacities are in ticks, at 20 per second: 24000 / 20 = 1200 s = 20 minutes for the
        // small tank, and 108000 / 20 = 5400 s = 90 minutes for the twin tank.
        SMALL_TANK = reg("small_air_tank", "scuba", () -> new TankItem(24000));
        TANK = reg("air_tank", "scuba", () -> new TankItem(36000));
        LARGE_TANK = reg("large_air_tank", "scuba", () -> new TankItem(54000));
        HEAVY_TANK = reg("heavy_air_tank", "scuba", () -> new TankItem(72000));
        TWIN_TANK = reg("twin_air_tank", "scuba", () -> new TankItem(108000));
        // The block goes to Thermal68.BLOCKS directly, not through reg(), so it gets no entry in
        // ALL or FEATURE. Only its block item below is gated.
        COMPRESSOR = Thermal68.BLOCKS.register("air_compressor", () -> new CompressorBlock(
                BlockBehaviour.Properties.m_284310_()
                        .m_284180_(MapColor.f_283906_).m_60913_(3.5F, 6.0F)
                        .m_60918_(SoundType.f_56743_).m_60999_().m_60955_()));
        // COMPRESSOR.get() runs only when this supplier builds the item. COMPRESSOR must already
        // be assigned, as it is by the line above, and the block must exist by then.
        reg("air_compressor", "scuba", () -> new BlockItem(COMPRESSOR.get(), new Item.Properties()));
        METAL_DETECTOR = reg("metal_detector", "metal_detector", () -> new Tool(
                new Item.Properties().m_41487_(1),
                "Hold it and walk the beach: it beeps faster as you get close to something buried in the sand. Dig there."));
        // Constructor references stand in as suppliers. Spear and SpearGunItem set their own
        // properties.
        FISHING_SPEAR = reg("fishing_spear", "spearfishing", Spear::new);
        SPEAR_GUN = reg("spear_gun", "spearfishing", SpearGunItem::new);
        SPEAR_BOLT = reg("spear_bolt", "spearfishing", () -> new Tool(
                new Item.Properties().m_41487_(16),
                "Ammunition for the spear gun. You can pick them up again."));
        SEXTANT = reg("sextant", "navigation", () -> new Tool(
                new Item.Properties().m_41487_(1),
                "Hold it under an open sky: it works out roughly where you are from the sun or the stars (not in rain or under a roof)."));
        DEPTH_SOUNDER = reg("depth_sounder", "navigation", () -> new Tool(
                new Item.Properties().m_41487_(1),
                "Hold it on or in the water: how deep the water is under you, and where the bottom is."));
        CHART = reg("nautical_chart", "navigation", () -> new Tool(
                new Item.Properties().m_41487_(1),
                "Hold it at sea: the way to the nearest land, and how far."));
        GPS = reg("gps", "navigation", () -> new Tool(
                new Item.Properties().m_41487_(1),
                "Hold it: your exact position and heading."));
        // The bolt entity type goes to ENTITIES, a separate register under the same "thermal68"
        // namespace that feature() checks, not into ALL.
        BOLT_ENTITY = ENTITIES.register("spear_bolt", () -> EntityType.Builder
                .<SpearBolt>m_20704_(SpearBolt::new, MobCategory.MISC)
                .m_20699_(0.3F, 0.3F).m_20702_(6).m_20717_(2).m_20712_("spear_bolt"));
    }

    /**
     * Declared after init() but plain static fields without initialisers, so assignment order
     * inside init() is what counts.
     */
    public static RegistryObject<Item> METAL_DETECTOR;
    public static RegistryObject<Item> FISHING_SPEAR, SPEAR_GUN, SPEAR_BOLT;
    public static RegistryObject<net.minecraft.world.item.Item> SEXTANT, DEPTH_SOUNDER, CHART, GPS;
    public static RegistryObject<EntityType<SpearBolt>> BOLT_ENTITY;

    /** Is an ocean-pack item active on the server's side? */
    public static boolean on(Item it) {
        // Items without a pack, including non-thermal68 items, count as on. Otherwise the answer
        // comes from SeaTypes.on for that pack name.
        String f = feature(it);
        return f == null || SeaTypes.on(f);
    }

    /** Is it on in the world the player is looking at (client)? */
    public static boolean onClient(Item it) {
        // Same rule as on(), but asks SeaTypes.onClient; the tooltips use this.
        String f = feature(it);
        return f == null || SeaTypes.onClient(f);
    }

    /** The pack gating a Thermal item (null: always available: the watches). */
    @Nullable
    public static String feature(net.minecraft.world.item.Item it) {
        // Looks the item up in the Forge item registry. A missing key or a foreign namespace
        // yields null before FEATURE is consulted, and FEATURE is keyed by the path part alone.
        ResourceLocation k = ForgeRegistries.ITEMS.getKey(it);
        return k == null || !k.m_135827_().equals("thermal68") ? null : FEATURE.get(k.m_135815_());
    }

    /** The crafting-book switchboard: stacks to lock behind the ocean recipes. */
    public static List<net.minecraft.world.item.ItemStack> disabled(
            WorldSettings s) {
        // Walks ALL in registration order, so the returned stacks come out in the same order the
        // items were registered.
        List<net.minecraft.world.item.ItemStack> out = new ArrayList<>();
        for (RegistryObject<? extends net.minecraft.world.item.Item> it : ALL) {
            String f = FEATURE.get(it.getId().m_135815_());
            // Items with no pack (the watches) are never locked.
            if (f == null) continue;
            SeaTypes.Type t = SeaTypes.ALL.get(f);
            // An item stays available only if settings exist, the ocean is on, the pack is not an
            // abyss type unless abyss is also on, and s.sea names the pack. For example, null
            // settings lock every gated item. A pack missing from SeaTypes.ALL skips only the
            // abyss test.
            boolean on = s != null && s.ocean
                    && (t == null || !t.abyss() || s.abyss)
                    && s.sea.contains(f);
            if (!on) out.add(new net.minecraft.world.item.ItemStack(it.get()));
        }
        return out;
    }

    /** The shared "this piece is switched off" message. */
    static void off(net.minecraft.world.entity.player.Player player) {
        // Shared by the compressor and the spear gun when SeaTypes.on rejects their pack.
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                "That's switched off in this world (Ocean Rework).")
                .m_130940_(net.minecraft.ChatFormatting.GRAY), true);
    }

    /** A plain item with a tooltip sentence of its own. */
    public static class Tool extends Item {
        /**
         * The sentence given to the constructor is added as the first grey tooltip line.
         */
        private final String tip;
        public Tool(Properties p, String tip) { super(p); this.tip = tip; }
        @Override public void m_7373_(ItemStack stack, @Nullable Level level,
                                      List<Component> tips, TooltipFlag flag) {
            tips.add(Component.m_237113_(tip).m_130940_(ChatFormatting.GRAY));
            // A dark red line is appended whenever onClient reports the item's pack off in the
            // current world.
            if (!onClient(this)) tips.add(Component.m_237113_("Switched off in this world.")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /** Both watches: kept anywhere in the inventory, the time shows beside it. */
    public static class WatchItem extends Item {
        public final boolean digital;
        /**
         * Both watches share this class; the flag picks only the tooltip text here.
         */
        public WatchItem(boolean digital) { super(new Properties().m_41487_(1)); this.digital = digital; }

        @Override public void m_7373_(ItemStack stack, @Nullable Level level,
                                      List<Component> tips, TooltipFlag flag) {
            // No switched-off line is added, since watches have no pack and onClient would always
            // be true for them.
            tips.add(Component.m_237113_(digital
                    ? "Keep it anywhere in your inventory: the day, the date and the time show beside your inventory."
                    : "Keep it anywhere in your inventory: a clock face shows beside your inventory.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Diving gear: a worn, ordinary armor piece with a sentence of its own. */
    public static class Gear extends ArmorItem {
        private final String tip;
        private static final UUID FIN_SWIM = UUID.fromString("7a1e2c44-2f0b-4b3a-9d4e-66a000000001");

        Gear(ArmorMaterial m, Type slot, String tip) {
            super(m, slot, new Properties().m_41487_(1));
            this.tip = tip;
        }

        /**
         * Returns exactly the parent's modifiers, so the gear keeps only what its ArmorMaterial
         * and slot give.
         */
        @Override public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
                EquipmentSlot slot, ItemStack stack) {
            return super.getAttributeModifiers(slot, stack);
        }

        @Override public void m_7373_(ItemStack stack, @Nullable Level level,
                                      List<Component> tips, TooltipFlag flag) {
            // Same two-line tooltip pattern as Tool.
            tips.add(Component.m_237113_(tip).m_130940_(ChatFormatting.GRAY));
            if (!onClient(this)) tips.add(Component.m_237113_("Switched off in this world.")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /**
     * A worn air tank. Its air, in ticks, is stored on the item under "Air";
     * a tank without that tag is full.
     */
    public static class TankItem extends Item {
        public final int max;
        public TankItem(int max) { super(new Properties().m_41487_(1)); this.max = max; }

        /**
         * Anything not a tank reports 0. A tank with no tag, or no "Air" key, reports full. A
         * stored value is clamped to 0..max, so a tag of -5 reads 0 and 99999 on a 36000 tank
         * reads 36000.
         */
        public static int air(ItemStack stack) {
            if (!(stack.m_41720_() instanceof TankItem tank)) return 0;
            return stack.m_41782_() && stack.m_41783_().m_128441_("Air")
                    ? Math.max(0, Math.min(tank.max, stack.m_41783_().m_128451_("Air")))
                    : tank.max;
        }

        /** Ticks as h:mm:ss, or m:ss under an hour. */
        static String clock(int ticks) {
            // Integer division drops partial seconds. 36000 ticks gives 1800 s and h = 0, so
            // "30:00". 72000 gives 3600 s and h = 1, so "1:00:00". 108000 gives "1:30:00". Under
            // an hour, the minutes are s / 60 unpadded.
            int s = ticks / 20, h = s / 3600, m = s / 60 % 60, sc = s % 60;
            return h > 0 ? h + ":" + String.format("%02d:%02d", m, sc)
                    : s / 60 + ":" + String.format("%02d", sc);
        }

        /** Pieces of coal or charcoal a refill costs: one per 54000 ticks of capacity, at least one. */
        public int fuel() {
            // Rounded up, with a floor of 1. 24000, 36000 and 54000 cost 1 piece. 72000 costs
            // ceil(1.33) = 2, and 108000 costs ceil(2.0) = 2.
            return Math.max(1, (int) Math.ceil(max / 54000.0));
        }

        /**
         * Writes the clamped value into the stack's tag, creating it if needed. Non-tank stacks
         * are left untouched.
         */
        public static void setAir(ItemStack stack, int air) {
            if (stack.m_41720_() instanceof TankItem tank)
                stack.m_41784_().m_128405_("Air", Math.max(0, Math.min(tank.max, air)));
        }

        // Remaining air shown as the item bar.
        @Override public boolean m_142522_(ItemStack stack) { return air(stack) < max; }
        /**
         * Width is scaled to 13 and rounded, so a half-full 36000 tank (18000) shows round(6.5) =
         * 7. The bar is shown only below full, as the method above decides.
         */
        @Override public int m_142158_(ItemStack stack) { return Math.round(13.0F * air(stack) / max); }
        @Override public int m_142159_(ItemStack stack) { return 0x55C8FF; }

        @Override public void m_7373_(ItemStack stack, @Nullable Level level,
                                      List<Component> tips, TooltipFlag flag) {
            int air = air(stack);
            // Pressure is shown as a share of 200 bar, so 18000 of 36000 ticks reads "100 bar".
            tips.add(Component.m_237113_("Air: " + clock(air) + " of " + clock(max)
                    + " (" + Math.round(200.0F * air / max) + " bar)").m_130940_(ChatFormatting.AQUA));
            tips.add(Component.m_237113_(
                    "Wear it in the tank slot: underwater it keeps your air full until it runs dry. Refill it at an air compressor.")
                    .m_130940_(ChatFormatting.GRAY));
            // The depth line appears only when Pressure.tankDepth gives a positive number for this
            // stack.
            int limit = Pressure.tankDepth(stack);
            if (limit > 0) tips.add(Component.m_237113_(
                    "Rated to " + limit + " blocks of water (40 without one).").m_130940_(ChatFormatting.AQUA));
            if (!onClient(this)) tips.add(Component.m_237113_("Switched off in this world.")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /** Air compressor: fills a held tank for coal or charcoal (free in creative). */
    public static class CompressorBlock extends Block {
        CompressorBlock(Properties p) { super(p); }

        @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                Player player, InteractionHand hand, BlockHitResult hit) {
            // Checks run in order: a held tank, then the server side, then the scuba pack, then
            // fullness, then fuel. Each failing check returns before any fuel is taken or air
            // written.
            ItemStack held = player.m_21120_(hand);
            // PASS lets a hand without a tank use the block as an ordinary block.
            if (!(held.m_41720_() instanceof TankItem tank)) return InteractionResult.PASS;
            // The client only reports success; the refill, fuel and messages all happen on the
            // server.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (!SeaTypes.on("scuba")) { off(player); return InteractionResult.CONSUME; }
            // A full tank is turned away before fuel is checked, so no coal is spent on it.
            if (TankItem.air(held) >= tank.max) {
                player.m_5661_(Component.m_237113_("That tank's already full.")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            // Per the class comment, this abilities flag marks creative, and then no fuel is
            // looked for. Otherwise, a false useFuel result means the inventory was not changed.
            if (!player.m_150110_().f_35937_
                    && !useFuel(player, tank.fuel())) {
                player.m_5661_(Component.m_237113_(tank.fuel() == 1
                        ? "The compressor needs a piece of coal or charcoal to run."
                        : "Filling a tank that big takes " + tank.fuel()
                        + " pieces of coal or charcoal.").m_130940_(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            // Always fills to max, whatever was left, and the chat message says 200 bar to match
            // the tooltip scale.
            TankItem.setAir(held, tank.max);
            level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_12312_,
                    SoundSource.BLOCKS, 0.8F, 0.6F);
            level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_11937_,
                    SoundSource.BLOCKS, 0.6F, 0.5F);
            player.m_5661_(Component.m_237113_("Tank filled: 200 bar.")
                    .m_130940_(ChatFormatting.AQUA), true);
            return InteractionResult.CONSUME;
        }

        /** Take coal/charcoal from the inventory, all or nothing. */
        private static boolean useFuel(Player player, int amount) {
            // First pass only counts both fuel items across every slot. Nothing is removed unless
            // the total covers the cost, which keeps it all or nothing.
            int have = 0;
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack s = player.m_150109_().m_8020_(i);
                if (s.m_150930_(Items.f_42413_) || s.m_150930_(Items.f_42414_)) have += s.m_41613_();
            }
            if (have < amount) return false;
            // Second pass takes from slots in index order until the cost is met. Needing 2, with 1
            // coal in slot 3 and 5 charcoal in slot 7, it takes 1 from each.
            for (int i = 0; i < player.m_150109_().m_6643_() && amount > 0; i++) {
                ItemStack s = player.m_150109_().m_8020_(i);
                if (s.m_150930_(Items.f_42413_) || s.m_150930_(Items.f_42414_)) {
                    int take = Math.min(amount, s.m_41613_());
                    s.m_41774_(take);
                    amount -= take;
                }
            }
            return true;
        }
    }

    /** Fishing spear: an iron sword with a tooltip of its own. */
    public static class Spear extends SwordItem {
        /**
         * SwordItem with the iron tier, an extra attack damage of 2 and an attack speed modifier
         * of -2.6.
         */
        Spear() { super(Tiers.IRON, 2, -2.6F, new Properties()); }

        @Override public void m_7373_(ItemStack stack, @Nullable Level level,
                                      List<Component> tips, TooltipFlag flag) {
            tips.add(Component.m_237113_(
                    "Half again as hard underwater. Fish it kills drop twice as much.")
                    .m_130940_(ChatFormatting.GRAY));
            if (!onClient(this)) tips.add(Component.m_237113_("Switched off in this world.")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /** Spear gun: fires spear bolts from the inventory, only underwater. */
    public static class SpearGunItem extends Item {
        /**
         * The gun stacks to one, and its durability is spent one point per shot in m_7203_.
         */
        SpearGunItem() { super(new Properties().m_41487_(1).m_41503_(250)); }

        @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                InteractionHand hand) {
            ItemStack gun = player.m_21120_(hand);
            // The client side returns at once; spawning, ammo and durability are handled on the
            // server.
            if (level.f_46443_) return InteractionResultHolder.m_19090_(gun);
            // A switched-off pack, or a player not underwater, ends the call before any ammo is
            // looked at.
            if (!SeaTypes.on("spearfishing")) { off(player); return InteractionResultHolder.m_19100_(gun); }
            if (!player.m_5842_()) {
                player.m_5661_(Component.m_237113_("The spear gun only fires underwater.")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19100_(gun);
            }
            // Starts as the empty stack, so in creative, where no search happens, the shrink
            // further down is skipped.
            ItemStack ammo = ItemStack.f_41583_;
            // Non-creative players need a bolt; the first slot in index order holding one is used.
            if (!player.m_150110_().f_35937_) {
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                    if (player.m_150109_().m_8020_(i).m_150930_(SPEAR_BOLT.get())) {
                        ammo = player.m_150109_().m_8020_(i);
                        break;
                    }
                }
                if (ammo.m_41619_()) {
                    player.m_5661_(Component.m_237113_("No spear bolts.")
                            .m_130940_(ChatFormatting.RED), true);
                    return InteractionResultHolder.m_19100_(gun);
                }
            }
            SpearBolt bolt = new SpearBolt(level, player);
            bolt.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.6F, 0.6F);
            // Creative shots mark the bolt so that it can be picked up only in creative, since no
            // bolt was spent on it.
            if (player.m_150110_().f_35937_) bolt.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            level.m_7967_(bolt);
            // Exactly one bolt leaves the stack found above, and only after the bolt has been
            // added to the level.
            if (!ammo.m_41619_()) ammo.m_41774_(1);
            // One point of wear per shot; the callback is given the hand the gun was in.
            gun.m_41622_(1, player, pl -> pl.m_21190_(hand));
            net.minecraft.sounds.SoundEvent snd = net.minecraft.sounds.SoundEvents.f_11847_;
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    snd,
                    SoundSource.PLAYERS, 0.9F, 0.6F);
            // A 30 tick cooldown, 1.5 seconds, on every stack of this item.
            player.m_36335_().m_41524_(this, 30);
            return InteractionResultHolder.m_19096_(gun);
        }

        @Override public void m_7373_(ItemStack stack, @Nullable Level level,
                                      List<Component> tips, TooltipFlag flag) {
            tips.add(Component.m_237113_("Only fires underwater: spear bolts fly straight and fast, "
                    + "and vanish if they leave the water. Fish it kills drop twice as much.")
                    .m_130940_(ChatFormatting.GRAY));
            if (!onClient(this)) tips.add(Component.m_237113_("Switched off in this world.")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /** Armor materials of the diving gear. */
    public enum Mat implements ArmorMaterial {
        SNORKEL("snorkel", 6, 1, 8),
        MASK("dive_mask", 8, 1, 10),
        WETSUIT("wetsuit", 8, 2, 10),
        FINS("dive_fins", 6, 1, 8);

        private final String name;
        private final int durMul, def, ench;

        Mat(String name, int durMul, int def, int ench) {
            this.name = name; this.durMul = durMul; this.def = def; this.ench = ench;
        }

        /**
         * ArmorItem.Type's order is helmet, chestplate, leggings, boots, so 3 - ordinal maps them
         * to 11, 16, 15 and 13. That base is multiplied by durMul, making a snorkel helmet 11 * 6
         * = 66 and a wetsuit top 16 * 8 = 128.
         */
        @Override public int m_266425_(ArmorItem.Type slot) { return new int[]{13, 15, 16, 11}[3 - slot.ordinal()] * durMul; }
        /**
         * Every slot gets the same defense value from the constant.
         */
        @Override public int m_7366_(ArmorItem.Type slot) { return def; }
        @Override public int m_6646_() { return ench; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
        @Override public Ingredient m_6230_() {
            return Ingredient.m_43929_(
                    new ItemLike[]{Items.f_42454_});
        }
        /**
         * The returned name carries the thermal68 namespace in front of the material's own name.
         */
        @Override public String m_6082_() { return "thermal68:" + name; }
        /**
         * Both remaining values are zero for every material.
         */
        @Override public float m_6651_() { return 0; }
        @Override public float m_6649_() { return 0; }
    }
}
