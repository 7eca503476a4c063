/*
 * Defines the diver's hand-held gear items, each a Gear or Item subclass whose use handler runs
 * its effect on the server. Most handlers first call off to check that the item is enabled, and
 * usually check the item is used in water, before spawning an entity, changing a block or calling
 * DeepEvents. say is the shared way they report to the player. Battery items keep their charge in
 * the stack through Chargeables, which also drives the item bar and tooltip. The rebreather stores
 * scrubber time and the guide reel stores its last post position in the stack's tag.
 */
package com.lk.thermal68.sea.deep;

import com.lk.electrical68.item.Chargeables;
import com.lk.thermal68.sea.SeaItems;
import com.lk.thermal68.sea.abyss.Suits;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The small gear: the welding torch (repairs worn suits), the tether gun,
 * flares, lift bag, drone, deterrent, the weight drop, the rebreather and
 * the guide reel.
 */
public final class DeepGear {

    private DeepGear() {}

    /**
     * Sends a coloured one-line message to the player; every refusal or success notice in this
     * class goes through here.
     */
    static void say(Player player, String text, ChatFormatting color) {
        player.m_5661_(Component.m_237113_(text).m_130940_(color), true);
    }

    /**
     * Returns true after telling the player when the item is disabled in this world, so a caller
     * can return a failed result straight away; returns false silently when the item is enabled.
     */
    static boolean off(Player p, Item i) {
        if (SeaItems.on(i)) return false;
        say(p, "That's switched off in this world (Ocean Rework).", ChatFormatting.GRAY);
        return true;
    }

