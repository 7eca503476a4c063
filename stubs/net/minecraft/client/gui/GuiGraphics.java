// Stand-in for Minecraft's GuiGraphics: a draw context with a pose stack that draws nothing.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Every fill, blit, string, item and tooltip call here draws nothing, unlike Minecraft's, which
 * queues the drawing. The drawString forms only return x plus this stub Font's width of the text,
 * and setColor and the scissor calls are ignored.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** guiWidth */
    public int m_280182_() { return Minecraft.m_91087_().m_91268_().m_85445_(); }

    /** guiHeight */
    public int m_280206_() { return Minecraft.m_91087_().m_91268_().m_85446_(); }

    /** drawManaged */
    public void m_286007_(Runnable draw) { draw.run(); }

    /** flush */
    public void m_280262_() {}

    /** setColor */
    public void m_280246_(float r, float g, float b, float a) {}

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {}

    /** disableScissor */
    public void m_280618_() {}

    /** hLine */
    public void m_280656_(int x1, int x2, int y, int color) {}

    /** vLine */
    public void m_280315_(int x, int y1, int y2, int color) {}

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    /** fill */
    public void m_285944_(RenderType type, int x1, int y1, int x2, int y2, int color) {}

    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {}

    /** drawString */
    public int m_280488_(Font font, String text, int x, int y, int color) { return x + font.m_92895_(text); }

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.m_92895_(text); }

    /** drawString */
    public int m_280056_(Font font, Component text, int x, int y, int color, boolean shadow) { return x + font.m_92852_(text); }

    /** drawString */
    public int m_280430_(Font font, Component text, int x, int y, int color) { return x + font.m_92852_(text); }

    /** drawString */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return x + font.m_92852_(text); }

    /** drawString */
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { return x + font.m_92724_(text); }

    /** drawString */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x + font.m_92724_(text); }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int x, int y, int color) {}

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) {}

    /** drawWordWrap */
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {}

    /** blit */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}

    /** blit */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}

    /** blit */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {}

    /** renderTooltip */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {}

    /** renderTooltip */
    public void m_280557_(Font font, Component text, int x, int y) {}

    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {}
}
