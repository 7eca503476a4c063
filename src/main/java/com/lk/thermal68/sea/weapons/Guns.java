/*
 * Registers the underwater guns, their ammunition, the dart entity and the sea mine, then
 * implements firing, reloading and mine detonation. Each gun reads its behaviour from one Spec
 * record and stores only its loaded count, plus a dart kind on the L.A.L., in the stack's tag
 * under "Ammo" and "Kind". Use goes through the server-side use handler, which either reloads from
 * the inventory or calls shoot; automatic guns then keep firing from the per-tick held-use
 * callback. The mine's block entity counts its own age, checks for nearby swimmers once armed, and
 * on contact removes itself before exploding and dealing damage.
 */
package com.lk.thermal68.sea.weapons;

import com.lk.thermal68.Thermal68;
import com.lk.thermal68.sea.SeaItems;
import com.lk.thermal68.sea.deep.DeepBlocks;
import com.lk.thermal68.sea.life.Bosses;
import com.lk.thermal68.sea.life.SeaMob;
import com.lk.thermal68.sea.sub.Sub;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.RegistryObject;

/** The underwater dart weapons, their ammunition and the sea mine. Ammo and reload state are
 *  reported on the action bar; the guns are held like a crossbow. */
public final class Guns {
    private Guns() {}

    /**
     * Holder for the dart entity type; it stays null until init runs, so nothing here may read it
     * earlier.
     */
    public static RegistryObject<EntityType<Dart>> DART_ENTITY;

    /**
     * Gun items, each built by gun from a Spec; LAL is compared by identity elsewhere to switch on
     * its dart-kind handling.
     */
    public static RegistryObject<Item> SPEAR_PISTOL, SPP1, P11, HARPOON_GUN, APS, ADS, UPR17, LAL;
    /** Ammunition items. */
    public static RegistryObject<Item> SPS_CARTRIDGE, P11_CARTRIDGE, HARPOON, MPS_DART, PSP_ROUND,
            GYROJET, LAL_DART_LIGHT, LAL_DART, LAL_DART_HEAVY;

    /** The sea mine block and its block entity. */
    public static RegistryObject<Block> SEA_MINE;
    public static RegistryObject<BlockEntityType<MineBE>> MINE_BE;

    /** Dart kind, magazine, reload ticks, shot interval ticks, auto?, spread, sound, ammo item. */
    public record Spec(Dart.Kind kind, int mag, int reload, int rate, boolean auto, float spread,
                       SoundEvent sound, Supplier<Item> ammo) {}