    // battery items show their own charge as the item bar
    public static class Gear extends SeaItems.Tool {
        /**
         * Fixed per item type at construction; when set, the item bar, its colour and an extra
         * tooltip line all come from the stack's charge instead of the parent's behaviour.
         */
        final boolean battery;
        public Gear(Item.Properties p, String tip, boolean battery) { super(p, tip); this.battery = battery; }
        @Override
        public boolean m_142522_(ItemStack s) {
            // Battery items always show the bar, even at full charge, so charge is visible at a
            // glance.
            return battery || super.m_142522_(s);
        }
        @Override
        public int m_142158_(ItemStack s) {
            // Maps a 0–100 charge onto the 13-pixel bar: charge 50 gives round(6.5) = 7, charge
            // 100 gives 13, and an empty battery gives 0.
            return battery ? Math.round(13 * Chargeables.getCharge(s) / 100f) : super.m_142158_(s);
        }
        @Override
        public int m_142159_(ItemStack s) {
            return battery ? 0xFFD040 : super.m_142159_(s);
        }
        // don't animate a re-equip when only the stack's data changes
        @Override
        public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
            // Draining the battery rewrites the stack's data during use, so without this check the
            // held item would bob on every drain; only a slot or item change animates.
            return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
        }
        @Override
        public void m_7373_(ItemStack s, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
            super.m_7373_(s, level, tip, flag);
            // Shows the charge rounded to a whole percent, for example 72.6 becomes "Battery:
            // 73%".
            if (battery) tip.add(Component.m_237113_("Battery: " + Math.round(Chargeables.getCharge(s)) + "%")
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    public static class WeldingTorch extends Gear {
        public WeldingTorch() {
            super(new Item.Properties().m_41487_(1),
                "Hold use on cracked hull to weld it shut. With no hull in front of you it mends your worn suit (or what's in your other hand). Works underwater. Runs on a battery.", true);
        }

        @Override
        public int m_8105_(ItemStack s) { return 40; }
        @Override
        public UseAnim m_6164_(ItemStack s) { return UseAnim.NONE; }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // The enabled check runs only on the server so the message is sent once, while the
            // charge check below runs on both sides so neither side starts the use animation with
            // a flat battery.
            if (!level.f_46443_ && off(player, this)) return InteractionResultHolder.m_19100_(stack);
            // Five percent is the floor to start, but finishing drains 5 for a weld or 8 for a
            // suit repair.
            if (Chargeables.getCharge(stack) < 5) {
                if (!level.f_46443_) say(player, "The torch's battery is flat.", ChatFormatting.RED);
                return InteractionResultHolder.m_19100_(stack);
            }
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }

        @Override
        public void m_5929_(Level level, LivingEntity user, ItemStack s, int left) {
            // Only the server spawns effects, and only on every third remaining tick, so a 40-tick
            // hold gives about 14 bursts of sparks and sound.
            if (level instanceof ServerLevel sl && left % 3 == 0) {
                // The effect point sits 1.2 blocks in front of the eyes along the look direction,
                // where the torch tip would be.
                Vec3 eye = user.m_146892_().m_82549_(user.m_20154_().m_82490_(1.2));
                sl.m_8767_(ParticleTypes.f_175830_, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    6, 0.15, 0.15, 0.15, 0.2);
                // Extra bubbles are added only while the user is in water.
                if (user.m_20069_()) sl.m_8767_(ParticleTypes.f_123795_,
                    eye.f_82479_, eye.f_82480_, eye.f_82481_, 4, 0.1, 0.1, 0.1, 0.05);
                level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                    SoundEvents.f_11937_, SoundSource.PLAYERS, 0.3f, 1.6f);
            }
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity living) {
            if (!level.f_46443_ && living instanceof Player player) {
                // Ray-traces 5 blocks from the eyes, ignoring fluids, to find what the torch
                // points at when the hold finishes.
                HitResult hr = player.m_19907_(5, 0, false);
                if (hr instanceof BlockHitResult bhr && hr.m_6662_() == HitResult.Type.BLOCK) {
                    BlockState bs = level.m_8055_(bhr.m_82425_());
                    // A hull weld takes priority: it needs a HullBlock whose CRACK value is above
                    // zero, and resets CRACK to 0 with block-update flags 3 so neighbours and
                    // clients are told.
                    if (bs.m_60734_() instanceof DeepBlocks.HullBlock
                            && bs.m_61143_(DeepBlocks.CRACK) > 0) {
                        level.m_7731_(bhr.m_82425_(), bs.m_61124_(DeepBlocks.CRACK, 0), 3);
                        Chargeables.drain(stack, 5f);
                        say(player, "Welded shut.", ChatFormatting.AQUA);
                        return stack;
                    }
                }
                // fall through to suit repair: most worn suit piece or held fitting
                ItemStack best = ItemStack.f_41583_;
                // Slots are scanned in this fixed order; a later slot only replaces the current
                // pick when strictly more damaged, so ties go to the earlier slot.
                for (EquipmentSlot slot : new EquipmentSlot[]{
                        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                        EquipmentSlot.FEET, EquipmentSlot.OFFHAND}) {
                    ItemStack worn = player.m_6844_(slot);
                    // Skips the torch stack itself, which can be in the off-hand when the torch is
                    // used from the main hand.
                    if (worn == stack) continue;
                    // Armour slots count only for SuitItem pieces, while the off-hand accepts any
                    // damageable item; undamaged items are never picked.
                    if (worn.m_41763_() && worn.m_41773_() != 0
                            && (slot == EquipmentSlot.OFFHAND || worn.m_41720_() instanceof Suits.SuitItem)
                            && (best.m_41619_() || worn.m_41773_() > best.m_41773_())) best = worn;
                }
                if (best.m_41619_()) {
                    say(player, "Nothing here needs welding.", ChatFormatting.GRAY);
                    return stack;
                }
                // Repairs a quarter of maximum durability, clamped at zero damage: max 400 with
                // damage 250 becomes 150, and damage 50 becomes 0.
                best.m_41721_(Math.max(0, best.m_41773_() - best.m_41776_() / 4));
                Chargeables.drain(stack, 8f);
                say(player, "You weld up your " + best.m_41786_().getString() + ".", ChatFormatting.AQUA);
            }
            return stack;
        }
    }

