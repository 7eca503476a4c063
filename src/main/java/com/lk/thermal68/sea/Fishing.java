/*
 * Reworks server-side fishing through Forge listeners. When a hook joins the level, cast totals
 * the rod, bait, offhand lure and time of day, and swaps in a stronger hook. When a catch is
 * reeled, fished replaces the vanilla fish with one drawn from pick's weighted tables, may snap
 * the line, or starts a Fight for the largest fish. Fights live in FIGHTS keyed by player UUID.
 * tick advances them every five ticks until the fish is landed, the line snaps, time runs out or
 * the rod is let go, and logout drops them. used wears bait and lures after a landed catch, and
 * dug hands out worms from soil.
 */
package com.lk.thermal68.sea;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.sea.abyss.AbyssGen;
import com.lk.thermal68.sea.deep.DeepItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Fishing changes: rods with speed/luck tiers (enchantments count too), bait and
 * offhand lures, catch tables by biome, water depth, time and weather, line snaps,
 * and a reeling fight for the biggest fish.
 */
public final class Fishing {
    private Fishing() {}

    /**
     * A weak-keyed set, so hooks that are gone from the world can be collected. Membership stops
     * cast from replacing its own replacement hook when that hook joins the level.
     */
    private static final Set<FishingHook> OURS = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Holds at most one fight per player UUID, so a new fight overwrites any old one. It is read
     * and written only from the server-side listeners below.
     */
    private static final Map<UUID, Fight> FIGHTS = new HashMap<>();

    // =====================================================================
    // Items
    // =====================================================================

    public static void register() {
        // Each call adds every listener again, so register must run exactly once.
        MinecraftForge.EVENT_BUS.addListener(Fishing::cast);
        MinecraftForge.EVENT_BUS.addListener(Fishing::fished);
        MinecraftForge.EVENT_BUS.addListener(Fishing::dug);
        MinecraftForge.EVENT_BUS.addListener(Fishing::tick);
        // Removes an unfinished fight on logout so the map doesn't keep it.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> FIGHTS.remove(e.getEntity().m_20148_()));
    }

    /** A better rod: durability, speed (lower wait), luck, line snap chance. */
    public static class Rod extends FishingRodItem {
        /**
         * cast adds speed and luck on top of the enchantment levels. pick and fished also read
         * speed as the rod's tier.
         */
        public final int speed, luck;
        /**
         * The chance, from 0 to 1, that the line snaps on an ordinary catch with this rod.
         */
        public final float snap;
        private final String tip;

        public Rod(int durability, int speed, int luck, float snap, String tip) {
            super(new Properties().m_41503_(durability));
            this.speed = speed;
            this.luck = luck;
            this.snap = snap;
            this.tip = tip;
        }

