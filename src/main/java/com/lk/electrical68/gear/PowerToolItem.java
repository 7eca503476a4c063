/*
 * Implements fuel-powered digging tools. Each stack holds a count of blocks it can still mine:
 * coal and gasoline tools keep it in their "Fuel" tag, and electric tools derive it from their
 * Chargeables charge percent. Mining a block through m_6813_ burns one block with use(), and once
 * the count is empty it calls refuel(), which pulls coal or gasoline from the player's inventory;
 * m_6883_ also calls refuel() every 20 ticks. For the hammer, the listener added by register()
 * breaks up to eight neighbours in the plane of the mined face, and the thread-local BREAKING flag
 * keeps those breaks from recursing.
 */
package com.lk.electrical68.gear;

import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.item.Chargeables;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;

import org.jetbrains.annotations.Nullable;

/** Drill, chainsaw and hammer: power tools that run on coal, gasoline or battery charge. */
public class PowerToolItem extends DiggerItem {

    /**
     * Blocks gained per coal item. The 192-block coal tank holds exactly four, and refuel() burns
     * one only when 48 blocks of room are free.
     */
    public static final int PER_COAL = 48;
    /**
     * Blocks per millibucket of gasoline, 0.5, so each block costs 2 mB and a full 600-block tank
     * takes 1200 mB.
     */
    public static final double PER_MB = 50.0 / 100.0;

    /** What the tool is, and what it's best at. */
    public enum Kind {
        /**
         * tag("drill") names the block tag electrical68:mineable/drill. The hammer instead uses
         * BlockTags.f_144282_, which onBreak also requires of every extra block.
         */
        DRILL("Digs anything a pickaxe or shovel does, faster than either", tag("drill"), 1.5f, -2.8f, 1.6f),
        CHAINSAW("Cuts anything an axe does, and leaves, much faster", tag("chainsaw"), 5f, -3f, 1.7f),
        HAMMER("Digs 3x3 (sneak for one block)", BlockTags.f_144282_, 2f, -3f, 1.25f);

        final String does;
        final TagKey<Block> blocks;
        /**
         * dmg and speed go unchanged into the DiggerItem constructor. mult, for example 1.6 for
         * the drill, scales m_8102_ only while fuel(stack) > 0.
         */
        final float dmg, speed, mult;

        Kind(String does, TagKey<Block> blocks, float dmg, float speed, float mult) {
            this.does = does;
            this.blocks = blocks;
            this.dmg = dmg;
            this.speed = speed;
            this.mult = mult;
        }
    }

    public enum Power { COAL, GAS, ELECTRIC }

    static TagKey<Block> tag(String name) {
        return BlockTags.create(new ResourceLocation("electrical68", "mineable/" + name));
    }

    public final Kind kind;
    public final Power power;
    public final boolean gasTier;
    public final int maxFuel;

    /** @param gasTier runs on gasoline with a 600-block tank instead of 192 blocks of coal. */
    public PowerToolItem(Kind kind, Tier tier, boolean gasTier, boolean electric, Item.Properties props) {
        super(kind.dmg, kind.speed, tier, kind.blocks, props.m_41503_(tier.m_6609_() * 4));
        this.kind = kind;
        this.gasTier = gasTier;
        // ELECTRIC is checked before gasTier, so an electric tool built with gasTier true still
        // reports ELECTRIC but starts from the 600-block base.
        this.power = electric ? Power.ELECTRIC : gasTier ? Power.GAS : Power.COAL;
        // a battery holds half a tank
        int full = gasTier ? 600 : 192;
        // 600 becomes 300 and 192 becomes 96, and that count is what a full 100% charge is worth.
        this.maxFuel = electric ? full / 2 : full;
    }

    /** Blocks the tool can still work; for electric tools this comes from the charge percent. */
    public int fuel(ItemStack stack) {
        if (power == Power.ELECTRIC) {
            // Maps percent to blocks: with maxFuel 96, a 50% charge gives floor(48.001) = 48. The
            // added 0.001 keeps drift from use()'s repeated float subtraction, such as 49.9999%,
            // from flooring one block short.
            return (int) Math.floor(Chargeables.getCharge(stack) / 100f * maxFuel + 0.001f);
        }
        // A stack with no tag counts as empty, so a new coal or gasoline tool starts at 0 blocks.
        return stack.m_41782_() ? stack.m_41783_().m_128451_("Fuel") : 0;
    }

    /** Burns one block's worth of fuel or charge. */
    void use(ItemStack stack) {
        if (power == Power.ELECTRIC) {
            // Each block costs 100 / maxFuel percent, about 1.04% when maxFuel is 96, so a full
            // charge lasts maxFuel blocks up to float rounding.
            Chargeables.setCharge(stack, Chargeables.getCharge(stack) - 100f / maxFuel);
        } else {
            // Clamps at zero, so calls on an empty tool never store a negative count.
            stack.m_41784_().m_128405_("Fuel", Math.max(0, fuel(stack) - 1));
        }
    }

