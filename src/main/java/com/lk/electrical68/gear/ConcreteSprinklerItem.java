/*
 * Item that stores water in its stack tag and charge through Chargeables. Use fills the tank from
 * a water source; otherwise it starts a held use during which m_5929_ sprays a server-side pulse
 * every 4 ticks. Each pulse takes PER_SPRAY water and BATTERY_PER_SPRAY charge unless the f_35937_
 * ability flag is set. It draws a particle jet to where a block ray hits and soaks a 3x3 patch on
 * the struck face plus the layer in front of it. soak sets concrete powder into the block whose id
 * lacks the _powder suffix and puts out fire.
 */
package com.lk.electrical68.gear;

import com.lk.electrical68.item.ChargeableItem;
import com.lk.electrical68.item.Chargeables;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ConcretePowderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Concrete sprinkler: a water tank plus a battery. Fill it by right-clicking
 * a water source, charge it on a Device Charging Station, and spray with the
 * use key held: concrete powder sets and fire goes out.
 */
public class ConcreteSprinklerItem extends ChargeableItem {
    /** Tank in mB (a bucket is 1000). */
    public static final int TANK = 4000;
    /** Water per spray, in mB. */
    public static final int PER_SPRAY = 25;
    /**
     * Jet reach in blocks, used for the ray length and as the jet end when nothing is hit.
     */
    public static final int RANGE = 7;

    /**
     * Stack tag key for the tank level; a stack with no tag reads as 0 mB.
     */
    public static final String WATER = "e68_water";
    /**
     * Charge removed per pulse, in the units Chargeables uses.
     */
    public static final float BATTERY_PER_SPRAY = 0.5f;

    public ConcreteSprinklerItem(Properties props) {
        // Stack size 1, so the tank and charge in the tag belong to a single item.
        super(props.m_41487_(1));
    }

    public static int water(ItemStack s) {
        return s.m_41782_() ? s.m_41783_().m_128451_(WATER) : 0;
    }

    /**
     * Clamps to 0..TANK: 4010 is stored as 4000 and -5 as 0.
     */
    private static void setWater(ItemStack s, int mb) {
        s.m_41784_().m_128405_(WATER, Math.max(0, Math.min(TANK, mb)));
    }