        /**
         * Adds the gray tip, plus a red warning when SeaItems.onClient reports this item off.
         */
        @Override
        public void m_7373_(ItemStack s, @Nullable Level level, List<Component> l, TooltipFlag f) {
            l.add(Component.m_237113_(tip).m_130940_(ChatFormatting.GRAY));
            if (!SeaItems.onClient(this)) l.add(Component.m_237113_("Switched off in this world.").m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /**
     * The main hand wins if both hands hold a rod, and any FishingRodItem counts, vanilla rods
     * included.
     */
    private static @Nullable ItemStack rod(Player p) {
        if (p.m_21205_().m_41720_() instanceof FishingRodItem) return p.m_21205_();
        if (p.m_21206_().m_41720_() instanceof FishingRodItem) return p.m_21206_();
        return null;
    }

    /**
     * Returns the first bait found in slot order; used later shrinks that same stack.
     */
    private static @Nullable ItemStack bait(Player p) {
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (!s.m_41619_() && SeaFood.isBait(s)) return s;
        }
        return null;
    }

    /** True around dawn and dusk by the time of day. */
    private static boolean dawnOrDusk(Level l) {
        // floorMod keeps t in 0..23999 for any day count. The first two tests cover dawn across
        // the wrap at 24000, e.g. t=23000 or t=500, and the third covers dusk, e.g. t=12000;
        // t=6000 gives false.
        long t = Math.floorMod(l.m_46468_(), 24000L);
        return t > 22500 || t < 1500 || (t > 11500 && t < 13500);
    }

    // =====================================================================
    // Casting
    // =====================================================================

    /** Hooks get swapped for ours with the combined speed/luck when gear changes them. */
    private static void cast(EntityJoinLevelEvent e) {
        // Only server-side hooks are handled, and hooks already in OURS are left alone.
        if (!(e.getEntity() instanceof FishingHook hook) || e.getLevel().f_46443_ || OURS.contains(hook)) return;
        if (!SeaTypes.on("fishing") || !(hook.m_37168_() instanceof ServerPlayer p)) return;
        ItemStack rod = rod(p);
        if (rod == null) return;
        // Both bonuses start from the rod's enchantments via EnchantmentHelper, so the totals can
        // be compared with them below.
        int speed = EnchantmentHelper.m_44916_(rod);
        int luck = EnchantmentHelper.m_44904_(rod);
        if (rod.m_41720_() instanceof Rod r) { speed += r.speed; luck += r.luck; }
        ItemStack bait = bait(p);
        // Fish bits add 2 in salt water and any other bait adds 1. For example, a Rod with speed 1
        // on enchantment speed 2 with fish bits at sea gives 2+1+2=5.
        if (bait != null) speed += bait.m_150930_(SeaFood.FISH_BITS.get()) && SeaFood.salty(p.m_9236_(), p.m_20183_()) ? 2 : 1;
        // Offhand lures change the hunt.
        ItemStack off = p.m_21206_();
        // Only one lure counts: a spinner gives +1 speed and +1 luck, while a jig gives only +1
        // luck.
        if (off.m_150930_(SeaFood.SPINNER.get())) { speed += 1; luck += 1; }
        else if (off.m_150930_(SeaFood.JIG.get())) luck += 1;
        if (dawnOrDusk(p.m_9236_())) speed += 1;
        // If nothing added a bonus, the vanilla hook is kept unchanged.
        if (speed == EnchantmentHelper.m_44916_(rod) && luck == EnchantmentHelper.m_44904_(rod)) return;
        // Both totals are capped at 4 and passed as luck, then speed, so the speed 5 from the
        // example above becomes 4.
        FishingHook h = new FishingHook(p, p.m_9236_(), Math.min(4, luck), Math.min(4, speed));
        // The hook goes into OURS before it is added to the level, so its own join event returns
        // early in cast.
        OURS.add(h);
        e.setCanceled(true);
        p.m_9236_().m_7967_(h);
    }

    // =====================================================================
    // Catches
    // =====================================================================

    private static boolean isVanillaFish(ItemStack s) {
        // Matches the four vanilla fish items; only catches that contain one of them are changed.
        return s.m_150930_(Items.f_42526_) || s.m_150930_(Items.f_42527_) || s.m_150930_(Items.f_42528_) || s.m_150930_(Items.f_42529_);
    }

    private static void fished(ItemFishedEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !SeaTypes.on("fishing")) return;
        FishingHook hook = e.getHookEntity();
        ServerLevel level = p.m_284548_();
        ItemStack rod = rod(p);
        int fishAt = -1;
        // If several drops are vanilla fish, the last one wins. Junk and treasure catches leave
        // fishAt at -1 and pass through untouched.
        for (int i = 0; i < e.getDrops().size(); i++) if (isVanillaFish(e.getDrops().get(i))) fishAt = i;
        if (fishAt < 0) return;

        // Biome and depth are read at the hook, not at the player.
        Item caught = pick(level, hook.m_20183_(), p, rod);
        SeaFood.Fish info = info(caught);
        // Chance that the line snaps.
        float snap = rod != null && rod.m_41720_() instanceof Rod r ? r.snap : 0.07f;
        // For example, 0.07 becomes 0.14 for a size-3 fish.
        if (info != null && info.size() == 3) snap *= 2f; // bigger fish snap the line more often
        // Fish of size 4 or more never roll a snap here: they either start a fight or become cod.
        if (info != null && info.size() >= 4) {
            if (SeaTypes.on("big_game")) {
                e.setCanceled(true);
                // The horizontal unit vector from the player toward the hook; tick pushes the
                // player along it when the fish pulls.
                Vec3 d = hook.m_20182_().m_82546_(p.m_20182_());
                Vec3 dir = new Vec3(d.f_82479_, 0, d.f_82481_).m_82541_();
                // Vanilla rods fight at tier 0.
                int tier = rod != null && rod.m_41720_() instanceof Rod r ? r.speed : 0;
                FIGHTS.put(p.m_20148_(), new Fight(caught, info.name(), dir, tier));
                level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11917_, SoundSource.PLAYERS, 1.2f, 0.6f);
                p.m_213846_(Component.m_237113_("Something huge takes the hook: a " + info.name().toLowerCase(Locale.ROOT)
                        + "! Sneak to reel it in, stand up to ease off when the line's about to go.").m_130940_(ChatFormatting.AQUA));
                return;
            }
            // Falls through and replaces the drop like any ordinary catch.
            caught = Items.f_42526_; // big game switched off: plain cod instead
        } else if (p.m_217043_().m_188501_() < snap) {
            // Cancelling the event loses the catch, and the rod takes 4 damage.
            e.setCanceled(true);
            e.damageRodBy(4);
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11939_, SoundSource.PLAYERS, 1, 2);
            p.m_5661_(Component.m_237113_("The line snaps! It's gone.").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Only the fish slot is replaced, so any other drops stay.
        e.getDrops().set(fishAt, new ItemStack(caught));
        // Bait and lures wear only on a landed catch, never on a snap.
        used(p);
    }

