/*
 * Draws a food shelf's displayed stacks in two rows of three, turned toward the block's front. For
 * each of the six display indexes the shelf reports, any non-empty stack gets its own pushed pose.
 * That pose rotates about the block centre, places the item in its grid cell, scales it, turns it
 * round and renders it as a fixed display item.
 */
package dev.velvito.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velvito.FoodShelfBlock;
import dev.velvito.FoodShelfBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the shelf's six displayed items in two rows of three, facing the
 * block's front.
 */
public class FoodShelfRenderer implements BlockEntityRenderer<FoodShelfBlockEntity> {

    /**
     * The context is unused; the constructor only fits the FoodShelfRenderer::new provider shape.
     */
    public FoodShelfRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(FoodShelfBlockEntity be, float partial, PoseStack ps,
                       MultiBufferSource buf, int light, int overlay) {
        // Falls back to NORTH if the block state lacks FACING.
        Direction facing = be.m_58900_().m_61138_(FoodShelfBlock.FACING)
                ? be.m_58900_().m_61143_(FoodShelfBlock.FACING) : Direction.NORTH;
        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        for (int i = 0; i < 6; i++) {
            ItemStack stack = be.shown(i);
            // Empty display slots are skipped, so their cells stay blank.
            if (stack.m_41619_()) continue;
            // Index 4, for example, gives row 1 and column 1: the middle cell of the second row.
            int row = i / 3, col = i % 3;

            ps.m_85836_();
            // spin the model-space item coordinates world-aligned for this facing
            ps.m_85837_(0.5, 0.0, 0.5);
            ps.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_() + 180));
            ps.m_85837_(-0.5, 0.0, -0.5);
            // Columns 0, 1 and 2 sit at 3.5, 8 and 12.5 pixels across. Row 0 sits at 1/16 + 0.14
            // and row 1 at 8/16 + 0.14 = 0.64, all at depth 9/16.
            ps.m_85837_((3.5 + col * 4.5) / 16.0, (row == 0 ? 1 : 8) / 16.0 + 0.14, 0.5625);
            ps.m_85841_(0.36f, 0.36f, 0.36f);
            // This turn is applied after the scale and the offset, so the item spins in place
            // within its cell.
            ps.m_252781_(Axis.f_252436_.m_252977_(180)); // turn the item round to face the front
            // The seed adds the display index to the block position value, so each cell gets a
            // different seed.
            itemRenderer.m_269128_(stack, ItemDisplayContext.FIXED, light, overlay,
                    ps, buf, be.m_58904_(), (int) be.m_58899_().m_121878_() + i);
            ps.m_85849_();
        }
    }
}