    public static class TetherGun extends Gear {
        public TetherGun() {
            super(new Item.Properties().m_41487_(1),
                "Fire it underwater: hit a wall and the line pulls you to it (sneak to let go); hit something small and it's pulled to you. The line won't leave the water.", false);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // On the client the gun returns at once; all tracing, pulling and tethering happen on
            // the server.
            if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
            if (off(player, this)) return InteractionResultHolder.m_19100_(stack);
            if (!player.m_20069_()) {
                say(player, "The tether gun only fires underwater.", ChatFormatting.GRAY);
                return InteractionResultHolder.m_19100_(stack);
            }
            Vec3 start = player.m_146892_();
            Vec3 look = player.m_20154_();
            // The line's reach is 40 blocks unless it leaves the water sooner.
            double range = 40;
            // Walks the look ray in half-block steps and cuts the reach at the first point whose
            // cell holds no water, so water ending 7.5 blocks ahead gives a range of 7.5.
            for (double d = 0.5; d <= range; d += 0.5)
                if (!level.m_6425_(BlockPos.m_274446_(start.m_82549_(look.m_82490_(d)))).m_205070_(FluidTags.f_13131_)) {
                    range = d; break;
                }
            Vec3 end = start.m_82549_(look.m_82490_(range));
            // Traces blocks by collision shape with fluids ignored, so water does not stop the
            // line but solid blocks do.
            BlockHitResult bhr = level.m_45547_(new net.minecraft.world.level.ClipContext(
                start, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            Vec3 endPos = bhr.m_6662_() == HitResult.Type.BLOCK ? bhr.m_82450_() : end;
            // Looks for the nearest entity along the line, within a box spanning the line grown by
            // one block, excluding the shooter, entities that cannot be picked, and spectators.
            EntityHitResult ehr = net.minecraft.world.entity.projectile.ProjectileUtil.m_37304_(
                level, player, start, endPos, new net.minecraft.world.phys.AABB(start, endPos).m_82400_(1.0),
                e -> e != player && e.m_6087_() && !e.m_5833_());
            // Puts the gun on a 20-tick cooldown for every shot that is actually fired, hit or
            // miss.
            player.m_36335_().m_41524_(this, 20);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11847_, SoundSource.PLAYERS, 1.0f, 0.7f);
            Vec3 hit = ehr != null ? ehr.m_82450_() : endPos;
            // Draws the line as bubble particles every 0.6 blocks from the eyes to whatever was
            // hit, or to the end of reach.
            if (level instanceof ServerLevel sl)
                for (double d = 0; d < start.m_82554_(hit); d += 0.6) {
                    Vec3 p = start.m_82549_(hit.m_82546_(start).m_82541_().m_82490_(d));
                    sl.m_8767_(ParticleTypes.f_123795_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
                }
            if (ehr != null) {
                Entity target = ehr.m_82443_();
                // Size test on width squared times height: a 0.6 by 1.8 body gives 0.648 and is
                // pulled in, a 2 by 1 body gives 4 and instead pulls the shooter to it.
                if (target.m_20205_() * target.m_20205_() * target.m_20206_() < 3.5) {
                    // Velocity of 1.2 toward the player plus a small 0.1 lift; the flag below
                    // marks the motion change for sending to clients.
                    Vec3 pull = player.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(1.2);
                    target.m_20334_(pull.f_82479_, pull.f_82480_ + 0.1, pull.f_82481_);
                    target.f_19864_ = true;
                } else DeepEvents.tether((ServerPlayer) player, target.m_20182_());
                return InteractionResultHolder.m_19096_(stack);
            }
            // A block hit tethers the player to the impact point; reaching the water's edge or
            // full range without a hit counts as falling short.
            if (bhr.m_6662_() == HitResult.Type.BLOCK) DeepEvents.tether((ServerPlayer) player, endPos);
            else say(player, "The line falls short.", ChatFormatting.GRAY);
            return InteractionResultHolder.m_19096_(stack);
        }
    }

    public static class FlareItem extends Gear {
        public FlareItem() {
            super(new Item.Properties().m_41487_(16),
                "Throw it: it burns bright red for a minute, even underwater, and nothing puts it out. The stalker doesn't like them.", false);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (!level.f_46443_) {
                if (off(player, this)) return InteractionResultHolder.m_19100_(stack);
                DeepEntities.Flare flare = new DeepEntities.Flare(level, player);
                // The flare carries a one-item copy of the stack for its look.
                flare.m_37446_(stack.m_255036_(1));
                // Thrown with velocity 1.2 in air but only 0.6 in water, with inaccuracy 1.
                flare.m_37251_(player, player.m_146909_(), player.m_146908_(), 0,
                    player.m_20069_() ? 0.6f : 1.2f, 1f);
                level.m_7967_(flare);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11874_, SoundSource.PLAYERS, 0.6f, 1.4f);
                // Creative players keep their flares; otherwise one is spent per throw.
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            }
            // Reports success on the client and a consumed result on the server, matching the
            // server-only spawn above.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
    }

    public static class LiftBagItem extends Gear {
        public LiftBagItem() {
            super(new Item.Properties().m_41487_(16),
                "Use it on a block underwater (a chest, a wreck's loot, anything): it floats up to the surface, contents and all. Use the bag there to take it (you get the bag back).", false);
        }

        @Override
        public InteractionResult m_6225_(UseOnContext ctx) {
            Level level = ctx.m_43725_();
            Player player = ctx.m_43723_();
            // On the client, or with no player, it reports success without acting, so only the
            // server lifts.
            if (level.f_46443_ || player == null) return InteractionResult.SUCCESS;
            if (off(player, this)) return InteractionResult.FAIL;
            BlockPos pos = ctx.m_8083_();
            // The clicked block passes if either it or the cell above holds water, which allows a
            // chest on the sea floor with water over it.
            if (!level.m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13131_)
                    && !level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                say(player, "Lift bags only work underwater.", ChatFormatting.GRAY);
                return InteractionResult.FAIL;
            }
            if (!DeepEntities.liftable((ServerLevel) level, pos, player)) {
                say(player, "The bag can't lift that.", ChatFormatting.GRAY);
                return InteractionResult.FAIL;
            }
            // Hands the block over to DeepEntities only after liftable approved it for this
            // player.
            DeepEntities.take((ServerLevel) level, pos, true);
            level.m_5594_(null, pos, SoundEvents.f_11775_, SoundSource.PLAYERS, 1f, 0.8f);
            // Creative players keep the bag.
            if (!player.m_150110_().f_35937_) ctx.m_43722_().m_41774_(1);
            return InteractionResult.CONSUME;
        }
    }

