/*
 * Carries a fuel drum as an item with its fuel amount and kind in stack NBT, and on use turns it
 * into a FuelBarrelEntity placed in the world. withFuel builds such a stack, and fuel and kind
 * read it back with defaults. The use handler copies both values onto the new entity before
 * spawning it.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.entity.FuelBarrelEntity;
import com.lk.electrical68.registry.ModRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Item form of the fuel drum — places a barrel entity holding its fuel amount and fuel kind. */
public class FuelBarrelItem extends Item {

    public FuelBarrelItem(Properties props) {
        super(props.m_41487_(1));
    }

    public static ItemStack withFuel(int fuel, String kind) {
        ItemStack s = new ItemStack((ItemLike) ModRegistry.FUEL_BARREL_ITEM.get());
        // With fuel 0 or less no tag is written, so fuel() reads 0, kind() falls back to gasoline,
        // and an empty drum carries no tag at all.
        if (fuel > 0) {
            s.m_41784_().m_128405_("Fuel", fuel);
            s.m_41784_().m_128359_("Kind", kind);
        }
        return s;
    }

    public static String kind(ItemStack s) {
        String k = s.m_41782_() ? s.m_41783_().m_128461_("Kind") : "";
        // A missing tag and an empty Kind string both mean gasoline.
        return k.isEmpty() ? "gasoline" : k;
    }

    public static int fuel(ItemStack s) {
        return s.m_41782_() ? s.m_41783_().m_128451_("Fuel") : 0;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        Direction face = ctx.m_43719_();
        // Top face: on top of the clicked block at the click point; side face: the cell in front of it
        Vec3 at = face == Direction.UP
                ? new Vec3(ctx.m_43720_().f_82479_, pos.m_123342_() + 1.0, ctx.m_43720_().f_82481_)
                : Vec3.m_82539_(pos.m_121945_(face));
        // Needs free space: no block collision and no entities in the way.
        AABB box = new AABB(at.f_82479_ - 0.35, at.f_82480_, at.f_82481_ - 0.35, at.f_82479_ + 0.35, at.f_82480_ + 1.0,
                at.f_82481_ + 0.35);
        // The box is 0.7 wide and 1 tall from the placement point up. A top click at x 10.2, z 5.8
        // on a block at y 64 gives x 9.85–10.55, y 65–66, z 5.45–6.15. Any colliding block or any
        // entity inside fails the use.
        if (!level.m_45772_(box) || !level.m_45933_(null, box).isEmpty()) return InteractionResult.FAIL;
        // When level.f_46443_ is set, SUCCESS is returned here, before any entity is spawned or
        // the stack changes.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        ItemStack stack = ctx.m_43722_();
        // Face the drum the way the player looks
        float yaw = ctx.m_43723_() == null ? 0.0F : ctx.m_43723_().m_146908_();
        FuelBarrelEntity barrel = new FuelBarrelEntity(level, at, fuel(stack),
                ctx.m_43723_() == null ? null : ctx.m_43723_().m_20148_(), yaw);
        barrel.setKind(kind(stack));
        level.m_7967_(barrel);
        level.m_5594_(null, pos, SoundEvents.f_11677_, SoundSource.BLOCKS, 0.8f, 0.7f);
        // The stack shrinks by one unless there is no player or the player's m_150110_().f_35937_
        // flag is set.
        if (ctx.m_43723_() == null || !ctx.m_43723_().m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // An empty drum shows the empty label instead of a fluid name, with the amount shown
        // against FuelBarrelEntity.capacity().
        tip.add(Component.m_237110_("tooltip.electrical68.fluid_amount",
                fuel(stack) <= 0 ? Component.m_237115_("tooltip.electrical68.empty")
                        : Component.m_237113_(DeviceBlockEntity.fluidName(kind(stack))),
                fuel(stack), FuelBarrelEntity.capacity()).m_130940_(ChatFormatting.GOLD));
        tip.add(Component.m_237115_("tooltip.electrical68.fuel_barrel").m_130940_(ChatFormatting.GRAY));
    }
}