    /**
     * Must run before registration completes, because every registry field above is assigned here
     * and the suppliers passed in read the ammo holders lazily.
     */
    public static void init() {
        // The dart entity uses a small 0.3 by 0.3 box under the id "underwater_dart".
        DART_ENTITY = SeaItems.ENTITIES.register("underwater_dart",
                () -> EntityType.Builder.<Dart>m_20704_(Dart::new, MobCategory.MISC)
                        .m_20699_(0.3F, 0.3F).m_20702_(8).m_20717_(2).m_20712_("underwater_dart"));

        // Feature key shared by every gun and ammo item except the L.A.L. family, which uses
        // "lal".
        String c = "underwater_guns";
        SPS_CARTRIDGE = ammo("sps_cartridge", c, "SPP-1 ammunition: 4.5 mm steel darts in a cartridge.");
        P11_CARTRIDGE = ammo("p11_cartridge", c, "P-11 ammunition.");
        HARPOON = ammo("harpoon", c, "A harpoon for the harpoon gun. You can pick them up again.");
        MPS_DART = ammo("mps_dart", c, "5.66 mm MPS darts for the APS rifle.");
        PSP_ROUND = ammo("psp_round", c, "5.45 mm PSP underwater rounds for the ADS rifle.");
        GYROJET = ammo("gyrojet_round", c, "A rocket-propelled gyrojet round for the UPR-17.");
        // The three L.A.L. dart items all stack to 4, because ammo caps any id starting with
        // "lal".
        LAL_DART_LIGHT = ammo("lal_dart_light", "lal", "A light L.A.L. dart: a rocket the size of your arm (3,000).");
        LAL_DART = ammo("lal_dart", "lal", "An L.A.L. dart: a rocket as long as you are (5,500).");
        LAL_DART_HEAVY = ammo("lal_dart_heavy", "lal", "A heavy L.A.L. dart: a rocket the size of a canoe (9,000).");

        // Guns with rate 0 set no cooldown between shots, so single-shot guns rely on the reload
        // cooldown alone.
        SPEAR_PISTOL = gun("spear_pistol", c, new Spec(Dart.Kind.BOLT, 1, 30, 0, false, 1.2F,
                SoundEvents.f_11847_, () -> SeaItems.SPEAR_BOLT.get()), Rarity.COMMON);
        SPP1 = gun("spp1", c, new Spec(Dart.Kind.SPS, 4, 50, 8, false, 1.5F,
                SoundEvents.f_11847_, () -> SPS_CARTRIDGE.get()), Rarity.COMMON);
        P11 = gun("p11", c, new Spec(Dart.Kind.P11, 5, 50, 6, false, 1.3F,
                SoundEvents.f_11847_, () -> P11_CARTRIDGE.get()), Rarity.COMMON);
        HARPOON_GUN = gun("harpoon_gun", c, new Spec(Dart.Kind.HARPOON, 1, 60, 0, false, 0.6F,
                SoundEvents.f_12520_, () -> HARPOON.get()), Rarity.UNCOMMON);
        // Both automatic specs have a positive rate, which the modulo in the held-use callback
        // needs to avoid dividing by zero.
        APS = gun("aps", c, new Spec(Dart.Kind.MPS, 20, 60, 3, true, 2.5F,
                SoundEvents.f_11847_, () -> MPS_DART.get()), Rarity.UNCOMMON);
        ADS = gun("ads", c, new Spec(Dart.Kind.PSP, 30, 60, 4, true, 2.0F,
                SoundEvents.f_11847_, () -> PSP_ROUND.get()), Rarity.RARE);
        UPR17 = gun("upr17", c, new Spec(Dart.Kind.GYRO, 1, 80, 0, false, 0.2F,
                SoundEvents.f_11932_, () -> GYROJET.get()), Rarity.RARE);
        // The L.A.L. spec names LAL_DART and Kind.LAL, but reload replaces both with whichever
        // dart type it finds first in the inventory.
        LAL = gun("lal", "lal", new Spec(Dart.Kind.LAL, 1, 120, 0, false, 0.3F,
                SoundEvents.f_11930_, () -> LAL_DART.get()), Rarity.EPIC);

        // The mine block gets custom hardness and sound and does not occlude; its hitbox comes
        // from MineBlock.
        SEA_MINE = Thermal68.BLOCKS.register("sea_mine", () -> new MineBlock(
                BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                        .m_60913_(1.5F, 2.0F).m_60918_(SoundType.f_56743_).m_60955_()));
        // The mine item stacks to 16, and its tooltip describes the 3-block trigger radius and the
        // 100-tick arming delay that MineBE.tick enforces.
        SeaItems.reg("sea_mine", "sea_mines", () -> new BlockItem(SEA_MINE.get(), new Item.Properties().m_41487_(16)) {
            public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
                tip.add(Component.m_237113_("Anchor it in the water: anything that swims within 3 blocks sets it off (not for the first 5 seconds). It hits sea monsters very hard (1,500).")
                        .m_130940_(ChatFormatting.GRAY));
            }
        });
        // The block entity type is tied to the single SEA_MINE block, so the ticker check in
        // MineBlock matches only this type.
        MINE_BE = Thermal68.BLOCK_ENTITIES.register("sea_mine",
                () -> BlockEntityType.Builder.m_155273_(MineBE::new, SEA_MINE.get()).m_58966_(null));
    }

    /**
     * Stack size comes from the id: 4 for any "lal" id, 16 for "gyrojet_round", 64 for the rest.
     */
    private static RegistryObject<Item> ammo(String id, String feature, String tip) {
        return SeaItems.reg(id, feature, () -> new SeaItems.Tool(
                new Item.Properties().m_41487_(id.startsWith("lal") ? 4 : id.equals("gyrojet_round") ? 16 : 64), tip));
    }

    private static RegistryObject<Item> gun(String id, String feature, Spec spec, Rarity rarity) {
        return SeaItems.reg(id, feature, () -> new Gun(spec, rarity));
    }

    /** The underwater dart weapon. */
    public static class Gun extends Item {
        /**
         * Shared read-only settings; every per-stack value lives in the stack's tag instead.
         */
        public final Spec spec;

        Gun(Spec spec, Rarity rarity) {
            super(new Item.Properties().m_41487_(1).m_41497_(rarity));
            this.spec = spec;
        }

        /**
         * Returns 0 when the stack has no tag, so a freshly crafted gun counts as empty and the
         * first use reloads.
         */
        public static int loaded(ItemStack stack) {
            return stack.m_41782_() ? stack.m_41783_().m_128451_("Ammo") : 0;
        }

        /** Stored kind on the L.A.L., the spec kind otherwise. */
        Dart.Kind kind(ItemStack stack) {
            // Only the L.A.L. stores a kind; every other gun always fires its spec kind, whatever
            // its tag holds.
            if (this == LAL.get() && stack.m_41782_()) {
                var k = stack.m_41783_().m_128451_("Kind");
                // A stored 0, which is also what a missing "Kind" reads as, falls back to the spec
                // kind; larger values are clamped to the last enum constant.
                return k == 0 ? spec.kind : Dart.Kind.values()[Math.min(Dart.Kind.values().length - 1, k)];
            }
            return spec.kind;
        }

        /**
         * Automatic guns get a very long hold so the held-use callback keeps ticking; a duration
         * of 0 means semi-automatic guns never enter the held state.
         */
        public int m_8105_(ItemStack stack) { return spec.auto ? 72000 : 0; }
        public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; } // body pose only — no scope

        /**
         * Returning false when only the tag changed keeps ammo updates after each shot from
         * replaying the equip animation.
         */
        public boolean shouldCauseReequipAnimation(ItemStack from, ItemStack to, boolean slot) {
            return slot || from.m_41720_() != to.m_41720_();
        }

        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(new IClientItemExtensions() {
                @Override
                public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                    return HumanoidModel.ArmPose.CROSSBOW_HOLD; // raised and level, no scope, no pip
                }
            });
        }

        /** Sneak use, or use with an empty magazine, reloads from the inventory. Plain use fires,
         *  but only underwater. */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // On the client only automatic guns start the held use, mirroring the server checks in
            // startAuto so both sides agree.
            if (level.f_46443_) return spec.auto ? startAuto(player, hand, stack) : InteractionResultHolder.m_19090_(stack);
            if (!SeaItems.on(this)) {
                player.m_5661_(Component.m_237113_("Switched off in this world (Ocean Rework).").m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Sneaking or an empty magazine: reload instead of firing.
            if (player.m_6144_() || loaded(stack) <= 0) {
                reload(player, stack);
                return InteractionResultHolder.m_19096_(stack);
            }

            // Failing here leaves the ammo untouched, because shoot is never reached.
            if (!player.m_20069_()) {
                player.m_5661_(Component.m_237113_("It only fires underwater.").m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Automatic guns set no cooldown; the held-use callback spaces their later shots
            // instead.
            if (spec.auto) {
                player.m_6672_(hand);
                shoot(player, stack); // first shot immediately; the held channel continues below
                return InteractionResultHolder.m_19096_(stack);
            }
            shoot(player, stack);
            // The cooldown covers the whole item, so neither firing nor reloading works until it
            // ends.
            if (spec.rate > 0) player.m_36335_().m_41524_(this, spec.rate);
            return InteractionResultHolder.m_19096_(stack);
        }

        /**
         * Starts the held use only when the server would also fire; otherwise the client returns
         * without holding.
         */
        private InteractionResultHolder<ItemStack> startAuto(Player player, InteractionHand hand, ItemStack stack) {
            if (!player.m_6144_() && loaded(stack) > 0 && player.m_20069_()) player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }

        @Override
        public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int left) {
            // Runs on the server only; the held-use countdown is handled by the base item for both
            // sides.
            if (level.f_46443_ || !(entity instanceof Player player)) return;
            // Counts the ticks since use began, for example 72000 - 71994 = 6.
            int used = m_8105_(stack) - left;
            // With APS rate 3, shots fall on ticks 3, 6, 9 and so on, after the immediate first
            // shot from the use handler.
            if (used <= 0 || used % spec.rate != 0) return;
            // Releasing the hold ends the channel; an empty gun then reloads at once, while a
            // surfaced one just stops.
            if (loaded(stack) <= 0 || !player.m_20069_()) { player.m_5810_(); // dry or surfaced: stop, reload by hand
                if (loaded(stack) <= 0) reload(player, stack); return; }
            shoot(player, stack);
        }

        void shoot(Player player, ItemStack stack) {
            Dart.Kind kind = kind(stack);
            Dart.fire(player.m_9236_(), player, kind, player.m_20154_(), spec.spread);
            // The decrement assumes the callers checked for at least one round; both paths return
            // early when loaded is 0 or less.
            int left = loaded(stack) - 1;
            stack.m_41784_().m_128405_("Ammo", left);
            // Rockets play louder, and the pitch varies randomly between 0.6 and 0.8.
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    spec.sound, SoundSource.PLAYERS, kind.rocket ? 1.5F : 1.0F,
                    0.6F + player.m_217043_().m_188501_() * 0.2F);
            // Particles spawn one block in front of the eyes along the view direction; rockets get
            // 20 instead of 6.
            if (player.m_9236_() instanceof ServerLevel sl) {
                Vec3 m = player.m_146892_().m_82549_(player.m_20154_());
                sl.m_8767_(ParticleTypes.f_123795_, m.f_82479_, m.f_82480_, m.f_82481_,
                        kind.rocket ? 20 : 6, 0.15, 0.15, 0.15, 0.05);
            }
            // The push is half the look vector reversed, so firing straight ahead moves the
            // shooter back by 0.5 along that line.
            if (kind.rocket && kind != Dart.Kind.GYRO) // recoil pushes the shooter back
                player.m_5997_(-player.m_20154_().f_82479_ * 0.5, -player.m_20154_().f_82480_ * 0.5,
                        -player.m_20154_().f_82481_ * 0.5);
            // The flag is set only for rockets, the same shots that may carry the recoil velocity
            // change above.
            player.f_19864_ = kind.rocket;
            player.m_5661_(Component.m_237113_(m_41466_().getString() + ": " + left + " / " + spec.mag)
                    .m_130940_(left == 0 ? ChatFormatting.RED : ChatFormatting.AQUA), true); // chat line, no pip
        }

        /** First matching darts of the inventory, magazine-exact. Creative fills from nothing. */
        void reload(Player player, ItemStack stack) {
            // A full magazine exits before any cooldown or item use, so spamming reload at full
            // costs nothing.
            int have = loaded(stack);
            if (have >= spec.mag) {
                player.m_5661_(Component.m_237113_("Already loaded.").m_130940_(ChatFormatting.GRAY), true); return;
            }
            Item want = spec.ammo.get();
            Dart.Kind newKind = spec.kind;
            // Inventory order decides the L.A.L. dart type, and inside each slot heavy is checked
            // before normal and light.
            if (this == LAL.get()) { // the L.A.L. loads whichever dart kind it finds first
                want = null;
                for (ItemStack s : player.m_150109_().f_35974_) {
                    if (s.m_150930_(LAL_DART_HEAVY.get())) newKind = Dart.Kind.LAL_HEAVY;
                    else if (s.m_150930_(LAL_DART.get())) newKind = Dart.Kind.LAL;
                    else if (s.m_150930_(LAL_DART_LIGHT.get())) newKind = Dart.Kind.LAL_LIGHT;
                    else continue;
                    want = s.m_41720_(); break;
                }
            }
            int got = 0;
            // Creative mode fills exactly the missing rounds without searching or shrinking any
            // stack.
            if (player.m_150110_().f_35937_) got = spec.mag - have;
            else if (want != null) {
                // Only the chosen item is taken, so an L.A.L. never mixes dart types in one
                // reload.
                for (ItemStack s : player.m_150109_().f_35974_) if (s.m_150930_(want)) {
                    // Each stack gives at most the remaining room; for example an SPP-1 holding 1
                    // with stacks of 2 and 5 takes 2, then 1, reaching 4.
                    int take = Math.min(s.m_41613_(), spec.mag - have - got);
                    s.m_41774_(take); got += take;
                    if (have + got >= spec.mag) break;
                }
            }
            // Nothing found means no tag change and no cooldown, so the player can retry at once.
            if (got == 0) {
                player.m_5661_(Component.m_237113_("No " + (want == null ? "L.A.L. darts" : new ItemStack(want).m_41786_().getString()) + " to load.")
                        .m_130940_(ChatFormatting.RED), true); return;
            }
            CompoundTag tag = stack.m_41784_();
            tag.m_128405_("Ammo", have + got);
            // The kind is written as its ordinal, which kind() reads back; it changes on every
            // L.A.L. reload even when rounds were already loaded.
            if (this == LAL.get()) tag.m_128405_("Kind", newKind.ordinal());
            // The reload delay is applied as the item cooldown, which also blocks firing until it
            // expires.
            player.m_36335_().m_41524_(this, spec.reload);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11841_, SoundSource.PLAYERS, 1.0F, 0.7F);
            player.m_5661_(Component.m_237113_("Reloading... " + (have + got) + " / " + spec.mag)
                    .m_130940_(ChatFormatting.AQUA), true);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
            Dart.Kind k = kind(stack);
            // The damage uses thousands separators, so 5500 shows as "5,500"; guns with a magazine
            // of 1 read "single shot".
            tip.add(Component.m_237113_(String.format("%,d", (int) k.damage) + " damage"
                            + (spec.mag > 1 ? ", " + spec.mag + "-round magazine" : ", single shot")
                            + (spec.auto ? ", automatic" : ""))
                    .m_130940_(ChatFormatting.AQUA));
            int loaded = loaded(stack);
            // For the L.A.L. the loaded dart's item name is appended, with any kind other than
            // light or heavy shown as the normal dart.
            String kindName = this == LAL.get()
                    ? " (" + new ItemStack(switch (k) {
                        case LAL_LIGHT -> LAL_DART_LIGHT.get(); case LAL_HEAVY -> LAL_DART_HEAVY.get();
                        default -> LAL_DART.get(); }).m_41786_().getString() + ")" : "";
            tip.add(Component.m_237113_("Loaded: " + loaded + " / " + spec.mag + kindName)
                    .m_130940_(ChatFormatting.GRAY));
            tip.add(Component.m_237113_("Fires only underwater: its darts die the moment they leave the water. "
                            + "Sneak-use to reload.").m_130940_(ChatFormatting.GRAY));
            // Uses the client-side feature check because tooltips are built where no server world
            // may be available.
            if (!SeaItems.onClient(this))
                tip.add(Component.m_237113_("Switched off in this world.").m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /** A sea mine: once 100 ticks old, any living thing within 3 blocks (except fish, spectators and
     *  creative players) or a sub sets it off. */
    public static class MineBlock extends DeepBlocks.Wet implements EntityBlock {
        public MineBlock(BlockBehaviour.Properties p) {
            // The shape is a 12-pixel cube centred in the block, spanning 2 to 14 on every axis.
            super(p, Block.m_49796_(2, 2, 2, 14, 14, 14));
        }

        @Nullable @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new MineBE(pos, state);
        }

        @Nullable @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // Ticking is server-only, so the cast to ServerLevel inside the lambda is valid for
            // every call it gets.
            return level.f_46443_ || type != MINE_BE.get() ? null
                    : (lvl, pos, st, be) -> ((MineBE) be).tick((ServerLevel) lvl, pos);
        }
    }

    public static class MineBE extends BlockEntity {
        /**
         * Ticks since placement; it is saved to the tag, so the arming delay is not restarted by a
         * chunk reload.
         */
        int age;

        public MineBE(BlockPos pos, BlockState state) { super(MINE_BE.get(), pos, state); }

        void tick(ServerLevel level, BlockPos pos) {
            // The age keeps counting after arming; only the thresholds below read it.
            age++;
            // Sensing starts at tick 100 and then runs every 4th tick, for example 100, 104, 108,
            // which limits entity searches.
            if (age < 100 || age % 4 != 0 || !SeaItems.on(SEA_MINE.get().m_5456_())) return;
            // The sensing box is the block cube grown by 3 on every side, so it spans 7 blocks per
            // axis.
            AABB sting = new AABB(pos).m_82400_(3.0);
            boolean prey = !level.m_6443_(LivingEntity.class, sting,
                    e -> e.m_6084_() && !e.m_5833_()
                            && !(e instanceof Player p && p.m_7500_())
                            && !(e instanceof AbstractFish))
                    .isEmpty() || !level.m_45976_(Sub.class, sting).isEmpty();
            if (!prey) return;
            // The block is removed before the blast, which drops the block entity so this tick
            // cannot run again.
            level.m_7471_(pos, false);
            level.m_254849_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    3.5F, Level.ExplosionInteraction.NONE);
            // Damage is dealt over a wider 6-block box than the trigger; boss sea mobs take 1500
            // and every other living thing takes 40.
            for (LivingEntity e : level.m_45976_(LivingEntity.class, new AABB(pos).m_82400_(6)))
                e.m_6469_(level.m_269111_().m_269036_(null, null),
                        e instanceof SeaMob m && m.species().boss() ? 1500F : 40F);
            // Subs inside the same 6-block box are crushed with a fixed 60, whatever their
            // distance.
            for (Sub sub : level.m_45976_(Sub.class, new AABB(pos).m_82400_(6))) sub.crush(60F, null);
            Bosses.shake(level, Vec3.m_82512_(pos), 1F, 32);
        }

        @Override
        protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128405_("Age", age); }

        @Override
        public void m_142466_(CompoundTag tag) { super.m_142466_(tag); age = tag.m_128451_("Age"); }
    }
}