    public static class DroneItem extends Gear {
        public DroneItem() {
            super(new Item.Properties().m_41487_(1),
                "Let it go underwater: on a tether, it mines ore the water touches near it and brings it to you. Noisy. Use it to empty it, sneak-use to take it back. Runs on a battery.", true);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
            if (off(player, this)) return InteractionResultHolder.m_19100_(stack);
            if (!player.m_20069_()) {
                say(player, "The drone only works underwater.", ChatFormatting.GRAY);
                return InteractionResultHolder.m_19100_(stack);
            }
            if (Chargeables.getCharge(stack) < 5) {
                say(player, "The drone's battery is flat.", ChatFormatting.RED);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Spawned 1.2 blocks in front of the eyes, linked to the player by UUID, and given the
            // stack's charge, so the battery level carries over into the drone.
            DeepEntities.Drone drone = new DeepEntities.Drone(DeepItems.DRONE_ENTITY.get(), level);
            Vec3 pos = player.m_146892_().m_82549_(player.m_20154_().m_82490_(1.2));
            drone.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            drone.owner = player.m_20148_();
            drone.charge = Chargeables.getCharge(stack);
            level.m_7967_(drone);
            // One item is always removed here, with no creative exception, since the drone now
            // exists as an entity.
            stack.m_41774_(1);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.5f, 1.8f);
            return InteractionResultHolder.m_19096_(stack);
        }
    }