    /** Uses up one bait and wears the offhand lure after a catch. */
    private static void used(ServerPlayer p) {
        // Takes from the same first bait stack that cast counted, unless the ability flag checked
        // here is set.
        ItemStack b = bait(p);
        if (b != null && !p.m_150110_().f_35937_) b.m_41774_(1);
        ItemStack off = p.m_21206_();
        // The lure takes 1 damage, and the callback shows it breaking from the offhand.
        if (off.m_150930_(SeaFood.SPINNER.get()) || off.m_150930_(SeaFood.JIG.get()))
            off.m_41622_(1, p, pl -> pl.m_21190_(InteractionHand.OFF_HAND));
    }

    /**
     * Looks up by registry path only, ignoring the namespace. It returns null for unregistered
     * items and for paths missing from SeaFood.FISH.
     */
    static @Nullable SeaFood.Fish info(Item it) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(it);
        return id == null ? null : SeaFood.FISH.get(id.m_135815_());
    }

    /**
     * The id must exist in SeaFood.ITEMS.
     */
    private static Item it(String id) { return SeaFood.ITEMS.get(id).get(); }

    /** Picks a catch by biome, water depth, time, weather and gear. */
    static Item pick(ServerLevel l, BlockPos at, Player p, @Nullable ItemStack rod) {
        Holder<Biome> b = l.m_204166_(at);
        // Biomes of this mod's own namespace give deep-sea fish.
        if (SeaTypes.on("deep_loot") && b.m_203543_().map(k -> k.m_135782_().m_135827_().equals("thermal68")).orElse(false)
                && p.m_217043_().m_188503_(3) != 0) {
            // Snailfish come from below AbyssGen.top(4), lanternfish from that height and above.
            return at.m_123342_() < AbyssGen.top(4) ? DeepItems.SNAILFISH.get() : DeepItems.LANTERNFISH.get();
        }
        int depth = 0;
        BlockPos q = at;
        // Counts water blocks straight down from the hook, capped at 48. The count is 0 when the
        // hook's own block isn't water.
        while (depth < 48 && l.m_6425_(q).m_205070_(FluidTags.f_13131_)) { depth++; q = q.m_7495_(); }
        // Rain is tested at the block above the hook.
        boolean night = !l.m_46461_(), rain = l.m_46758_(at.m_7494_());
        boolean warm = b.m_203565_(Biomes.f_48166_) || b.m_203565_(Biomes.f_48167_) || b.m_203565_(Biomes.f_48170_);
        boolean cold = b.m_203565_(Biomes.f_48168_) || b.m_203565_(Biomes.f_48171_) || b.m_203565_(Biomes.f_48211_) || b.m_203565_(Biomes.f_48172_);
        boolean ocean = b.m_203656_(BiomeTags.f_207603_) || b.m_203656_(BiomeTags.f_207602_);
        boolean river = b.m_203656_(BiomeTags.f_207605_);
        boolean swamp = b.m_203565_(Biomes.f_48207_) || b.m_203565_(Biomes.f_220595_);
        // Cold by a base temperature below 0.3 or by the tag tested here, which matters for trout
        // in rivers and lakes.
        boolean coldLand = b.m_203334_().m_47554_() < 0.3f || b.m_203656_(BiomeTags.f_207609_);
        ItemStack off = p.m_21206_();
        boolean spinner = off.m_150930_(SeaFood.SPINNER.get());
        boolean jig = off.m_150930_(SeaFood.JIG.get());
        // Rod tier shifts the odds of the big offshore fish.
        int tier = rod != null && rod.m_41720_() instanceof Rod r ? r.speed : (rod != null && rod.m_150930_(Items.f_42523_) ? 0 : 0);

        // Each entry is {Item, Double}: add boxes its double weight, and the (double) casts below
        // depend on that.
        List<Object[]> w = new ArrayList<>(); // item, weight
        if (ocean) {
            // Cold is tested first, so a biome in both lists gets 14.
            add(w, Items.f_42526_, cold ? 14 : warm ? 2 : 10);
            if (cold) add(w, Items.f_42527_, 6);                          // salmon: cold water
            if (warm && depth < 10) add(w, Items.f_42528_, 8);            // tropicals: shallow warm water
            if (warm) add(w, Items.f_42529_, 4);
            // For example, a temperate day gives 10*1.5=15, while a cold night gives 3*0.6=1.8.
            add(w, it("sardine"), (cold ? 3 : 10) * (night ? 0.6 : 1.5));  // fewer at night
            add(w, it("mackerel"), cold ? 8 : warm ? 3 : 8);
            add(w, it("sea_bass"), (warm || cold ? 3 : 6) + (rain ? 4 : 0));
            if (warm) add(w, it("snapper"), 6);
            if (warm && depth >= 10) add(w, it("grouper"), 3);
            if (depth >= 6) add(w, it("flounder"), 4);
            if (cold && depth >= 12) add(w, it("halibut"), 3);
            if (night) add(w, it("eel"), 3);
            if (depth >= 15) { // big offshore fish, weighted by rod tier
                // Tier 0 gives 0.4, tier 1 gives 1, and tier 2 or higher gives 1.5. A jig at tier
                // 2 makes 2.4, so tuna weighs 4.8.
                double big = tier >= 2 ? 1.5 : tier == 0 ? 0.4 : 1;
                if (jig) big *= 1.6;
                add(w, it("tuna"), 2 * big);
                if (warm) add(w, it("marlin"), 1.5 * big);
                add(w, it("swordfish"), 1.5 * big * (night ? 2 : 1));   // twice as likely at night
            }
        } else if (swamp) {
            add(w, it("catfish"), 8 * (night ? 1.5 : 1));
            add(w, it("carp"), 8);
            add(w, it("bass"), 4 + (rain ? 3 : 0));
            add(w, it("eel"), 4 * (night ? 2 : 1));
        } else if (river) {
            add(w, it("trout"), (coldLand ? 14 : 6) * (night ? 0.6 : 1));
            add(w, it("bass"), 8 + (rain ? 4 : 0));
            add(w, Items.f_42527_, 6);
            add(w, it("catfish"), 4 * (night ? 2 : 1));
            add(w, it("eel"), 3 * (night ? 2 : 1));
            add(w, it("carp"), 3);
        } else { // lakes, ponds
            add(w, it("bass"), 8 + (rain ? 3 : 0));
            add(w, it("carp"), 6);
            add(w, it("catfish"), 4 * (night ? 2 : 1));
            if (coldLand) add(w, it("trout"), 6);
            add(w, Items.f_42526_, 1);
        }
        // Entries whose SeaFood.FISH size is 2 or more gain 30%; entries with no info stay as they
        // are.
        if (spinner || (jig && depth >= 10)) // lures favour the bigger fish
            for (Object[] o : w) if ((info((Item) o[0]) != null) && info((Item) o[0]).size() >= 2) o[1] = (double) o[1] * 1.3;

        double total = 0;
        for (Object[] o : w) total += (double) o[1];
        RandomSource r = p.m_217043_();
        // roll lies in [0, total). Subtracting weights in list order picks the first entry that
        // takes it to 0 or below. With weights 10 and 5, total is 15, and a roll of 12 goes
        // 12-10=2, then 2-5<0, so the second entry is picked.
        double roll = r.m_188500_() * total;
        for (Object[] o : w) {
            roll -= (double) o[1];
            if (roll <= 0) return (Item) o[0];
        }
        // Reached only if the loop never drops to 0 or below, for example with an empty list.
        return Items.f_42526_;
    }

