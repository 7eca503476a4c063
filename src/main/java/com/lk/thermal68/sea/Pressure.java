package com.lk.thermal68.sea;

import com.lk.thermal68.sea.abyss.Suits;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

/** Water pressure: past the depth their gear is rated for, players take damage, lose air and wear down their suits. */
public final class Pressure
{
    private Pressure() {}

    /** [water depth, gear rating] per player, as of the last check. */
    private static final java.util.Map<java.util.UUID, int[]> NOW = new java.util.HashMap<>();

    /** Depth anyone is rated for without gear. */
    public static final int FREE = 40;

    public static void register()
    {
        // Entries are dropped on logout so the map only holds players who are online.
        MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e)
            -> NOW.remove(e.getEntity().m_20148_()));
    }

    public static boolean on()
    {
        return com.lk.nights68.WorldSettings.server != null && com.lk.nights68.SeaTypes.on("pressure");
    }

    /** Depth a tank lets you reach. Empty stacks and unknown items give 0. */
    public static int tankDepth(ItemStack s)
    {
        if (s.m_41619_())
        {
            return 0;
        }

        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(s.m_41720_());
        // Items are matched by registry name, and unlisted ones give 0. That 0 never lowers a
        // rating, because rated() takes the maximum.
        return id == null ? 0 : switch (id.toString())
        {
            case "create:copper_backtank", "thermal68:small_air_tank" -> 50;
            case "thermal68:air_tank" -> 60;
            case "create:netherite_backtank", "thermal68:large_air_tank" -> 75;
            case "thermal68:heavy_air_tank" -> 100;
            case "thermal68:twin_air_tank" -> 125;
            case "thermal68:rebreather" -> 150;
            default -> 0;
        };
    }

    /** Your deepest comfortable depth: your best rating among your suit, your tanks and your plating. At least the base free depth. */
    public static int rated(Player p)
    {
        // The FREE floor means every player is rated to at least 40, even with no gear.
        int r = Math.max(FREE, Suits.ratedDepth(p));
        r = Math.max(r, tankDepth(Curio.first(p, "dive_tank")));
        r = Math.max(r, tankDepth(p.m_6844_(net.minecraft.world.entity.EquipmentSlot.CHEST)));
        return Math.max(r, com.lk.thermal68.sea.life.ScaleArmor.depth(p));
    }

    /** Blocks of water above your eyes; 0 if your eyes are not in water or you ride a sub. */
    public static int water(Player p)
    {
        if (!p.m_204029_(net.minecraft.tags.FluidTags.f_13131_) || p.m_20202_() instanceof com.lk.thermal68.sea.sub.Sub)
        {
            return 0;
        }

        net.minecraft.world.level.Level l = p.m_9236_();
        net.minecraft.core.BlockPos.MutableBlockPos q = net.minecraft.core.BlockPos.m_274446_(p.m_146892_()).m_122032_();
        int n = 0, top = l.m_151558_();

        // The walk upward stops after 2400 blocks, at the world top, or at the first block without
        // water above the eyes.
        while (n < 2400 && q.m_123342_() < top && l.m_6425_(q).m_205070_(net.minecraft.tags.FluidTags.f_13131_))
        {
            n++;
            q.m_122184_(0, 1, 0);
        }

        /* deep in the abyss, count at least the distance from sea level down to the eyes */
        if (p.m_20188_() < -150 && com.lk.thermal68.sea.abyss.AbyssGen.present(l))
        {
            // Example: with sea level 63 and eyes at -200.4, floor gives -201, so at least 264
            // blocks are counted.
            n = Math.max(n, l.m_5736_() - (int) Math.floor(p.m_20188_()));
        }

        return n;
    }

    /** Damage a second once past your rating: 1 at the line, 0.15 more per block past it, at most 6. */
    public static float damage(int past)
    {
        // Anything below the rating does no damage. At the line (past 0) it is 1, and past 10
        // gives 2.5. The cap of 6 is reached from past 34 (1 + 34 * 0.15 = 6.1).
        return past < 0 ? 0F : Math.min(6F, 1F + past * 0.15F);
    }

    /** Pressure check for one player: adds moodles and hurts past the rating. Returns 1.5 while crushing, else 1. */
    public static float second(ServerPlayer p, boolean onTank, java.util.List<com.lk.thermal68.net.TraumaPacket.M> moodles)
    {
        if (!on() || p.m_7500_() || p.m_5833_())
        {
            NOW.remove(p.m_20148_());
            return 1F;
        }

        int d = water(p), r = rated(p);
        // The reading is stored before the dry-eyes return, so now() reports a depth of 0 rather
        // than an older value.
        NOW.put(p.m_20148_(), new int[]{d, r});

        if (d <= 0)
        {
            return 1F;
        }

        // Past 0, being exactly at the rating, already counts as crushing, so the warning bands
        // below only cover depths shallower than the rating.
        int past = d - r;

        if (past >= 0)
        {
            float dmg = damage(past);
            moodles.add(new com.lk.thermal68.net.TraumaPacket.M("pressure", 4, "Crushing", List.of(
                d + " blocks down: your gear is rated to " + r + ".",
                "Taking " + String.format("%.1f", dmg) + " damage a second. Go up.")));

            /* without a tank the crush also drains air */
            if (!onTank)
            {
                float o1 = com.lk.thermal68.medical.PainData.get(p, "getOxygen", -1F);

                if (o1 > 0)
                {
                    // The oxygen value drops by ten times the drain rate, which is 0.5 with the
                    // 0.05 default, and never goes below 0. A reading of exactly 0 is left alone.
                    com.lk.thermal68.medical.PainData.set(p, "setOxygen", Math.max(0, o1 - com.lk.thermal68.medical.PainData.get(p, "getOXYGEN_DRAIN", 0.05F) * 10F));
                }
                else if (o1 < 0)
                {
                    // A negative reading, including the -1 default, falls back to the entity
                    // value. That value drops by 10 and is floored at -19.
                    p.m_20301_(Math.max(-19, p.m_20146_() - 10));
                }
            }

            p.m_6469_(p.m_269291_().m_269063_(), dmg);

            // The sound plays only while the tick counter is in the first 20 of each 40-tick
            // cycle.
            if (p.f_19797_ % 40 < 20)
            {
                p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), net.minecraft.sounds.SoundEvents.f_11794_, net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 0.4F);
            }

            /* worn suit pieces take durability damage */
            for (var slot : new net.minecraft.world.entity.EquipmentSlot[] {net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET})
            {
                ItemStack s = p.m_6844_(slot);

                if (s.m_41720_() instanceof Suits.SuitItem && s.m_41763_())
                {
                    // Wear grows by one for every 10 blocks past the rating, with integer
                    // division, so past 25 costs 4.
                    s.m_41622_(2 + past / 10, p, pl -> pl.m_21166_(slot));
                }
            }

            return 1.5F;
        }

        // Example: with a rating of 100, depths 90 to 99 warn as near the limit and 60 to 89 as
        // plain pressure. The 3/5 share uses integer division, so a rating of 75 gives 45.
        if (d >= r - 10)
        {
            moodles.add(new com.lk.thermal68.net.TraumaPacket.M("pressure", 3, "Near Your Limit", List.of(
                d + " of " + r + " blocks.", "Any deeper and the water starts to hurt.")));
        }
        else if (d >= r * 3 / 5)
        {
            moodles.add(new com.lk.thermal68.net.TraumaPacket.M("pressure", 1, "Pressure", List.of(d + " of " + r + " blocks of water.")));
        }

        return 1F;
    }

    /** Last [depth, rating] for the player, or null if there is none. */
    @Nullable
    public static int[] now(Player p)
    {
        return NOW.get(p.m_20148_());
    }
}