    public static class Deterrent extends Gear {
        public Deterrent() {
            super(new Item.Properties().m_41487_(1),
                "Use it to switch it on: kept anywhere on you underwater, its electric field drives off sharks, orcas and the deep's hunters near you (the megalodon only half the time; the leviathan doesn't care). Runs on a battery.", true);
        }

        /**
         * Reads the "On" flag; a stack with no tag counts as off.
         */
        public static boolean on(ItemStack s) {
            return s.m_41782_() && s.m_41783_().m_128471_("On");
        }

        @Override
        public boolean m_5812_(ItemStack s) { return on(s); }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (!level.f_46443_) {
                if (off(player, this)) return InteractionResultHolder.m_19100_(stack);
                // Flips the stored flag, creating the tag on first use; the sound pitch is higher
                // for on and lower for off.
                boolean now = !on(stack);
                stack.m_41784_().m_128379_("On", now);
                say(player, now ? "Shark deterrent on." : "Shark deterrent off.", ChatFormatting.AQUA);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12088_, SoundSource.PLAYERS, 0.6f, now ? 1.4f : 0.8f);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
    }

    public static class Rebreather extends SeaItems.TankItem {
        /**
         * Capacity passed to the tank base is 144000; the tooltip below reads air in twentieths of
         * a second, so a full tank shows 2h 00m.
         */
        public Rebreather() { super(144000); }
        @Override
        public int fuel() { return 1; }

        /**
         * Scrubber time for one canister; the tooltip divides by 60 for minutes, so 1800 shows as
         * 30 min.
         */
        public static final int SCRUB = 1800;

        /**
         * Missing tag means an empty scrubber (0), not an error.
         */
        public static int scrub(ItemStack s) {
            return s.m_41782_() ? s.m_41783_().m_128451_("Scrub") : 0;
        }

        public static void setScrub(ItemStack s, int ticks) {
            // Negative values are clamped to zero so the count never goes below empty.
            s.m_41784_().m_128405_("Scrub", Math.max(0, ticks));
        }

        @Override
        public void m_7373_(ItemStack s, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
            int air = air(s);
            // Splits stored air into hours and zero-padded minutes: 100000 gives 5000 seconds,
            // shown as "1h 23m".
            tip.add(Component.m_237113_("Oxygen: " + air / 20 / 3600 + "h "
                + String.format("%02d", air / 20 / 60 % 60) + "m left").m_130940_(ChatFormatting.AQUA));
            int scrub = scrub(s);
            tip.add(Component.m_237113_("Scrubber: " + scrub / 60 + " min left"
                + " (it loads a CO2 scrubber canister from your inventory when it runs out)")
                .m_130940_(scrub > 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
            tip.add(Component.m_237113_("Wear it in the tank slot. A closed loop: no bubbles (quiet) and no oxygen toxicity at any depth. Refill it at an air compressor or oxygen generator.")
                .m_130940_(ChatFormatting.GRAY));
            // Uses the client-side enabled check, since tooltips are built on the client.
            if (!SeaItems.onClient(this))
                tip.add(Component.m_237113_("Switched off in this world.").m_130940_(ChatFormatting.DARK_RED));
        }
    }

    public static class WeightDrop extends Gear {
        public WeightDrop() {
            super(new Item.Properties().m_41487_(4),
                "Use it underwater to drop your weights: you shoot up to the surface and can't stop until you get there.", false);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
            if (off(player, this)) return InteractionResultHolder.m_19100_(stack);
            if (!player.m_20069_()) {
                say(player, "You need to be underwater.", ChatFormatting.GRAY);
                return InteractionResultHolder.m_19100_(stack);
            }
            // DeepEvents.ascend does the rising; this method only checks the player, spends a
            // weight unless in creative, and plays the effects.
            DeepEvents.ascend((ServerPlayer) player);
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11794_, SoundSource.PLAYERS, 1f, 0.6f);
            say(player, "You drop your weights and shoot upwards!", ChatFormatting.GOLD);
            return InteractionResultHolder.m_19096_(stack);
        }
    }