    private static void add(List<Object[]> w, Item i, double weight) {
        // Weights of zero or below are dropped, so they can't add to total.
        if (weight > 0) w.add(new Object[]{i, weight});
    }

    // =====================================================================
    // The fight for the biggest fish
    // =====================================================================

    static final class Fight {
        /**
         * dir is the horizontal pull direction; tier comes from the Rod's speed, or 0.
         */
        final Item fish; final String name; final Vec3 dir; final int tier;
        /**
         * progress and tension work on a 0..100 scale, and tension starts at 30. ticks counts the
         * server ticks since the fight began.
         */
        float progress = 0, tension = 30; int ticks;
        Fight(Item fish, String name, Vec3 dir, int tier) { this.fish = fish; this.name = name; this.dir = dir; this.tier = tier; }
    }

    /** Breaking soil blocks sometimes turns up worms. */
    private static void dug(BlockEvent.BreakEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer p) || p.m_7500_() || !SeaTypes.on("fishing")) return;
        BlockState s = e.getState();
        // The soil blocks that can turn up worms.
        boolean patch = s.m_60713_(Blocks.f_50440_) || s.m_60713_(Blocks.f_50493_) || s.m_60713_(Blocks.f_50546_)
                || s.m_60713_(Blocks.f_50599_) || s.m_60713_(Blocks.f_152549_) || s.m_60713_(Blocks.f_220864_);
        // Soil gives worms with a 7% chance per break.
        if (!patch || p.m_217043_().m_188501_() > 0.07f) return;
        BlockPos pos = e.getPos();
        // Drops 1 or 2 worms at the block's centre, since nextInt(2) is 0 or 1.
        e.getLevel().m_7967_(new ItemEntity((Level) e.getLevel(),
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                new ItemStack(SeaFood.WORMS.get(), 1 + p.m_217043_().m_188503_(2))));
    }

    private static String bar(float v, int n) {
        // Clamps v to 0..100 and scales it to n cells. For example, 47 with 10 cells rounds 4.7 to
        // 5 full cells and 5 empty.
        int f = Math.round(Math.max(0, Math.min(100, v)) / 100 * n);
        return "█".repeat(f) + "░".repeat(n - f);
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        // Runs only in the END phase, on the server, on every fifth tick of the player's tick
        // count.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.f_19797_ % 5 != 0) return;
        Fight f = FIGHTS.get(p.m_20148_());
        if (f == null) return;
        ItemStack rod = rod(p);
        // Adds 5 because the fight only advances every fifth tick.
        f.ticks += 5;
        // Ends the fight when no rod is in either hand or the state check on the player fails.
        if (rod == null || !p.m_6084_()) {
            FIGHTS.remove(p.m_20148_());
            p.m_5661_(Component.m_237113_("You let go of the rod: the " + f.name.toLowerCase(Locale.ROOT) + " is gone.").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        RandomSource r = p.m_217043_();
        // Sneaking reels. At tier 0 each step adds 4 progress and 7 tension, so from 30 the line
        // reaches 100 after 10 steps unless the player eases off. At tier 2 it adds 6.4 progress
        // and 4 tension.
        if (p.m_6144_()) {
            f.progress += 4 + f.tier * 1.2f;
            f.tension += 7 - f.tier * 1.5f;
        } else {
            // Easing off loses 1.5 progress but sheds 9 tension, with both floored at 0.
            f.progress = Math.max(0, f.progress - 1.5f);
            f.tension = Math.max(0, f.tension - 9);
        }
        // The fish pulls at random: tension rises, progress drops, the player is dragged toward it.
        if (r.m_188501_() < 0.18f) {
            f.tension += 8 + r.m_188503_(8);
            f.progress = Math.max(0, f.progress - 3);
            p.m_5997_(f.dir.f_82479_ * 0.14, 0, f.dir.f_82481_ * 0.14);
            p.f_19864_ = true;
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11940_, SoundSource.PLAYERS, 0.7f, 0.8f + r.m_188501_() * 0.4f);
        }
        // Tension is checked before progress, so a step that crosses both snaps the line.
        if (f.tension >= 100) {
            FIGHTS.remove(p.m_20148_());
            // The rod takes 8 damage, and the break callback names whichever hand holds it.
            rod.m_41622_(8, p, pl -> pl.m_21190_(p.m_21205_() == rod ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND));
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11939_, SoundSource.PLAYERS, 1, 2);
            p.m_213846_(Component.m_237113_("The line snaps! The " + f.name.toLowerCase(Locale.ROOT) + " is gone.").m_130940_(ChatFormatting.RED));
            return;
        }
        if (f.progress >= 100) {
            FIGHTS.remove(p.m_20148_());
            ItemStack s = new ItemStack(f.fish);
            // If the inventory is full, the fish is dropped at the player instead.
            if (!p.m_150109_().m_36054_(s)) p.m_36176_(s, false);
            used(p);
            // Marlin weigh 60 to 359 kg; other fish weigh 60 to 259 kg.
            int kg = 60 + r.m_188503_(f.name.equals("Marlin") ? 300 : 200);
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6f, 1.4f);
            p.m_213846_(Component.m_237113_("You land a " + kg + " kg " + f.name.toLowerCase(Locale.ROOT) + "!").m_130940_(ChatFormatting.GOLD));
            p.m_6756_(10 + r.m_188503_(10));
            return;
        }
        // Checked only after the snap and the landing, so 1800 ticks run out only if neither
        // happened.
        if (f.ticks > 30 * 60) { // a minute and a half: the hook pulls free
            FIGHTS.remove(p.m_20148_());
            p.m_5661_(Component.m_237113_("It shakes the hook loose and it's gone.").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The line bar is green up to 50, gold above 50 and red above 75.
        ChatFormatting line = f.tension > 75 ? ChatFormatting.RED : f.tension > 50 ? ChatFormatting.GOLD : ChatFormatting.GREEN;
        // Shows the reel and line bars in the overlay message every five ticks.
        p.m_5661_(Component.m_237113_(f.name + "!  Reel ").m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_(bar(f.progress, 10)).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_("  Line ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(bar(f.tension, 10)).m_130940_(line))
                .m_7220_(Component.m_237113_(p.m_6144_() ? "  reeling" : "  sneak to reel").m_130940_(ChatFormatting.DARK_GRAY)), true);
    }
}