    /**
     * Caps the "Fuel" tag at maxFuel. In this class only refuel() calls it, and refuel() returns
     * before reaching it for electric tools, whose fuel() ignores this tag.
     */
    void add(ItemStack stack, int blocks) {
        stack.m_41784_().m_128405_("Fuel", Math.min(maxFuel, fuel(stack) + blocks));
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        float base = super.m_8102_(stack, state);
        // Values of 1 or less pass through unchanged. On other blocks an empty tool falls back to
        // 1, so fuel only matters where the superclass already gives more than 1.
        if (base <= 1) return base;
        if (fuel(stack) <= 0) return 1f;
        // Example: a superclass value of 8 on a drill gives 8 × 1.6 = 12.8, or 11.52 for the
        // electric drill.
        return base * kind.mult * (power == Power.ELECTRIC ? 0.9f : 1f); // electric tools are 10% slower
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        // The answer depends only on kind, not on fuel, so an empty tool still reports these
        // actions.
        return switch (kind) {
            case DRILL -> action == ToolActions.PICKAXE_DIG || action == ToolActions.SHOVEL_DIG;
            case CHAINSAW -> action == ToolActions.AXE_DIG;
            case HAMMER -> action == ToolActions.PICKAXE_DIG;
        };
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity who) {
        // Acts only on the server, skips blocks whose m_60800_ is zero, and does nothing extra
        // once fuel is out.
        if (!level.f_46443_ && state.m_60800_(level, pos) != 0 && fuel(stack) > 0) {
            use(stack);
            SoundEvent snd = kind == Kind.CHAINSAW ? SoundEvents.f_12344_ : SoundEvents.f_11998_;
            // While BREAKING is set the sound is skipped, but use() above has already burned fuel.
            // Pitch is 0.6 to 0.8 for the chainsaw and 1.7 to 1.9 otherwise.
            if (!BREAKING.get())
                level.m_5594_(null, pos, snd, SoundSource.PLAYERS, 0.35f, (kind == Kind.CHAINSAW ? 0.6f : 1.7f) + level.f_46441_.m_188501_() * 0.2f);
            // refuel() runs as soon as the count reaches zero, so carried coal or gasoline lets
            // mining continue without a gap. The red message appears only when that fails.
            if (fuel(stack) <= 0 && who instanceof Player p && !refuel(stack, p)) {
                p.m_5661_(Component.m_237113_(power == Power.ELECTRIC ? "The battery's flat: charge it"
                        : "Out of " + (power == Power.GAS ? "gasoline" : "coal")).m_130940_(ChatFormatting.RED), true);
            }
        }
        return super.m_6813_(stack, level, state, pos, who);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean held) {
        if (level.f_46443_ || power == Power.ELECTRIC) return; // a battery charges at a charger, like everything else
        // top up from the inventory once a second while the tool is in either hand
        if (entity instanceof Player p && level.m_46467_() % 20 == 0 && (held || p.m_21206_() == stack))
            refuel(stack, p);
    }