    public static class GuideReel extends Item {
        /**
         * Durability 128 means 128 posts per reel; each placement costs one point.
         */
        public GuideReel() { super(new Item.Properties().m_41487_(1).m_41503_(128)); }

        @Override
        public InteractionResult m_6225_(UseOnContext ctx) {
            Level level = ctx.m_43725_();
            Player player = ctx.m_43723_();
            // Server-only placement; the client just reports success.
            if (level.f_46443_ || player == null) return InteractionResult.SUCCESS;
            if (off(player, this)) return InteractionResult.FAIL;
            // The post goes in the cell next to the clicked face, which must be replaceable or the
            // specific block checked on the next line.
            BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
            BlockState existing = level.m_8055_(pos);
            if (!existing.m_247087_() && !existing.m_60713_(Blocks.f_49990_)) return InteractionResult.FAIL;
            // Sets the post's waterlogged state from whether that cell holds water, so a post
            // placed under the sea keeps its water.
            BlockState placed = DeepItems.GUIDE_POST.get().m_49966_().m_61124_(
                net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_,
                level.m_6425_(pos).m_205070_(FluidTags.f_13131_));
            level.m_7731_(pos, placed, 3);
            ItemStack stack = ctx.m_43722_();
            CompoundTag tag = stack.m_41784_();
            // Only a reel that has already placed a post, and has not been cut, tries to link.
            if (tag.m_128441_("Last")) {
                BlockPos last = NbtUtils.m_129239_(tag.m_128469_("Last"));
                // only link if the last post is still a post and within 32 blocks;
                // otherwise start the new line here
                if (last.m_123331_(pos) <= 32 * 32.0
                        && level.m_8055_(last).m_60713_(DeepItems.GUIDE_POST.get())
                        && level.m_7702_(pos) instanceof DeepBlocks.PostBE mine) {
                    // The new post stores a link back to the previous one; marking it changed and
                    // sending a block update saves the link and pushes it to clients so the line
                    // can be drawn.
                    mine.link = last;
                    mine.m_6596_();
                    level.m_7260_(pos, placed, placed, 3);
                } else say(player, "Too far from your last post (32 blocks at most): a new line starts here.",
                    ChatFormatting.GOLD);
            }
            // The new post always becomes the reel's last post, linked or not, so a refused link
            // still starts a fresh line from here.
            tag.m_128365_("Last", NbtUtils.m_129224_(pos));
            level.m_5594_(null, pos, SoundEvents.f_12087_, SoundSource.BLOCKS, 1f, 1f);
            // Costs one durability; when the reel breaks, the break animation plays for the hand
            // that used it.
            stack.m_41622_(1, player, p -> p.m_21190_(ctx.m_43724_()));
            return InteractionResult.CONSUME;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // Sneak-using in the open clears the stored last post on the server; using on a block
            // goes to the placement handler instead.
            if (!level.f_46443_ && player.m_6144_() && stack.m_41782_()) {
                stack.m_41783_().m_128473_("Last");
                say(player, "You cut the line: the next post starts a new one.", ChatFormatting.AQUA);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack s, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
            // Static help text; unlike Gear items this reel has no battery line, only the
            // switched-off notice below.
            tip.add(Component.m_237113_("Use on a block to set a glowing post; each post is joined to your last one (up to 32 blocks) by a glowing line. Sneak-use in the open to cut the line.")
                .m_130940_(ChatFormatting.GRAY));
            if (!SeaItems.onClient(this))
                tip.add(Component.m_237113_("Switched off in this world.").m_130940_(ChatFormatting.DARK_RED));
        }
    }
}
