/*
 * Draws a drying rack's contents each frame: pieces of rotten flesh, or one piece of leather,
 * turned toward the block's front. The facing comes from the block state. The piece count comes
 * from the block entity's leather flag and flesh count. Each piece gets its own pushed pose: a
 * rotation about the block centre, then an offset, a scale and a fixed-display item render.
 */
package dev.velvito.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velvito.DryingRackBlock;
import dev.velvito.DryingRackBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Renders the drying rack's contents: one rotten-flesh item per four flesh
 * (rounded up), or a single leather item when it holds leather, facing the
 * block's front.
 */
public class DryingRackRenderer implements BlockEntityRenderer<DryingRackBlockEntity> {

    /**
     * Template stacks shared by every rack and frame, so no stack is built per render.
     */
    private static final ItemStack FLESH = new ItemStack(Items.f_42583_);
    private static final ItemStack LEATHER = new ItemStack(Items.f_42454_);

    /**
     * The context is unused; the constructor only fits the provider shape that
     * DryingRackRenderer::new is registered with.
     */
    public DryingRackRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(DryingRackBlockEntity be, float partial, PoseStack ps,
                       MultiBufferSource buf, int light, int overlay) {
        // If the state has no FACING property, NORTH is used instead of failing the property
        // lookup.
        Direction facing = be.m_58900_().m_61138_(DryingRackBlock.FACING)
                ? be.m_58900_().m_61143_(DryingRackBlock.FACING) : Direction.NORTH;
        // Leather always shows exactly one piece. Otherwise flesh is rounded up to fours: 0 gives
        // 0, 1 to 4 give 1, 5 gives (5+3)/4 = 2, and 16 gives 4.
        int pieces = be.hasLeather() ? 1 : (be.flesh() + 3) / 4;
        // An empty rack, or a zero or negative result, draws nothing.
        if (pieces <= 0) return;
        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        for (int i = 0; i < pieces; i++) {
            // Each piece's transforms are pushed and popped, so every piece starts again from the
            // block origin.
            ps.m_85836_();
            // Moving to the centre, rotating, then moving back makes the facing rotation pivot on
            // the block centre instead of a corner.
            ps.m_85837_(0.5, 0.0, 0.5);
            ps.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_() + 180));
            ps.m_85837_(-0.5, 0.0, -0.5);
            // flesh spaced in a single row; leather sits centred
            double x = be.hasLeather() ? 8 : 3 + i * 2.5;
            // Dividing by 16 turns pixels into block units; the piece sits 0.625 up and halfway
            // deep.
            ps.m_85837_(x / 16.0, 0.625, 0.5);
            ps.m_85841_(be.hasLeather() ? 0.6f : 0.42f, be.hasLeather() ? 0.6f : 0.42f, be.hasLeather() ? 0.6f : 0.42f);
            // The final argument is a per-piece seed, the block position value plus i, so pieces
            // at one rack differ.
            itemRenderer.m_269128_(be.hasLeather() ? LEATHER : FLESH, ItemDisplayContext.FIXED,
                    light, overlay, ps, buf, be.m_58904_(), (int) be.m_58899_().m_121878_() + i);
            ps.m_85849_();
        }
    }
}