    /** Refuels from the player's inventory. Returns whether the tool can keep working. */
    boolean refuel(ItemStack stack, Player player) {
        if (power == Power.ELECTRIC) return fuel(stack) > 0; // only a charger fills those
        int room = maxFuel - fuel(stack);
        if (power == Power.GAS) {
            // Asks for enough to fill the tank: 40 blocks of room gives floor(40 / 0.5) = 80 mB.
            int wantMb = (int) Math.floor(room / PER_MB);
            // Below 20 mB, that is under 10 blocks of room, nothing is drained.
            if (wantMb < 20) return fuel(stack) > 0;
            for (ItemStack o : player.m_150109_().f_35974_) {
                if (o.m_41619_() || o == stack) continue;
                var cap = o.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM);
                IFluidHandlerItem h = cap.orElse(null);
                if (h == null) continue;
                // The simulated drain checks the fluid kind before anything is removed, so a
                // container of another fluid is left as it is.
                FluidStack got = h.drain(wantMb, IFluidHandler.FluidAction.SIMULATE);
                if (!got.isEmpty() && "gasoline".equals(DeviceBlockEntity.kindOf(got))) {
                    FluidStack drained = h.drain(wantMb, IFluidHandler.FluidAction.EXECUTE);
                    // The real drain may return less than was asked. The tool gets round(mB × 0.5)
                    // blocks, so 80 mB gives 40.
                    add(stack, (int) Math.round(drained.getAmount() * PER_MB));
                    // Stops at the first matching container, even if it could not fill the tank.
                    return true;
                }
            }
        } else {
            if (room < PER_COAL) return fuel(stack) > 0; // won't take partial coal
            for (ItemStack o : player.m_150109_().f_35974_) {
                // Takes one item from the first non-empty stack in ItemTags.f_13160_, scanning
                // f_35974_ in order.
                if (!o.m_41619_() && o.m_204117_(ItemTags.f_13160_)) {
                    o.m_41774_(1);
                    add(stack, PER_COAL);
                    return true;
                }
            }
        }
        return fuel(stack) > 0;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return super.m_142522_(stack);
    }

    /** Set while the hammer breaks the surrounding blocks, so those breaks don't start another 3x3. */
    private static final ThreadLocal<Boolean> BREAKING = ThreadLocal.withInitial(() -> false);

    /**
     * The hammer's 3x3 runs only through this listener; each call adds onBreak to the bus again.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(PowerToolItem::onBreak);
    }

    private static void onBreak(BlockEvent.BreakEvent event) {
        // Returns at once for breaks started by the loop below.
        if (BREAKING.get()) return;
        // Server players only; a sneaking player gets just the single block.
        if (!(event.getPlayer() instanceof ServerPlayer player) || player.m_6144_()) return;
        ItemStack held = player.m_21205_();
        if (!(held.m_41720_() instanceof PowerToolItem tool)) return;
        // The main-hand hammer needs at least one block of fuel before anything extra is broken.
        if (tool.kind != Kind.HAMMER || tool.fuel(held) <= 0) return;
        Level level = player.m_9236_();
        BlockPos center = event.getPos();
        BlockState centerState = event.getState();
        // only when the tool can harvest the center block
        if (!tool.isCorrectToolForDrops(held, centerState)) return;

        // the face you're mining, so the 3x3 goes in the plane you're looking into
        Vec3 eye = player.m_146892_();
        // Casts 6 blocks along the look vector to find which face of the center block is being
        // mined.
        Vec3 end = eye.m_82549_(player.m_20252_(1).m_82490_(6));
        BlockHitResult ray = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // If the ray misses or lands on another block, it falls back to the first entry of
        // Direction.m_122382_(player).
        Direction face = ray.m_6662_() == HitResult.Type.BLOCK && ray.m_82425_().equals(center)
                ? ray.m_82434_() : Direction.m_122382_(player)[0];

        // The center's m_60800_ value bounds the neighbours: with 1.5 at the center, any neighbour
        // above 1.5 × 2 + 1 = 4 is skipped.
        float hard = centerState.m_60800_(level, center);
        // Cleared in finally, so an exception can't leave it set for this thread.
        BREAKING.set(true);
        try {
            for (int a = -1; a <= 1; a++) {
                for (int b = -1; b <= 1; b++) {
                    // The event is already breaking the center block.
                    if (a == 0 && b == 0) continue;
                    // The offsets run along the two axes other than the face's axis; a face on the
                    // Y axis spreads the square over x and z.
                    BlockPos p = switch (face.m_122434_()) {
                        case X -> center.m_7918_(0, a, b);
                        case Y -> center.m_7918_(a, 0, b);
                        case Z -> center.m_7918_(a, b, 0);
                    };
                    BlockState st = level.m_8055_(p);
                    float h = st.m_60800_(level, p);
                    if (st.m_60795_() || h < 0 || h > hard * 2 + 1) continue;
                    // Each neighbour must be harvestable by this stack and must also be in the
                    // hammer's own tag.
                    if (!tool.isCorrectToolForDrops(held, st) || !st.m_204336_(Kind.HAMMER.blocks)) continue;
                    // break leaves only the inner loop. Each later row reaches this same check
                    // before breaking anything, so once fuel or the stack is gone, no more blocks
                    // are broken.
                    if (tool.fuel(held) <= 0 || held.m_41619_()) break;

                    // Any BreakEvent raised during this call returns at the BREAKING check at the
                    // top of onBreak.
                    player.f_8941_.m_9280_(p);
                }
            }
        } finally {
            BREAKING.set(false);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_(kind.does).m_130940_(ChatFormatting.GRAY));
        String what = switch (power) {
            case COAL -> "Coal";
            case GAS -> "Gasoline";
            // Shows the rounded raw charge; the count line below floors it through fuel().
            case ELECTRIC -> "Battery " + Math.round(Chargeables.getCharge(stack)) + "%";
        };
        tip.add(Component.m_237113_(what + ": " + fuel(stack) + " / " + maxFuel + " blocks")
                .m_130940_(fuel(stack) > 0 ? ChatFormatting.GOLD : ChatFormatting.RED));
        tip.add(Component.m_237113_(switch (power) {
            case COAL -> "Refuels from coal or charcoal you carry";
            case GAS -> "Refuels from any fuel jug of gasoline you carry";
            case ELECTRIC -> "Charge it at a charger, like any 68 Electrical gadget. 10% slower";
        }).m_130940_(ChatFormatting.DARK_GRAY));
    }
}
