/*
 * Registers two submarine entity types and the items that deploy them, and handles launching.
 * Using an item on the server ray-casts from the player's eyes, checks for water and free room,
 * then spawns the matching sub and consumes the item. init must run before the registry holders
 * are read, because SubItem resolves its entity type through SCOUT or CRUISER at use time. The
 * tooltip reads hull health and battery charge back from the stack's tag and falls back to full
 * values when they are absent.
 */
package com.lk.thermal68.sea.sub;

import com.lk.thermal68.sea.SeaItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.RegistryObject;

/** Pocket submarines: launched on water, driven where you look. */
public final class Subs {

    /**
     * Null until init runs, and each holder resolves to its entity type or item only once
     * registration has happened.
     */
    public static RegistryObject<EntityType<Sub>> SCOUT;
    public static RegistryObject<EntityType<Sub>> CRUISER;
    public static RegistryObject<Item> SCOUT_ITEM;
    public static RegistryObject<Item> CRUISER_ITEM;

    private Subs() {}

    public static void init() {
        // The scout's box is 2.2 wide by 1.5 tall and the cruiser's is 3.6 by 2.6; both use a
        // tracking range of 10 and an update interval of one tick.
        SCOUT = SeaItems.ENTITIES.register("scout_sub", () -> EntityType.Builder
                .<Sub>m_20704_((t, l) -> new Sub(t, l, Sub.Type.SCOUT), MobCategory.MISC)
                .m_20699_(2.2f, 1.5f).m_20702_(10).m_20717_(1)
                .m_20712_("scout_sub"));
        CRUISER = SeaItems.ENTITIES.register("cruiser_sub", () -> EntityType.Builder
                .<Sub>m_20704_((t, l) -> new Sub(t, l, Sub.Type.CRUISER), MobCategory.MISC)
                .m_20699_(3.6f, 2.6f).m_20702_(10).m_20717_(1)
                .m_20712_("cruiser_sub"));
        // Both items are registered under the same "subs" grouping in the shared helper.
        SCOUT_ITEM = SeaItems.reg("scout_sub", "subs", () -> new SubItem(Sub.Type.SCOUT));
        CRUISER_ITEM = SeaItems.reg("cruiser_sub", "subs", () -> new SubItem(Sub.Type.CRUISER));
    }

    /** Use on water to deploy. */
    public static class SubItem extends Item {

        /**
         * Picks which entity type the item spawns and supplies the seat, hold, rating and health
         * figures that the tooltip shows.
         */
        final Sub.Type type;

        SubItem(Sub.Type type) {
            // Stacks to one, with cruisers shown as rare and scouts as uncommon.
            super(new Item.Properties().m_41487_(1)
                    .m_41497_(type == Sub.Type.CRUISER ? Rarity.RARE : Rarity.UNCOMMON));
            this.type = type;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // The client reports success without acting, so only the server spawns the sub.
            if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
            if (!SeaItems.on(this)) {
                player.m_5661_(Component.m_237113_("Switched off in this world (Ocean Rework).")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Must be looking at water within reach.
            var eye = player.m_146892_();
            // The ray ends 6 blocks along the look direction and stops at the first block outline
            // or any fluid, so a water surface counts as a hit.
            var look = eye.m_82549_(player.m_20154_().m_82490_(6.0));
            var hit = level.m_45547_(new ClipContext(eye, look,
                    ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.ANY, player));
            // On a miss, the end of the ray is used. The spot passes if the block there or the
            // block below holds water, so a point resting just above the surface still qualifies.
            var at = hit.m_6662_() == HitResult.Type.MISS ? look : hit.m_82450_();
            if (!level.m_6425_(BlockPos.m_274446_(at)).m_205070_(FluidTags.f_13131_)
                    && !level.m_6425_(BlockPos.m_274446_(at).m_7495_()).m_205070_(FluidTags.f_13131_)) {
                player.m_5661_(Component.m_237113_("Put it in the water.")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // create can yield null, in which case the use fails and the item stays in hand.
            Sub sub = (type == Sub.Type.SCOUT ? SCOUT : CRUISER).get().m_20615_(level);
            if (sub == null) return InteractionResultHolder.m_19100_(stack);
            // The sub is placed 0.6 below the aim point, facing the player's yaw with zero pitch.
            sub.m_7678_(at.f_82479_, at.f_82480_ - 0.6, at.f_82481_, player.m_146908_(), 0.0f);
            // This runs before the room check, so a sub that does not fit is never added to the
            // level and the stack is left whole.
            sub.fromItem(stack);
            if (!level.m_45756_(sub, sub.m_20191_())) {
                player.m_5661_(Component.m_237113_("Not enough room here.")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            level.m_7967_(sub);
            // Creative players keep the item.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            return InteractionResultHolder.m_19096_(stack);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
            CompoundTag tag = stack.m_41783_();
            // An untagged stack, such as a freshly crafted one, shows a full hull and 100%
            // battery. For example, a stored Health of 37.6 against a type health of 50 reads
            // "Hull 38 / 50".
            float hp = tag != null && tag.m_128441_("Health") ? tag.m_128457_("Health") : type.health;
            float charge = tag != null && tag.m_128441_("Charge") ? tag.m_128457_("Charge") : 100.0f;
            // A count of one reads "1 seat" and any other count uses "seats"; a hold of zero
            // leaves out the hold clause.
            tip.add(Component.m_237113_(type.seats + (type.seats == 1 ? " seat" : " seats")
                    + (type.hold > 0 ? ", a " + type.hold + "-slot hold" : "")
                    + ", hull rated to " + type.rated + " blocks of water")
                    .m_130940_(ChatFormatting.AQUA));
            tip.add(Component.m_237113_("Hull " + Math.round(hp) + " / " + Math.round(type.health)
                    + ", battery " + Math.round(charge) + "%").m_130940_(ChatFormatting.GRAY));
            tip.add(Component.m_237113_("Use it on water to launch it. Inside: W/S go where you look, "
                            + "A/D strafe, jump rises, sprint sinks, sneak gets out. Sneak-use with a wrench to "
                            + "pick it up" + (type.hold > 0 ? ", sneak-use to open the hold" : "")
                            + ", with a charged battery to charge it.")
                    .m_130940_(ChatFormatting.GRAY));
            // This uses the client-side on/off check, while use checks on the server.
            if (!SeaItems.onClient(this)) tip.add(Component.m_237113_("Switched off in this world.")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
    }
}