    @Override
    public int m_8105_(ItemStack s) {
        // Hold-to-spray: effectively endless, steady pulses below.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack s) {
        return UseAnim.NONE;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player p, InteractionHand hand) {
        ItemStack s = p.m_21120_(hand);
        // Aiming at a water source: fill the tank.
        BlockHitResult fluid = m_41435_(level, p, ClipContext.Fluid.SOURCE_ONLY);
        // Checked before any spray, so aiming at a water source always fills instead of spraying;
        // SOURCE_ONLY and the m_76170_ check keep it to source blocks.
        if (fluid.m_6662_() == HitResult.Type.BLOCK
                && level.m_6425_(fluid.m_82425_()).m_205070_(FluidTags.f_13131_)
                && level.m_6425_(fluid.m_82425_()).m_76170_()) {
            // A full tank passes without consuming the use.
            if (water(s) >= TANK) return InteractionResultHolder.m_19098_(s);
            if (!level.f_46443_) {
                // One click tops up to TANK whatever was left.
                setWater(s, TANK);
                level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        SoundEvents.f_11781_, SoundSource.PLAYERS, 0.8f, 0.8f);
                p.m_5661_(Component.m_237113_("Tank full: " + TANK + " mB")
                        .m_130940_(ChatFormatting.AQUA), true);
            }
            return InteractionResultHolder.m_19092_(s, level.f_46443_);
        }
        // At least one pulse of water, 25 mB, is needed to start.
        if (water(s) < PER_SPRAY) {
            if (!level.f_46443_) {
                p.m_5661_(Component.m_237113_("The tank is empty: right-click a water source to fill it")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(s);
        }
        // The f_35937_ ability flag skips the battery check here and all consumption in the held
        // loop.
        if (Chargeables.getCharge(s) < BATTERY_PER_SPRAY && !p.m_150110_().f_35937_) {
            if (!level.f_46443_) {
                p.m_5661_(Component.m_237113_("Flat battery: charge it at a Device Charging Station")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(s);
        }
        // Starts the held use; from then on m_5929_ does the spraying.
        p.m_6672_(hand);
        return InteractionResultHolder.m_19096_(s);
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack s, int left) {
        // Runs every tick while held; sprays every 4 ticks, all server-side.
        if (!(level instanceof ServerLevel sl) || !(user instanceof Player p)) return;
        // Ticks since use began: with 72000 total, left 71996 gives used 4 and a pulse fires,
        // while 71995 gives 5 and nothing happens.
        int used = m_8105_(s) - left;
        if (used % 4 != 0) return;
        // Rechecked every pulse since supplies run out mid-hold; m_5810_ ends the use and the
        // message names water first when both are short.
        if (water(s) < PER_SPRAY || (!p.m_150110_().f_35937_
                && Chargeables.getCharge(s) < BATTERY_PER_SPRAY)) {
            p.m_5810_();
            p.m_5661_(Component.m_237113_(water(s) < PER_SPRAY
                    ? "Out of water" : "Battery flat")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!p.m_150110_().f_35937_) {
            // A full 4000 mB tank gives 160 pulses; charge is floored at 0 rather than going
            // negative.
            setWater(s, water(s) - PER_SPRAY);
            Chargeables.setCharge(s, Math.max(0f, Chargeables.getCharge(s) - BATTERY_PER_SPRAY));
        }
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        // Clamp the jet to whatever you are actually spraying.
        BlockHitResult hit = sl.m_45547_(new ClipContext(eye,
                eye.m_82549_(look.m_82490_(RANGE)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, p));
        // The jet ends at the hit point, or at full range on a miss, so particles never pass
        // through the target.
        Vec3 end = hit.m_6662_() == HitResult.Type.BLOCK
                ? hit.m_82450_() : eye.m_82549_(look.m_82490_(RANGE));
        // Nozzle sits 0.6 ahead of the eye and 0.25 lower.
        Vec3 nozzle = eye.m_82549_(look.m_82490_(0.6)).m_82520_(0, -0.25, 0);
        // Three particles per block of jet, at least 4: a 5-block jet gives 15, a 1-block jet
        // still gives 4.
        int n = (int) Math.max(4, end.m_82554_(nozzle) * 3);
        for (int i = 0; i < n; i++) {
            double k = i / (double) n;
            // Each point sinks by 0.15 times k squared, so the jet bends down to 0.15 below the
            // straight line at its end.
            Vec3 at = nozzle.m_165921_(end, k).m_82520_(0, -0.15 * k * k, 0);
            sl.m_8767_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.05, 0.05, 0.05, 0.02);
            // Every third point also gets a second particle type.
            if (i % 3 == 0) sl.m_8767_(ParticleTypes.f_123804_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.05, 0.05, 0.05, 0);
        }
        // Spray sound every 0.4s.
        if (used % 8 == 0) {
            sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_12541_, SoundSource.PLAYERS, 0.35f, 1.6f);
        }
        // A miss ends after the visuals; only a block hit soaks anything.
        if (hit.m_6662_() != HitResult.Type.BLOCK) return;
        // 3x3 patch across the struck face.
        Direction face = hit.m_82434_();
        BlockPos center = hit.m_82425_();
        // Two directions spanning the struck face.
        Direction horizA = face.m_122434_() == Direction.Axis.Y ? Direction.EAST : Direction.UP;
        Direction horizB = face.m_122434_() == Direction.Axis.Y ? Direction.SOUTH : face.m_122427_();
        boolean set = false;
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                // i and j from -1 to 1 cover the 3x3 patch; each cell and the cell one step out
                // along the face are soaked, reaching fire that sits in front of the block.
                BlockPos target = center.m_5484_(horizA, i).m_5484_(horizB, j);
                set |= soak(sl, target);
                set |= soak(sl, target.m_121945_(face));
                // Splash particles sit 0.55 out from each cell's center along the face normal.
                Vec3 sp = Vec3.m_82512_(target).m_82520_(
                        face.m_122429_() * 0.55, face.m_122430_() * 0.55, face.m_122431_() * 0.55);
                sl.m_8767_(ParticleTypes.f_123769_, sp.f_82479_, sp.f_82480_, sp.f_82481_, 3, 0.3, 0.1, 0.3, 0.05);
            }
        }
        // One sound per pulse, only when at least one block changed.
        if (set) sl.m_5594_(null, center, SoundEvents.f_11914_, SoundSource.BLOCKS, 0.4f, 1.4f);
    }

    /** Concrete powder sets, fire goes out. */
    private static boolean soak(ServerLevel sl, BlockPos pos) {
        // Powder with no matching block falls through to the fire check, fails it, and returns
        // false.
        BlockState s = sl.m_8055_(pos);
        if (s.m_60734_() instanceof ConcretePowderBlock) {
            var powder = s.m_60734_();
            Block concrete = concreteOf(powder);
            if (concrete != null) {
                // Flag 3 updates neighbors and sends the change to clients.
                sl.m_7731_(pos, concrete.m_49966_(), 3);
                return true;
            }
        }
        if (s.m_60734_() instanceof BaseFireBlock) {
            // Fire goes out here; true marks a change for the pulse's sound.
            sl.m_7471_(pos, false);
            return true;
        }
        return false;
    }

    /** Maps a "*_powder" block to the block with the same id minus the suffix. */
    @Nullable
    private static Block concreteOf(Block powder) {
        // An id path white_concrete_powder maps to white_concrete in the same namespace;
        // unregistered blocks or paths without the suffix give null.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(powder);
        if (id == null || !id.m_135815_().endsWith("_powder")) return null;
        Block block = ForgeRegistries.BLOCKS.getValue(
                new ResourceLocation(id.m_135827_(),
                        id.m_135815_().substring(0, id.m_135815_().length() - "_powder".length())));
        // Compared against Blocks.f_50016_ as well as null, so a missing target is never placed.
        return block == null || block == Blocks.f_50016_ ? null : block;
    }

    @Override
    public void m_7373_(ItemStack s, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // Battery line first, then water level, usage and refill hints.
        lines.add(ChargeableItem.batteryLine(s));
        lines.add(Component.m_237113_("Water: " + water(s) + " / " + TANK + " mB")
                .m_130940_(ChatFormatting.AQUA));
        lines.add(Component.m_237113_("Hold use to spray a 3x3 patch where you aim: "
                + "concrete powder sets at once, fire goes out")
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_("Right-click a water source to fill; "
                + "charge at a Device Charging Station")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
